/*
 * Handles the round alarms that TournamentInfo schedules and decides which round-time notification
 * to post, if any. It acts only when the broadcast's package extra matches this app's package. It
 * compares the stored round end time with the current time and the user's notification
 * preferences, then posts a notification that opens PlayerLifeActivity with its parent back stack.
 * Every notification uses the same id, so a newer one replaces the one already shown.
 */
package net.brisavia.android.mtg.game;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import net.brisavia.android.mtg.R;

public class MtgReceiver extends BroadcastReceiver {
	/**
	 * Action that TournamentInfo uses both to schedule and to cancel the alarm intents.
	 */
	public static final String ACTION_SHOW_ALARM = "net.brisavia.mtg.action.alarm";
	/**
	 * Extra key for the sender's package name, which onReceive compares with its own package.
	 */
	public static final String SOURCE_PACKAGE = "packageName.string";


	/**
	 * Has the same value as ALARM_CODE_10_MINUTES.
	 */
	public static final int ALARM_CODE = 0;
	/**
	 * Request codes that keep the three alarm PendingIntents separate.
	 */
	public static final int ALARM_CODE_10_MINUTES = 0;
	public static final int ALARM_CODE_5_MINUTES = 1;
	public static final int ALARM_CODE_0_MINUTES = 2;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context.getPackageName().equals(intent.getStringExtra(SOURCE_PACKAGE))) {
			validateNotifications(context);
		}
	}

	/**
	 * Checks thresholds from the round end outward, so the narrowest enabled window wins. For
	 * example, with 3 minutes left, the 5-minute notice off and the 10-minute notice on, the
	 * 10-minute text is shown. With the round ended but the finish notice off, 0 still passes the
	 * 5-minute test, so the 5-minute text is shown if that notice is on.
	 */
	private void validateNotifications(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// A missing end time reads as 0, which makes remaining negative.
		Long roundFinishTime = prefs.getLong(TournamentInfo.SETTING_CURRENT_ROUND_END_TIME, 0);
		boolean finishNotification = prefs.getBoolean(TournamentInfo.PREF_NOTIF_ROUND_FINISH, true);
		boolean notification5Minutes = prefs.getBoolean(TournamentInfo.PREF_NOTIF_ROUND_5_MINS, true);
		boolean notification10Minutes = prefs.getBoolean(TournamentInfo.PREF_NOTIF_ROUND_10_MINS, false);
		String text = null;
		
		long remaining = roundFinishTime - System.currentTimeMillis();
		if (remaining <= 0 && finishNotification) {
			text = context.getString(R.string.notification_time_of_the_round);
		} else if (remaining <= 1000 * 60 * 5 && notification5Minutes) {
			text = "5 " + context.getString(R.string.notification_minutes_for_the_round);
		} else if (remaining <= 1000 * 60 * 10 && notification10Minutes) {
			text = "10 " + context.getString(R.string.notification_minutes_for_the_round);
		} else {
			// No enabled window matches, so nothing is posted.
			return;
		}
		// If no sound is chosen, the system default notification sound is used.
		String sound = PreferenceManager.getDefaultSharedPreferences(context).getString(
				TournamentInfo.PREF_NOTIF_SOUND, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
		Uri alarmSound = Uri.parse(sound);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(text).setTicker(text)
				.setOnlyAlertOnce(false).setAutoCancel(true)
				.setSound(alarmSound);
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intentpr = new Intent(context, PlayerLifeActivity.class);
		// Using TaskStackBuilder sets the Intent calling class as the root of
		// the task
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(PlayerLifeActivity.class);
		// Adds the Intent that launches the PlayerLifeActivity to the top of
		// the stack
		stackBuilder.addNextIntent(intentpr);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		// TournamentInfo cancels this same id when it resets or reschedules alarms.
		mgr.notify(TournamentInfo.ROUND_NOTIFICATIONS_ID, builder.build());

	}


}
