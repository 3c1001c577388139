/*
 * Follows Host's order of startApi, launch and runUntil, then reads the views directly. The
 * activity is never destroyed; stopApi frees the port at the end. If no servers arrive, runUntil
 * still returns after ten seconds, and the printout shows whatever the screen holds at that point.
 */
package vpn.master;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test): launches the main screen under Robolectric against the API stand-in and
 * prints what it shows. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Host.startApi("stubs/servers.json");
		MainActivity screen = Host.launch().get();
		Host.runUntil(() -> !screen.servers.isEmpty());
		System.out.println("Server:     " + screen.countryView.getText() + " (" + screen.flagView.getContentDescription() + ")");
		System.out.println("Connect:    " + screen.connectButton.getText());
		System.out.println("Statistics: up " + screen.upstreamView.getText() + ", " + screen.upBandwidthView.getText() + "; down " + screen.downstreamView.getText() + ", " + screen.downBandwidthView.getText());
		Host.stopApi();
	}
}
