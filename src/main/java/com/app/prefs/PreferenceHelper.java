/*
 * Static get and put helpers over the default shared preferences of the ICSOpenVPNApplication
 * instance. Every call fetches the preferences again through preferences(), so nothing is cached
 * here. Each put is applied with apply(), so a later get in this process sees the new value at
 * once, while the write to disk happens later.
 */
package com.app.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.blinkt.openvpn.core.ICSOpenVPNApplication;

/**
 * The app's default shared preferences, reached from anywhere through the running application.
 */
public class PreferenceHelper {
	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(ICSOpenVPNApplication.getInstance());
	}

	public static void putBoolean(String key, boolean value) {
		preferences().edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return preferences().getBoolean(key, defaultValue);
	}

	/**
	 * Putting a null value removes the key, so a later getString returns its default.
	 */
	public static void putString(String key, String value) {
		preferences().edit().putString(key, value).apply();
	}

	public static String getString(String key, String defaultValue) {
		return preferences().getString(key, defaultValue);
	}

	public static void putLong(String key, long value) {
		preferences().edit().putLong(key, value).apply();
	}

	public static long getLong(String key, long defaultValue) {
		return preferences().getLong(key, defaultValue);
	}
}
