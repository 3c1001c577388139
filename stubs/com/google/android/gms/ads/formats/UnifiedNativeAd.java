/*
 * Stand-in for the ads SDK (no registry serves it; an ad service is not rebuilt).
 * A native ad is what a test gives: its assets, any of them null.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {
	public String headline;
	public String body;
	public String callToAction;
	public Image icon;
	public String price;
	public String store;
	public Double starRating;
	public String advertiser;

	public interface OnUnifiedNativeAdLoadedListener {
		void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
	}

	public interface Image {
		Drawable getDrawable();
	}

	public String getHeadline() {
		return this.headline;
	}

	public String getBody() {
		return this.body;
	}

	public String getCallToAction() {
		return this.callToAction;
	}

	public Image getIcon() {
		return this.icon;
	}

	public String getPrice() {
		return this.price;
	}

	public String getStore() {
		return this.store;
	}

	public Double getStarRating() {
		return this.starRating;
	}

	public String getAdvertiser() {
		return this.advertiser;
	}

	/**
	 * A new controller is made on every call, where the SDK gives the ad's own one.
	 */
	public VideoController getVideoController() {
		return new VideoController();
	}
}
