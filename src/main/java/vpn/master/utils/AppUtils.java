/*
 * Static helpers: one opens this app's store listing, the other returns a fixed list of package
 * names.
 */
package vpn.master.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class AppUtils {
	/**
	 * Opens this app's page in the store app, or on the web when no store app takes it.
	 */
	public static void openStorePage(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		// NEW_TASK lets a context that is not an activity, such as the application, start the
		// store activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The same intent, flag included, is reused with the web address. If nothing handles
			// that either, the second ActivityNotFoundException reaches the caller.
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
			context.startActivity(intent);
		}
	}

	/**
	 * The apps that allowed-apps mode 0 adds to the profile: the usual browsers and messengers.
	 */
	public static List<String> getDefaultAllowedApps() {
		// A fixed-size list: add or remove on it throws UnsupportedOperationException.
		return Arrays.asList("com.android.chrome", "org.mozilla.firefox", "com.whatsapp", "org.telegram.messenger");
	}
}
