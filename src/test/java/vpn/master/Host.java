/*
 * Test helpers that play the host's part under Robolectric: a local API server on the port of
 * api_url, an OpenVPNService the activity can bind, and a loop that pumps the main looper. Tests
 * call startApi first, then launch, then runUntil so that queued work and started services run.
 * stopApi frees the port so the next startApi can bind it again.
 */
package vpn.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import apiserver.ApiServer;

import com.sun.net.httpserver.HttpServer;

import de.blinkt.openvpn.core.OpenVPNService;

import free.psiphon.pro.vpn_master.fast.hotspot_shield.thunder_vpn.R;

import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part, as Android does it: the API stand-in on the setting's address, OpenVPNService
 * bound and started for the app, and the main looper run.
 */
class Host {
	static HttpServer api;

	static void startApi(String dataFile) throws Exception {
		// Stops any running server first, so starting again with another data file does not fail
		// on the port the old server still holds.
		stopApi();
		Application app = RuntimeEnvironment.getApplication();
		// Only the port of api_url is used; ApiServer always listens on localhost.
		api = ApiServer.start(URI.create(app.getString(R.string.api_url)).getPort(), Paths.get(dataFile));
	}

	static void stopApi() {
		if (api != null) {
			api.stop(0);
			api = null;
		}
	}

	static ActivityController<MainActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
		// Registers the binder of a freshly created OpenVPNService for that component, so the
		// activity's bindService connects to a real service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), Robolectric.buildService(OpenVPNService.class, bind).create().get().onBind(bind));
		// setup() drives the activity through create, start and resume, so it is visible and bound
		// on return.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the main looper, and starts the services that the app starts (not binds), until done (10 s at most). */
	static void runUntil(BooleanSupplier done) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// done is checked before each pump, so a condition that already holds returns at once. On
		// timeout the loop returns quietly, and the caller's assertion reports the failure.
		for (long deadline = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < deadline; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			// Drains every service the app started during this pump. An intent with the
			// START_SERVICE action is skipped, because that is the action of the instance
			// registered for binding in launch. Every other intent gets a newly created service
			// that runs onStartCommand.
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
				if (!OpenVPNService.START_SERVICE.equals(started.getAction())) {
					Robolectric.buildService(OpenVPNService.class, started).create().startCommand(0, 1);
				}
			}
		}
	}
}
