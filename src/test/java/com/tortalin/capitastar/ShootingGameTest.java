package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pritarel.capitastar.china.R;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.SimpleWebviewActivity;
import com.tortalin.capitastar.game.ShootingGameActivity;
import com.tortalin.capitastar.game.ShootingGameRegisterActivity;
import com.tortalin.server.ReplacementServer;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.view.RenderSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Registering for the CNY shooting game from the games hub, catching coins and seeing the result. */
@RunWith(RobolectricTestRunner.class)
public class ShootingGameTest {
	private Scene scene;
	private View surface;

	/** The visible texts of the scene, depth first. */
	private List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(scene, out);
		return out;
	}

	private static void collect(Entity e, List<String> out) {
		if (e instanceof Text && e.isVisible())
			out.add(((Text) e).getText().toString());
		for (int i = 0; i < e.getChildCount(); i++)
			collect(e.getChildByIndex(i), out);
	}

	/** Runs the engine (its ticks are on the main looper) for the given seconds. */
	private static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Touches the screen where the camera (420 x 630) shows the given point. */
	private void touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				x * surface.getWidth() / 420, y * surface.getHeight() / 630, 0));
		idle(0.05);
	}

	/** Touches the first flying coin on screen (a sprite carrying its 100 x 100 touch area); false if none. */
	private boolean touchACoin() {
		for (int i = 0; i < scene.getChildCount(); i++) {
			Entity coin = scene.getChildByIndex(i);
			float x = coin.getX() - coin.getWidth() / 2 + 50, y = coin.getY() - coin.getHeight() / 2 + 50;
			if (coin instanceof Sprite && coin.getChildCount() == 1 && x > 0 && x < 420) {
				touch(x, y);
				return true;
			}
		}
		return false;
	}

	@Test
	public void memberRegistersCatchesCoinsAndSeesTheResult() throws Exception {
		Capitastar hub = Start.logIn();
		// a fresh game of the server: one of two players registered, starting in 100 s, 5 s long, 88 pts a player
		ReplacementServer server = Start.server();
		JsonObject game;
		synchronized (server) {
			JsonArray games = ReflectionHelpers.<JsonObject>getField(server, "db").getAsJsonArray("cny_games");
			game = JsonParser.parseString("{'id':" + (500 + games.size()) + ",'start_time':" + (System.currentTimeMillis() / 1000 + 100)
					+ ",'duration':5,'success_msg':'See you','failed_msg':'Too late','is_result_calculated':0,'created_at':'',"
					+ "'target':2,'registered':1,'pts':88,'results':[]}").getAsJsonObject();
			games.add(game);
		}
		String id = game.get("id").getAsString();
		Start.drawer(hub, 6);
		GamesTest.tapGame(hub, "CNY Shooting Star");

		// registration page (50 %): the e-card link, then a second player makes it 100 % and a tap reloads
		ShootingGameRegisterActivity register = Robolectric.buildActivity(ShootingGameRegisterActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		Start.settle();
		register.findViewById(R.id.tv_stargame_register_text_2).performClick();
		assertEquals(SimpleWebviewActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		HttpURLConnection other = (HttpURLConnection) new URL(server.getBackendUrl() + "/cny/" + id + "/register?mid=8000999998").openConnection();
		other.setRequestMethod("POST");
		assertEquals(200, other.getResponseCode());
		register.findViewById(R.id.flGameProgressBar).performClick();
		Start.settle();
		Intent play = shadowOf(register).getNextStartedActivity();
		assertTrue(register.isFinishing());

		ShootingGameActivity activity = Robolectric.buildActivity(ShootingGameActivity.class, play).setup().get();
		scene = activity.getEngine().getScene();
		surface = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(surface instanceof RenderSurfaceView);
		// the countdown to the start; on its way the member registers
		int countdown = Integer.parseInt(texts().get(0));
		assertTrue(texts().contains("Get Ready!"));
		idle(countdown + 1.5);
		Start.settle();
		synchronized (server) {
			assertTrue(game.getAsJsonArray("members").toString(), game.getAsJsonArray("members").contains(new JsonPrimitive("8000123456")));
		}
		// the game: its timer and chance counter show, coins and ingots fly in; each caught one shows its chances
		assertTrue(texts().toString(), texts().get(0).matches("0:0[45]") && texts().contains("Chance"));
		int caught = 0;
		for (int i = 0; i < 8; i++) {
			idle(0.5);
			if (touchACoin()) {
				caught++;
				assertTrue(texts().toString(), texts().get(texts().size() - 1).matches("\\+(1|2|3|10) Chance"));
			}
		}
		assertTrue(caught >= 3);

		// time runs out; the result comes from the server, and tapping the ingot shows the member's stars
		idle(4);
		assertEquals("Time's up!", texts().get(0));
		Start.settle();
		touch(210, 265);
		assertEquals(List.of("88", "Congratulations", "You scored", "points"), texts());
	}
}
