/* Stand-in for HoloEverywhere: its inflater is the platform's. */
package org.holoeverywhere;

import android.content.Context;

public class LayoutInflater {
    public static android.view.LayoutInflater from(Context context) {
        return android.view.LayoutInflater.from(context);
    }
}
