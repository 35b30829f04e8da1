/*
 * Drives WifiScanner directly with a listener that records each result list in received. With the
 * third constructor argument true, each delivered result leads to another scan, whose broadcast
 * and delivery take one main-looper task each; with false, the scanner hands on one result, stops
 * and ignores later broadcasts.
 */
package edu.smu.wispy;

import static android.os.Looper.getMainLooper;
import static edu.smu.wispy.Scans.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit creates a new instance for each test, so received starts empty every time.
	 */
	private final List<List<ScanResult>> received = new ArrayList<List<ScanResult>>();

	@Test
	public void activeModeAsksForTheNextScanAfterEachResult() {
		WifiScanner scanner = new WifiScanner(context, received::add, true);
		scanner.startScanning();
		Scans.deliver(context, ap("home", "00:11:22:33:44:55", "", -40, 2412));
		assertEquals(1, received.size());
		assertEquals("home", received.get(0).get(0).SSID);
		// Running exactly two tasks lets precisely one further scan through, so received reaches
		// two.
		shadowOf(getMainLooper()).runOneTask(); // the next scan's broadcast
		shadowOf(getMainLooper()).runOneTask(); // its delivery
		assertEquals(2, received.size());
		assertTrue(scanner.isScanning());
		// Stopping leaves no scan-results receiver registered for later tests.
		scanner.stopScanning();
	}

	@Test
	public void passiveModeHandsOnOneResultAndStops() {
		WifiScanner scanner = new WifiScanner(context, received::add, false);
		scanner.startScanning();
		Scans.deliver(context, ap("home", "00:11:22:33:44:55", "", -40, 2412));
		assertEquals(1, received.size());
		assertFalse(scanner.isScanning());
		Scans.deliver(context, ap("cafe", "00:11:22:33:44:66", "", -60, 2437));
		// Idling flushes anything the second broadcast queued; the count stays at one because the
		// stopped scanner no longer receives.
		shadowOf(getMainLooper()).idle();
		assertEquals(1, received.size());
	}
}
