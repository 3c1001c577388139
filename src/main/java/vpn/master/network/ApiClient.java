/*
 * Builds a new Retrofit client on each call. It reads the base address from the api_url resource
 * and decodes JSON answers with Gson.
 */
package vpn.master.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.core.ICSOpenVPNApplication;

import free.psiphon.pro.vpn_master.fast.hotspot_shield.thunder_vpn.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
	/**
	 * A client for the API at the address of the setting api_url. Callbacks run on the main
	 * thread, since they touch views.
	 */
	public static Retrofit getClient(Context context, ICSOpenVPNApplication application) {
		// Retrofit's builder rejects a base URL whose path does not end in a slash. The relative
		// paths "servers" and "servers/{id}" resolve against that base URL.
		return new Retrofit.Builder().baseUrl(application.getString(R.string.api_url)).addConverterFactory(GsonConverterFactory.create()).callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
	}
}
