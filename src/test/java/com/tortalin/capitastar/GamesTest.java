/*
 * Exercises the games hub reached through drawer row 6: its game list, the game-chances screen,
 * the leaderboard button and the guest refusal. It also covers a game push that opens the hub.
 * tapGame and content are package-level helpers: one taps a list row by its text, the other
 * returns the fragment in the content frame, which the assertions check. The push test runs the
 * message service's handler by reflection on a worker thread, then launches the activity from the
 * notification's saved intent.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.pritarel.capitastar.china.R;
import com.tortalin.android.push.GcmIntentService;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.GameChancesFragment;
import com.tortalin.capitastar.activity.GameHome;
import com.tortalin.capitastar.game.GameLeaderboard;
import com.tortalin.capitastar.util.CapitastarConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/** The games hub and game chances, the leaderboard, and the Star Shake push that opens the hub. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	/** Taps the games list row whose name is the given text (the list has a header at position 0). */
	static void tapGame(Capitastar activity, String name) throws InterruptedException {
		// Builds each row from the adapter rather than from laid-out children, so rows below the
		// fold are found too.
		ListView list = (ListView) activity.findViewById(R.id.lv_game);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Start.texts(row).contains(name)) {
				// The adapter's own item id is passed so the click looks exactly like a user's
				// tap.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				Start.settle();
				return;
			}
		}
		// The failure message lists every text in the list, showing what was there instead.
		throw new AssertionError(name + " not in " + Start.texts(list));
	}

	static Fragment content(Capitastar activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void memberOpensTheGamesAndTheirChances() throws Exception {
		Capitastar activity = Start.logIn();
		Start.drawer(activity, 6);
		List<String> games = Start.texts(activity.findViewById(R.id.lv_game));
		// The hub lists the chances entry and at least these two games.
		assertTrue(games.toString(), games.containsAll(List.of("Game Chances", "StarShake", "CNY Shooting Star")));

		tapGame(activity, "Game Chances");
		assertTrue(content(activity) instanceof GameChancesFragment);
		List<String> chances = Start.texts(activity.findViewById(R.id.lv_game_chance));
		// only the chances named as games are listed
		assertTrue(chances.toString(), chances.contains("StarShake game") && chances.contains("5"));
		assertFalse(chances.contains("PAssion Star Win"));
	}

	@Test
	public void guestIsToldWhyTheShootingGameIsClosed() throws Exception {
		// No login: a country is chosen and the session stays a guest one.
		Capitastar activity = Start.launch();
		Start.chooseCountry(activity, 0);
		Start.drawer(activity, 6);
		tapGame(activity, "CNY Shooting Star");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please log in to play this game.", shadowOf(dialog).getMessage().toString());
		// The game's activity must not start once the refusal dialog is shown.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void leaderboardButtonShowsTheRanking() throws Exception {
		Capitastar activity = Start.logIn();
		Start.drawer(activity, 6);
		ListView list = (ListView) activity.findViewById(R.id.lv_game);
		// Only laid-out rows are searched. The button inside the row is clicked, not the row, so
		// the leaderboard opens instead of the game.
		for (int i = 0; i < list.getChildCount(); i++)
			if (Start.texts(list.getChildAt(i)).contains("StarShake"))
				list.getChildAt(i).findViewById(R.id.ib_game_home_leaderboard).performClick();
		Start.settle();
		assertTrue(content(activity) instanceof GameLeaderboard);
		// The leaderboard learns which game to rank from its fragment arguments.
		assertEquals("StarShake", content(activity).getArguments().getString("game_name"));
		List<String> ranks = Start.texts(activity.findViewById(R.id.lvList));
		assertTrue(ranks.toString(), ranks.containsAll(List.of("Tan Ah Kow: 1,200 points", "Player 0002: 900 points")));
	}

	@Test
	public void shootingStarPushOpensTheHubWithItsGame() throws Exception {
		Start.logIn();
		Application app = RuntimeEnvironment.getApplication();
		// A push broadcast like the one a device receives, with a message and a game id.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", "Catch the falling stars").putExtra("shooting_star", "2");
		// Clearing first makes the next started service the one this broadcast started.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(gcm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Builds the service from the same intent the app started so that onHandleIntent sees the
		// original extras.
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
		CapitastarConst.ENVIRON_FLAG = 2; // game pushes carry their action outside production
		// onHandleIntent runs on a worker thread, as an IntentService's does; its sample sleeps are cut short
		Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
				ClassParameter.from(Intent.class, started)));
		try {
			worker.start();
			// Each pass interrupts the worker again and waits up to 10 ms, so every sleep it
			// enters ends at once and the loop ends when the thread does.
			while (worker.isAlive()) {
				worker.interrupt();
				worker.join(10);
			}
		} finally {
			// Restored in finally so later tests in the same JVM see the production flag even if
			// the worker threw.
			CapitastarConst.ENVIRON_FLAG = 1;
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification's content intent is unwrapped, and the last saved intent is the
		// one delivered on a tap.
		Intent[] tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntents();
		Capitastar activity = Start.launch(tap[tap.length - 1]);
		assertTrue(content(activity) instanceof GameHome);
		// The hub receives the game id that the push carried.
		assertEquals("2", content(activity).getArguments().getString("game_id"));
	}
}
