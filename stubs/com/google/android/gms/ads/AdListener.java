/* Stand-in for the Google Mobile Ads SDK: load callbacks. */
package com.google.android.gms.ads;

public class AdListener {
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
