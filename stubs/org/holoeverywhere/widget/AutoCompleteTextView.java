/* Stand-in for HoloEverywhere: the platform's AutoCompleteTextView, for layouts. */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AutoCompleteTextView extends android.widget.AutoCompleteTextView {
    public AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
