/*
 * Requests Wi-Fi scans from the system WifiManager and forwards each batch of results to a
 * WifiCallback. startScanning registers a receiver for the scan-results broadcast and starts a
 * scan. On each broadcast the receiver passes the results on, then either starts another scan in
 * active mode or calls stopScanning, which unregisters it.
 */
package edu.smu.wispy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiScanner {

	private boolean isScanning = false;
	private WifiCallback myWifiCallback;
	private Context context;
	private WifiManager wifiMgr;
	private BroadcastReceiver receiver;
	private boolean activeMode = false;

	public WifiScanner(Context context, WifiCallback myWifiCallback, boolean activeMode) {
		this.context = context;
		this.myWifiCallback = myWifiCallback;
		this.activeMode = activeMode;
	}

	void startScanning() {
		isScanning = true;
		wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (receiver == null) {
			receiver = new WiFiScanReceiver(myWifiCallback);
		}

		context.registerReceiver(receiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		wifiMgr.startScan();
	}

	void stopScanning() {
		isScanning = false;
		try
		{
			// Throws if the receiver is not registered, for example after a passive-mode result
			// already stopped scanning; that case is logged and ignored.
			context.unregisterReceiver(receiver);
		}
		catch (RuntimeException e)
		{
			Log.e("WiFiScanner","Could not unregister receiver");
			e.printStackTrace();
		}
	}

	boolean isScanning() {
		return isScanning;
	}

	// call myWifiCallback when scan results are ready
	class WiFiScanReceiver extends BroadcastReceiver {
		WifiCallback myWifiCallback;

		public WiFiScanReceiver(WifiCallback myWifiCallback) {
			this.myWifiCallback = myWifiCallback;
		}

		public void onReceive(Context c, Intent intent) {
			myWifiCallback.newScanResults(wifiMgr.getScanResults());
			if (activeMode)
				wifiMgr.startScan();
			else
				stopScanning();
		}
	}
}
