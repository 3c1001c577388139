/*
 * Stand-in for the OpenVPN library's application class (no registry serves the library).
 */
package de.blinkt.openvpn.core;

import android.app.Application;

public class ICSOpenVPNApplication extends Application {
	private static ICSOpenVPNApplication instance;

	/** The running application. */
	public static ICSOpenVPNApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
