/*
 * Feeds WiFiActivity three scans through Scans.deliver and checks the bar chart it builds. The
 * graph layout ends up holding one XYPlot, a new instance rather than the first one, with one
 * BarRenderer series per access point across channels 1 to 14: each holds the access point's level
 * on its own channel, lower values on nearby channels and -100 elsewhere. The plot is then
 * measured, laid out and drawn natively into a bitmap to confirm that bars appear in colours built
 * from the last three bytes of each BSSID in reverse order, so 12:34:56 gives rgb(0x56, 0x34,
 * 0x12).
 */
package edu.smu.wispy;

import static edu.smu.wispy.Scans.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.androidplot.ui.DynamicTableModel;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WiFiActivityTest {

	@Test
	public void eachScanDrawsOneBarSeriesPerAccessPointOnItsChannel() {
		WiFiActivity activity = Robolectric.buildActivity(WiFiActivity.class).setup().get();
		LinearLayout graphLayout = activity.findViewById(R.id.graphLayout);
		Scans.deliver(activity, ap("home", "00:11:22:12:34:56", "", -40, 2412));
		XYPlot first = (XYPlot) graphLayout.getChildAt(0);
		Scans.deliver(activity,
				ap("home", "00:11:22:12:34:56", "", -40, 2412),
				ap("cafe", "00:11:22:aa:bb:cc", "", -60, 2484),
				ap("far", "00:11:22:00:00:ff", "", -50, 5180));
		// The empty scan must leave the chart alone, since the assertions below still find the
		// second scan's three series.
		Scans.deliver(activity);

		assertEquals(1, graphLayout.getChildCount());
		XYPlot plot = (XYPlot) graphLayout.getChildAt(0);
		// A scan with access points replaces the plot view instead of updating it, and only one
		// child remains in the layout.
		assertNotSame(first, plot);
		List<XYSeries> series = plot.getSeriesListForRenderer(BarRenderer.class);
		assertSeries(series.get(0), "home", -40, -60, -90, -135, -100, -100, -100, -100, -100, -100, -100, -100, -100, -100);
		assertSeries(series.get(1), "cafe", -100, -100, -100, -100, -100, -100, -100, -100, -100, -100, -202, -135, -90, -60);
		assertSeries(series.get(2), "far", -100, -100, -100, -100, -100, -100, -100, -168, -112, -75, -50, -75, -112, -168);
		// Three series fill two legend rows, while the first plot's single series fills one.
		assertEquals("an odd access point gets its own legend row", 2, legendRows(plot));
		// Each legend row adds 13 to the widget's height, so two rows give 26.
		assertEquals(2 * 13f, plot.getLegendWidget().getHeightMetric().getValue(), 0f);
		assertEquals(1, legendRows(first));
		// Domain labels shift the zero-based index to channel numbers, 0 to 1 and 13 to 14.
		assertEquals("1", plot.getDomainValueFormat().format(0));
		assertEquals("14", plot.getDomainValueFormat().format(13));

		// The plot needs an exact size and layout before draw() renders anything into the 800 by
		// 480 bitmap.
		plot.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		plot.layout(0, 0, 800, 480);
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		plot.draw(new Canvas(bitmap));
		// More than 100 exactly matching pixels is required, so a few stray edge pixels of that
		// colour would not pass.
		assertTrue("home's bar is drawn", countPixels(bitmap, Color.rgb(0x56, 0x34, 0x12)) > 100);
		assertTrue("cafe's bar is drawn", countPixels(bitmap, Color.rgb(0xcc, 0xbb, 0xaa)) > 100);
	}

	private static void assertSeries(XYSeries series, String title, int... levels) {
		assertEquals(title, series.getTitle());
		// Fourteen values, one per channel, with the message naming the channel that differs.
		assertEquals(levels.length, series.size());
		for (int i = 0; i < levels.length; i++)
			assertEquals(title + " on channel " + (i + 1), levels[i], series.getY(i).intValue());
	}

	private static int legendRows(XYPlot plot) {
		return ((DynamicTableModel) plot.getLegendWidget().getTableModel()).getNumRows();
	}

	/**
	 * Pixels must match exactly, including full alpha, as Color.rgb gives.
	 */
	private static int countPixels(Bitmap bitmap, int color) {
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == color)
					count++;
		return count;
	}
}
