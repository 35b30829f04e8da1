package edu.smu.wispy;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/** Hands scans to the app as the Wi-Fi service does. */
final class Scans {

	static ScanResult ap(String ssid, String bssid, String capabilities, int level, int frequency) {
		return ShadowScanResult.newInstance(ssid, bssid, capabilities, level, frequency);
	}

	/**
	 * Sets the results on the Wi-Fi service that context sees, broadcasts them and runs that one
	 * delivery. A scan still pending from before is first delivered empty, as it brings no next one.
	 */
	static void deliver(Context context, ScanResult... aps) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setScanResults(Arrays.<ScanResult>asList());
		shadowOf(getMainLooper()).idle();
		shadowOf(wifiManager).setScanResults(Arrays.asList(aps));
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(getMainLooper()).runOneTask();
	}
}
