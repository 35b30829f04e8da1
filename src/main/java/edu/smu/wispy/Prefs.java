package edu.smu.wispy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the user's participation choice in the app's shared preferences, so it lasts across
 * restarts.
 */
public class Prefs {

	static final String IS_PARTICIPANT = "isParticipant";

	private SharedPreferences preferences;

	public Prefs(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	void setIsParticipant(boolean isParticipant) {
		preferences.edit().putBoolean(IS_PARTICIPANT, isParticipant).commit();
	}
}
