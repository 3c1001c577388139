/*
 * Native getters for the privacy-policy link and the ad unit ids; calling any of them before their
 * library is loaded throws UnsatisfiedLinkError.
 */
package vpn.master.Native;

/**
 * The app's hidden strings, held by the native library "app" that MainActivity loads.
 */
public class App {
	public static native String PrivacyPolicyLink();

	public static native String getInterstitialUnit();

	public static native String getServersListNativeUnit();

	public static native String getMainNativeUnit();

	public static native String getRewardedAdUnit();
}
