/*
 * Stand-in for the ads SDK (no registry serves it; an ad service is not rebuilt).
 * A load answers later on the main looper with "no fill", unless a test has set fills; a shown ad
 * reports closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	/** How many of the next loads fill; set by a test's own call alone. */
	public static int fills;
	private AdListener listener = new AdListener();
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (fills > 0) {
				fills--;
				// A fill only marks the ad loaded here and never calls onAdLoaded, which the SDK
				// calls on success.
				this.loaded = true;
			} else {
				this.listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Reports closed at once here, without onAdOpened.
	 */
	public void show() {
		this.loaded = false;
		this.listener.onAdClosed();
	}
}
