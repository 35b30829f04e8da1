/*
 * Shows nearby Wi-Fi access points as a list, and lets the user start or stop scanning and answer
 * a participation prompt. A WifiScanner started in onCreate hands each batch of scan results to
 * the inner callback. The callback copies them into the aps list that the WifiListAdapter reads,
 * then tells the adapter to redraw. onPause and onResume stop and restart scanning as the activity
 * is hidden and shown. The options menu is rebuilt each time it opens, and the terms dialog stores
 * the user's choice through Prefs.
 */
package edu.smu.wispy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends Activity implements DialogInterface.OnClickListener {

	private Prefs prefs;
	private Context context;
	ListView listView;
	WifiScanner wifiScanner;
	MyWifiCallback myWifiCallback;
	BaseAdapter adapter;
	List<ScanResult> aps;
	/**
	 * Passed to WifiScanner so that it requests a new scan after each result arrives, which keeps
	 * the list refreshing instead of scanning once.
	 */
	private static final boolean activeMode = true;

	/**
	 * Item ids used both when adding menu items and when matching the selected item in
	 * onOptionsItemSelected.
	 */
	private static final int menuToggle = Menu.NONE + 0;
	private static final int menuTerms = Menu.NONE + 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifilist);

		listView = (ListView) findViewById(R.id.list);
		myWifiCallback = new MyWifiCallback();
		context = this;
		prefs = new Prefs(context);
		wifiScanner = new WifiScanner(context, myWifiCallback, activeMode);
		wifiScanner.startScanning();
		// The adapter keeps this same list object, so the callback's in-place updates to aps show
		// up after notifyDataSetChanged without building a new adapter.
		aps = new ArrayList<ScanResult>();
		adapter = new WifiListAdapter(aps, context);
		listView.setAdapter(adapter);
	}

	@Override
	public void onPause() {
		// Stopping unregisters the scan receiver, so no results are delivered while the activity
		// is not in the foreground.
		if (wifiScanner.isScanning())
			wifiScanner.stopScanning();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, where startScanning has already set the flag,
		// so this guard keeps the receiver from being registered twice; it also restarts scanning
		// that the user had stopped from the menu.
		if (!wifiScanner.isScanning())
			wifiScanner.startScanning();
	}

	/**
	 * Replaces the activity's content view with a single cell layout and fills it with fixed
	 * sample values.
	 */
	private void TestPopulateCell() {
		this.setContentView(R.layout.cell);
		TextView channel = (TextView) findViewById(R.id.cellChannel);
		TextView bssid = (TextView) findViewById(R.id.cellBSSID);
		TextView encrypt = (TextView) findViewById(R.id.cellEncrypt);
		TextView freq = (TextView) findViewById(R.id.cellFreq);
		TextView ssid = (TextView) findViewById(R.id.cellSSID);
		TextView strength = (TextView) findViewById(R.id.cellStrength);
		ImageView bars = (ImageView) findViewById(R.id.cellStrengthImg);
		bars.setImageResource(R.drawable.bar4);

		channel.setText("14");
		bssid.setText("00:00:00:00:00:00");
		encrypt.setText("thidashdi afhiodhsaoiufhodsh dfas");
		freq.setText("2134");
		ssid.setText("Anti-Web-G");
		strength.setText("-100dbm");
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Cleared and rebuilt on every open so the toggle item shows Start or Stop to match the
		// scanner's current state.
		menu.clear();
		if (!wifiScanner.isScanning())
			menu.add(Menu.NONE, menuToggle, Menu.FIRST,getString(R.string.mStart)).setIcon(R.drawable.start);
		else
			menu.add(Menu.NONE, menuToggle, Menu.FIRST, getString(R.string.mStop)).setIcon(R.drawable.stop);
		menu.add(Menu.NONE, menuTerms, Menu.FIRST + 1, getString(R.string.mTerms)).setIcon(R.drawable.about);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Flips the scanner's state; the menu label follows on the next open through
		// onPrepareOptionsMenu.
		case menuToggle:
			if (wifiScanner.isScanning())
			{
				wifiScanner.stopScanning();
			}
			else {
				wifiScanner.startScanning();
			}
			break;
		case menuTerms:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.DialogTermsTitle);
			builder.setMessage(R.string.DialogTerms);
			// Both buttons use this activity as their listener, and onClick tells them apart by
			// the button constant.
			builder.setPositiveButton(R.string.DialogTermsOptIn, this);
			builder.setNegativeButton(R.string.DialogTermsOptOut, this);
			builder.show();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closing the dialog without pressing a button leaves the preference unchanged.
		if (which == DialogInterface.BUTTON_POSITIVE)
			prefs.setIsParticipant(true);
		if (which == DialogInterface.BUTTON_NEGATIVE)
			prefs.setIsParticipant(false);
	}

	private class MyWifiCallback implements WifiCallback {
		@Override
		public void newScanResults(List<ScanResult> access_points) {
			// A null or empty batch leaves the previously shown list unchanged.
			if (access_points != null && !access_points.isEmpty()) {

				// Clears and refills the shared list in place instead of reassigning it, because
				// the adapter holds a reference to this list object.
				aps.clear();
				aps.addAll(access_points);
				adapter.notifyDataSetChanged();

				String text = "";
				for (ScanResult ap : access_points) {
					text += "#SSID: " + ap.SSID + "/Security: "
							+ ap.capabilities + "/Frequency: " + ap.frequency
							+ "/DB: " + ap.level + "\n\n";
				}
			}
		}
	}

	/**
	 * Builds one row per ScanResult from the list it was given, reading that list directly so it
	 * reflects later changes to it.
	 */
	public class WifiListAdapter extends BaseAdapter {

		private List<ScanResult> apList;
		private Context context;

		public WifiListAdapter(List<ScanResult> apList, Context context) {
			super();
			this.apList = apList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return apList.size();
		}

		@Override
		public ScanResult getItem(int position) {
			return apList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id comes from the SSID's hash, so access points that share an SSID also share an
			// id.
			return apList.get(position).SSID.hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScanResult ap = apList.get(position);

			// A fresh row is inflated on every call; convertView is not reused.
			LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(
					context).inflate(R.layout.cell, parent, false);
			ImageView bars = (ImageView) itemLayout
					.findViewById(R.id.cellStrengthImg);
			// Picks the bar image from signal level in dBm, for example -70 is not above -65 but
			// is above -80, so it shows bar2, and -50 falls to bar3 because the first test is
			// strict.
			if (ap.level > -50)
				bars.setImageResource(R.drawable.bar4);
			else if (ap.level > -65 && ap.level <= -50)
				bars.setImageResource(R.drawable.bar3);
			else if (ap.level > -80 && ap.level <= -65)
				bars.setImageResource(R.drawable.bar2);
			else
				bars.setImageResource(R.drawable.bar1);

			TextView ssid = (TextView) itemLayout.findViewById(R.id.cellSSID);
			ssid.setText(ap.SSID);

			TextView bssid = (TextView) itemLayout.findViewById(R.id.cellBSSID);
			bssid.setText("(" + ap.BSSID + ")");

			TextView strength = (TextView) itemLayout
					.findViewById(R.id.cellStrength);
			strength.setText(ap.level + " dBm");

			int channelNum;
			TextView channel = (TextView) itemLayout
					.findViewById(R.id.cellChannel);
			// Maps the center frequency in MHz to its 802.11 channel number, for example 2437
			// gives 6 and 5180 gives 36; any frequency not listed shows channel 11.
			switch(ap.frequency) {
			case 2412: channelNum = 1;
			break;
			case 2417: channelNum = 2;
			break;
			case 2422: channelNum = 3;
			break;
			case 2427: channelNum = 4;
			break;
			case 2432: channelNum = 5;
			break;
			case 2437: channelNum = 6;
			break;
			case 2442: channelNum = 7;
			break;
			case 2447: channelNum = 8;
			break;
			case 2452: channelNum = 9;
			break;
			case 2457: channelNum = 10;
			break;
			case 2462: channelNum = 11;
			break;
			case 2467: channelNum = 12;
			break;
			case 2472: channelNum = 13;
			break;
			case 2484: channelNum = 14;
			break;
			case 4915: channelNum = 183;
			break;
			case 4920: channelNum = 184;
			break;
			case 4925: channelNum = 185;
			break;
			case 4935: channelNum = 187;
			break;
			case 4940: channelNum = 188;
			break;
			case 4945: channelNum = 189;
			break;
			case 4960: channelNum = 192;
			break;
			case 4980: channelNum = 196;
			break;
			case 5035: channelNum = 7;
			break;
			case 5040: channelNum = 8;
			break;
			case 5045: channelNum = 9;
			break;
			case 5055: channelNum = 11;
			break;
			case 5060: channelNum = 12;
			break;
			case 5080: channelNum = 16;
			break;
			case 5170: channelNum = 34;
			break;
			case 5180: channelNum = 36;
			break;
			case 5190: channelNum = 38;
			break;
			case 5200: channelNum = 40;
			break;
			case 5210: channelNum = 42;
			break;
			case 5220: channelNum = 44;
			break;
			case 5230: channelNum = 46;
			break;
			case 5260: channelNum = 52;
			break;
			case 5280: channelNum = 56;
			break;
			case 5300: channelNum = 60;
			break;
			case 5320: channelNum = 64;
			break;
			case 5240: channelNum = 48;
			break;
			case 5500: channelNum = 100;
			break;
			case 5520: channelNum = 104;
			break;
			case 5540: channelNum = 108;
			break;
			case 5560: channelNum = 112;
			break;
			case 5580: channelNum = 116;
			break;
			case 5600: channelNum = 120;
			break;
			case 5620: channelNum = 124;
			break;
			case 5640: channelNum = 128;
			break;
			case 5660: channelNum = 132;
			break;
			case 5680: channelNum = 136;
			break;
			case 5700: channelNum = 140;
			break;
			case 5745: channelNum = 149;
			break;
			case 5765: channelNum = 153;
			break;
			case 5785: channelNum = 157;
			break;
			case 5805: channelNum = 161;
			break;
			case 5825: channelNum = 165;
			break;
			default: channelNum = 11;
			}
			channel.setText(Integer.toString(channelNum));
			
			TextView freq = (TextView) itemLayout.findViewById(R.id.cellFreq);
			freq.setText(ap.frequency + " MHz");

			TextView encryption = (TextView) itemLayout
					.findViewById(R.id.cellEncrypt);
			// An empty capabilities string means the access point advertises no security, so the
			// open label is shown in its place.
			if (ap.capabilities.equals(""))
				encryption.setText(context.getString(R.string.wifiCellOpen));
			else
				encryption.setText(ap.capabilities);

			return itemLayout;
		}

	}
}
