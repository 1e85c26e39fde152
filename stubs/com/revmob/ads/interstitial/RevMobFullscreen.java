/* Stand-in for the RevMob ad SDK: a fullscreen ad that holds no ad, so showing it shows nothing. */
package com.revmob.ads.interstitial;

public class RevMobFullscreen {
    public void show() {
    }
}
