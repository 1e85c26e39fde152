/*
 * Posts and removes one ongoing status-bar notification that reopens EquillizerActivity when
 * tapped. Both methods use the same fixed ID, so closeNotification removes exactly what
 * showNotification posted, and repeated shows replace the notification rather than stack.
 */
package com.bellarex.equallizerplus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class Notification {
	Context context;
	private static final int NOTIFICATION_ID = 1;

	public Notification(Context context) {
		this.context = context;

	}

	
	public void showNotification() {

		Intent viewIntent = new Intent(context, EquillizerActivity.class);

		PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, 0);

		// setOngoing keeps the user from swiping it away, so it lasts until closeNotification
		// cancels it.
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle("Aucostic")
						.setContentText("Open the Equalizer")
						.setContentIntent(viewPendingIntent).setOngoing(true);
		getManager().notify(NOTIFICATION_ID, notificationBuilder.build());
	}
	
	public void closeNotification() {
		getManager().cancel(NOTIFICATION_ID);
	}

	private NotificationManager getManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	

}
