/*
 * Measures the download rate. onCreate starts a background thread that reads the whole response of
 * the configured URL and counts its bytes. That thread then posts the rate, or the
 * network-not-available text on any IOException, back to speedView on the UI thread.
 */
package vpn.master;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.blinkt.openvpn.core.OpenVPNService;

import free.psiphon.pro.vpn_master.fast.hotspot_shield.thunder_vpn.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Measures the download rate from the address of the setting speed_test_url.
 */
public class SpeedTestActivity extends AppCompatActivity {
	TextView speedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_test);
		this.speedView = (TextView) findViewById(R.id.speed);
		final String address = getString(R.string.speed_test_url);
		// The download runs off the main thread because Android refuses network access on it.
		new Thread(() -> measure(address)).start();
	}

	private void measure(String address) {
		byte[] buffer = new byte[8192];
		long bytes = 0;
		long start = System.nanoTime();
		try (InputStream in = new URL(address).openStream()) {
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes += n;
			}
		} catch (IOException e) {
			runOnUiThread(() -> this.speedView.setText(getString(R.string.network_not_available)));
			return;
		}
		// Converts nanoseconds to a rate per second: 2,000,000 bytes in 500,000,000 ns gives
		// 2,000,000 × 1e9 / 5e8 = 4,000,000 bytes per second. max(1, …) keeps a zero elapsed time
		// from dividing by zero.
		final long perSecond = bytes * 1000000000L / Math.max(1, System.nanoTime() - start);
		runOnUiThread(() -> this.speedView.setText(OpenVPNService.humanReadableByteCount(perSecond, true, getResources())));
	}
}
