/*
 * Backs the servers dialog. getView inflates a new row on every call without reusing convertView.
 * A Server marked as an ad slot becomes a native ad view, and any other Server becomes a row with
 * a flag, a country and a premium mark. Ad slots stay in the server list, so they count toward
 * getCount and positions. setNativeAds swaps the ad list in place, so rows drawn afterwards use
 * the new ads.
 */
package vpn.master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.haipq.android.flagkit.FlagImageView;

import free.psiphon.pro.vpn_master.fast.hotspot_shield.thunder_vpn.R;

import java.util.List;

import vpn.master.model.Server;

/**
 * Rows of the servers dialog: a server shows its flag, country and a premium mark; an ad slot shows
 * one of the loaded native ads, or nothing while none is loaded.
 */
public class ServerAdapter extends BaseAdapter {
	private final Context context;
	private final List<Server> servers;
	private List<UnifiedNativeAd> nativeAds;

	public ServerAdapter(Context context, List<Server> servers, List<UnifiedNativeAd> nativeAds) {
		this.context = context;
		this.servers = servers;
		this.nativeAds = nativeAds;
	}

	public void setNativeAds(List<UnifiedNativeAd> nativeAds) {
		this.nativeAds = nativeAds;
	}

	@Override
	public int getCount() {
		return this.servers.size();
	}

	@Override
	public Object getItem(int position) {
		return this.servers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		Server server = this.servers.get(position);
		if (server.isAdSlot()) {
			// nativeAds must not be null, because isEmpty is called on it. While no ad has loaded,
			// the slot returns an empty FrameLayout that keeps its position without content.
			if (this.nativeAds.isEmpty()) {
				return new FrameLayout(this.context);
			}
			// The ad is chosen by position modulo the ad count: with 3 ads, the slot at position
			// 10 shows ad 10 % 3 = 1. When slots outnumber ads, the same ad repeats.
			UnifiedNativeAd ad = this.nativeAds.get(position % this.nativeAds.size());
			UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.ad_unified, parent, false);
			((TextView) adView.findViewById(R.id.ad_headline)).setText(ad.getHeadline());
			((TextView) adView.findViewById(R.id.ad_body)).setText(ad.getBody());
			((TextView) adView.findViewById(R.id.ad_call_to_action)).setText(ad.getCallToAction());
			adView.setNativeAd(ad);
			return adView;
		}
		View row = inflater.inflate(R.layout.server_item, parent, false);
		((FlagImageView) row.findViewById(R.id.flag)).setCountryCode(server.getCountryCode());
		((TextView) row.findViewById(R.id.country)).setText(server.getCountryName());
		// GONE rather than INVISIBLE, so rows without the premium mark leave no gap where it would
		// be.
		row.findViewById(R.id.premium).setVisibility(server.isPremium() ? View.VISIBLE : View.GONE);
		return row;
	}
}
