/*
 * Builds, posts and cancels Android status-bar notifications through the system
 * NotificationManager. The three public create methods differ only in the extra flag they hand to
 * one shared builder. That builder wraps the intent in a back-stack PendingIntent keyed by the
 * notification ID, takes sound and vibration from stored preferences, posts the notification and
 * returns it. The cancel and update methods work on the same IDs, so a caller keeps the ID it
 * posted with in order to replace or remove that notification later.
 */
package com.minevia.android.common.util2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.AppPreferences;

import im.dayi.app.student.R;

public class NotificationHelper {
	
	public static Notification createNormalNotification(Context context,
			int notificationID, String title, String message, Intent intent) {
		// The value -1 means no extra flag is OR-ed in after building.
		return buildNotification(context, notificationID, title, message, 
				intent, -1, null);
	}
	
	public static Notification createNoClearNotification(Context context,
			int notificationID, String title, String message, Intent intent) {
		return buildNotification(context, notificationID, title, message, 
				intent, Notification.FLAG_NO_CLEAR, null);
	}
	
	public static Notification createOnGoingNotification(Context context,
			int notificationID, String title, String message, Intent intent, 
			RemoteViews contentView) {
		return buildNotification(context, notificationID, title, message, 
				intent, Notification.FLAG_ONGOING_EVENT, contentView);
	}
	
	/**
	 * Returns null when building or posting throws a RuntimeException, for example from a null
	 * intent or context, so callers must handle a null result.
	 */
	private static Notification buildNotification(Context context,
			int notificationID, String title, String message, 
			Intent intent, int flags, RemoteViews contentView) {
		Notification notification = null;
		try {
            PendingIntent pendingIntent;
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

            ComponentName pi = intent.getComponent();
            // Parent activities are added to the stack only when the intent names an explicit
            // component; an implicit intent gets just itself on the stack.
            if (pi != null) {
                taskStackBuilder.addParentStack(pi);
            }

            taskStackBuilder.addNextIntent(intent);
            // The notification ID doubles as the request code, which keeps the PendingIntents of
            // different notifications apart; FLAG_UPDATE_CURRENT refreshes the extras of an
            // existing one with the same ID, and FLAG_ONE_SHOT lets it fire only once.
            pendingIntent = taskStackBuilder.getPendingIntent(notificationID,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setContentTitle(title)
					.setContentText(message).setDefaults(getNotificationDefaults())
					.setSmallIcon(getSmallIcon())
					.setAutoCancel(true);
			builder.setContentIntent(pendingIntent);
			builder.setTicker(message);
			builder.setWhen(System.currentTimeMillis());
			builder.setPriority(Notification.PRIORITY_MAX);

			if (contentView != null) {
				// A custom RemoteViews layout takes the place of the standard title and text view.
				builder.setContent(contentView);
			}


			notification = builder.build();
			// Flags are set on the built Notification itself, after build(), so they are added on
			// top of what the builder produced.
			if (flags != -1) {
				notification.flags |= flags;
			}
			
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting with an ID that is already shown replaces that notification instead of
			// adding a second one.
			nm.notify(notificationID, notification);
			
		} catch (RuntimeException e) {
			Logger.e("DYJ", "createNotification Exception", e);
			notification = null;
		}
		return notification;
	}
	
	public static void cancelNotification(Context context, int notificationID) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationID);
	}
	
	public static void cancelAllNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	
	public static void updateNotification(Context context,
			int notificationID, Notification notification) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notificationID, notification);
	}
	
	private static int getSmallIcon() {
		boolean isLOLLIPOP = Build.VERSION.SDK_INT 
				>= Build.VERSION_CODES.LOLLIPOP;
		// Lollipop and later get a separate icon drawable.
		return isLOLLIPOP ? R.drawable.ic_launcher_lollipop
				: R.drawable.ic_launcher;
	}

	private static int getNotificationDefaults() {
		AppPreferences preferences = AppPreferences.getInstance();

		boolean pref_voice = preferences.getBoolean("pref_notification_voice");
		boolean pref_vibrate = preferences.getBoolean("pref_notification_vibrate");

		// Lights are always included, while sound and vibration are added only when their
		// preference is true. For example, voice on and vibrate off gives DEFAULT_LIGHTS |
		// DEFAULT_SOUND.
		int settings = Notification.DEFAULT_LIGHTS;

		if (pref_voice) {
			settings |= Notification.DEFAULT_SOUND;
		}

		if (pref_vibrate) {
			settings |= Notification.DEFAULT_VIBRATE;
		}
		return settings;
	}
}
