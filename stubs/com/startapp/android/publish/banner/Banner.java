/* Stand-in for the StartApp ad SDK: a banner that holds no ad and takes no room. */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
    public Banner(Context context) {
        super(context);
        setVisibility(GONE);
    }
}
