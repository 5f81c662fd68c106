// Stand-in for the Urban Airship SDK (com.urbanairship.push.BaseIntentReceiver): the app's push
// receiver base. It hands a received or opened push, sent as a broadcast with the push payload in
// EXTRA_PUSH_MESSAGE, to the subclass; an open the subclass leaves unhandled starts the launcher.
// As the SDK does, a received push with an alert is posted as a notification whose tap comes back
// as the OPENED broadcast.
package com.urbanairship.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public abstract class BaseIntentReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
	public static final String EXTRA_PUSH_MESSAGE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

	@Override
	public void onReceive(Context context, Intent intent) {
		PushMessage message = new PushMessage(intent.getBundleExtra(EXTRA_PUSH_MESSAGE));
		int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
		if (ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
			if (message.getAlert() != null) {
				notificationId = (int) SystemClock.uptimeMillis();
				Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
						.putExtra(EXTRA_PUSH_MESSAGE, message.getPushBundle()).putExtra(EXTRA_NOTIFICATION_ID, notificationId);
				NotificationManagerCompat.from(context).notify(notificationId, new NotificationCompat.Builder(context)
						.setSmallIcon(android.R.drawable.stat_notify_chat).setContentText(message.getAlert()).setAutoCancel(true)
						.setContentIntent(PendingIntent.getBroadcast(context, notificationId, opened, PendingIntent.FLAG_IMMUTABLE)).build());
			}
			onPushReceived(context, message, notificationId);
		} else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			if (!onNotificationOpened(context, message, notificationId)) {
				Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				if (launch != null) {
					launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(launch);
				}
			}
		}
	}

	protected abstract void onPushReceived(Context context, PushMessage message, int notificationId);

	/** Returns true when the subclass started the screen the push opens. */
	protected abstract boolean onNotificationOpened(Context context, PushMessage message, int notificationId);
}
