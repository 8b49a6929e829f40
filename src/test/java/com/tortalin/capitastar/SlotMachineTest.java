package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pritarel.capitastar.china.R;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.game.PASlotMachineActivity;
import com.tortalin.capitastar.game.SlotMachineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** Star Shake and PAssion Star Win, played from the games hub by members of their own. */
@RunWith(RobolectricTestRunner.class)
public class SlotMachineTest {

	static JsonObject db() throws Exception {
		return ReflectionHelpers.getField(Start.server(), "db");
	}

	/** Logs in a new copy of the seeded PA member (IC S9{digits}Z, the given PA chances) and opens the games. */
	static Capitastar member(String digits, int paChances, JsonObject[] out) throws Exception {
		synchronized (Start.server()) {
			JsonObject m = db().getAsJsonArray("members").get(0).getAsJsonObject().deepCopy();
			m.addProperty("ic", "S9" + digits + "Z");
			m.addProperty("token-number", "89" + digits);
			m.addProperty("customer-number", "C9" + digits);
			m.getAsJsonArray("chances").get(0).getAsJsonObject().addProperty("Balance", paChances);
			db().getAsJsonArray("members").add(out[0] = m);
		}
		Capitastar hub = Start.launch();
		Start.chooseCountry(hub, 0);
		Start.drawer(hub, 0);
		Start.submitLogin(hub, "S9" + digits + "Z", Start.MEMBER_PASSWORD);
		games(hub);
		return hub;
	}

	/** Opens the games, looks at the chances and comes back (the PA game is listed once the profile is in). */
	static void games(Capitastar hub) throws InterruptedException {
		Start.drawer(hub, 6);
		GamesTest.tapGame(hub, "Game Chances");
		hub.getSupportFragmentManager().popBackStack();
		Start.settle();
	}

	/** Opens the game the hub started, on a device with an accelerometer, past its instructions. */
	static <T extends Activity> T open(Capitastar hub, Class<T> game) throws InterruptedException {
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertEquals(game.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(game, intent).create();
		shadowOf((SensorManager) controller.get().getSystemService(Activity.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller.start().postCreate(null).resume().visible();
		Start.settle();
		controller.get().findViewById(R.id.btnInstruction).performClick();
		return controller.get();
	}

	/** Shakes the device (3 g) a second after the last shake, and lets the reels stop. */
	static void shake(Activity game) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		SensorManager manager = (SensorManager) game.getSystemService(Activity.SENSOR_SERVICE);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 30f, 0f, 9.8f }).build());
		Start.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Start.settle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static AlertDialog shown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void starShakeIsPlayedUntilTheLivesRunOutAndTheScoreIsDeposited() throws Exception {
		JsonObject[] member = new JsonObject[1];
		Capitastar hub = member("0000041", 3, member);
		GamesTest.tapGame(hub, "StarShake");
		SlotMachineActivity game = open(hub, SlotMachineActivity.class);
		// the pause menu mutes the sound, and then offers to unmute it
		game.findViewById(R.id.btnPause).performLongClick();
		assertEquals(game.getString(R.string.game_menu_mute), shown().getListView().getAdapter().getItem(3).toString());
		shadowOf(shown()).clickOnItem(3);
		game.findViewById(R.id.btnPause).performLongClick();
		assertEquals(game.getString(R.string.game_menu_unmute), shown().getListView().getAdapter().getItem(3).toString());
		shown().dismiss();
		for (int spins = 0; shown() == null && spins < 60; spins++)
			shake(game);

		// three losing spins end the game; each win scored (symbol + 1) x mul 10
		String score = text(game, R.id.tvScore);
		assertEquals("You scored " + score + " points.", shadowOf(shown()).getMessage().toString());
		assertEquals(0, Integer.parseInt(score) % 10);
		synchronized (Start.server()) {
			JsonArray deposits = db().getAsJsonArray("deposits");
			JsonObject posted = deposits.get(deposits.size() - 1).getAsJsonObject();
			assertEquals(member[0].get("token-number"), posted.get("mid"));
			assertEquals(score, posted.get("pts").getAsString());
		}
		// no lives left: a shake spins nothing
		shown().dismiss();
		shake(game);
		assertEquals(null, shown());

		// the game-over menu (long press on pause) shares the score
		game.findViewById(R.id.btnPause).performLongClick();
		shadowOf(shown()).clickOnItem(1);
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("I played Star Shake and scored " + score + " points!", share.getStringExtra(Intent.EXTRA_TEXT));

		// the hub shows the deposited score, kept in the game-2 prefs
		Start.drawer(hub, 6);
		assertTrue(Start.texts(hub.findViewById(R.id.lv_game)).contains("Top score: " + score));
	}

	@Test
	public void paStarWinSpinsShowTheServersWinsUntilTheChancesAreSpent() throws Exception {
		JsonObject[] member = new JsonObject[1];
		Capitastar hub = member("0000042", 4, member);
		GamesTest.tapGame(hub, "PAssion Star Win");
		PASlotMachineActivity game = open(hub, PASlotMachineActivity.class);

		// the first spin wins what the server drew: 50 STAR$, credited to the member; one chance is spent
		shake(game);
		assertEquals("50", text(game, R.id.tvScore));
		assertEquals("+50", text(game, R.id.tvAnimatedScore));
		JsonObject pa = member[0].getAsJsonArray("chances").get(0).getAsJsonObject();
		JsonArray history = member[0].getAsJsonArray("transactions");
		assertEquals(3, pa.get("Balance").getAsInt());
		assertEquals("PAssion Star Win", history.get(history.size() - 1).getAsJsonObject().get("Description").getAsString());

		// without a network the shake spends nothing, and the next shake with one spins (a loss)
		ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		shake(game);
		assertEquals(3, pa.get("Balance").getAsInt());
		shadowOf(network).setActiveNetworkInfo(online);
		shake(game);
		assertEquals("0", text(game, R.id.tvScore));
		assertEquals(2, pa.get("Balance").getAsInt());

		// a win, then the last chance is spent elsewhere: the server refuses the spin, which shows no win
		shake(game);
		assertEquals("20", text(game, R.id.tvScore));
		synchronized (Start.server()) {
			pa.addProperty("Balance", 0);
		}
		shake(game);
		assertEquals("0", text(game, R.id.tvScore));
		assertEquals(0, pa.get("Balance").getAsInt());
		assertEquals("No chances left", shadowOf(shown()).getTitle().toString());
		assertEquals("You have used all your chances. Thank you for playing.", shadowOf(shown()).getMessage().toString());
	}

	@Test
	public void paStarWinIsBlockedWithoutChancesOrMembership() throws Exception {
		JsonObject[] member = new JsonObject[1];
		Capitastar hub = member("0000043", 0, member);
		GamesTest.tapGame(hub, "PAssion Star Win");
		assertEquals("You have no chances left to play this game.", shadowOf(shown()).getMessage().toString());
		assertEquals(null, shadowOf(hub).getNextStartedActivity());
		shown().dismiss();

		// the PA membership expired yesterday: the game is not listed
		synchronized (Start.server()) {
			for (JsonElement p : member[0].getAsJsonArray("properties"))
				if (p.getAsJsonObject().get("name").getAsString().equals("PAMEMBEREXPIRY"))
					p.getAsJsonObject().addProperty("value", new SimpleDateFormat("dd/MM/yyyy", Locale.US)
							.format(new Date(System.currentTimeMillis() - 86400000L)));
		}
		games(hub);
		assertFalse(Start.texts(hub.findViewById(R.id.lv_game)).contains("PAssion Star Win"));
	}
}
