/*
 * Stand-in for the ads SDK (no registry serves it; an ad service is not rebuilt).
 * A load answers later on the main looper with "no fill", unless a test has set fills; a shown ad
 * reports opened, the reward, then closed.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
	/** How many of the next loads fill; set by a test's own call alone. */
	public static int fills;
	private boolean loaded;

	public RewardedAd(Context context, String adUnitId) {
	}

	public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (fills > 0) {
				fills--;
				this.loaded = true;
				callback.onRewardedAdLoaded();
			} else {
				callback.onRewardedAdFailedToLoad(new LoadAdError());
			}
		});
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public void show(Activity activity, RewardedAdCallback callback) {
		this.loaded = false;
		callback.onRewardedAdOpened();
		// The reward comes at once here, with no type or amount, where the SDK grants it only
		// after the user watches the ad.
		callback.onUserEarnedReward(new RewardItem() {
		});
		callback.onRewardedAdClosed();
	}
}
