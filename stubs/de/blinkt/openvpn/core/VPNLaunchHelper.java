/*
 * Stand-in for the OpenVPN library's VPNLaunchHelper (no registry serves the library).
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
	public static void startOpenVpn(VpnProfile profile, Context context) {
		context.startService(new Intent(context, OpenVPNService.class).putExtra(OpenVPNService.EXTRA_PROFILE, profile.mUuid));
	}
}
