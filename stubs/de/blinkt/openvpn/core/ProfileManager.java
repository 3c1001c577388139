/*
 * Stand-in for the OpenVPN library's ProfileManager (no registry serves the library): keeps the
 * saved profiles for the service and marks the connected one in the app's preferences.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.preference.PreferenceManager;

import de.blinkt.openvpn.VpnProfile;

import java.util.HashMap;
import java.util.Map;

public class ProfileManager {
	public static final String CONNECTED_PROFILE = "connected_profile";
	private static final Map<String, VpnProfile> profiles = new HashMap<>();

	/** Saves a profile. */
	public static void saveProfile(Context context, VpnProfile profile) {
		// Kept in memory only, so saved profiles are lost when the process ends, where the library
		// also writes them to storage.
		profiles.put(profile.mUuid, profile);
	}

	public static VpnProfile get(String uuid) {
		return profiles.get(uuid);
	}

	/** Marks a profile the connected one. */
	public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CONNECTED_PROFILE, profile.mUuid).apply();
	}

	public static void setConntectedVpnProfileDisconnected(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(CONNECTED_PROFILE).apply();
	}
}
