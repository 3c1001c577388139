/*
 * Stand-in for the ads SDK (no registry serves it; an ad service is not rebuilt).
 * No ad has video.
 */
package com.google.android.gms.ads;

public class VideoController {
	public boolean hasVideoContent() {
		return false;
	}

	/**
	 * The callbacks are dropped, so onVideoEnd never fires.
	 */
	public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
	}

	public abstract static class VideoLifecycleCallbacks {
		public void onVideoEnd() {
		}
	}
}
