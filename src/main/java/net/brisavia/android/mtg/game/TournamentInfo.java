/*
 * Tracks a tournament's round number, points, whether game wins still count, and round end time,
 * and saves them in SharedPreferences. startNextRound scores the previous round from players'
 * games won, resets those counts, and sets a new end time from the round-length setting. It then
 * saves and schedules up to three alarms, which MtgReceiver turns into notifications. startTimer
 * refreshes a TextView with the round status every second on the UI thread, and resetTournament
 * clears the state and cancels the alarms and the notification.
 */
package net.brisavia.android.mtg.game;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Settings;

public class TournamentInfo {

	/**
	 * Shared with MtgReceiver, so the notification it posts is the one cancelled here.
	 */
	public static final int ROUND_NOTIFICATIONS_ID = 1;
	public static final String SETTING_CURRENT_ROUND_END_TIME = "currentRoundEndTime";
	public static final String PREF_NOTIF_SOUND = "notificationSound";
	public static final String PREF_NOTIF_ROUND_FINISH = "notificationRoundFinished";
	public static final String PREF_NOTIF_ROUND_5_MINS = "notificationRound5Mins";
	public static final String PREF_NOTIF_ROUND_10_MINS = "notificationRound10Mins";

	private static final String SETTING_ROUND_COUNTER = "roundCounter";
	private static final String SETGTING_POINTS = "points";
	private static final String SETTING_ACCOUNT_MORE_GAMES = "tournament_round_more_games";

	private Context mContext;

	private int mRoundCounter;
	private int mCurrentPoints;
	/**
	 * True while the current round still counts wins; false before the first round starts and
	 * after a player reaches two wins.
	 */
	private boolean mAccountMoreGames;
	/**
	 * Epoch milliseconds; 0 means no round has started, and getRoundDisplayString then shows the
	 * default text.
	 */
	private long mCurrentRoundEndTime;

	private boolean mNotifyTimeOfTheRound;
	private boolean mNotify5Minutes;
	private boolean mNotify10Minutes;

	private Timer mTimer;

	private TextView mMainView;

	private List<Player> mPlayers;

	public TournamentInfo(List<Player> players, Context context) {
		mContext = context;
		mPlayers = players;
	}

	public boolean isTimeOfTheRound() {
		// Also true when no round has started, because the end time is then 0.
		return mCurrentRoundEndTime < System.currentTimeMillis();
	}

	public void startNextRound() {

		mRoundCounter++;
		mAccountMoreGames = true;

		// Scoring compares every other player with player 0. If all others have fewer wins, 3
		// points are added. If some player ties player 0 but none has more, 1 point is added. If
		// any player has more wins than player 0, nothing is added. So 2-1 gives +3, 1-1 gives +1,
		// and 0-2 gives 0.
		if (mRoundCounter > 1) {
			int maxGamesWon = mPlayers.get(0).getNumGamesWon();
			boolean tie = true;
			boolean moreThanOneBest = false;
			for (int i = 1; i < mPlayers.size(); i++) {
				if (mPlayers.get(i).getNumGamesWon() >= maxGamesWon) {
					tie = false;
				}
				if (mPlayers.get(i).getNumGamesWon() > maxGamesWon) {
					moreThanOneBest = true;
				}
			}
			if (tie) {
				mCurrentPoints += 3;
			} else if (!moreThanOneBest) {
				mCurrentPoints++;
			}
		}

		// Win counts are cleared only after the previous round has been scored.
		for (int i = 0; i < mPlayers.size(); i++) {
			mPlayers.get(i).setGamesWon(0);
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The round length is stored in minutes and defaults to 50, so the default round is
		// 3,000,000 ms.
		long time = 1000 * 60 * prefs.getInt(Settings.ROUND_LENGHT, 50);
		mCurrentRoundEndTime = System.currentTimeMillis() + time;

		// Commits the new state; this also stops the display timer through saveStatus, so
		// startTimer must be called again to keep the display updating. Alarms are scheduled after
		// mCurrentRoundEndTime is set, because prepareNotificationList reads it.
		saveStatus(prefs);
		prepareNotificationList();
		displayStars();

	}

	/**
	 * Splits milliseconds into minutes and seconds. For example, 125,400 gives "02:05", and
	 * -65,000 gives "-01:05". Exactly 0 takes the ended branch and shows "-00:00".
	 */
	public String getRoundDisplayString(long remaining) {
		if (mCurrentRoundEndTime == 0) {
			return mContext.getString(R.string.round_default_info);
		}

		String text = mContext.getString(R.string.round) + " " + mRoundCounter;
		text += ", " + mContext.getString(R.string.points) + " " + mCurrentPoints
				+ ", ";
		if (remaining > 0) {
			int minutes = (int) (remaining / (60000));
			int seconds = (int) (remaining - (minutes * 60000)) / 1000;
			text += String.format("%s %02d:%02d", mContext.getString(R.string.time_remaining),
					minutes, seconds);
		} else {
			remaining = -remaining;
			int minutes = (int) (remaining / (60000));
			int seconds = (int) (remaining - (minutes * 60000)) / 1000;
			text += String.format("%s -%02d:%02d", mContext.getString(R.string.round_ended), minutes, seconds);
		}
		return text;
	}

	/**
	 * Wins are ignored when no round is counting. Only positions at or past the list size are
	 * rejected.
	 */
	public void setGameWinner(int playerPosition) {
		if (!mAccountMoreGames) {
			return;
		}
		if (mPlayers.size() <= playerPosition) {
			return;
		}
		int numGamesWon = mPlayers.get(playerPosition).getNumGamesWon();
		numGamesWon++;
		mPlayers.get(playerPosition).setGamesWon(numGamesWon);
		// A second win closes the round to further wins until the next startNextRound.
		if (numGamesWon == 2) {
			mAccountMoreGames = false;
		}
		displayStars();
	}

	public void displayStars() {
		// Stars are shown only after the first round has started.
		if (isStarted()) {
			for (int i = 0; i < mPlayers.size(); i++) {
				mPlayers.get(i).displayStars();
			}
		}
	}

	/**
	 * Round state is cleared in memory only; mAccountMoreGames is left unchanged and nothing is
	 * saved.
	 */
	public final void resetTournament() {
		mCurrentPoints = 0;
		mRoundCounter = 0;
		mCurrentRoundEndTime = 0;

		for (int i = 0; i < mPlayers.size(); i++) {
			mPlayers.get(i).setGamesWon(0);
			mPlayers.get(i).displayStars();
		}

		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		cancelAllNotificationsAndAlarms(alarmMgr);

	}

	/**
	 * The defaults match a tournament that has not started. Alarms are not rescheduled here.
	 */
	public void restoreStatus(SharedPreferences settings) {
		mRoundCounter = settings.getInt(SETTING_ROUND_COUNTER, 0);
		mCurrentPoints = settings.getInt(SETGTING_POINTS, 0);
		mCurrentRoundEndTime = settings.getLong(SETTING_CURRENT_ROUND_END_TIME, 0);
		mAccountMoreGames = settings.getBoolean(SETTING_ACCOUNT_MORE_GAMES, false);
		displayStars();
	}

	/**
	 * Stops the display timer as a side effect; the caller must commit the editor.
	 */
	public void saveStatus(SharedPreferences.Editor editor) {
		stopTimer();
		editor.putInt(SETTING_ROUND_COUNTER, mRoundCounter);
		editor.putInt(SETGTING_POINTS, mCurrentPoints);
		editor.putLong(SETTING_CURRENT_ROUND_END_TIME, mCurrentRoundEndTime);
		editor.putBoolean(SETTING_ACCOUNT_MORE_GAMES, mAccountMoreGames);
	}

	/**
	 * Writes the not-started state straight to the given preferences and commits it synchronously;
	 * alarms are left untouched.
	 */
	public static void cleanStatus(SharedPreferences settings) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SETTING_ROUND_COUNTER, 0);
		editor.putInt(SETGTING_POINTS, 0);
		editor.putLong(SETTING_CURRENT_ROUND_END_TIME, 0);
		editor.putBoolean(SETTING_ACCOUNT_MORE_GAMES, false);
		editor.commit();
	}

	public boolean isStarted() {
		return mRoundCounter > 0;
	}

	public void saveStatus(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		saveStatus(editor);
		editor.commit();
	}

	/**
	 * Runs on the UI thread through the timer's post; startTimer must have set mMainView first.
	 */
	public void processTick() {
		long remaining = mCurrentRoundEndTime - System.currentTimeMillis();
		String message = getRoundDisplayString(remaining);
		mMainView.setText(message);
	}

	private Context getContext() {
		return mContext;
	}

	/**
	 * Cancels existing alarms first, so rescheduling replaces them instead of adding more. For an
	 * end time T, the alarms fire at T minus 10 minutes, T minus 5 minutes and T, each with its
	 * own request code. With rounds shorter than 10 minutes, the earlier trigger times are already
	 * in the past, and AlarmManager fires such alarms immediately.
	 */
	private void prepareNotificationList() {
		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		cancelAllNotificationsAndAlarms(alarmMgr);

		Intent intent = new Intent(MtgReceiver.ACTION_SHOW_ALARM);
		// MtgReceiver ignores broadcasts that lack this package extra.
		intent.putExtra(MtgReceiver.SOURCE_PACKAGE, mContext.getPackageName());
		PendingIntent pIntent;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		mNotifyTimeOfTheRound = prefs.getBoolean(PREF_NOTIF_ROUND_FINISH, true);
		mNotify5Minutes = prefs.getBoolean(PREF_NOTIF_ROUND_5_MINS, true);
		mNotify10Minutes = prefs.getBoolean(PREF_NOTIF_ROUND_10_MINS, false);

		long remainingMillis = mCurrentRoundEndTime - System.currentTimeMillis();

		if (mNotify10Minutes) {
			pIntent = PendingIntent.getBroadcast(mContext, MtgReceiver.ALARM_CODE_10_MINUTES,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ remainingMillis - 1000 * 60 * 10, pIntent);
		}

		if (mNotify5Minutes) {
			pIntent = PendingIntent.getBroadcast(mContext, MtgReceiver.ALARM_CODE_5_MINUTES,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ remainingMillis - 1000 * 60 * 5, pIntent);
		}

		if (mNotifyTimeOfTheRound) {
			pIntent = PendingIntent.getBroadcast(mContext, MtgReceiver.ALARM_CODE_0_MINUTES,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + remainingMillis,
					pIntent);
		}

	}

	/**
	 * Intent matching ignores extras, so this intent without the package extra still matches the
	 * scheduled PendingIntents with the same action and request code.
	 */
	private void cancelAllNotificationsAndAlarms(AlarmManager alarmMgr) {
		Intent intent = new Intent(MtgReceiver.ACTION_SHOW_ALARM);
		PendingIntent pIntent = PendingIntent.getBroadcast(mContext,
				MtgReceiver.ALARM_CODE_10_MINUTES, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.cancel(pIntent);

		pIntent = PendingIntent.getBroadcast(mContext, MtgReceiver.ALARM_CODE_5_MINUTES, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.cancel(pIntent);

		pIntent = PendingIntent.getBroadcast(mContext, MtgReceiver.ALARM_CODE_0_MINUTES, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.cancel(pIntent);

		NotificationManager mgr = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.cancel(ROUND_NOTIFICATIONS_ID);
	}

	/**
	 * Replaces any running timer. The first tick runs immediately and then once per second; each
	 * tick runs on the timer thread and is posted to the view's UI thread before it touches the
	 * view.
	 */
	public void startTimer(TextView view) {
		mMainView = view;
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mMainView.post(new Runnable() {
					@Override
					public void run() {
						processTick();
					}
				});
			}
		}, 0, 1000);

	}

	/**
	 * A cancelled Timer cannot be rescheduled, so startTimer always creates a new one.
	 */
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
