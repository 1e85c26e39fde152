/* Stand-in for the StartApp ad SDK: an ad handle; no ad is ever loaded. */
package com.startapp.android.publish;

public class Ad {
}
