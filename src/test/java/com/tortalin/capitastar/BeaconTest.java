/*
 * Robolectric tests of the beacon features end to end. Each test logs in, feeds made-up ranging
 * results straight into the notifiers registered on Capitastar.iBeaconManager, then checks the
 * dialogs, screens, notifications, preferences and cache that follow. Before each test the
 * library's and the app's static beacon state is cleared and a BeaconService is bound through the
 * shadowed application.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.pritarel.capitastar.china.R;
import com.tortalin.capitastar.activity.BeaconPromoFragment;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.ShowWebView;
import com.tortalin.capitastar.util.CapitastarConst;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Beacon promos, monitoring on/off, the treasure hunt near a beacon, and the dev menu's clears. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
	private static final String UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d"; // the seed's beacons
	/**
	 * Null major and minor make the region match every beacon with this UUID, whatever its major
	 * and minor.
	 */
	private static final Region REGION = new Region("mall_beacons", Identifier.parse(UUID), null, null);
	@Rule
	public TestName name = new TestName();
	private final Application app = RuntimeEnvironment.getApplication();

	/** A device with Bluetooth LE on, its own device id (fresh promos on the server), and the library's service bound. */
	@Before
	public void device() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// E.g. the monitoring test runs with device id
		// "beacon-settingsMenuSwitchesMonitoringOffAndOn", so no two tests share one.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "beacon-" + name.getMethodName());
		// Clearing the library's static client, the monitoring-status singleton and the app's
		// manager keeps state from an earlier test in the same JVM from carrying over.
		ReflectionHelpers.setStaticField(BeaconManager.class, "client", null);
		ReflectionHelpers.setStaticField(MonitoringStatus.class, "sInstance", null);
		Capitastar.iBeaconManager = null;
		BeaconService service = Robolectric.setupService(BeaconService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class), service.onBind(null));
	}

	/** The beacons the device sees in one ranging cycle: {major, minor, rssi} each. */
	private static void range(int[]... beacons) throws InterruptedException {
		// Each triple becomes a beacon with the shared UUID, its major and minor as decimal
		// strings and its rssi; e.g. {200, 1, -60} gives major "200", minor "1", rssi -60.
		List<Beacon> list = new ArrayList<>();
		for (int[] b : beacons)
			list.add(new Beacon.Builder().setId1(UUID).setId2("" + b[0]).setId3("" + b[1]).setRssi(b[2]).build());
		// The registered notifiers are called directly instead of scanning, so
		// Capitastar.iBeaconManager must already be set; the tests log in first to make sure of
		// that.
		for (RangeNotifier n : Capitastar.iBeaconManager.getRangingNotifiers())
			n.didRangeBeaconsInRegion(list, REGION);
		Start.settle();
	}

	/** Benefits, then the "Nearby Deals" row. */
	private static void openBeaconRow(Capitastar activity) throws InterruptedException {
		Start.drawer(activity, 5);
		ListView rows = (ListView) activity.findViewById(R.id.lv_list_offers);
		// Does not stop at the first match: every row containing "Nearby Deals" gets clicked.
		for (int i = 0; i < rows.getCount(); i++)
			if (Start.texts(rows.getChildAt(i)).contains("Nearby Deals"))
				rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
		Start.settle();
	}

	private static Fragment screen(Capitastar activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static AlertDialog treasureDialog(Capitastar activity) {
		// Throws if no fragment has the tag "treasuredialog", so it is called only after a promo
		// has been shown.
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("treasuredialog")).getDialog();
	}

	@Test
	public void beaconRowListsTheMembersPromosAndOpensOne() throws Exception {
		Capitastar activity = Start.logIn();
		range(new int[] { 100, 1, -70 }); // a promo delivered to this device earlier
		// With Bluetooth off, the row opens a "Not supported" alert instead of the promo list;
		// Bluetooth is switched back on before the second try.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		openBeaconRow(activity);
		assertTrue(Start.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Not supported"));

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		openBeaconRow(activity);
		assertTrue(screen(activity) instanceof BeaconPromoFragment);
		ListView list = (ListView) activity.findViewById(R.id.lv_list_offers);
		assertTrue(Start.texts(list).contains("Coffee Festival"));
		// Clicks the second row (position 1), whose page is expected at the backend's
		// /page/beacon-11.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Start.settle();
		assertTrue(screen(activity) instanceof ShowWebView);
		assertEquals(Start.server().getBackendUrl() + "/page/beacon-11", screen(activity).getArguments().getString("url"));
	}

	@Test
	public void settingsMenuSwitchesMonitoringOffAndOn() throws Exception {
		Capitastar activity = Start.logIn();
		openBeaconRow(activity);
		// Opening the row starts monitoring, and the region the app registered must equal REGION.
		assertTrue(Capitastar.iBeaconManager.getMonitoredRegions().contains(REGION));

		// Two rounds: the first dialog reports alerts on and its positive button turns them off;
		// the second reports them off and turns them on.
		for (String[] step : new String[][] { { "Nearby deal alerts are on.", "Turn off" }, { "Nearby deal alerts are off.", "Turn on" } }) {
			shadowOf(activity).clickMenuItem(R.id.action_settings);
			Start.settle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(Start.texts(dialog.getWindow().getDecorView()).containsAll(List.of(step)));
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Start.settle();
			boolean on = activity.getSharedPreferences("beacon_monitoring_status", 0).getBoolean("monitoring", true);
			// E.g. round one clicks "Turn off", so "Turn off".equals("Turn on") is false and the
			// stored flag must be false; a missing key would read true.
			assertEquals(step[1].equals("Turn on"), on);
			assertEquals(on, Capitastar.iBeaconManager.getMonitoredRegions().contains(REGION));
		}
	}

	@Test
	public void nearestRangedBeaconBringsItsPromoAsDialogOrNotification() throws Exception {
		Capitastar activity = Start.logIn();
		// in front: the nearer of two beacons is looked up once, and its promo shows as a dialog
		range(new int[] { 100, 1, -80 }, new int[] { 200, 1, -60 });
		assertEquals("Treasure Hunt", Start.texts(treasureDialog(activity).getWindow().getDecorView()).get(0));
		assertTrue(activity.getSharedPreferences("beacon_nearest", 0).getAll().toString().contains("\"major\":200"));
		// the smoothed rssi keeps the first beacon behind after one strong reading: nothing new is looked up
		range(new int[] { 100, 1, -50 }, new int[] { 200, 1, -60 });
		// The cache still holds one entry, which shows the second cycle caused no further lookup.
		assertEquals(1, Capitastar.beaconTempCache.size());

		// not in front: a local notification, whose tap opens the promo
		new Instrumentation().callActivityOnPause(activity);
		range(new int[] { 100, 1, -40 });
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Coffee Festival", shadowOf(n).getContentTitle().toString());
		// Launches a fresh Capitastar with the notification's saved intent, as a tap would.
		Capitastar opened = Start.launch(shadowOf(n.contentIntent).getSavedIntents()[0]);
		assertTrue(screen(opened) instanceof BeaconPromoFragment);
		assertEquals("Coffee Festival", Start.texts(treasureDialog(opened).getWindow().getDecorView()).get(0));
		// its View opens the promo's page, and Back returns to the promos list
		treasureDialog(opened).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
		assertTrue(screen(opened) instanceof ShowWebView);
		opened.onBackPressed();
		Start.settle();
		assertTrue(screen(opened) instanceof BeaconPromoFragment);
	}

	@Test
	public void noNetworkWhenRangedLeavesTheBeaconForLater() throws Exception {
		Capitastar activity = Start.logIn();
		// With no active network, ranging a beacon must leave the cache empty and show the network
		// message.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		range(new int[] { 200, 1, -60 });
		assertTrue(Capitastar.beaconTempCache.isEmpty());
		assertTrue(Start.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.networkMessage)));
	}

	@Test
	public void devMenuClearsPromosAndTheBeaconCache() throws Exception {
		// Value 2 turns on the dev menu with its clear items; the finally block puts 1 back
		// because the static field outlives this test.
		CapitastarConst.ENVIRON_FLAG = 2;
		try {
			Capitastar activity = Start.logIn();
			range(new int[] { 200, 1, -60 });
			openBeaconRow(activity);
			assertTrue(Start.texts(activity.findViewById(R.id.lv_list_offers)).contains("Treasure Hunt"));

			// action_clear empties the promo list; action_clear_cache then empties beaconTempCache
			// and the stored nearest beacon, with no settle before the checks.
			shadowOf(activity).clickMenuItem(R.id.action_clear);
			Start.settle();
			assertTrue(Start.texts(screen(activity).getView()).contains("No nearby deals yet."));
			shadowOf(activity).clickMenuItem(R.id.action_clear_cache);
			assertTrue(Capitastar.beaconTempCache.isEmpty());
			assertTrue(activity.getSharedPreferences("beacon_nearest", 0).getAll().toString().indexOf("major") < 0);
		} finally {
			CapitastarConst.ENVIRON_FLAG = 1;
		}
	}
}
