/*
 * Runs the main screen of an OpenVPN-based client. It loads a server list from the API, lets the
 * user pick a server, fetches that server's config, builds and saves a VpnProfile, asks for VPN
 * permission and starts the tunnel. Connection state and byte counts come back through VpnStatus
 * listeners, which update the buttons and traffic figures on the UI thread. The OpenVPNService
 * binding is made in onResume and released in onPause, and is used to stop the tunnel. Native ads
 * feed the server list, the main screen and the disconnect dialog, while interstitial and rewarded
 * ads and rate and share prompts appear around connect and disconnect taps.
 */
package vpn.master;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.app.prefs.PreferenceHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.haipq.android.flagkit.FlagImageView;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ICSOpenVPNApplication;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import free.psiphon.pro.vpn_master.fast.hotspot_shield.thunder_vpn.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vpn.master.Native.App;
import vpn.master.adapter.ServerAdapter;
import vpn.master.api.ApiService;
import vpn.master.model.Server;
import vpn.master.model.ServerConfig;
import vpn.master.network.ApiClient;
import vpn.master.utils.AppUtils;

public class MainActivity extends AppCompatActivity {
	/**
	 * Broadcast action that resets the screen to the disconnected state; its receiver is
	 * registered in onCreate and removed in onDestroy.
	 */
	public static String DISCONNECT_ACTION = "vpn.master.disconnect";
	/**
	 * Set when the bound service connects and cleared when it disconnects; stop calls check it for
	 * null because it stays null until the binding started in onResume completes.
	 */
	private IOpenVPNServiceInternal vpnService;
	/**
	 * Intent that started the activity, refreshed in onResume; loadServers only resets its
	 * auto_connect extra.
	 */
	private Intent startIntent;
	/**
	 * Stays true until a successful load finds a non-empty list already present, so only the first
	 * successful load picks the top server by default.
	 */
	boolean firstLoad = true;
	boolean sharedFlag = false;
	/**
	 * Set by the reward callback just before it taps connect again, and cleared by that second
	 * tap, so each premium connect needs its own watched ad.
	 */
	boolean skipRewardAd = false;
	private InterstitialAd interstitialAd;
	private RewardedAd rewardedAd;

	/**
	 * Set by selectServer, then replaced in onConnectClicked by the full server object from the
	 * details reply.
	 */
	Server currentServer;
	/**
	 * Written just before requestVpnPermission and read in onActivityResult, which starts it.
	 */
	VpnProfile vpnProfile;

	Button disconnectButton;
	LinearLayout serversView;
	Button connectButton;
	RelativeLayout statisticsView;
	TextView upstreamView;
	TextView upBandwidthView;
	TextView downstreamView;
	TextView downBandwidthView;
	TextView countryView;
	FlagImageView flagView;
	ProgressBar serverProgressBar;
	Button allowedAppsButton;
	Button speedTestButton;
	TextView privacyPolicyView;
	Dialog serversDialog;
	ListView serversList;
	private SwipeRefreshLayout serversRefresh;
	RelativeLayout disconnectAdContainer;
	RelativeLayout adViewContainer;
	Dialog disconnectDialog;
	Dialog rateUsDialog;
	Dialog shareAppDialog;
	/**
	 * Shared by reference with serversAdapter, so it is cleared and refilled in place and the
	 * adapter is then notified; it holds real servers and ad placeholder entries.
	 */
	List<Server> servers;
	ServerAdapter serversAdapter;
	/**
	 * Shared with serversAdapter; placeAd appends only ads that differ from every one already
	 * kept.
	 */
	List<UnifiedNativeAd> nativeAds;
	AdLoader serverAdLoader;
	AdLoader disconnectAdLoader;
	RewardedAdLoadCallback rewardedLoadCallback;
	AdLoader mainAdLoader;

	/**
	 * Adds a new ad to the list feed unless it is a duplicate, then shows it on the main screen or
	 * in the disconnect dialog. Two views are inflated and bound because a view can have only one
	 * parent, so each container gets its own copy.
	 */
	private void placeAd(UnifiedNativeAd ad, AdPlacement placement) {
		if (!isDuplicateAd(ad)) {
			this.nativeAds.add(ad);
			this.serversAdapter.setNativeAds(this.nativeAds);
			this.serversAdapter.notifyDataSetChanged();
		}

		UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
		UnifiedNativeAdView adView2 = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);

		bindAdView(ad, adView);
		bindAdView(ad, adView2);
		// MAIN replaces the main slot and fills the disconnect slot only if that slot is empty;
		// DISCONNECT does the reverse. For LIST neither container changes and both inflated views
		// are dropped. Example: a MAIN ad arriving when the dialog already holds an ad leaves the
		// dialog's ad as it was.
		switch (placement) {
			case MAIN:
				Log.i("731my:smartFiller", "main");
				this.adViewContainer.removeAllViews();
				this.adViewContainer.addView(adView);
				if (this.disconnectAdContainer.getChildCount() == 0) {
					this.disconnectAdContainer.removeAllViews();
					this.disconnectAdContainer.addView(adView2);
				}
				break;
			case DISCONNECT:
				Log.i("731my:smartFiller", "disconnect");
				this.disconnectAdContainer.removeAllViews();
				this.disconnectAdContainer.addView(adView2);
				if (this.adViewContainer.getChildCount() == 0) {
					this.adViewContainer.removeAllViews();
					this.adViewContainer.addView(adView);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Registers each asset view with the ad view, then fills it or hides it: any asset that is
	 * null is set to GONE, and the price is also hidden when it is an empty string. setNativeAd
	 * comes after every asset view has been registered and filled.
	 */
	private void bindAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
		adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
		adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		adView.setBodyView(adView.findViewById(R.id.ad_body));
		adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
		adView.setIconView(adView.findViewById(R.id.ad_app_icon));
		adView.setPriceView(adView.findViewById(R.id.ad_price));
		adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
		adView.setStoreView(adView.findViewById(R.id.ad_store));
		adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
		((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
		if (ad.getBody() == null) {
			adView.getBodyView().setVisibility(View.GONE);
		} else {
			adView.getBodyView().setVisibility(View.VISIBLE);
			((TextView) adView.getBodyView()).setText(ad.getBody());
		}
		if (ad.getCallToAction() == null) {
			adView.getCallToActionView().setVisibility(View.GONE);
		} else {
			adView.getCallToActionView().setVisibility(View.VISIBLE);
			((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
		}
		if (ad.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}
		if (ad.getPrice() == null || ad.getPrice().isEmpty()) {
			adView.getPriceView().setVisibility(View.GONE);
		} else {
			adView.getPriceView().setVisibility(View.VISIBLE);
			((TextView) adView.getPriceView()).setText(ad.getPrice());
		}
		if (ad.getStore() == null) {
			adView.getStoreView().setVisibility(View.GONE);
		} else {
			adView.getStoreView().setVisibility(View.VISIBLE);
			((TextView) adView.getStoreView()).setText(ad.getStore());
		}
		if (ad.getStarRating() == null) {
			adView.getStarRatingView().setVisibility(View.GONE);
		} else {
			((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}
		if (ad.getAdvertiser() == null) {
			adView.getAdvertiserView().setVisibility(View.GONE);
		} else {
			((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
			adView.getAdvertiserView().setVisibility(View.VISIBLE);
		}
		adView.setNativeAd(ad);
		// Video callbacks are attached only to ads that have video; the end callback does nothing
		// beyond the default.
		VideoController vc = ad.getVideoController();
		if (vc.hasVideoContent()) {
			vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
				@Override
				public void onVideoEnd() {
					super.onVideoEnd();
				}
			});
		}
	}

	/**
	 * An ad counts as a duplicate when headline, body, call to action and advertiser all match one
	 * kept ad; icon, price, store and rating are not compared. Example: two ads with the same
	 * headline and body, one with a null advertiser and one with an advertiser name, are both
	 * kept.
	 */
	private boolean isDuplicateAd(UnifiedNativeAd ad) {
		for (UnifiedNativeAd an : this.nativeAds) {
			if (sameText(an.getHeadline(), ad.getHeadline()) && sameText(an.getBody(), ad.getBody()) && sameText(an.getCallToAction(), ad.getCallToAction()) && sameText(an.getAdvertiser(), ad.getAdvertiser())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Two nulls match, a null and a non-null never match, and otherwise String.equals decides.
	 * Example: (null, null) is true, (null, "a") and ("a", null) are false, ("a", "a") is true.
	 */
	private boolean sameText(String t1, String t2) {
		return (isNullText(t1) && isNullText(t2)) || (!isNullText(t1) && t1.equals(t2));
	}

	private boolean isNullText(String s) {
		return s == null;
	}

	private static void onAllowedAppsClicked(View v) {
	}

	private void openSpeedTest(View v) {
		startActivity(new Intent(MainActivity.this, SpeedTestActivity.class));
	}

	private void openPrivacyPolicy(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.PrivacyPolicyLink())));
	}

	private void onServersClicked(View v) {
		showServersDialog();
	}

	/**
	 * Loads only when the list is still empty, which holds until a load returns servers; a filled
	 * list is reused and is reloaded only by pull-to-refresh.
	 */
	private void onServersDialogShown(DialogInterface d) {
		if (this.servers.size() == 0) {
			loadServers();
		}
	}

	/**
	 * Stops the refresh spinner when the picker closes so it is not still spinning on the next
	 * show.
	 */
	private void onServersDialogDismissed(DialogInterface d) {
		this.serversRefresh.setRefreshing(false);
	}

	/**
	 * Storing is_rating ends the rate prompt; after this, connect and disconnect fall through to
	 * the share prompt until has_shared is stored.
	 */
	private void onRateStarsClicked(View v) {
		AppUtils.openStorePage(this);
		PreferenceHelper.putBoolean("is_rating", true);
		hideRateDialog();
	}

	private void onRateAppClicked(View v) {
		AppUtils.openStorePage(this);
		PreferenceHelper.putBoolean("is_rating", true);
		hideRateDialog();
	}

	private void onDisconnectClicked(View v) {
		showDisconnectDialog();
	}

	/**
	 * The share text is share_app_text formatted with the app name string; has_shared is stored as
	 * soon as the chooser starts, which ends the share prompts.
	 */
	private void shareApp(View v) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_app_text), getString(R.string.app)));
		startActivity(Intent.createChooser(shareIntent, "Share VPN Master"));
		PreferenceHelper.putBoolean("has_shared", true);
		hideShareDialog();
	}

	/**
	 * Returns true only when an active network exists and reports connected; no active network
	 * counts as offline.
	 */
	private boolean isNetworkConnected() {
		NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the connect flow: ad or prompt gating, then a request for the chosen server's full
	 * details, then profile building in the reply. Free servers show a loaded interstitial, else
	 * the rate prompt, else the share prompt, and go on to connect in each case. Premium servers
	 * show a rewarded ad first and go on only on the repeated tap sent after the reward.
	 */
	private void onConnectClicked(View v) {
		if (this.currentServer != null) {
			if (!this.currentServer.isPremium()) {
				Log.i("731my:prem", "not premium");
				if (this.interstitialAd == null || !this.interstitialAd.isLoaded()) {
					// The rate prompt comes first until is_rating is stored, then the share prompt
					// until has_shared is stored; after both, nothing is shown.
					if (!PreferenceHelper.getBoolean("is_rating", false) && !isFinishing()) {
						showRateDialog();
					} else if (!PreferenceHelper.getBoolean("has_shared", false)) {
						if (!isFinishing()) {
							showShareDialog();
						}
					}
				} else {
					this.interstitialAd.show();
				}
			} else {
				Log.i("731my:prem", "is premium");
				// Premium servers need a watched rewarded ad; the reward callback clicks connect again
				if (!this.skipRewardAd) {
					if (this.rewardedAd.isLoaded()) {
						RewardedAdCallback adCallback = new RewardedAdCallback() {
							@Override
							public void onRewardedAdOpened() {
							}

							@Override
							public void onRewardedAdClosed() {
								Log.i("731my:reward", "onRewardedAdClosed");
								MainActivity.this.loadRewardedAd();
							}

							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {
								MainActivity.this.skipRewardAd = true;
								MainActivity.this.connectButton.performClick();
							}

							@Override
							public void onRewardedAdFailedToShow(AdError adError) {
							}
						};
						this.rewardedAd.show(this, adCallback);
					} else {
						// With no loaded rewarded ad the method returns after the toast, with no
						// request made and the button left enabled.
						Toast.makeText(this, "There is no ads for you to watch now, please try again latter", Toast.LENGTH_LONG).show();
					}
					return;
				}
				// Reached only on the tap sent by onUserEarnedReward; clearing the flag here means
				// one reward allows one connect.
				this.skipRewardAd = false;
			}
			// Captured before the request because currentServer is replaced by the server from the
			// reply, and the flag is then copied onto that object with setPremiumFlag.
			final String isPremium = this.currentServer.isPremium() ? "1" : "0";
			ApiClient.getClient(this, ICSOpenVPNApplication.getInstance()).create(ApiService.class).getServerDetails(String.valueOf(this.currentServer.getId())).enqueue(new Callback<ServerConfig>() {
				@Override
				public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
					if (response.isSuccessful()) {
						Server theServer = response.body().getData().getServer();
						if (theServer != null) {
							currentServer = theServer;
							currentServer.setPremiumFlag(isPremium);
							ConfigParser cp = new ConfigParser();
							// Every failure in this block is printed and shown, and the button is
							// enabled again. vpnProfile keeps its previous value and no permission
							// request is made.
							try {
								cp.parseConfig(new StringReader(currentServer.getConfig()));
								VpnProfile pr = cp.convertProfile();
								pr.mName = Build.MODEL;
								// checkProfile returns a string resource id; any result other than
								// no_error_found becomes a RemoteException carrying that message,
								// which the catch below shows.
								if (pr.checkProfile(MainActivity.this) != R.string.no_error_found) {
									throw new RemoteException(MainActivity.this.getString(pr.checkProfile(MainActivity.this)));
								}
								pr.mProfileCreator = MainActivity.this.getPackageName();
								pr.mUsername = currentServer.getUsername();
								pr.mPassword = currentServer.getPassword();
								// The allowed-app list is rebuilt on each connect: this app's
								// package and com.google.android.gms every time, plus AppUtils'
								// default list only when the server's allowed-apps mode is 0.
								pr.mAllowedAppsVpn.clear();
								pr.mAllowedAppsVpn.add(MainActivity.this.getPackageName());
								pr.mAllowedAppsVpn.add("com.google.android.gms");

								if (theServer.getAllowedAppsMode() == 0) {
									pr.mAllowedAppsVpn.addAll(AppUtils.getDefaultAllowedApps());
								}
								// Saved before the permission step, which later passes the same
								// object to setConnectedVpnProfile and starts it.
								ProfileManager.saveProfile(MainActivity.this, pr);

								pr.checkProfile(MainActivity.this);
								vpnProfile = pr;
								requestVpnPermission();
							} catch (IOException e) {
								e.printStackTrace();
								showConnectFailure(e.getMessage());
							} catch (ConfigParser.ConfigParseError e2) {
								e2.printStackTrace();
								showConnectFailure(e2.getMessage());
							} catch (RemoteException e3) {
								e3.printStackTrace();
								showConnectFailure(e3.getMessage());
							} catch (Exception e4){
								e4.printStackTrace();
								showConnectFailure(e4.getMessage());
							}
						}
					}
				}

				@Override
				public void onFailure(Call<ServerConfig> call, Throwable throwable) {
					// Any failed call shows the no-network message whatever its cause and enables
					// the button again.
					showConnectFailure(getString(R.string.network_not_available));
				}
			});
			// This runs right after the request is queued, before any reply. The button shows the
			// connecting text and ignores taps until a state change or a failure enables it again.
			setConnectButtonState(false);
		} else {
			Toast.makeText(this, "Please select server first.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each show and hide helper checks for a null dialog, a finishing activity and the current
	 * showing state, so a repeated call does nothing.
	 */
	void showShareDialog() {
		if (this.shareAppDialog != null && !isFinishing() && !this.shareAppDialog.isShowing()) {
			this.shareAppDialog.show();
		}
	}

	void hideShareDialog() {
		if (this.shareAppDialog != null && this.shareAppDialog.isShowing() && !isFinishing()) {
			this.shareAppDialog.dismiss();
		}
	}

	void showRateDialog() {
		if (this.rateUsDialog != null && !isFinishing() && !this.rateUsDialog.isShowing()) {
			this.rateUsDialog.show();
		}
	}

	void hideRateDialog() {
		if (!(this.rateUsDialog == null || !this.rateUsDialog.isShowing() || isFinishing())) {
			this.rateUsDialog.dismiss();
		}
	}

	/**
	 * Fetches the list, sorts it by load then rank, picks a default server and rebuilds the shared
	 * list with ad placeholders. The spinner and progress bar are shown for the call and hidden at
	 * the end of both callbacks.
	 */
	public void loadServers() {
		this.serversRefresh.setRefreshing(true);
		this.serverProgressBar.setVisibility(View.VISIBLE);
		ApiClient.getClient(this, ICSOpenVPNApplication.getInstance()).create(ApiService.class).getServers().enqueue(new Callback<ServerConfig>() {

			@Override
			public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
				ServerConfig res = response.body();
				if (response.isSuccessful()) {
					if (res != null && res.isSuccess()) {
						// c is the 1-based count of real servers. Example: 25 servers give 27
						// entries, with placeholders at indices 10 and 21 and the last server at
						// index 26.
						int c = 1;
						// A non-empty list means an earlier load succeeded, so this is a reload
						// and the current selection is not replaced by the top server.
						if (MainActivity.this.servers.size() > 0) {
							MainActivity.this.firstLoad = false;
						}
						MainActivity.this.servers.clear();
						List<Server> servers = res.getData().getServers();
						Collections.sort(servers, (first, second) -> compareServers(first, second));
						// On the first load the lowest-sorted server is selected; the saved
						// last_connected server, when found below, replaces it on any load.
						if (servers.size() > 0 && MainActivity.this.firstLoad) {
							MainActivity.this.selectServer(servers.get(0));
						}
						// An ad placeholder entry follows every tenth server
						for (Server server : servers) {
							MainActivity.this.servers.add(server);
							if (c % 10 == 0) {
								Server n = new Server();
								n.setAdSlot(true);
								MainActivity.this.servers.add(n);
							}
							c++;
						}
						// The lookup runs on the rebuilt list, so the index counts placeholder
						// entries too.
						String lastConnectedId = PreferenceHelper.getString("last_connected", "");
						int lastConnectedIndex = MainActivity.this.findServerIndex(lastConnectedId);
						if (lastConnectedIndex != -1) {
							MainActivity.this.selectServer(MainActivity.this.servers.get(lastConnectedIndex));
						}
					}
					MainActivity.this.serversAdapter.notifyDataSetChanged();
					if (MainActivity.this.startIntent != null && MainActivity.this.startIntent.getBooleanExtra("auto_connect", false)) {
						MainActivity.this.startIntent.putExtra("auto_connect", false);
					}
				} else {
					Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.we_face_an_issue_in_the_main_server), Toast.LENGTH_SHORT).show();
					MainActivity.this.showNoServerState();
				}
				MainActivity.this.serverProgressBar.setVisibility(View.GONE);
				MainActivity.this.serversRefresh.setRefreshing(false);
			}

			// Orders by load ascending, then by rank ascending. The load difference is cast to
			// int, and only when that cast gives 0 do the ranks decide. Example: loads 40 and 25
			// return 15, so the second server sorts first; equal loads with ranks 2 and 5 return
			// -3.
			private int compareServers(Server first, Server second) {
				int s = (int) (first.getLoad() - second.getLoad());
				if (s == 0) {
					return first.getRank().intValue() - second.getRank().intValue();
				}
				return s;
			}

			@Override
			public void onFailure(final Call<ServerConfig> call, Throwable t) {
				MainActivity.this.serverProgressBar.setVisibility(View.GONE);
				MainActivity.this.serversRefresh.setRefreshing(false);
				if (MainActivity.this.isNetworkConnected()) {

					MainActivity.this.retryLoadServers();
					return;
				}

				Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
				MainActivity.this.showNoServerState();
			}
		});
	}

	/**
	 * The Handler is made on the calling thread's looper, so a call from the UI thread runs
	 * loadServers there after 500 ms.
	 */
	public void retryLoadServers() {
		new Handler().postDelayed(() -> loadServers(), 500);
	}

	/**
	 * Pull-to-refresh always reloads, even when servers are already listed.
	 */
	private void onServersRefresh() {
		retryLoadServers();
	}

	void showServersDialog() {
		if (!(isFinishing() || this.serversDialog.isShowing())) {
			this.serversDialog.show();
		}
	}

	void hideServersDialog() {
		if (this.serversDialog.isShowing()) {
			this.serversDialog.dismiss();
		}
	}

	/**
	 * Shows the flag for code ww with the tap-to-refresh text in place of a server name;
	 * currentServer is left unchanged.
	 */
	void showNoServerState() {
		this.flagView.setCountryCode("ww");
		this.countryView.setText(getString(R.string.click_to_refresh));
		this.flagView.setVisibility(View.VISIBLE);
		this.countryView.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks for the system VPN consent and, once it is granted, starts the tunnel through
	 * onActivityResult.
	 */
	void requestVpnPermission() {
		// prepare returns null when VPN permission is already granted. The direct call to
		// onActivityResult with RESULT_OK then takes the same path as a granted dialog.
		// Request code 70 must match the check in onActivityResult.
		Intent vpnPermissionIntent = VpnService.prepare(this);
		if (vpnPermissionIntent != null) {
			// The state string is set before the system dialog opens, so state listeners see that
			// the app is waiting for the user.
			VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
			try {
				startActivityForResult(vpnPermissionIntent, 70);
				return;
			} catch (ActivityNotFoundException ane) {
				VpnStatus.logError(R.string.no_vpn_support_image);
				return;
			}
		}
		onActivityResult(70, RESULT_OK, null);
	}

	/**
	 * Order: the dialog closes, the saved profile is marked disconnected, the tunnel is stopped
	 * through the bound service if there is one, the buttons are reset, then an ad or prompt
	 * shows. If the service is not bound the stop call is skipped.
	 */
	private void onDisconnectConfirmed(View v) {
		hideDisconnectDialog();
		ProfileManager.setConntectedVpnProfileDisconnected(this);
		if (this.vpnService != null) {
			try {
				this.vpnService.stopVPN(false);
			} catch (RemoteException e) {
				VpnStatus.logException(e);
			}
		}
		setConnectedState(false);
		showInterstitialOrPrompt();
	}

	private void onDisconnectCancelled(View v) {
		// Requests a new disconnect ad so the next showing of the dialog can receive a fresh one
		// through placeAd.
		this.disconnectAdLoader.loadAd(new AdRequest.Builder().build());
		hideDisconnectDialog();
	}

	/**
	 * Called from the disconnect broadcast; unlike onDisconnectConfirmed it stops nothing and only
	 * shows an ad or prompt and resets the buttons.
	 */
	void resetConnectionState() {
		showInterstitialOrPrompt();
		setConnectedState(false);
	}

	/**
	 * Returns the index of the first entry whose server key equals id, or -1 when none does. An
	 * entry whose getServerKey returns null throws on equals; the catch skips it and the search
	 * goes on.
	 */
	int findServerIndex(String id) {
		for (int i = 0; i < this.servers.size(); i++) {
			try {
				if (this.servers.get(i).getServerKey().equals(id)) {
					return i;
				}
			} catch (NullPointerException e) {
			}
		}
		return -1;
	}

	/**
	 * The two running counts are halved before display and the other two values are shown as
	 * passed. Each call also adds upBandwidth plus downBandwidth to total_transmitted. Example:
	 * upstream 4096 is formatted as 2048, and values 1000 and 3000 add 4000 to the total.
	 */
	void updateStatistics(final long upstream, final long upBandwidth, final long downstream, final long downBandwidth) {
		upstreamView.setText(OpenVPNService.humanReadableByteCount(upstream / 2, true, getResources()));
		upBandwidthView.setText(OpenVPNService.humanReadableByteCount(upBandwidth, false, getResources()));
		downstreamView.setText(OpenVPNService.humanReadableByteCount(downstream / 2, true, getResources()));
		downBandwidthView.setText(OpenVPNService.humanReadableByteCount(downBandwidth, false, getResources()));
		PreferenceHelper.putLong("total_transmitted", PreferenceHelper.getLong("total_transmitted", 0L) + (upBandwidth + downBandwidth));
		Log.i("731my:statistics", OpenVPNService.humanReadableByteCount(downstream / 2, true, getResources()));
	}

	/**
	 * Disconnect and allowed-apps buttons are enabled only when connected, and the connect button
	 * only when not. On disconnect the figures are reset with updateStatistics(1, 0, 1, 0): 1 / 2
	 * is 0 in integer division, so all four views are formatted from 0 and nothing is added to the
	 * total.
	 */
	void setConnectedState(boolean connected) {
		this.disconnectButton.setEnabled(connected);
		setAllowedAppsEnabled(connected);
		setConnectButtonState(!connected);
		if (connected) {
			this.disconnectButton.setBackgroundResource(R.drawable.disconnect_button_enable);
			return;
		}
		this.disconnectButton.setBackgroundResource(R.drawable.disconnect_button_disable);
		updateStatistics(1, 0, 1, 0);
	}

	/**
	 * Changes only the selection and the flag and country shown; connecting needs a separate tap
	 * or performClick.
	 */
	void selectServer(Server server) {
		this.currentServer = server;
		this.flagView.setCountryCode(server.getCountryCode());
		this.countryView.setText(server.getCountryName());
		this.flagView.setVisibility(View.VISIBLE);
		this.countryView.setVisibility(View.VISIBLE);
	}

	void setAllowedAppsEnabled(boolean enabled) {
		this.allowedAppsButton.setEnabled(enabled);
		this.allowedAppsButton.setTextColor(getResources().getColor(enabled ? R.color.blue : R.color.darker_grey));
	}

	/**
	 * Shows the message and returns the connect button to its enabled state; other screen state is
	 * left as it is.
	 */
	void showConnectFailure(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		setConnectButtonState(true);
	}

	void setConnectButtonState(boolean enabled) {
		if (enabled) {
			this.connectButton.setTextColor(getResources().getColor(R.color.gr_start));
			this.connectButton.setText(getString(R.string.connect));
		} else {
			this.connectButton.setTextColor(getResources().getColor(R.color.darker_grey));
			this.connectButton.setText(getString(R.string.connecting));
		}
		this.connectButton.setEnabled(enabled);
	}

	/**
	 * Handles only request code 70. On RESULT_OK the profile is stored as the connected one, with
	 * any exception there ignored, and then started; on RESULT_CANCELED the state is set to not
	 * connected, and on Android N and later an always-on warning is logged too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 70) {
			if (resultCode == RESULT_OK) {
				try {
					ProfileManager.setConnectedVpnProfile(this, this.vpnProfile);
				} catch (Exception e) {
				}
				VPNLaunchHelper.startOpenVpn(this.vpnProfile, getBaseContext());
			} else if (resultCode == RESULT_CANCELED) {
				VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled, ConnectionStatus.LEVEL_NOTCONNECTED);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					VpnStatus.logError(R.string.nought_alwayson_warning);
				}
			}
		}
	}

	/**
	 * Setup order matters: views come before listeners, the servers list before setupServersDialog
	 * because the adapter takes that list, and both dialogs before loadServers and the ad loaders,
	 * whose work uses the dialogs' views and the nativeAds list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		// If the native library named app cannot load, the store page opens and the activity
		// finishes; the rest of onCreate still runs in that case.
		try {
			System.loadLibrary("app");
		} catch (UnsatisfiedLinkError e) {
			AppUtils.openStorePage(this);
			finish();
		}
		this.startIntent = getIntent();
		bindViews();
		bindListeners();
		// Both listeners are removed in onDestroy, matching this registration.
		VpnStatus.addByteCountListener(this.byteCountListener);
		VpnStatus.addStateListener(this.vpnStatusListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.gr_start));
			getWindow().setNavigationBarColor(getResources().getColor(R.color.gr_end));
		}
		this.servers = new ArrayList<>();
		setupServersDialog();
		setupDisconnectDialog();
		loadServers();

		// The buttons start from VpnStatus.isVPNActive, so a tunnel still running when the
		// activity is recreated shows as connected.
		setConnectedState(VpnStatus.isVPNActive());
		IntentFilter filter = new IntentFilter();
		filter.addAction(DISCONNECT_ACTION);
		registerReceiver(this.disconnectReceiver, filter);
		setupRateDialog();
		setupShareDialog();
		adViewContainer = findViewById(R.id.adView);

		// isLoaded gates its use in onConnectClicked and showInterstitialOrPrompt; a new load
		// starts after each close, and 5000 ms after each failed load.
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(App.getInterstitialUnit());
		this.interstitialAd.loadAd(new AdRequest.Builder().build());
		this.interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				MainActivity.this.interstitialAd.loadAd(new AdRequest.Builder().build());
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MainActivity.this.interstitialAd.loadAd(new AdRequest.Builder().build());
					}
				}, 5000);
			}
		});

		// Requests up to five list ads in one batch; a failed load is retried after 5000 ms with a
		// single-ad request.
		this.serverAdLoader = new AdLoader.Builder(this, App.getServersListNativeUnit()).forUnifiedNativeAd(ad -> onServerAdLoaded(ad)).withAdListener(new AdListener() {
			private void reloadServerAd() {
				MainActivity.this.serverAdLoader.loadAd(new AdRequest.Builder().build());
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				new Handler().postDelayed(() -> reloadServerAd(), 5000);
			}
		}).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
		this.serverAdLoader.loadAds(new AdRequest.Builder().build(), 5);

		// The main-screen loader retries a failed load after 5000 ms; its ads go to placeAd with
		// MAIN.
		this.mainAdLoader = new AdLoader.Builder(this, App.getMainNativeUnit()).forUnifiedNativeAd(ad -> onMainAdLoaded(ad)).withAdListener(new AdListener() {
			private void reloadMainAd() {
				MainActivity.this.mainAdLoader.loadAd(new AdRequest.Builder().build());
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				new Handler().postDelayed(() -> reloadMainAd(), 5000);
			}
		}).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
		this.mainAdLoader.loadAd(new AdRequest.Builder().build());
		loadRewardedAd();
	}


	/**
	 * An ad is passed on only when the loader reports no load in progress; an ad that arrives
	 * while the loader still reports loading is not placed.
	 */
	private void onServerAdLoaded(UnifiedNativeAd unifiedNativeAd) {
		if (!this.serverAdLoader.isLoading()) {
			Log.i("731my:ServerAdapter", "ads loaded");
			placeAd(unifiedNativeAd, AdPlacement.LIST);
		}
	}

	private void onMainAdLoaded(UnifiedNativeAd unifiedNativeAd) {
		if (!this.mainAdLoader.isLoading()) {
			Log.i("731my:mainAdLoad", "ads loaded");
			placeAd(unifiedNativeAd, AdPlacement.MAIN);
		}
	}

	private void onDisconnectAdLoaded(UnifiedNativeAd unifiedNativeAd) {
		if (!this.disconnectAdLoader.isLoading()) {
			placeAd(unifiedNativeAd, AdPlacement.DISCONNECT);
		}
	}

	/**
	 * Stops the tunnel on destroy unless the last state is CONNECTED, so an established connection
	 * outlives the activity while a connecting or idle one is ended when the service is bound. The
	 * receiver and VpnStatus listeners from onCreate are then removed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!VpnStatus.getLastState().equals("CONNECTED")) {
			ProfileManager.setConntectedVpnProfileDisconnected(this);
			if (this.vpnService != null) {
				try {
					this.vpnService.stopVPN(false);
				} catch (RemoteException e) {
					VpnStatus.logException(e);
				}
			}
		}
		unregisterReceiver(this.disconnectReceiver);
		VpnStatus.removeByteCountListener(this.byteCountListener);
		VpnStatus.removeStateListener(this.vpnStatusListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the bind in onResume, whether or not the connection has arrived.
		unbindService(this.vpnConnection);
	}

	/**
	 * The connected label is set again here because setConnectedState(true) leaves the connecting
	 * label on the button while a tunnel is active.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this, OpenVPNService.class);
		intent.setAction(OpenVPNService.START_SERVICE);
		// BIND_AUTO_CREATE starts the service if it is not running.
		bindService(intent, this.vpnConnection, BIND_AUTO_CREATE);
		if (VpnStatus.getLastState().equals("CONNECTED")) {
			this.connectButton.setText(getString(R.string.connected));
		}
		this.startIntent = getIntent();
	}

	/**
	 * Wraps the binder as the service's internal interface; vpnService is null before the
	 * connection and after the service goes away.
	 */
	private ServiceConnection vpnConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			MainActivity.this.vpnService = IOpenVPNServiceInternal.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MainActivity.this.vpnService = null;
		}
	};

	/**
	 * VpnStatus can call this from outside the UI thread, so the view update is posted to the UI
	 * thread.
	 */
	VpnStatus.ByteCountListener byteCountListener = new VpnStatus.ByteCountListener() {
		@Override
		public void updateByteCount(final long in, final long out, final long diffIn, final long diffOut) {

			// Arguments go across in this order: diffOut into upstream, out into upBandwidth,
			// diffIn into downstream, in into downBandwidth. Reordering either signature changes
			// which figure lands in which view and what is added to total_transmitted.
			MainActivity.this.runOnUiThread(() -> updateStats(diffOut, out, diffIn, in));
		}

		private void updateStats(long diffOut, long out, long diffIn, long in) {
			updateStatistics(diffOut, out, diffIn, in);
		}
	};

	/**
	 * State updates can arrive from outside the UI thread; both UI changes are posted in order, so
	 * on CONNECTED the connected label replaces the connecting label that setConnectedState(true)
	 * writes.
	 */
	VpnStatus.StateListener vpnStatusListener = new VpnStatus.StateListener() {
		@Override
		public void updateState(String state, String logMessage, int localizedResId, ConnectionStatus level) {
			MainActivity.this.runOnUiThread(() -> refreshState());
			if (state.equals("CONNECTED")) {
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainActivity.this.connectButton.setText(MainActivity.this.getString(R.string.connected));
					}
				});
			}
		}

		@Override
		public void setConnectedVPN(final String currentUUID) {
		}

		private void refreshState() {
			MainActivity.this.setConnectedState(VpnStatus.isVPNActive());
		}
	};

	/**
	 * Handles DISCONNECT_ACTION by resetting the buttons and showing an ad or prompt on the UI
	 * thread; it does not stop the tunnel itself.
	 */
	BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.runOnUiThread(() -> resetOnUiThread());
		}

		private void resetOnUiThread() {
			MainActivity.this.resetConnectionState();
		}
	};

	/**
	 * Makes a new RewardedAd on each call and starts its load; onRewardedAdClosed calls this after
	 * each show so the next premium connect has a new ad. A failed load is retried after 3000 ms
	 * on the same object and callback, and again after each later failure.
	 */
	public void loadRewardedAd() {
		Log.i("731my:reward", "createAndLoadRewardedAd");
		this.rewardedAd = new RewardedAd(this, App.getRewardedAdUnit());
		this.rewardedLoadCallback = new RewardedAdLoadCallback() {
			@Override
			public void onRewardedAdLoaded() {
				Log.i("731my:reward", "onRewardedAdLoaded");
			}

			@Override
			public void onRewardedAdFailedToLoad(LoadAdError adError) {
				Log.i("731my:reward", "onRewardedAdFailedToLoad");
				new Handler().postDelayed(() -> reloadRewarded(), 3000);
			}

			private void reloadRewarded() {
				MainActivity.this.rewardedAd.loadAd(new AdRequest.Builder().build(), MainActivity.this.rewardedLoadCallback);
			}
		};
		this.rewardedAd.loadAd(new AdRequest.Builder().build(), this.rewardedLoadCallback);
	}

	/**
	 * All views come from activity_main; bindListeners needs these fields set first.
	 */
	void bindViews() {
		this.disconnectButton = (Button) findViewById(R.id.disconnect);
		this.serversView = (LinearLayout) findViewById(R.id.servers);
		this.connectButton = (Button) findViewById(R.id.connect);
		this.statisticsView = (RelativeLayout) findViewById(R.id.statistics);
		this.upstreamView = (TextView) findViewById(R.id.upstream);
		this.upBandwidthView = (TextView) findViewById(R.id.up_bandwidth);
		this.downstreamView = (TextView) findViewById(R.id.downstream);
		this.downBandwidthView = (TextView) findViewById(R.id.down_bandwidth);
		this.countryView = (TextView) findViewById(R.id.country);
		this.flagView = (FlagImageView) findViewById(R.id.flag);
		this.serverProgressBar = (ProgressBar) findViewById(R.id.server_progress_bar);
		this.allowedAppsButton = (Button) findViewById(R.id.allowed_applications);
		this.speedTestButton = (Button) findViewById(R.id.speed_test);
		this.privacyPolicyView = (TextView) findViewById(R.id.privacy_policy);
	}

	void bindListeners() {
		this.serversView.setOnClickListener(v -> onServersClicked(v));
		this.connectButton.setOnClickListener(v -> onConnectClicked(v));
		this.disconnectButton.setOnClickListener(v -> onDisconnectClicked(v));
		this.allowedAppsButton.setOnClickListener(v -> onAllowedAppsClicked(v));
		this.speedTestButton.setOnClickListener(v -> openSpeedTest(v));
		this.privacyPolicyView.setOnClickListener(v -> openPrivacyPolicy(v));
	}

	/**
	 * Builds the picker once; its adapter shares servers and nativeAds with this activity, so
	 * later changes to those lists appear after notifyDataSetChanged.
	 */
	void setupServersDialog() {
		this.serversDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar);
		// FEATURE_NO_TITLE must be requested before setContentView.
		this.serversDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.serversDialog.setCancelable(true);
		this.serversDialog.setContentView(R.layout.servers_dialog);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.serversDialog.getWindow().setStatusBarColor(getResources().getColor(R.color.gr_start));
			this.serversDialog.getWindow().setNavigationBarColor(getResources().getColor(R.color.gr_end));
		}
		this.serversList = (ListView) this.serversDialog.findViewById(R.id.servers_list);
		this.serversRefresh = (SwipeRefreshLayout) this.serversDialog.findViewById(R.id.pullToRefresh);
		// nativeAds is created here, so placeAd cannot run before setupServersDialog; onCreate
		// starts the ad loaders after this call.
		this.nativeAds = new ArrayList<>();
		this.serversAdapter = new ServerAdapter(this, this.servers, this.nativeAds);
		this.serversList.setAdapter(this.serversAdapter);
		this.serversList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// position indexes the shared list, placeholders included. A tap saves the entry's
				// key as last_connected, selects it, closes the picker and starts the connect flow
				// with performClick.
				Server server = MainActivity.this.servers.get(position);
				PreferenceHelper.putString("last_connected", server.getServerKey());
				MainActivity.this.selectServer(server);
				MainActivity.this.hideServersDialog();
				MainActivity.this.connectButton.performClick();
			}

		});
		this.serversDialog.setOnShowListener(dialogInterface -> onServersDialogShown(dialogInterface));
		this.serversDialog.setOnDismissListener(d -> onServersDialogDismissed(d));
		this.serversRefresh.setOnRefreshListener(() -> onServersRefresh());
	}

	void setupDisconnectDialog() {
		// The disconnect dialog has its own loader on the main native unit; its ad container is
		// assigned here and must exist before any placeAd call, since MAIN placements also fill
		// it.
		this.disconnectDialog = new Dialog(this, R.style.FullWidth_Dialog);
		this.disconnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.disconnectDialog.setContentView(R.layout.disconnect_dialog);
		Button disconnectCancelButton = (Button) this.disconnectDialog.findViewById(R.id.cancel_button);
		Button disconnectButton = (Button) this.disconnectDialog.findViewById(R.id.disconnect_button);
		this.disconnectAdContainer = (RelativeLayout) this.disconnectDialog.findViewById(R.id.adplaceholder);
		this.disconnectAdLoader = new AdLoader.Builder(this, App.getMainNativeUnit()).forUnifiedNativeAd(ad -> onDisconnectAdLoaded(ad)).withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				new Handler().postDelayed(() -> reloadDisconnectAd(), 5000);
			}

			private void reloadDisconnectAd() {
				MainActivity.this.disconnectAdLoader.loadAd(new AdRequest.Builder().build());
			}
		}).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
		this.disconnectAdLoader.loadAd(new AdRequest.Builder().build());
		disconnectCancelButton.setOnClickListener(v -> onDisconnectCancelled(v));
		disconnectButton.setOnClickListener(v -> onDisconnectConfirmed(v));
	}

	/**
	 * Same priority as a free-server connect: a loaded interstitial, else the rate prompt until
	 * is_rating, else the share prompt until has_shared, else nothing.
	 */
	void showInterstitialOrPrompt() {
		if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
			this.interstitialAd.show();
		} else if (PreferenceHelper.getBoolean("is_rating", false)) {
			if (!PreferenceHelper.getBoolean("has_shared", false)) {
				showShareDialog();
			}
		} else {
			showRateDialog();
		}
	}

	void showDisconnectDialog() {
		if (!(isFinishing() || this.disconnectDialog.isShowing())) {
			this.disconnectDialog.show();
		}
	}

	void hideDisconnectDialog() {
		if (this.disconnectDialog.isShowing()) {
			this.disconnectDialog.dismiss();
		}
	}

	void setupRateDialog() {
		this.rateUsDialog = new Dialog(this);
		this.rateUsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.rateUsDialog.setContentView(R.layout.rate_us_dialog);
		TextView rateTextView = (TextView) this.rateUsDialog.findViewById(R.id.rate_us_message);
		// The rate message string holds HTML markup and is rendered with Html.fromHtml.
		rateTextView.setText(Html.fromHtml(getString(R.string.rate_us_message)));
		RatingBar rateStars = (RatingBar) this.rateUsDialog.findViewById(R.id.ratingBar);
		rateStars.setOnClickListener(v -> onRateStarsClicked(v));
		// The star drawable is treated as three layers: layer 2, the filled stars, is tinted
		// yellow, and layers 0 and 1 light grey. Tapping the stars and tapping rate_app do the
		// same thing.
		LayerDrawable stars = (LayerDrawable) rateStars.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.lighter_grey), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.lighter_grey), PorterDuff.Mode.SRC_ATOP);
		this.rateUsDialog.findViewById(R.id.rate_app).setOnClickListener(v -> onRateAppClicked(v));
	}

	void setupShareDialog() {
		this.shareAppDialog = new Dialog(this);
		this.shareAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.shareAppDialog.setContentView(R.layout.share_app_dialog);
		this.shareAppDialog.findViewById(R.id.share_dialog).setOnClickListener(v -> shareApp(v));
	}

	/**
	 * Where a freshly loaded native ad is shown; LIST only feeds the server list.
	 */
	private enum AdPlacement {
		DISCONNECT,
		MAIN,
		LIST
	}
}
