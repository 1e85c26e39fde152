/* Stand-in for the RevMob ad SDK: a session that never starts and no ad ever received. */
package com.revmob;

import android.app.Activity;

import com.revmob.ads.interstitial.RevMobFullscreen;

public class RevMob {
    private static final String NO_AD = "no ad";

    public static RevMob startWithListener(Activity activity, RevMobAdsListener listener) {
        listener.onRevMobSessionNotStarted(NO_AD);
        return new RevMob();
    }

    public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener) {
        listener.onRevMobAdNotReceived(NO_AD);
        return new RevMobFullscreen();
    }

    public void showFullscreen(Activity activity, RevMobAdsListener listener) {
        listener.onRevMobAdNotReceived(NO_AD);
    }

    public void showFullscreen(Activity activity) {
    }
}
