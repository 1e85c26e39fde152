/*
 * Keeps a launch count, the time of the first launch and a done flag in the app's private
 * "apprater" preferences, and uses them to decide when to ask the user for a rating. enterApp is
 * meant to run on each launch, so that canRateApp has a count and a start time to test.
 * showAppRaterDialog's buttons write back to the same preferences: Rate and the negative button
 * set the done flag, and the neutral button zeroes the count.
 */
package com.bellarex.equallizerplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days, unless
 * the user already rated it or declined.
 */
public class AppRater {

	private static final String PREFS = "apprater";
	private static final String KEY_LAUNCHES = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_DONE = "dont_show_again";

	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final long DAYS_UNTIL_PROMPT = 2;
	/**
	 * One day in milliseconds, 86,400,000, so the two-day wait comes to 172,800,000 ms.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	public static void enterApp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1);
		// Zero stands for no time stored yet, so only the first call records the first-launch time
		// and later calls keep it.
		if (prefs.getLong(KEY_FIRST_LAUNCH, 0) == 0) {
			editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
		}
		editor.commit();
	}

	public static boolean canRateApp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// When no first launch is stored, the default is now, so the elapsed time is about 0 and
		// the two-day condition fails.
		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
		return !prefs.getBoolean(KEY_DONE, false)
				&& prefs.getInt(KEY_LAUNCHES, 0) >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() - firstLaunch >= DAYS_UNTIL_PROMPT * DAY;
	}

	/**
	 * Rate opens the store page, later counts the launches again from zero, and never stops asking.
	 */
	public static void showAppRaterDialog(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		new AlertDialog.Builder(context)
				.setTitle(R.string.str_rate_title)
				.setMessage(R.string.str_rate_message)
				.setPositiveButton(R.string.str_rate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONE, true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton(R.string.str_rate_later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the count is zeroed; the first-launch time stays, so once two days
						// have passed, five more launches bring the prompt back.
						prefs.edit().putInt(KEY_LAUNCHES, 0).commit();
					}
				})
				.setNegativeButton(R.string.str_rate_never, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONE, true).commit();
					}
				})
				.show();
	}
}
