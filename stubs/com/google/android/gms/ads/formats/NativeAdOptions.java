/*
 * Stand-in for the ads SDK (no registry serves it; an ad service is not rebuilt).
 */
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
	public static class Builder {
		public NativeAdOptions build() {
			return new NativeAdOptions();
		}
	}
}
