/*
 * Stand-in for the OpenVPN library's VpnService (no registry serves the library). A device is not
 * rebuilt: no tunnel is opened; a start reports through VpnStatus the states of a connection to
 * the profile, and stopVPN reports it stopped.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.IBinder;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;

import java.util.Locale;

public class OpenVPNService extends VpnService {
	public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
	public static final String EXTRA_PROFILE = "de.blinkt.openvpn.profileUUID";

	private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
		@Override
		public boolean stopVPN(boolean replaceConnection) {
			VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
			stopSelf();
			return true;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return START_SERVICE.equals(intent.getAction()) ? this.binder : super.onBind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		VpnProfile profile = ProfileManager.get(intent.getStringExtra(EXTRA_PROFILE));
		if (profile == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		VpnStatus.updateStateString("CONNECTING", profile.mName, R.string.state_connecting, ConnectionStatus.LEVEL_START);
		VpnStatus.updateStateString("CONNECTED", profile.mName, R.string.state_connected, ConnectionStatus.LEVEL_CONNECTED);
		return START_NOT_STICKY;
	}

	/** Bytes as B, KiB, MiB, GiB; a speed as bit/s, kbit/s, Mbit/s, Gbit/s. */
	public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
		double value = speed ? bytes * 8 : bytes;
		int unit = speed ? 1000 : 1024;
		int exponent = 0;
		while (value >= unit && exponent < 3) {
			value /= unit;
			exponent++;
		}
		String[] units = speed ? new String[]{"bit/s", "kbit/s", "Mbit/s", "Gbit/s"} : new String[]{"B", "KiB", "MiB", "GiB"};
		return String.format(Locale.US, "%.1f %s", value, units[exponent]);
	}
}
