/* Stand-in for the RevMob ad SDK: its log goes to logcat. */
package com.revmob.internal;

import android.util.Log;

public class RMLog {
    public static void i(String message) {
        Log.i("RevMob", message);
    }
}
