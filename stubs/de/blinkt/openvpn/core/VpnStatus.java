/*
 * Stand-in for the OpenVPN library's VpnStatus (no registry serves the library): the last state,
 * its listeners, the log, and the byte counts that a tunnel reports.
 */
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
	private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
	private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
	private static String lastState = "NOPROCESS";
	private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
	private static long lastIn;
	private static long lastOut;

	public interface StateListener {
		void updateState(String state, String logMessage, int localizedResId, ConnectionStatus level);

		void setConnectedVPN(String uuid);
	}

	public interface ByteCountListener {
		/** Totals in and out, and what came in and went out since the last report. */
		void updateByteCount(long in, long out, long diffIn, long diffOut);
	}

	/**
	 * A new listener hears nothing until the next change here, where the library hands it the last
	 * state as soon as it is added.
	 */
	public static void addStateListener(StateListener listener) {
		stateListeners.add(listener);
	}

	public static void removeStateListener(StateListener listener) {
		stateListeners.remove(listener);
	}

	public static void addByteCountListener(ByteCountListener listener) {
		byteCountListeners.add(listener);
	}

	public static void removeByteCountListener(ByteCountListener listener) {
		byteCountListeners.remove(listener);
	}

	public static synchronized void updateStateString(String state, String message, int resId, ConnectionStatus level) {
		lastState = state;
		lastLevel = level;
		if (level != ConnectionStatus.LEVEL_CONNECTED) {
			lastIn = 0;
			lastOut = 0;
		}
		for (StateListener listener : stateListeners) {
			listener.updateState(state, message, resId, level);
		}
	}

	/** True while a tunnel is being opened or is open. */
	public static boolean isVPNActive() {
		return lastLevel == ConnectionStatus.LEVEL_START || lastLevel == ConnectionStatus.LEVEL_CONNECTED;
	}

	/** The last state's name. */
	public static String getLastState() {
		return lastState;
	}

	/** The totals that the tunnel reports, handed on with what changed since its last report. */
	public static synchronized void updateByteCount(long in, long out) {
		long diffIn = in - lastIn;
		long diffOut = out - lastOut;
		lastIn = in;
		lastOut = out;
		for (ByteCountListener listener : byteCountListeners) {
			listener.updateByteCount(in, out, diffIn, diffOut);
		}
	}

	public static void logError(int resId) {
		Log.e("VpnStatus", ICSOpenVPNApplication.getInstance().getString(resId));
	}

	public static void logException(Exception e) {
		Log.e("VpnStatus", e.toString(), e);
	}
}
