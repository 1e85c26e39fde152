/* Stand-in for HoloEverywhere: the platform's toast, whose makeText it keeps. */
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {
    public Toast(Context context) {
        super(context);
    }
}
