/*
 * A singleton created on first use, over the "settings" preferences file, which is separate from
 * the "userinfo" file holding the saved login.
 */
package com.belvedor.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's own settings, one instance for the process.
 */
public class Preferences {
	private static Preferences instance;
	private final SharedPreferences pref;

	private Preferences(Context context) {
		pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static synchronized Preferences getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton never holds the activity it was
			// given.
			instance = new Preferences(context.getApplicationContext());
		}
		return instance;
	}
}
