/* Stand-in for the Google Mobile Ads SDK: an interstitial whose loads report no ad. */
package com.google.android.gms.ads;

public class InterstitialAd {
    private AdListener listener;

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdListener.ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
