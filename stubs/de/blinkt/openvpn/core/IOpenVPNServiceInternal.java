/*
 * Stand-in for the OpenVPN library's service interface (no registry serves the library); the
 * service runs in the app's process, so its binder is handed over as it is.
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {
	boolean stopVPN(boolean replaceConnection) throws RemoteException;

	abstract class Stub extends Binder implements IOpenVPNServiceInternal {
		private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOpenVPNServiceInternal asInterface(IBinder binder) {
			// A binder from another process gives null here, where the library wraps it in a
			// proxy.
			return binder == null ? null : (IOpenVPNServiceInternal) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
