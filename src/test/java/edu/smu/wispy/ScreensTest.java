/*
 * Runs the same three checks against both screens under Robolectric: the first options-menu item
 * toggles the screen's WifiScanner between scanning and stopped, the Terms dialog writes the
 * participation flag to the default shared preferences, and pause and resume stop and restart
 * scanning. Scanning is judged two ways, by the screen's own wifiScanner field and by counting the
 * receivers registered with the application for the scan-results broadcast. The helpers idle the
 * main looper after acting, so posted work has run before anything is asserted.
 */
package edu.smu.wispy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu, the Terms dialog and pausing, which both screens share. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The receiver count is application-wide, so each loop pass must leave scanning stopped, or
	 * the next screen would count two receivers instead of one.
	 */
	private static final Class<?>[] SCREENS = { WifiListActivity.class, WiFiActivity.class };

	@Test
	public void theFirstMenuItemStopsAndStartsScanning() {
		for (Class<?> screen : SCREENS) {
			Activity activity = start(screen).get();
			// setup() runs the screen through resume, so it starts out scanning and the toggle
			// offers Stop.
			assertMenu(activity, "Stop", R.drawable.stop);
			assertTrue(shadowOf(activity).clickMenuItem(0));
			assertFalse(scanner(activity).isScanning());
			// Stopping must unregister the scan-results receiver, so the count falls from one to
			// zero.
			assertEquals(0, scanReceivers());
			assertMenu(activity, "Start", R.drawable.start);
			assertTrue(shadowOf(activity).clickMenuItem(0));
			assertTrue(scanner(activity).isScanning());
			// Exactly one receiver after restarting; two would mean the old registration was never
			// dropped.
			assertEquals(1, scanReceivers());
			assertMenu(activity, "Stop", R.drawable.stop);
			assertTrue(shadowOf(activity).clickMenuItem(0)); // leaves no receiver for the next screen
		}
	}

	@Test
	public void theTermsDialogSavesTheChoiceOfItsButtonsOnly() {
		SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		for (Class<?> screen : SCREENS) {
			Activity activity = start(screen).get();
			press(terms(activity), DialogInterface.BUTTON_POSITIVE);
			// Reading with a default of false means only a stored true can pass.
			assertTrue(saved.getBoolean(Prefs.IS_PARTICIPANT, false));
			// Cancelling, as back or an outside touch would, must not change the saved choice;
			// idling first lets any posted cancel handling run.
			terms(activity).cancel();
			shadowOf(getMainLooper()).idle();
			assertTrue(saved.getBoolean(Prefs.IS_PARTICIPANT, false));
			press(terms(activity), DialogInterface.BUTTON_NEGATIVE);
			// A default of true here proves that false was actually written, not just that the key
			// is missing.
			assertFalse(saved.getBoolean(Prefs.IS_PARTICIPANT, true));
		}
	}

	@Test
	public void pausingStopsScanningAndResumingStartsItOnce() {
		for (Class<?> screen : SCREENS) {
			ActivityController<?> controller = start(screen);
			assertEquals(1, scanReceivers());
			controller.pause();
			assertFalse(scanner(controller.get()).isScanning());
			assertEquals(0, scanReceivers());
			// Resuming must register anew rather than add to a leftover receiver, hence exactly
			// one.
			controller.resume();
			assertTrue(scanner(controller.get()).isScanning());
			assertEquals(1, scanReceivers());
			controller.pause().stop().destroy();
		}
	}

	/**
	 * asSubclass throws if an entry in SCREENS is not an Activity; setup() leaves the screen
	 * resumed and visible.
	 */
	private static ActivityController<?> start(Class<?> screen) {
		return Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
	}

	/**
	 * Any screen that is not a WiFiActivity is cast to WifiListActivity, so SCREENS must hold only
	 * these two types.
	 */
	private static WifiScanner scanner(Activity activity) {
		return activity instanceof WiFiActivity ? ((WiFiActivity) activity).wifiScanner
				: ((WifiListActivity) activity).wifiScanner;
	}

	private static int scanReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).size();
	}

	/**
	 * Invalidating and idling makes the activity rebuild its menu, so the titles and icons reflect
	 * the current scanning state; icons are matched by the resource id they were created from.
	 */
	private static void assertMenu(Activity activity, String toggle, int icon) {
		activity.invalidateOptionsMenu();
		shadowOf(getMainLooper()).idle();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(2, menu.size());
		assertEquals(toggle, menu.getItem(0).getTitle().toString());
		assertEquals(icon, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
		assertEquals("Terms", menu.getItem(1).getTitle().toString());
		assertEquals(R.drawable.about, shadowOf(menu.getItem(1).getIcon()).getCreatedFromResId());
	}

	private static AlertDialog terms(Activity activity) {
		// Menu item 1 opens the dialog; the title check guards against picking up some other,
		// earlier dialog.
		assertTrue(shadowOf(activity).clickMenuItem(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Terms", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets the button's click handling and any posted dismissal finish before
		// preferences are read.
		shadowOf(getMainLooper()).idle();
	}
}
