/*
 * Stand-in for the ads SDK (no registry serves it; an ad service is not rebuilt).
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
	public abstract void onRewardedAdLoaded();

	public abstract void onRewardedAdFailedToLoad(LoadAdError adError);
}
