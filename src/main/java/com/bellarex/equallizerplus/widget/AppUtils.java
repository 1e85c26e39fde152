package com.bellarex.equallizerplus.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {

	/**
	 * Opens the package's launch activity when it is installed, otherwise its store page.
	 */
	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}
		context.startActivity(intent);
	}
}
