/*
 * Robolectric tests that drive MainActivity through Host against the local API server and the ad
 * classes. The static fills fields of those ad classes decide which ads load. Each test starts
 * with the VPN not connected and a fresh server. stopAll destroys the activity, stops the server
 * and clears the fills, so no ad or VPN state carries into the next test. Many checks read the
 * activity's package-visible fields and call its methods directly instead of going through
 * touches.
 */
package vpn.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.prefs.PreferenceHelper;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import free.psiphon.pro.vpn_master.fast.hotspot_shield.thunder_vpn.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import vpn.master.Native.App;
import vpn.master.model.Server;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;
	private ActivityController<MainActivity> controller;
	private MainActivity screen;

	@Before
	public void startApi() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A null prepare result means VpnService.prepare reports the permission as already given,
		// so connecting shows no permission screen. The permission test sets an intent instead.
		ShadowVpnService.setPrepareResult(null);
		// VpnStatus keeps its state in static fields, so each test resets it to NOPROCESS instead
		// of inheriting the previous test's state.
		VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
		// A relative path, resolved against the working directory of the test run.
		Host.startApi("stubs/servers.json");
	}

	@After
	public void stopAll() {
		if (controller != null) {
			// Pause, stop and destroy in that order, so the activity unbinds and unregisters
			// before the next test starts.
			controller.pause().stop().destroy();
		}
		Host.stopApi();
		// The fills are static, so without clearing them a later test would receive this test's
		// ads.
		AdLoader.fills.clear();
		InterstitialAd.fills = 0;
		RewardedAd.fills = 0;
	}

	private void launch() {
		controller = Host.launch();
		screen = controller.get();
	}

	private void open() throws Exception {
		launch();
		// Waits until the server list has arrived, not merely until the activity exists.
		Host.runUntil(() -> !screen.servers.isEmpty());
	}

	private void connectAndWaitFor(String state) throws Exception {
		screen.connectButton.performClick();
		// The click only starts the work. The state then moves as runUntil runs looper tasks and
		// the services the app starts.
		Host.runUntil(() -> state.equals(VpnStatus.getLastState()));
	}

	private String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private String headline(View adView) {
		return text(adView.findViewById(R.id.ad_headline));
	}

	/**
	 * A native ad with only the headline, call to action and advertiser set. The remaining fields
	 * keep their defaults, which the layout test relies on to find hidden views.
	 */
	private static UnifiedNativeAd ad(String headline) {
		UnifiedNativeAd ad = new UnifiedNativeAd();
		ad.headline = headline;
		ad.callToAction = "Install";
		ad.advertiser = "Maker";
		return ad;
	}

	@Test
	public void opensTheMainScreen() throws Exception {
		open();
		assertFalse(screen.isFinishing());
		assertTrue(screen.connectButton.hasOnClickListeners() && screen.serversView.hasOnClickListeners());
		assertTrue(screen.rateUsDialog != null && screen.shareAppDialog != null && screen.disconnectDialog != null);
		// Exactly one binding, so start-up binds OpenVPNService once and not on every lifecycle
		// step.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(app.getString(R.string.connect), text(screen.connectButton));
	}

	@Test
	public void loadsTheServersByLoadThenRankWithAnAdSlotAfterTheTenth() throws Exception {
		open();
		List<String> keys = new ArrayList<>();
		for (Server server : screen.servers) {
			keys.add(server.getServerKey());
		}
		// The ad slot is a Server without a key, so it appears as null at index 10, after the
		// tenth real server. The first entry, se-10, is also the server selected by default.
		assertEquals(Arrays.asList("se-10", "nl-3", "de-1", "de-2", "fr-6", "ch-11", "gb-5", "es-12", "ca-7", "us-4", null, "sg-9", "jp-8"), keys);
		assertTrue(screen.servers.get(10).isAdSlot());
		assertEquals("Sweden", text(screen.countryView));
		// The flag view exposes its country code as its content description.
		assertEquals("se", screen.flagView.getContentDescription());
	}

	@Test
	public void restoresTheLastConnectedServer() throws Exception {
		// Saved before launch, so start-up selects gb-5 instead of the first server in the list.
		PreferenceHelper.putString("last_connected", "gb-5");
		open();
		assertEquals("United Kingdom", text(screen.countryView));
	}

	@Test
	public void serverListErrorsShowAToastOrRetryWhileANetworkIsUp() throws Exception {
		// A data file that does not exist makes the local server answer 500 with success false.
		// The activity reports that with a toast and a click-to-refresh label.
		Host.startApi("missing.json");
		launch();
		Host.runUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(app.getString(R.string.we_face_an_issue_in_the_main_server), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.click_to_refresh), text(screen.countryView));

		// With the server stopped, the request cannot connect. Once the progress bar hides, the
		// server is restarted, and the retry reached by idling the looper restores the list.
		Host.stopApi();
		screen.loadServers();
		Host.runUntil(() -> screen.serverProgressBar.getVisibility() == View.GONE);
		Host.startApi("stubs/servers.json");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Host.runUntil(() -> !screen.servers.isEmpty());
		assertEquals("Sweden", text(screen.countryView));

		Host.stopApi();
		// With no active network, the same failure ends in the network-not-available toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		screen.loadServers();
		Host.runUntil(() -> ShadowToast.shownToastCount() > 1);
		assertEquals(app.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickingAServerSavesItSelectsItAndConnects() throws Exception {
		open();
		screen.serversView.performClick();
		assertTrue(screen.serversDialog.isShowing());
		View sweden = screen.serversAdapter.getView(0, null, screen.serversList);
		assertEquals("Sweden", text(sweden.findViewById(R.id.country)));
		assertEquals(View.GONE, sweden.findViewById(R.id.premium).getVisibility());
		// Index 9 is us-4, a premium server, so its mark is visible, while Sweden's is gone.
		assertEquals(View.VISIBLE, screen.serversAdapter.getView(9, null, screen.serversList).findViewById(R.id.premium).getVisibility());
		// The Sweden view is passed, but the position decides: index 2 is de-1, so Germany is
		// saved, selected and connected.
		screen.serversList.performItemClick(sweden, 2, 2);
		assertEquals("de-1", PreferenceHelper.getString("last_connected", ""));
		assertEquals("Germany", text(screen.countryView));
		assertFalse(screen.serversDialog.isShowing());
		assertEquals(app.getString(R.string.connecting), text(screen.connectButton));
	}

	@Test
	public void connectingToAFreeServerStartsTheVpnWithTheParsedProfile() throws Exception {
		open();
		connectAndWaitFor("CONNECTED");
		// No interstitial is filled, so the prompt shown after connecting is the rate dialog.
		assertTrue(screen.rateUsDialog.isShowing());
		VpnProfile profile = screen.vpnProfile;
		// The profile is parsed from se-10's config. Its name is the device model and its
		// credentials and host come from the details answer. The allowed apps include this app,
		// Google Play services and the default browser list.
		assertEquals(Build.MODEL, profile.mName);
		assertEquals(app.getPackageName(), profile.mProfileCreator);
		assertEquals("user10", profile.mUsername);
		assertEquals("pass10", profile.mPassword);
		assertEquals("se10.vpn.test", profile.mServerName);
		assertTrue(profile.mAllowedAppsVpn.containsAll(Arrays.asList(app.getPackageName(), "com.google.android.gms", "com.android.chrome")));
		assertEquals(app.getString(R.string.connected), text(screen.connectButton));
	}

	@Test
	public void thePromptsComeInterstitialThenRateUntilRatedThenShareUntilShared() throws Exception {
		// One interstitial fill: the first call shows that ad, so no dialog appears. The second
		// call finds no ad left and shows the rate dialog.
		InterstitialAd.fills = 1;
		open();
		screen.showInterstitialOrPrompt();
		assertFalse(screen.rateUsDialog.isShowing() || screen.shareAppDialog.isShowing());
		screen.showInterstitialOrPrompt();
		assertTrue(screen.rateUsDialog.isShowing());
		screen.rateUsDialog.dismiss();
		// Setting is_rating to true moves the next prompt on to sharing; setting has_shared to
		// true then ends the prompts.
		PreferenceHelper.putBoolean("is_rating", true);
		screen.showInterstitialOrPrompt();
		assertTrue(screen.shareAppDialog.isShowing());
		screen.shareAppDialog.dismiss();
		PreferenceHelper.putBoolean("has_shared", true);
		screen.showInterstitialOrPrompt();
		assertFalse(screen.rateUsDialog.isShowing() || screen.shareAppDialog.isShowing());
	}

	@Test
	public void aPremiumServerConnectsOnlyAfterARewardedAd() throws Exception {
		open();
		// Index 9 is us-4, a premium server. With RewardedAd.fills still 0, no rewarded ad is
		// loaded, so the click only shows a toast and the button stays on connect.
		screen.selectServer(screen.servers.get(9));
		screen.connectButton.performClick();
		assertEquals("There is no ads for you to watch now, please try again latter", ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.connect), text(screen.connectButton));

		RewardedAd.fills = 1;
		screen.loadRewardedAd();
		// Idling delivers the newly filled rewarded ad before the connect click.
		shadowOf(Looper.getMainLooper()).idle();
		connectAndWaitFor("CONNECTED");
		assertEquals("user4", screen.vpnProfile.mUsername);
		assertFalse(screen.skipRewardAd);
	}

	@Test
	public void connectStartsNothingWithoutAServerOrWithABadConfig() throws Exception {
		// With the API down, the list stays empty, so the connect click finds no selected server.
		Host.stopApi();
		launch();
		screen.connectButton.performClick();
		assertEquals("Please select server first.", ShadowToast.getTextOfLatestToast());
		Host.startApi("src/test/resources/bad_servers.json");
		screen.loadServers();
		Host.runUntil(() -> !screen.servers.isEmpty());
		// Iterates over a copy, so the loop is unaffected if the activity replaces or refills
		// servers during a connect.
		for (Server bad : new ArrayList<>(screen.servers)) {
			screen.selectServer(bad);
			screen.connectButton.performClick();
			// Each bad config must end with the button enabled again and no profile kept. The last
			// toast is the parser's error for the final server.
			Host.runUntil(() -> screen.connectButton.isEnabled());
			assertTrue(screen.connectButton.isEnabled());
			assertNull(screen.vpnProfile);
		}
		assertEquals("Unclosed block <ca>", ShadowToast.getTextOfLatestToast());
		Host.stopApi();
		// The list answer omits config, so connecting fetches the server's details. With the API
		// stopped, that fetch fails with the network toast and the VPN stays in NOPROCESS.
		screen.connectButton.performClick();
		Host.runUntil(() -> screen.connectButton.isEnabled());
		assertEquals(app.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
		assertEquals("NOPROCESS", VpnStatus.getLastState());
	}

	@Test
	public void theScreenFollowsTheVpnStateAndByteCounts() throws Exception {
		open();
		VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
		assertEquals(app.getString(R.string.connected), text(screen.connectButton));
		assertTrue(screen.disconnectButton.isEnabled() && screen.allowedAppsButton.isEnabled());
		long total = PreferenceHelper.getLong("total_transmitted", 0L);
		// The expected rates are the differences between the two calls, in bits over two seconds:
		// 4000 bytes out × 8 / 2 gives 16.0 kbit/s up, and 2000 bytes in gives 8.0 kbit/s down.
		// The totals are the latest counts in KiB: 8000 / 1024 ≈ 7.8 and 3000 / 1024 ≈ 2.9.
		// total_transmitted grows by 1000 + 4000 + 3000 + 8000 = 16000.
		VpnStatus.updateByteCount(1000, 4000);
		VpnStatus.updateByteCount(3000, 8000);
		assertEquals("16.0 kbit/s", text(screen.upstreamView));
		assertEquals("7.8 KiB", text(screen.upBandwidthView));
		assertEquals("8.0 kbit/s", text(screen.downstreamView));
		assertEquals("2.9 KiB", text(screen.downBandwidthView));
		assertEquals(total + 16000, PreferenceHelper.getLong("total_transmitted", 0L));
		VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
		assertFalse(screen.disconnectButton.isEnabled() || screen.allowedAppsButton.isEnabled());
		assertEquals(app.getString(R.string.connect), text(screen.connectButton));
	}

	@Test
	public void disconnectStopsTheVpnOrIsCancelledForAFreshAd() throws Exception {
		open();
		connectAndWaitFor("CONNECTED");
		screen.rateUsDialog.dismiss();
		screen.disconnectButton.performClick();
		// An ad filled before cancelling is the one the disconnect container shows after idling,
		// so cancelling loads a new native ad.
		AdLoader.fills.add(ad("Fresh"));
		screen.disconnectDialog.findViewById(R.id.cancel_button).performClick();
		assertFalse(screen.disconnectDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Fresh", headline(screen.disconnectAdContainer.getChildAt(0)));

		screen.disconnectButton.performClick();
		// Confirming stops the VPN, removes the connected profile from preferences, disables
		// disconnect and shows the rate dialog again.
		screen.disconnectDialog.findViewById(R.id.disconnect_button).performClick();
		assertEquals("NOPROCESS", VpnStatus.getLastState());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(ProfileManager.CONNECTED_PROFILE));
		assertFalse(screen.disconnectButton.isEnabled());
		assertTrue(screen.rateUsDialog.isShowing());
	}

	@Test
	public void aDisconnectBroadcastResetsTheScreen() throws Exception {
		open();
		VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
		// The broadcast alone, with no VPN state change, resets the button and brings up the rate
		// prompt.
		app.sendBroadcast(new Intent(MainActivity.DISCONNECT_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.connect), text(screen.connectButton));
		assertFalse(screen.disconnectButton.isEnabled());
		assertTrue(screen.rateUsDialog.isShowing());
	}

	@Test
	public void ratingOpensTheStorePage() throws Exception {
		open();
		screen.showRateDialog();
		screen.rateUsDialog.findViewById(R.id.rate_app).performClick();
		// Robolectric records started activities without resolving them, so the market link is
		// what gets recorded and the web fallback is never reached.
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		assertTrue(PreferenceHelper.getBoolean("is_rating", false));
		assertFalse(screen.rateUsDialog.isShowing());
	}

	@Test
	public void sharingSendsTheShareText() throws Exception {
		open();
		screen.showShareDialog();
		screen.shareAppDialog.findViewById(R.id.share_dialog).performClick();
		// The started intent is a chooser that wraps the share intent, so the text is read from
		// its EXTRA_INTENT.
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.share_app_text, app.getString(R.string.app)), share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(PreferenceHelper.getBoolean("has_shared", false));
		assertFalse(screen.shareAppDialog.isShowing());
	}

	@Test
	public void theSpeedTestMeasuresADownloadOrSaysTheNetworkIsDown() throws Exception {
		open();
		screen.speedTestButton.performClick();
		// The speed test is built from the intent the click started, and its rate text ends in
		// bit/s once the download finishes.
		SpeedTestActivity speedTest = Robolectric.buildActivity(SpeedTestActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		Host.runUntil(() -> text(speedTest.speedView).endsWith("bit/s"));
		assertTrue(text(speedTest.speedView).endsWith("bit/s"));
		Host.stopApi();
		// With the server stopped, the download throws IOException, and the view shows the
		// network-not-available text.
		SpeedTestActivity failed = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
		String unavailable = app.getString(R.string.network_not_available);
		Host.runUntil(() -> text(failed.speedView).equals(unavailable));
		assertEquals(unavailable, text(failed.speedView));
	}

	@Test
	public void thePrivacyPolicyOpensItsLink() throws Exception {
		open();
		screen.privacyPolicyView.performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(App.PrivacyPolicyLink()), view.getData());
	}

	@Test
	public void nativeAdsFillTheListAndBothContainersWithoutDuplicates() throws Exception {
		// The second fill shares only its headline with the first and is dropped, leaving a single
		// ad in nativeAds.
		UnifiedNativeAd first = ad("First");
		first.price = "";
		first.store = "Store";
		first.starRating = 4.5;
		AdLoader.fills.addAll(Arrays.asList(first, ad("First")));
		open();
		assertEquals(Arrays.asList(first), screen.nativeAds);
		// The first ad fills the main container, the disconnect container and the list slot at
		// index 10. In the main view, body, price and icon are hidden: the body and icon are
		// unset, and the price is empty.
		View main = screen.adViewContainer.getChildAt(0);
		assertEquals("First", headline(main));
		assertEquals("First", headline(screen.disconnectAdContainer.getChildAt(0)));
		assertEquals("First", headline(screen.serversAdapter.getView(10, null, screen.serversList)));
		for (int hidden : new int[]{R.id.ad_body, R.id.ad_price, R.id.ad_app_icon}) {
			assertEquals(View.GONE, main.findViewById(hidden).getVisibility());
		}
		assertEquals("Store", text(main.findViewById(R.id.ad_store)));
		assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.ad_stars)).getRating(), 0f);

		// Within five seconds of idling, the main container shows the newly filled ad, while the
		// disconnect container keeps the first one and nativeAds holds both.
		AdLoader.fills.add(ad("Second"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Second", headline(screen.adViewContainer.getChildAt(0)));
		assertEquals("First", headline(screen.disconnectAdContainer.getChildAt(0)));
		assertEquals(2, screen.nativeAds.size());
	}

	@Test
	public void theVpnPermissionAnswerStartsTheVpnOrCancels() throws Exception {
		// A non-null prepare result means permission is needed, so connecting stops at
		// USER_VPN_PERMISSION and waits for the activity result with request code 70.
		ShadowVpnService.setPrepareResult(new Intent("prepare"));
		open();
		connectAndWaitFor("USER_VPN_PERMISSION");
		// A cancel result gives USER_VPN_PERMISSION_CANCELLED. A later OK result resumes the
		// connect and saves the profile's UUID as the connected profile.
		screen.onActivityResult(70, Activity.RESULT_CANCELED, null);
		assertEquals("USER_VPN_PERMISSION_CANCELLED", VpnStatus.getLastState());
		screen.onActivityResult(70, Activity.RESULT_OK, null);
		Host.runUntil(() -> "CONNECTED".equals(VpnStatus.getLastState()));
		assertEquals(screen.vpnProfile.mUuid, PreferenceManager.getDefaultSharedPreferences(app).getString(ProfileManager.CONNECTED_PROFILE, null));
	}

	@Test
	public void leavingUnbindsAndStopsTheVpnUnlessConnected() throws Exception {
		open();
		// Pausing unbinds the service. Destroying while CONNECTING stops the VPN, unregisters the
		// disconnect receiver and stops adding byte counts to total_transmitted.
		controller.pause();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		VpnStatus.updateStateString("CONNECTING", "", 0, ConnectionStatus.LEVEL_START);
		controller.stop().destroy();
		assertEquals("NOPROCESS", VpnStatus.getLastState());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(MainActivity.DISCONNECT_ACTION)).isEmpty());
		long total = PreferenceHelper.getLong("total_transmitted", 0L);
		VpnStatus.updateByteCount(10, 10);
		assertEquals(total, PreferenceHelper.getLong("total_transmitted", 0L));

		open();
		// Destroying while CONNECTED leaves the VPN running. controller is set to null so that
		// stopAll does not destroy the activity a second time.
		VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
		controller.pause().stop().destroy();
		controller = null;
		assertEquals("CONNECTED", VpnStatus.getLastState());
	}
}
