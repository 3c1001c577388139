/*
 * Stand-in for the OpenVPN library's VpnProfile (no registry serves the library): one connection's
 * settings, as ConfigParser reads them.
 */
package de.blinkt.openvpn;

import android.content.Context;

import java.util.HashSet;
import java.util.UUID;

public class VpnProfile {
	public final String mUuid = UUID.randomUUID().toString();
	public String mName;
	public String mProfileCreator;
	public String mUsername;
	public String mPassword;
	public HashSet<String> mAllowedAppsVpn = new HashSet<>();
	public String mServerName;

	/** R.string.no_error_found, or the id of a string that names the fault. */
	public int checkProfile(Context context) {
		// Only a missing server name is caught here, where the library's check looks at many more
		// settings.
		return this.mServerName == null ? R.string.no_remote_defined : R.string.no_error_found;
	}
}
