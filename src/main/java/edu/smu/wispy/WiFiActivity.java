/*
 * Shows nearby Wi-Fi access points as a bar chart of signal level per 2.4 GHz channel, and
 * rebuilds it each time the scanner delivers results. The WifiScanner is started in onCreate,
 * stopped in onPause, restarted in onResume and toggled from the menu, and it reports back through
 * MyWifiCallback. For each access point, the callback fills a 14-slot array of levels, spreads
 * weaker values to neighbouring channels, adds the array as its own coloured series, then resets
 * it. The terms dialog stores the user's opt-in choice in Prefs.
 */
package edu.smu.wispy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.List;

public class WiFiActivity extends Activity implements DialogInterface.OnClickListener {

	private Context context;

	/**
	 * The callback multiplies this by the display density to get pixel sizes, so at density 2 the
	 * text sizes become 8 px.
	 */
	final int dp = 4; // number of density-pixels... used to rescale things.

	private static final int menuToggle = 0;
	private static final int menuTerms = 1;
	private static final boolean activeMode = true;
	MyWifiCallback myWifiCallback;
	WifiScanner wifiScanner;
	private Prefs prefs;

	LinearLayout graphLayout;
	private XYPlot mySimpleXYPlot;

	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifigraph);
		myWifiCallback = new MyWifiCallback();
		context = this;
		prefs = new Prefs(context);

		/* Now it's time to set up the WifiScanner */
		wifiScanner = new WifiScanner(context, myWifiCallback, activeMode);

		/* And start it's wifiData Capture */
		wifiScanner.startScanning();
	}

	public void onPause() {
		// The check keeps stop from being called on a scanner that the menu toggle has already
		// stopped.
		if (wifiScanner.isScanning()) {
			wifiScanner.stopScanning();
		}
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate has started scanning, so this guard stops a
		// second start.
		if (!wifiScanner.isScanning()) {
			wifiScanner.startScanning();
		}
	}

	/*
	 * Create the menu items
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt from scratch on each prepare so that the toggle item shows Start or
		// Stop to match the scanner's current state.
		menu.clear();
		if (!wifiScanner.isScanning()) {
			menu.add(Menu.NONE, menuToggle, Menu.FIRST, getString(R.string.mStart)).setIcon(
					R.drawable.start);
		} else {
			menu.add(Menu.NONE, menuToggle, Menu.FIRST, getString(R.string.mStop)).setIcon(
					R.drawable.stop);
		}
		menu.add(Menu.NONE, menuTerms, Menu.FIRST + 1, getString(R.string.mTerms)).setIcon(
				R.drawable.about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The same item id serves both directions, so the action depends on the live scanner
		// state, which onPrepareOptionsMenu also reads to pick the label.
		case menuToggle:
			if (wifiScanner.isScanning()) {
				wifiScanner.stopScanning();
			} else {
				wifiScanner.startScanning();
			}
			break;
		case menuTerms:
			AlertDialog.Builder builder = new AlertDialog.Builder(WiFiActivity.this);
			builder.setTitle(R.string.DialogTermsTitle);
			builder.setMessage(R.string.DialogTerms);
			// Both buttons report to this activity's onClick, which tells them apart by the which
			// argument.
			builder.setPositiveButton(R.string.DialogTermsOptIn, this);
			builder.setNegativeButton(R.string.DialogTermsOptOut, this);
			builder.show();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive button opts in and the negative button opts out; any other button value
		// leaves Prefs unchanged.
		if (which == DialogInterface.BUTTON_POSITIVE){prefs.setIsParticipant(true);}
		if (which == DialogInterface.BUTTON_NEGATIVE){prefs.setIsParticipant(false);}
	}

	/**
	 * Formats domain values, which are 0-based slot indexes into the series array, as channel
	 * numbers 1 to 14. For example, 2.6 becomes (int) 3.1 = 3 and is labelled "4". Indexes outside
	 * 0 to 13 get a blank label.
	 */
	private class ChannelIndexFormat extends Format {

		@Override
		public StringBuffer format(Object object, StringBuffer buffer,
				FieldPosition field) {
			Number num = (Number) object;
			// using num.intValue() will floor the value, so we add 0.5 to round
			// instead:
			int roundNum = (int) (num.floatValue() + 0.5f);
			switch (roundNum) {
			case 0:
				buffer.append("1");
				break;
			case 1:
				buffer.append("2");
				break;
			case 2:
				buffer.append("3");
				break;
			case 3:
				buffer.append("4");
				break;
			case 4:
				buffer.append("5");
				break;
			case 5:
				buffer.append("6");
				break;
			case 6:
				buffer.append("7");
				break;
			case 7:
				buffer.append("8");
				break;
			case 8:
				buffer.append("9");
				break;
			case 9:
				buffer.append("10");
				break;
			case 10:
				buffer.append("11");
				break;
			case 11:
				buffer.append("12");
				break;
			case 12:
				buffer.append("13");
				break;
			case 13:
				buffer.append("14");
				break;
			default:
				buffer.append(" ");
				break;
			}

			return buffer;
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			// Parsing is not used.
			return null;
		}

	}

	private class MyWifiCallback implements WifiCallback {

		/**
		 * A new set of WIFI scan data is available.
		 * 
		 * @param access_points
		 *            List of found results
		 */
		public void newScanResults(List<ScanResult> access_points) {
			// A null or empty list returns without touching the layout, so the previous graph
			// stays on screen.
			if (access_points != null && !access_points.isEmpty()) {
				/*
				 * Not sure why I must get this again in this context, I should
				 * be able to save it
				 */
				graphLayout = (LinearLayout) findViewById(R.id.graphLayout);
				
				 float scale = getBaseContext().getResources()
				 .getDisplayMetrics().density;
				 // Each batch replaces the whole plot: old views are removed and a fresh XYPlot is
				 // built and added at index 0.
				 graphLayout.removeAllViews();

				// initialize our XYPlot reference
				mySimpleXYPlot = new XYPlot(
						context,
						context.getString(R.string.wifiGraphTitle));

				mySimpleXYPlot.getTitleWidget().setWidth(dp * scale * 15);
				mySimpleXYPlot.getTitleWidget().setHeight(dp * scale);
				mySimpleXYPlot.getTitleWidget().getLabelPaint()
						.setTextSize(dp * scale);

				mySimpleXYPlot.setMarkupEnabled(false);

				graphLayout.addView(mySimpleXYPlot, 0,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));

				// Set the Domain Label intervals for X Axis
				mySimpleXYPlot.getGraphWidget().getDomainLabelPaint()
						.setTextSize(dp * scale);
				// makes no sense, but it works:
				mySimpleXYPlot.setDomainStepValue(14);
				mySimpleXYPlot.setTicksPerRangeLabel(14);
				// The range is fixed at -100 to -15 dBm, and -100 is the baseline used for empty
				// channel slots.
				mySimpleXYPlot.setRangeBoundaries(-100, -15, BoundaryMode.FIXED);

				// Set the Domain Label text size
				mySimpleXYPlot.getDomainLabelWidget().getLabelPaint()
						.setTextSize(dp * scale);

				mySimpleXYPlot
						.setDomainLabel(context.getString(R.string.wifiGraphDomainName));
				mySimpleXYPlot.getDomainLabelWidget().pack();

				// Set the Range Label text size
				mySimpleXYPlot.getRangeLabelWidget().getLabelPaint()
						.setTextSize(dp * scale);
				mySimpleXYPlot.setRangeLabel(context.getString(R.string.wifiGraphRangeLabel));
				mySimpleXYPlot.getRangeLabelWidget().pack();

				// Set the Domain Label formatter
				mySimpleXYPlot.setDomainValueFormat(new ChannelIndexFormat());
				// The padding is 25 * scale on the left and right; at density 2 that is 50 px per
				// side.
				mySimpleXYPlot.setGridPadding(25 * scale, 0, 25
						* scale, 0);

				mySimpleXYPlot.setMarkupEnabled(false);
				mySimpleXYPlot.setPlotMargins(dp * scale, dp * scale, dp
						* scale, dp * scale);

				// Set the legend params
				mySimpleXYPlot.getLegendWidget().setTableModel(
						new DynamicTableModel(2, (access_points.size() + 1) / 2));

				// The legend height grows by 13 * scale for every two access points, an odd one
				// taking a row of its own. For example, 5 or 6 APs at density 2 give 3 * 13 * 2 = 78 px.
				mySimpleXYPlot.getLegendWidget().setSize(
						new SizeMetrics((access_points.size() + 1) / 2 * 13 * scale,
								SizeLayoutType.ABSOLUTE, 200 * scale,
								SizeLayoutType.ABSOLUTE));

				Paint bgPaint = new Paint();
				bgPaint.setColor(Color.BLACK);
				bgPaint.setStyle(Paint.Style.FILL);
				bgPaint.setAlpha(140);
				mySimpleXYPlot.getLegendWidget().setBackgroundPaint(bgPaint);
				mySimpleXYPlot.getLegendWidget().getTextPaint()
						.setTextSize(dp * scale);
				mySimpleXYPlot
						.getLegendWidget()
						.setIconSizeMetrics(
								new SizeMetrics(dp * 0.75f * scale,
										SizeLayoutType.ABSOLUTE, dp * 0.75f
												* scale, SizeLayoutType.ABSOLUTE));

				mySimpleXYPlot.getLegendWidget().setPadding(dp * scale, 1, 1, 1);
				mySimpleXYPlot.getLegendWidget().position(13,
						XLayoutStyle.ABSOLUTE_FROM_RIGHT, 19,
						YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.RIGHT_TOP);
			

				// Slot i holds the level for channel i + 1, and every slot starts at the -100
				// baseline.
				Number[] series = new Number[14];
				series[0] = -100;
				series[1] = -100;
				series[2] = -100;
				series[3] = -100;
				series[4] = -100;
				series[5] = -100;
				series[6] = -100;
				series[7] = -100;
				series[8] = -100;
				series[9] = -100;
				series[10] = -100;
				series[11] = -100;
				series[12] = -100;
				series[13] = -100;

				int sigStrength;
				String apName;
				int channel = 0;
				int r;
				int g;
				int b;

				for (ScanResult ap : access_points) {
					// Each known 2.4 GHz centre frequency maps to its channel number. Any other
					// frequency is plotted on channel 11.
					switch (ap.frequency) {
					case 2412:
						channel = 1;
						break;
					case 2417:
						channel = 2;
						break;
					case 2422:
						channel = 3;
						break;
					case 2427:
						channel = 4;
						break;
					case 2432:
						channel = 5;
						break;
					case 2437:
						channel = 6;
						break;
					case 2442:
						channel = 7;
						break;
					case 2447:
						channel = 8;
						break;
					case 2452:
						channel = 9;
						break;
					case 2457:
						channel = 10;
						break;
					case 2462:
						channel = 11;
						break;
					case 2467:
						channel = 12;
						break;
					case 2472:
						channel = 13;
						break;
					case 2484:
						channel = 14;
						break;
					default:
						channel = 11;
					}
					sigStrength = ap.level;
					apName = ap.SSID;
					// The colour comes from the BSSID's last three hex pairs. This assumes
					// colon-separated octets and at least 8 characters; otherwise substring or
					// parseInt throws. For example, an ending of "12:34:56" gives r = 0x56 = 86, g
					// = 0x34 = 52 and b = 0x12 = 18.
					r = Integer.parseInt(
							ap.BSSID.substring(ap.BSSID.length() - 2,
									ap.BSSID.length()), 16);
					g = Integer.parseInt(
							ap.BSSID.substring(ap.BSSID.length() - 5,
									ap.BSSID.length() - 3), 16);
					b = Integer.parseInt(
							ap.BSSID.substring(ap.BSSID.length() - 8,
									ap.BSSID.length() - 6), 16);

					series[channel - 1] = sigStrength;
					// Each step moves the value 1.5 times further from zero, using integer
					// division. For example, -60 gives first = -90, second = -(90 + 45) = -135 and
					// third = -(135 + 67) = -202. Values below -100 fall under the fixed range
					// floor.
					int first = ((-1) * (Math.abs(sigStrength) + (Math
							.abs(sigStrength) / 2)));
					int second = ((-1) * (Math.abs(first) + (Math.abs(first) / 2)));
					int third = ((-1) * (Math.abs(second) + (Math
							.abs(second) / 2)));

					// spread weaker power from the primary channel to the
					// adjacent channels so that they display as "bonded"
					if (channel != 1) {
						series[channel - 2] = first;
					}
					
					if (channel != 14) {
						series[channel] = first;
					}

					if (channel > 2) {
						series[channel - 3] = second;
					}
					if (channel < 13) {
						series[channel + 1] = second;
					}
					if (channel > 3) {
						series[channel - 4] = third;
					}
					if (channel < 12) {
						series[channel + 2] = third;
					}
					// Each access point gets its own series, named by SSID, in a bar colour taken
					// from its BSSID. Nearby access points therefore show as separate overlapping
					// bars.
					mySimpleXYPlot.addSeries(new SimpleXYSeries(Arrays
							.asList(series),
							SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,
							apName), new BarFormatter(Color.argb(255, r, g, b),
							0));
					// reset the buckets used by this access point
					series[channel - 1] = -100;
					if (channel != 1) {
						series[channel - 2] = -100;
					}
					if (channel != 14) {
						series[channel] = -100;
					}
					if (channel > 2) {
						series[channel - 3] = -100;
					}
					if (channel < 13) {
						series[channel + 1] = -100;
					}
					if (channel > 3) {
						series[channel - 4] = -100;
					}
					if (channel < 12) {
						series[channel + 2] = -100;
					}

				}

				BarRenderer renderer = (BarRenderer) mySimpleXYPlot
						.getRenderer(BarRenderer.class);
				if (renderer != null) {
					// The renderer can be null, so the width of 20 * scale is set only when a bar
					// renderer is present.
					renderer.setBarWidth(dp * 5 * scale);
				}
				// This replaces the earlier value of 14 for the ticks per range label, and redraw
				// then renders the plot with all the series.
				mySimpleXYPlot.setTicksPerRangeLabel(3);
				mySimpleXYPlot.redraw();

				String outtext = "";

				for (int i = 0; i < access_points.size(); i++) {
					ScanResult tempAP = access_points.get(i);
					outtext += "#SSID: " + tempAP.SSID + "/Security: "
							+ tempAP.capabilities + "/Frequency: "
							+ tempAP.frequency + "/DB: " + tempAP.level
							+ "\n\n";
				}
			}

		}

	}

}
