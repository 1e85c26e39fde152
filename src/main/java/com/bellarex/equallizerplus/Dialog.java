package com.bellarex.equallizerplus;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Tells the user that the device refused an effect setting. The message covers the main layout
 * until it is tapped.
 */
public class Dialog {

    private Context context;
    private RelativeLayout mainLayout;

    public Dialog(Context context, RelativeLayout mainLayout) {
        this.context = context;
        this.mainLayout = mainLayout;
    }

    public void showDialog() {
        // One message at a time: a refused setting may be reported again while it shows.
        if (mainLayout.findViewWithTag(Dialog.class) != null) {
            return;
        }
        final TextView message = new TextView(context);
        message.setTag(Dialog.class);
        message.setText(R.string.effect_error);
        message.setGravity(Gravity.CENTER);
        message.setPadding(24, 24, 24, 24);
        message.setTextColor(context.getResources().getColor(R.color.white));
        message.setBackgroundColor(context.getResources().getColor(R.color.error_background));
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainLayout.removeView(message);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.addView(message, params);
    }
}
