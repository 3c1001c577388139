/*
 * Stand-in for the ads SDK (no registry serves it; an ad service is not rebuilt).
 * A load answers later on the main looper with "no fill", unless a test has given ads; a batch
 * stays loading until its last ad is handed over.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class AdLoader {
	/** The ads that the next loads hand over; given by a test's own call alone. */
	public static final List<UnifiedNativeAd> fills = new ArrayList<>();
	private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
	private final AdListener listener;
	private boolean loading;

	private AdLoader(Builder builder) {
		this.adLoadedListener = builder.adLoadedListener;
		this.listener = builder.listener;
	}

	public boolean isLoading() {
		return this.loading;
	}

	public void loadAd(AdRequest request) {
		loadAds(request, 1);
	}

	public void loadAds(AdRequest request, int count) {
		this.loading = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (fills.isEmpty()) {
				this.loading = false;
				this.listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
			for (int i = 1; i <= count && !fills.isEmpty(); i++) {
				UnifiedNativeAd ad = fills.remove(0);
				this.loading = i < count && !fills.isEmpty();
				this.adLoadedListener.onUnifiedNativeAdLoaded(ad);
			}
		});
	}

	public static class Builder {
		private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
		private AdListener listener = new AdListener();

		/**
		 * Both arguments are ignored here, where the SDK serves the ads of the given ad unit.
		 */
		public Builder(Context context, String adUnitId) {
		}

		public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener) {
			this.adLoadedListener = adLoadedListener;
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * The options are dropped here, where the SDK applies them to the native ads it loads.
		 */
		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader(this);
		}
	}
}
