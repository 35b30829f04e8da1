/*
 * Delivers one scan of five access points and then an empty one to WifiListActivity, and checks
 * that the list keeps the five rows. Each row is built through the adapter and checked for its
 * signal-bar image and six texts: SSID, BSSID in parentheses, level in dBm, channel, frequency in
 * MHz and capabilities. An empty capabilities string is shown as Open, and 2437 MHz maps to
 * channel 6, 5240 to 48.
 */
package edu.smu.wispy;

import static edu.smu.wispy.Scans.ap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiListActivityTest {

	@Test
	public void eachScanShowsOneRowPerAccessPointAndAnEmptyScanKeepsThem() {
		WifiListActivity activity = Robolectric.buildActivity(WifiListActivity.class).setup().get();
		Scans.deliver(activity,
				ap("home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2437),
				ap("cafe", "00:11:22:33:44:66", "", -50, 5240),
				ap("office", "00:11:22:33:44:77", "[WEP]", -65, 2484),
				ap("street", "00:11:22:33:44:88", "[ESS]", -80, 5180),
				ap("far", "00:11:22:33:44:99", "[ESS]", -90, 3000));
		// The empty scan must not clear the list, so the five rows below still come from the first
		// scan.
		Scans.deliver(activity);

		ListView list = activity.findViewById(R.id.list);
		assertEquals(5, list.getAdapter().getCount());
		assertRow(list, 0, R.drawable.bar4, "home", "(00:11:22:33:44:55)", "-40 dBm", "6", "2437 MHz", "[WPA2-PSK-CCMP]");
		assertRow(list, 1, R.drawable.bar3, "cafe", "(00:11:22:33:44:66)", "-50 dBm", "48", "5240 MHz", "Open");
		assertRow(list, 2, R.drawable.bar2, "office", "(00:11:22:33:44:77)", "-65 dBm", "14", "2484 MHz", "[WEP]");
		assertRow(list, 3, R.drawable.bar1, "street", "(00:11:22:33:44:88)", "-80 dBm", "36", "5180 MHz", "[ESS]");
		// The weakest levels share bar1: both -80 and -90 get the lowest image.
		assertRow(list, 4, R.drawable.bar1, "far", "(00:11:22:33:44:99)", "-90 dBm", "11", "3000 MHz", "[ESS]");
	}

	private static void assertRow(ListView list, int position, int bars, String... texts) {
		// A null convertView forces a freshly inflated row, so nothing is reused from another
		// position.
		View row = list.getAdapter().getView(position, null, list);
		ImageView image = row.findViewById(R.id.cellStrengthImg);
		assertEquals(bars, shadowOf(image.getDrawable()).getCreatedFromResId());
		// These ids are in the same order as the expected texts passed in.
		int[] ids = { R.id.cellSSID, R.id.cellBSSID, R.id.cellStrength, R.id.cellChannel, R.id.cellFreq,
				R.id.cellEncrypt };
		for (int i = 0; i < ids.length; i++)
			assertEquals(texts[i], ((TextView) row.findViewById(ids[i])).getText().toString());
	}
}
