/*
 * Checks push registration and push handling against the test server reached through Start. The
 * registration tests launch the app, choose a country, and compare the id stored in the app's
 * preferences with the token the server holds for this device. The handling tests build a message
 * intent and send it as a broadcast. They then run the service that the broadcast starts on a
 * worker thread, tap the resulting notification, and check which fragment fills the content frame.
 * Each test gets its own ANDROID_ID from its method name, and the static alert flag is reset after
 * every test.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.pritarel.capitastar.china.R;
import com.tortalin.android.push.GcmIntentService;
import com.tortalin.android.util.DeviceUtil;
import com.tortalin.capitastar.activity.CapitastarHome;
import com.tortalin.capitastar.activity.CapitastarWebView;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.GameHome;
import com.tortalin.capitastar.activity.MyStars;
import com.tortalin.capitastar.util.CapitastarConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Registering for push (GCM, Baidu) and receiving a push that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Supplies the running test method's name, which device() builds the ANDROID_ID value from.
	 */
	@Rule
	public TestName name = new TestName();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void device() {
		// Runs before each test, so each test method has its own ANDROID_ID value, for example
		// push-offerPushOpensThatOffer.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "push-" + name.getMethodName());
	}

	/** A new process starts with no push notification flagged. */
	@After
	public void noAlert() {
		// The flag is a static field, so a value set while one test handled a push would otherwise
		// carry into the next test run in the same JVM.
		GcmIntentService.notification_alert = false;
	}

	private String serverToken() throws Exception {
		// Looks up the push token the test server stores under this device's id; the registration
		// tests compare it with the id kept in preferences.
		return Start.server().getPushToken(DeviceUtil.getDeviceId(app));
	}

	private SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE; the tests read the CapitastarGCM and CapitastarBAIDU
		// files through here.
		return app.getSharedPreferences(name, 0);
	}

	@Test
	public void singaporeRegistersWithGcmAndANewAppVersionRegistersAgain() throws Exception {
		// Choosing country 0 on the first launch must store a registration id with the gcm- prefix
		// that also matches what the server received.
		Start.chooseCountry(Start.launch(), 0);
		String id = prefs("CapitastarGCM").getString("registration_id", "");
		assertTrue(id.startsWith("gcm-"));
		assertEquals(id, serverToken());

		// Plants a stale id and app version 0; commit() writes synchronously, so the next launch
		// reads these values, and the asserts expect it to restore the earlier id and record the
		// current app version.
		prefs("CapitastarGCM").edit().putString("registration_id", "old-id").putInt("appVersion", 0).commit();
		Start.launch();
		assertEquals(id, prefs("CapitastarGCM").getString("registration_id", ""));
		assertEquals(DeviceUtil.getAppVersion(app), prefs("CapitastarGCM").getInt("appVersion", 0));
	}

	@Test
	public void chinaRegistersThroughBaiduAndRefreshesThatIdOnALoggedInStart() throws Exception {
		Start.chooseCountry(Start.launch(), 0); // a GCM id from an earlier Singapore choice
		Capitastar activity = Start.launch();
		// Choosing country 1 on a later launch must store an id of two numbers joined by a
		// semicolon and send that id to the server.
		Start.chooseCountry(activity, 1);
		String id = prefs("CapitastarBAIDU").getString("registration_id", "");
		assertTrue(id.matches("\\d+;\\d+")); // userId;channelId from Baidu's bind result
		assertEquals(id, serverToken());

		// Drawer entry 0 leads to the login form while logged out, so the member logs in before
		// the stale token is planted.
		Start.drawer(activity, 0);
		Start.submitLogin(activity, Start.MEMBER_IC, Start.MEMBER_PASSWORD);
		// Overwrites the server's token for this device with stale; the final assertion holds only
		// if the next logged-in start sends the stored id again.
		post("token=stale&buuukid=" + DeviceUtil.getDeviceId(app));
		Start.launch();
		assertEquals(id, serverToken());
	}

	private static void post(String form) throws Exception {
		// Sends the form body to the backend's /token path; setDoOutput(true) makes
		// HttpURLConnection use POST, and getResponseCode sends the request and waits for the
		// reply.
		HttpURLConnection c = (HttpURLConnection) new URL(Start.server().getBackendUrl() + "/token").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
	}

	/** A GCM message through the app's receiver and service; returns the notification it posts. */
	private Notification push(String... extras) throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears earlier notifications so that get(0) at the end returns the one this push posts.
		nm.cancelAll();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		// Extras come as key, value pairs: push("message", "Hi", "page", "mystar") adds two
		// extras; an odd count throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < extras.length; i += 2)
			gcm.putExtra(extras[i], extras[i + 1]);
		shadowOf(app).clearStartedServices(); // the beacon service the app binds
		app.sendBroadcast(gcm);
		// Idling the main looper delivers the broadcast to the app's receiver, which starts the
		// service whose intent is read next.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Only create() runs here; onHandleIntent is then called directly, not through a start
		// command.
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
		// onHandleIntent runs on a worker thread, as an IntentService's does; its 5 x 5 s sample sleeps are cut short
		Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
				ClassParameter.from(Intent.class, started)));
		worker.start();
		// Interrupting every 10 ms ends each sleep as soon as it begins, so the worker finishes
		// quickly; join(10) waits for it between interrupts.
		while (worker.isAlive()) {
			worker.interrupt();
			worker.join(10);
		}
		// Throws IndexOutOfBoundsException if the service posted no notification.
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** Taps the notification: its intent starts Capitastar. */
	private static Fragment tap(Notification n) throws Exception {
		// The last saved intent of the content intent is the one launched here as the tapped
		// screen.
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		Capitastar activity = Start.launch(intents[intents.length - 1]);
		// The screen the push opened is whichever fragment Capitastar placed in its content frame.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void offerPushOpensThatOffer() throws Exception {
		Start.logIn();
		// offer_id 1 selects the offer: the notification text is the push message, while the
		// opened page takes its title from the server's offer, as the two asserts below show.
		Notification n = push("message", "Double STAR$ this weekend", "offer_id", "1");
		assertEquals("CAPITASTAR Offers", shadowOf(n).getContentTitle().toString());
		assertEquals("Double STAR$ this weekend", shadowOf(n).getContentText().toString());
		Fragment screen = tap(n);
		assertTrue(screen instanceof CapitastarWebView);
		assertEquals("Double STAR$ Weekend", screen.getArguments().getString("title"));
	}

	@Test
	public void gameMyStarsAndPlainPushesOpenTheirScreens() throws Exception {
		Start.logIn();
		CapitastarConst.ENVIRON_FLAG = 2; // game pushes carry their action outside production
		// ENVIRON_FLAG is static, so the finally block puts it back to 1 even when an assertion
		// fails, and later tests run with that value.
		try {
			Notification game = push("message", "Catch the ingots", "cny", "5");
			assertEquals("CAPITASTAR CNY Game", shadowOf(game).getContentTitle().toString());
			assertTrue(tap(game) instanceof GameHome);
		} finally {
			CapitastarConst.ENVIRON_FLAG = 1;
		}
		// A page extra of mystar opens MyStars; a push that carries only a message falls back to
		// CapitastarHome.
		Notification stars = push("message", "Your STAR$ are in", "page", "mystar");
		assertEquals("CAPITASTAR My STAR$\u00ae", shadowOf(stars).getContentTitle().toString());
		assertTrue(tap(stars) instanceof MyStars);
		Notification plain = push("message", "Hello from the mall");
		assertEquals("Hello from the mall", shadowOf(plain).getContentText().toString());
		assertTrue(tap(plain) instanceof CapitastarHome);
	}
}
