/*
 * Runs the tap battle game and decides when to ask the player to rate it. The constructor opens a
 * private preferences store, reads two rate-prompt intervals from resources, gives each of two
 * players a theme named by a string resource, and starts on a CountdownScreen. Each time setScreen
 * receives a BattleScreen, a stored battle counter advances modulo the interval.
 * shouldDisplayRateNotification is true when that counter is 0 and no rating flag is set; rateNow
 * and neverRate set the flag, which also freezes the counter.
 */
package jjn.android.tapbattle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import jjn.android.games.Game;
import jjn.android.games.Screen;

public class TapBattleGame extends Game {
	private static final String TAG = "TapBattleGame";

	private final int mRateNotificationInterval;
	private final int mRateNotificationInitialInterval;
	
	private static final String PREFERENCES_NAME = "jjn.android.tapbattle";
	private static final String KEY_DONT_RATE = "has_rated";
	private static final String KEY_NUMBER_OF_BATTLES = "number_of_battles";
	
	private SharedPreferences mSharedPreferences;
	
	public TapBattleGame(Activity activity, TapBattleView view) {
		super(activity, view, 30);
		mSharedPreferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		mRateNotificationInterval = activity.getResources().getInteger(R.integer.rate_popup_interval);
		mRateNotificationInitialInterval = activity.getResources().getInteger(R.integer.rate_popup_initial_interval);

		Player player1 = new Player();
		Player player2 = new Player();
		Theme theme;
		
		// Theme.valueOf throws IllegalArgumentException unless the resource text matches a
		// constant name exactly, case included.
		theme = Theme.valueOf(getActivity().getResources().getString(R.string.player1_theme));
		player1.setTheme(getActivity(), theme);

		theme = Theme.valueOf(getActivity().getResources().getString(R.string.player2_theme));
		player2.setTheme(getActivity(), theme);

		setScreen(new CountdownScreen(getActivity(), player1, player2));
	}
	
	@Override
	protected synchronized void onCreate() {
		super.onCreate();
	}
	
	public boolean shouldDisplayRateNotification() {
		boolean dontRate = false;
		int numberOfBattles = 0;
		try {
			dontRate = mSharedPreferences.getBoolean(KEY_DONT_RATE, false);
			// An absent counter starts at interval minus initial interval: with interval 5 and
			// initial 3 it starts at 2, and three battles take it to 3, 4, then 0. If a stored
			// value has the wrong type, the catch leaves dontRate false and the count 0, so the
			// prompt shows.
			numberOfBattles = mSharedPreferences.getInt(KEY_NUMBER_OF_BATTLES, mRateNotificationInterval - mRateNotificationInitialInterval);
		} catch (ClassCastException e) {
			// no-op
		}
		return ((dontRate != true) && (numberOfBattles == 0));
	}
	
	public void rateNow() {
		mSharedPreferences.edit().putBoolean(KEY_DONT_RATE, true).commit();
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
		getActivity().startActivity(intent);
	}
	
	public void rateLater() {
		// no-op
	}
	
	public void neverRate() {
		mSharedPreferences.edit().putBoolean(KEY_DONT_RATE, true).commit();
	}

	public void showLeaderboards() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = getActivity().getString(R.string.leaderboards_url);
		intent.setData(Uri.parse(url));
		getActivity().startActivity(intent);
	}

	private void incrementBattleCount() {
		boolean dontRate = false;
		int numberOfBattles = 0;
		try {
			dontRate = mSharedPreferences.getBoolean(KEY_DONT_RATE, false);
			numberOfBattles = mSharedPreferences.getInt(KEY_NUMBER_OF_BATTLES, mRateNotificationInterval - mRateNotificationInitialInterval);
		} catch (ClassCastException e) {
			// no-op
		}
		if (!dontRate) {
			// The modulo needs a non-zero interval; once the counter reaches 0 it comes back to 0
			// every interval battles.
			mSharedPreferences.edit().putInt(KEY_NUMBER_OF_BATTLES, ((numberOfBattles + 1) % mRateNotificationInterval)).commit();
		}
	}
	
	@Override
 	public void setScreen(Screen screen) {
		// The screen is installed before the count is updated, and only a BattleScreen counts as a
		// battle.
		super.setScreen(screen);
		if (screen instanceof BattleScreen) {
			incrementBattleCount();
		}
	}
}
