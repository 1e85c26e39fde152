/* Stand-in for the StartApp ad SDK: every native ad load reports no ad. */
package com.startapp.android.publish.nativead;

import android.content.Context;

import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd {
    public StartAppNativeAd(Context context) {
    }

    public void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        listener.onFailedToReceiveAd(null);
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return new ArrayList<NativeAdDetails>();
    }
}
