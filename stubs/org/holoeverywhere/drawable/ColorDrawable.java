/* Stand-in for HoloEverywhere: the platform's colour drawable. */
package org.holoeverywhere.drawable;

public class ColorDrawable extends android.graphics.drawable.ColorDrawable {
    public ColorDrawable(int color) {
        super(color);
    }
}
