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
		this.app = RuntimeEnvironment.getApplication();
		ShadowVpnService.setPrepareResult(null);
		VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
		Host.startApi("stubs/servers.json");
	}

	@After
	public void stopAll() {
		if (this.controller != null) {
			this.controller.pause().stop().destroy();
		}
		Host.stopApi();
		AdLoader.fills.clear();
		InterstitialAd.fills = 0;
		RewardedAd.fills = 0;
	}

	private void launch() {
		this.controller = Host.launch();
		this.screen = this.controller.get();
	}

	private void open() throws Exception {
		launch();
		Host.runUntil(() -> !this.screen.servers.isEmpty());
	}

	private void connectAndWaitFor(String state) throws Exception {
		this.screen.connectButton.performClick();
		Host.runUntil(() -> state.equals(VpnStatus.b()));
	}

	private String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private String headline(View adView) {
		return text(adView.findViewById(R.id.ad_headline));
	}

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
		assertFalse(this.screen.isFinishing());
		assertTrue(this.screen.connectButton.hasOnClickListeners() && this.screen.serversView.hasOnClickListeners());
		assertTrue(this.screen.rateUsDialog != null && this.screen.shareAppDialog != null && this.screen.disconnectDialog != null);
		assertEquals(1, shadowOf(this.app).getBoundServiceConnections().size());
		assertEquals(this.app.getString(R.string.connect), text(this.screen.connectButton));
	}

	@Test
	public void loadsTheServersByLoadThenRankWithAnAdSlotAfterTheTenth() throws Exception {
		open();
		List<String> keys = new ArrayList<>();
		for (Server server : this.screen.servers) {
			keys.add(server.getServerKey());
		}
		assertEquals(Arrays.asList("se-10", "nl-3", "de-1", "de-2", "fr-6", "ch-11", "gb-5", "es-12", "ca-7", "us-4", null, "sg-9", "jp-8"), keys);
		assertTrue(this.screen.servers.get(10).isAdSlot());
		assertEquals("Sweden", text(this.screen.countryView));
		assertEquals("se", this.screen.flagView.getContentDescription());
	}

	@Test
	public void restoresTheLastConnectedServer() throws Exception {
		PreferenceHelper.putString("last_connected", "gb-5");
		open();
		assertEquals("United Kingdom", text(this.screen.countryView));
	}

	@Test
	public void serverListErrorsShowAToastOrRetryWhileANetworkIsUp() throws Exception {
		Host.startApi("missing.json");
		launch();
		Host.runUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(this.app.getString(R.string.we_face_an_issue_in_the_main_server), ShadowToast.getTextOfLatestToast());
		assertEquals(this.app.getString(R.string.click_to_refresh), text(this.screen.countryView));

		Host.stopApi();
		this.screen.loadServers();
		Host.runUntil(() -> this.screen.serverProgressBar.getVisibility() == View.GONE);
		Host.startApi("stubs/servers.json");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Host.runUntil(() -> !this.screen.servers.isEmpty());
		assertEquals("Sweden", text(this.screen.countryView));

		Host.stopApi();
		shadowOf((ConnectivityManager) this.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		this.screen.loadServers();
		Host.runUntil(() -> ShadowToast.shownToastCount() > 1);
		assertEquals(this.app.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickingAServerSavesItSelectsItAndConnects() throws Exception {
		open();
		this.screen.serversView.performClick();
		assertTrue(this.screen.serversDialog.isShowing());
		View sweden = this.screen.serversAdapter.getView(0, null, this.screen.serversList);
		assertEquals("Sweden", text(sweden.findViewById(R.id.country)));
		assertEquals(View.GONE, sweden.findViewById(R.id.premium).getVisibility());
		assertEquals(View.VISIBLE, this.screen.serversAdapter.getView(9, null, this.screen.serversList).findViewById(R.id.premium).getVisibility());
		this.screen.serversList.performItemClick(sweden, 2, 2);
		assertEquals("de-1", PreferenceHelper.getString("last_connected", ""));
		assertEquals("Germany", text(this.screen.countryView));
		assertFalse(this.screen.serversDialog.isShowing());
		assertEquals(this.app.getString(R.string.connecting), text(this.screen.connectButton));
	}

	@Test
	public void connectingToAFreeServerStartsTheVpnWithTheParsedProfile() throws Exception {
		open();
		connectAndWaitFor("CONNECTED");
		assertTrue(this.screen.rateUsDialog.isShowing());
		VpnProfile profile = this.screen.vpnProfile;
		assertEquals(Build.MODEL, profile.mName);
		assertEquals(this.app.getPackageName(), profile.mProfileCreator);
		assertEquals("user10", profile.C);
		assertEquals("pass10", profile.B);
		assertEquals("se10.vpn.test", profile.mServerName);
		assertTrue(profile.mAllowedAppsVpn.containsAll(Arrays.asList(this.app.getPackageName(), "com.google.android.gms", "com.android.chrome")));
		assertEquals(this.app.getString(R.string.connected), text(this.screen.connectButton));
	}

	@Test
	public void thePromptsComeInterstitialThenRateUntilRatedThenShareUntilShared() throws Exception {
		InterstitialAd.fills = 1;
		open();
		this.screen.showInterstitialOrPrompt();
		assertFalse(this.screen.rateUsDialog.isShowing() || this.screen.shareAppDialog.isShowing());
		this.screen.showInterstitialOrPrompt();
		assertTrue(this.screen.rateUsDialog.isShowing());
		this.screen.rateUsDialog.dismiss();
		PreferenceHelper.putBoolean("is_rating", true);
		this.screen.showInterstitialOrPrompt();
		assertTrue(this.screen.shareAppDialog.isShowing());
		this.screen.shareAppDialog.dismiss();
		PreferenceHelper.putBoolean("has_shared", true);
		this.screen.showInterstitialOrPrompt();
		assertFalse(this.screen.rateUsDialog.isShowing() || this.screen.shareAppDialog.isShowing());
	}

	@Test
	public void aPremiumServerConnectsOnlyAfterARewardedAd() throws Exception {
		open();
		this.screen.selectServer(this.screen.servers.get(9));
		this.screen.connectButton.performClick();
		assertEquals("There is no ads for you to watch now, please try again latter", ShadowToast.getTextOfLatestToast());
		assertEquals(this.app.getString(R.string.connect), text(this.screen.connectButton));

		RewardedAd.fills = 1;
		this.screen.loadRewardedAd();
		shadowOf(Looper.getMainLooper()).idle();
		connectAndWaitFor("CONNECTED");
		assertEquals("user4", this.screen.vpnProfile.C);
		assertFalse(this.screen.skipRewardAd);
	}

	@Test
	public void connectStartsNothingWithoutAServerOrWithABadConfig() throws Exception {
		Host.stopApi();
		launch();
		this.screen.connectButton.performClick();
		assertEquals("Please select server first.", ShadowToast.getTextOfLatestToast());
		Host.startApi("src/test/resources/bad_servers.json");
		this.screen.loadServers();
		Host.runUntil(() -> !this.screen.servers.isEmpty());
		for (Server bad : new ArrayList<>(this.screen.servers)) {
			this.screen.selectServer(bad);
			this.screen.connectButton.performClick();
			Host.runUntil(() -> this.screen.currentServer.getConfig() != null);
			assertNull(this.screen.vpnProfile);
		}
		assertEquals("NOPROCESS", VpnStatus.b());
	}

	@Test
	public void theScreenFollowsTheVpnStateAndByteCounts() throws Exception {
		open();
		VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
		assertEquals(this.app.getString(R.string.connected), text(this.screen.connectButton));
		assertTrue(this.screen.disconnectButton.isEnabled() && this.screen.allowedAppsButton.isEnabled());
		long total = PreferenceHelper.getLong("total_transmitted", 0L);
		VpnStatus.updateByteCount(1000, 4000);
		VpnStatus.updateByteCount(3000, 8000);
		assertEquals("16.0 kbit/s", text(this.screen.upstreamView));
		assertEquals("7.8 KiB", text(this.screen.upBandwidthView));
		assertEquals("8.0 kbit/s", text(this.screen.downstreamView));
		assertEquals("2.9 KiB", text(this.screen.downBandwidthView));
		assertEquals(total + 16000, PreferenceHelper.getLong("total_transmitted", 0L));
		VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
		assertFalse(this.screen.disconnectButton.isEnabled() || this.screen.allowedAppsButton.isEnabled());
		assertEquals(this.app.getString(R.string.connect), text(this.screen.connectButton));
	}

	@Test
	public void disconnectStopsTheVpnOrIsCancelledForAFreshAd() throws Exception {
		open();
		connectAndWaitFor("CONNECTED");
		this.screen.rateUsDialog.dismiss();
		this.screen.disconnectButton.performClick();
		AdLoader.fills.add(ad("Fresh"));
		this.screen.disconnectDialog.findViewById(R.id.cancel_button).performClick();
		assertFalse(this.screen.disconnectDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Fresh", headline(this.screen.disconnectAdContainer.getChildAt(0)));

		this.screen.disconnectButton.performClick();
		this.screen.disconnectDialog.findViewById(R.id.disconnect_button).performClick();
		assertEquals("NOPROCESS", VpnStatus.b());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(this.app).contains(ProfileManager.CONNECTED_PROFILE));
		assertFalse(this.screen.disconnectButton.isEnabled());
		assertTrue(this.screen.rateUsDialog.isShowing());
	}

	@Test
	public void aDisconnectBroadcastResetsTheScreen() throws Exception {
		open();
		VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
		this.app.sendBroadcast(new Intent(MainActivity.DISCONNECT_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(this.app.getString(R.string.connect), text(this.screen.connectButton));
		assertFalse(this.screen.disconnectButton.isEnabled());
		assertTrue(this.screen.rateUsDialog.isShowing());
	}

	@Test
	public void ratingOpensTheStorePage() throws Exception {
		open();
		this.screen.showRateDialog();
		this.screen.rateUsDialog.findViewById(R.id.rate_app).performClick();
		Intent store = shadowOf(this.screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + this.app.getPackageName(), store.getDataString());
		assertTrue(PreferenceHelper.getBoolean("is_rating", false));
		assertFalse(this.screen.rateUsDialog.isShowing());
	}

	@Test
	public void sharingSendsTheShareText() throws Exception {
		open();
		this.screen.showShareDialog();
		this.screen.shareAppDialog.findViewById(R.id.share_dialog).performClick();
		Intent share = shadowOf(this.screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(this.app.getString(R.string.share_app_text, this.app.getString(R.string.app)), share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(PreferenceHelper.getBoolean("has_shared", false));
		assertFalse(this.screen.shareAppDialog.isShowing());
	}

	@Test
	public void theSpeedTestMeasuresADownload() throws Exception {
		open();
		this.screen.speedTestButton.performClick();
		SpeedTestActivity speedTest = Robolectric.buildActivity(SpeedTestActivity.class, shadowOf(this.screen).getNextStartedActivity()).setup().get();
		Host.runUntil(() -> text(speedTest.speedView).endsWith("bit/s"));
		assertTrue(text(speedTest.speedView).endsWith("bit/s"));
	}

	@Test
	public void thePrivacyPolicyOpensItsLink() throws Exception {
		open();
		this.screen.privacyPolicyView.performClick();
		Intent view = shadowOf(this.screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(App.PrivacyPolicyLink()), view.getData());
	}

	@Test
	public void nativeAdsFillTheListAndBothContainersWithoutDuplicates() throws Exception {
		UnifiedNativeAd first = ad("First");
		first.price = "";
		first.store = "Store";
		first.starRating = 4.5;
		AdLoader.fills.addAll(Arrays.asList(first, ad("First")));
		open();
		assertEquals(Arrays.asList(first), this.screen.nativeAds);
		View main = this.screen.adViewContainer.getChildAt(0);
		assertEquals("First", headline(main));
		assertEquals("First", headline(this.screen.disconnectAdContainer.getChildAt(0)));
		assertEquals("First", headline(this.screen.serversAdapter.getView(10, null, this.screen.serversList)));
		for (int hidden : new int[]{R.id.ad_body, R.id.ad_price, R.id.ad_app_icon}) {
			assertEquals(View.GONE, main.findViewById(hidden).getVisibility());
		}
		assertEquals("Store", text(main.findViewById(R.id.ad_store)));
		assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.ad_stars)).getRating(), 0f);

		AdLoader.fills.add(ad("Second"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Second", headline(this.screen.adViewContainer.getChildAt(0)));
		assertEquals("First", headline(this.screen.disconnectAdContainer.getChildAt(0)));
		assertEquals(2, this.screen.nativeAds.size());
	}

	@Test
	public void theVpnPermissionAnswerStartsTheVpnOrCancels() throws Exception {
		ShadowVpnService.setPrepareResult(new Intent("prepare"));
		open();
		connectAndWaitFor("USER_VPN_PERMISSION");
		this.screen.onActivityResult(70, Activity.RESULT_CANCELED, null);
		assertEquals("USER_VPN_PERMISSION_CANCELLED", VpnStatus.b());
		this.screen.onActivityResult(70, Activity.RESULT_OK, null);
		Host.runUntil(() -> "CONNECTED".equals(VpnStatus.b()));
		assertEquals(this.screen.vpnProfile.mUuid, PreferenceManager.getDefaultSharedPreferences(this.app).getString(ProfileManager.CONNECTED_PROFILE, null));
	}

	@Test
	public void leavingUnbindsAndStopsTheVpnUnlessConnected() throws Exception {
		open();
		this.controller.pause();
		assertEquals(1, shadowOf(this.app).getUnboundServiceConnections().size());
		VpnStatus.updateStateString("CONNECTING", "", 0, ConnectionStatus.LEVEL_START);
		this.controller.stop().destroy();
		assertEquals("NOPROCESS", VpnStatus.b());
		assertTrue(shadowOf(this.app).getReceiversForIntent(new Intent(MainActivity.DISCONNECT_ACTION)).isEmpty());
		long total = PreferenceHelper.getLong("total_transmitted", 0L);
		VpnStatus.updateByteCount(10, 10);
		assertEquals(total, PreferenceHelper.getLong("total_transmitted", 0L));

		open();
		VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
		this.controller.pause().stop().destroy();
		this.controller = null;
		assertEquals("CONNECTED", VpnStatus.b());
	}
}
