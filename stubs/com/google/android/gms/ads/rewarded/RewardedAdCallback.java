/*
 * Stand-in for the ads SDK (no registry serves it; an ad service is not rebuilt).
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
	public abstract void onRewardedAdOpened();

	public abstract void onRewardedAdClosed();

	public abstract void onUserEarnedReward(RewardItem rewardItem);

	public abstract void onRewardedAdFailedToShow(AdError adError);
}
