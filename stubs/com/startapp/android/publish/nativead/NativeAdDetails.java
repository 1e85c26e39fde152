/* Stand-in for the StartApp ad SDK: one native ad; the stand-in never makes any. */
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.graphics.Bitmap;

public interface NativeAdDetails {
    void sendImpression(Context context);
    Bitmap getImageBitmap();
    String getTitle();
}
