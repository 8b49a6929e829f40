/*
 * Runs a three-reel slot game started by shaking the device, with a score, three lives and sounds.
 * Startup fetches a multiplier, a win chance and the reel symbols from the server; their arrival
 * calls resetGame, which enables play. Each shake calls runSlot, which decides win or loss up
 * front and picks target rows. It spins the three lists and then stops them one after another with
 * delayed runnables; the last one settles score and lives. At zero lives an end dialog appears and
 * the score is posted to the server, whose reply is cached in shared preferences.
 */
package com.tortalin.capitastar.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.android.util.DeviceUtil;
import com.tortalin.capitastar.util.CapitastarConst;
import com.stepsdk.android.api.APIClient;
import com.stepsdk.android.api.APIRequest;
import com.stepsdk.android.api.JSONRequestHandler;
import com.stepsdk.android.util.NetworkUtil;
import com.pritarel.capitastar.china.R;

import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlotMachineActivity extends ShakeDetectorActivity {

	private SoundPool soundPool;
	/**
	 * Maps a raw resource id to the id SoundPool returned when loading it, so playSound can be
	 * called with R.raw ids. Only the three resources loaded in onCreate have entries.
	 */
	private HashMap<Integer, Integer> soundPoolMap;

	private GameConfig mConfig;

	/**
	 * Target row of each reel in list positions, set by runSlot and read by the delayed stop
	 * runnables once the spin finishes.
	 */
	private int slot1Index;
	private int slot2Index;
	private int slot3Index;

	private ListView lvList1;
	private ListView lvList2;
	private ListView lvList3;
	
	/**
	 * Probability from 0 to 1 that a spin wins, taken from the startup response; runSlot compares
	 * it with Math.random().
	 */
	private double winningChance = 0d;
	private int pointMultiplier = 0;
	/**
	 * Per-row symbol value from the server, indexed like slotItems; values equal to each other
	 * count as the same symbol.
	 */
	private int[] slotPoints;
	private SlotItem[] slotItems;
	
	private int totalPoints = 0;
	/**
	 * Remaining lives; a spin that loses costs one, and at zero the game ends. The progress bar
	 * shows lives * 100 / 3.
	 */
	private int lives = 3;
	private int winningPoint = 0;

	/**
	 * Set until the player dismisses the instruction button, and again by the pause button or at
	 * game over; while set, shakes are ignored.
	 */
	private boolean isPaused;

	/**
	 * True from the start of runSlot until the third reel stops, so a shake in between cannot
	 * start a second spin.
	 */
	private boolean isSpinning;
	
	/**
	 * Negative offset in pixels passed to setSelectionFromTop for every reel; -30dp, so on a
	 * density of 2 it is -60.
	 */
	private int topMarginToPositionItemAtTheCenter;

	/**
	 * Context menu item ids
	 */
	protected static final int MENU_HOW_TO_PLAY = 0;
	protected static final int MENU_RESET = 1;
	protected static final int MENU_MUTE = 2;
	protected static final int MENU_QUIT = 3;
	protected static final int MENU_RESUME = 4;
	protected static final int MENU_SHARE = 5;

	/**
	 * Group ids telling the paused menu with five items apart from the three-item game-over menu.
	 */
	private static final int PAUSE_MENU = 1;
	private static final int GAME_OVER_MENU = 2;

	private Random random;

	public static final String GAME_PREF = "GAME_SHARE_PREFERENCES";

	public static final String GAME_PREF_HIGH_SCORE = "game2_high_score";

	public static final String GAME_PREF_N_PLAYERS = "game2_n_players";

	public static final String GAME_PREF_RANK = "game2_rank";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_slot);
		
		mConfig = new GameConfig(getSharedPreferences(GAME_PREF, Context.MODE_PRIVATE));
		
		getActionBar().hide();
		
		// Converts -30dp into pixels for the current screen.
		topMarginToPositionItemAtTheCenter = (int) -(30 * getResources()
				.getDisplayMetrics().density);

		ImageButton btnSpin = (ImageButton) findViewById(R.id.btnSpin);
		// Stays disabled until resetGame runs after the startup data arrives.
		btnSpin.setEnabled(false);

		SeekBar skBar = (SeekBar) findViewById(R.id.progress_bar);
		// Consuming every touch keeps the player from dragging the bar, which only displays lives.
		skBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The pause button opens the context menu on a long press; a plain click only pauses and
		// shows the instructions.
		registerForContextMenu(findViewById(R.id.btnPause));
		ImageButton btnPause = (ImageButton) findViewById(R.id.btnPause);
		btnPause.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isPaused = true;
				findViewById(R.id.btnInstruction).setVisibility(View.VISIBLE);
			}
		});
		// The game starts paused until the instruction button is tapped, so shakes do nothing
		// before then.
		isPaused = true;

		Button btnInstruction = (Button) findViewById(R.id.btnInstruction);
		btnInstruction.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isPaused = false;
				findViewById(R.id.btnInstruction).setVisibility(View.GONE);
			}
		});

		lvList1 = (ListView) findViewById(R.id.lvList1);
		lvList2 = (ListView) findViewById(R.id.lvList2);
		lvList3 = (ListView) findViewById(R.id.lvList3);

		random = new Random();

		// At most two sounds play at once; the soundtrack and a reel hit can overlap.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>(3);
		soundPoolMap.put(R.raw.starshake_soundtrack,
				soundPool.load(this, R.raw.starshake_soundtrack, 1));
		soundPoolMap.put(R.raw.slot_hit,
				soundPool.load(this, R.raw.slot_hit, 2));
		soundPoolMap.put(R.raw.score, soundPool.load(this, R.raw.score, 3));

		// The reply to this request is what fills slotPoints and slotItems and calls resetGame.
		loadAPI();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		
		// Which menu is built depends on lives. With lives left it is the pause menu with five
		// items; at zero it is the game-over menu with three. onContextMenuClosed tells the two
		// apart by that count.
		if (lives > 0) {
			menu.setHeaderTitle("Paused");
			menu.add(PAUSE_MENU, MENU_HOW_TO_PLAY, 0,
					getString(R.string.game_menu_howtoplay));
			menu.add(PAUSE_MENU, MENU_RESET, 1,
					getString(R.string.game_menu_restart));
			if (mConfig.isMuted()) {
				menu.add(PAUSE_MENU, MENU_MUTE, 2,
						getString(R.string.game_menu_unmute));
			} else {
				menu.add(PAUSE_MENU, MENU_MUTE, 2,
						getString(R.string.game_menu_mute));
			}
			menu.add(PAUSE_MENU, MENU_QUIT, 3,
					getString(R.string.game_menu_quit));
			menu.add(PAUSE_MENU, MENU_RESUME, 1,
					getString(R.string.game_menu_resume));
		} else {
			String end_game = getString(R.string.game_end_message);
			end_game = String.format(end_game, totalPoints);
			menu.setHeaderTitle(end_game);
			menu.add(GAME_OVER_MENU, MENU_RESET, 0,
					getString(R.string.game_menu_restart));
			menu.add(GAME_OVER_MENU, MENU_SHARE, 1,
					getString(R.string.game_menu_share));
			menu.add(GAME_OVER_MENU, MENU_QUIT, 2,
					getString(R.string.game_menu_quit));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (soundPool != null) {
			soundPool.release();
		}
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		// Fewer than five items means the game-over menu was closed, so the game restarts however
		// it was dismissed.
		if (menu.size() < 5) {
			isPaused = false;
			resetGame();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case MENU_RESUME:
			isPaused = false;
			break;
		case MENU_RESET:
			isPaused = false;
			resetGame();
			break;
		case MENU_QUIT:
			finish();
			break;
		// The title is set on the item here, but the menu is rebuilt from mConfig the next time it
		// opens.
		case MENU_MUTE:
			isPaused = false;
			if (mConfig.isMuted()) {
				mConfig.unmute();
				item.setTitle(getString(R.string.game_mute));
			} else {
				mConfig.mute();
				item.setTitle(getString(R.string.game_unmute));
			}
			break;
		// isPaused is left as is; tapping the shown instruction button is what resumes play.
		case MENU_HOW_TO_PLAY:
			findViewById(R.id.btnInstruction).setVisibility(View.VISIBLE);
			break;
		case MENU_SHARE:
			isPaused = false;
			// Builds a plain-text share chooser from the formatted message with the game title and
			// final score.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String game_message = getString(R.string.game_share_message);
					game_message = String.format(game_message,
							getString(R.string.game_starshake_title),
							totalPoints);

					Intent shareIntent = ShareCompat.IntentBuilder
							.from(SlotMachineActivity.this).setType("text/plain")
							.setChooserTitle(getString(R.string.game_share_intent_title))
							.setText(game_message).getIntent();
					startActivity(shareIntent);
				}
			});
			// Returns false for share only; every other handled item returns true.
			returnValue = false;
			break;
		default:
			returnValue = super.onContextItemSelected(item);
		}
		return returnValue;
	}

	private void loadAPI() {

		APIRequest req = new APIRequest(new APIClient(this),
				CapitastarConst.URL + "/startup", "GET");
		req.addParam("game_id", String.valueOf(2));
		req.addParam("uuid", DeviceUtil.getDeviceId(this));
		req.start(new JSONRequestHandler() {
			private JSONObject json = null;

			@Override
			public void onException(Exception e) {
				if (e instanceof NetworkUtil.NetworkDownException) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SlotMachineActivity.this,
									getString(R.string.game_network_message),
									Toast.LENGTH_LONG).show();
						}
					});
				}
				e.printStackTrace();
			}

			@Override
			public void onResponse(HttpEntity response, JSONObject jsonObj) throws Exception {
				json = jsonObj;
			}

			@Override
			public void after() {
				super.after();

				// Reads "mul" as the point multiplier, "win" as the win probability and "winp" as
				// the list of symbol values. If no JSON arrived, nothing is set and the spin
				// button stays disabled.
				try {
					if (json != null) {
						pointMultiplier = json.getInt("mul");
						winningChance = json.getDouble("win");
						JSONArray jArray = json.getJSONArray("winp");

						slotPoints = new int[jArray.length()];
						slotItems = new SlotItem[jArray.length()];

						// Each value in "winp" is used as an index into this array of eleven
						// drawables, so only values 0 to 10 map to an image.
						int[] images = new int[] { R.drawable.ic_s0,
								R.drawable.ic_s1, R.drawable.ic_s2,
								R.drawable.ic_s3, R.drawable.ic_s4,
								R.drawable.ic_s5, R.drawable.ic_s6,
								R.drawable.ic_s7, R.drawable.ic_s8,
								R.drawable.ic_s9, R.drawable.ic_s10, };
						
						// One reel row per array entry: the value picks its image and is also its
						// identifier and point value. For example, [2,5,2] gives two rows with
						// image ic_s2 and one with ic_s5.
						for (int i = 0; i < jArray.length(); i++) {
							SlotItem item = new SlotItem();
							item.image = images[jArray.getInt(i)];
							item.identifier = jArray.getInt(i);
							slotItems[i] = item;
							
							slotPoints[i] = jArray.getInt(i);
						}
						resetGame();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Restores three lives and a zero score, fills the progress bar to 100 and gives each reel its
	 * own adapter over slotItems. It then scrolls each reel to a random row. slotItems must
	 * already be loaded, because its length bounds the random start row.
	 */
	private void resetGame() {
		totalPoints = 0;
		lives = 3;
		TextView tvScore = (TextView) findViewById(R.id.tvScore);
		tvScore.setText(String.valueOf(totalPoints));

		ImageButton btnSpin = (ImageButton) findViewById(R.id.btnSpin);
		btnSpin.setEnabled(true);

		SeekBar skBar = (SeekBar) findViewById(R.id.progress_bar);
		skBar.setProgress(lives * 100 / 3);

		SlotItemAdapter adapter = new SlotItemAdapter(this, 0, slotItems);
		lvList1.setAdapter(adapter);

		SlotItemAdapter adapter1 = new SlotItemAdapter(this, 0, slotItems);
		lvList2.setAdapter(adapter1);

		SlotItemAdapter adapter2 = new SlotItemAdapter(this, 0, slotItems);
		lvList3.setAdapter(adapter2);

		// Selects a random position from 1 to slotItems.length on each reel.
		lvList1.setSelectionFromTop(random.nextInt(slotItems.length) + 1,
				topMarginToPositionItemAtTheCenter);
		lvList2.setSelectionFromTop(random.nextInt(slotItems.length) + 1,
				topMarginToPositionItemAtTheCenter);
		lvList3.setSelectionFromTop(random.nextInt(slotItems.length) + 1,
				topMarginToPositionItemAtTheCenter);

		btnSpin = (ImageButton) findViewById(R.id.btnSpin);
		btnSpin.setEnabled(true);
		// spinning is triggered by shaking, the button does nothing on click
		btnSpin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Decides the outcome before animating: a win sets all three reels to rows holding the same
	 * value, and a loss guarantees they do not all match.
	 */
	private void runSlot(final int[] points, final double winPercentage,
			final int multiplier) {
		isSpinning = true;

		playSound(R.raw.starshake_soundtrack);

		// With winPercentage 0.3, about three spins in ten win.
		boolean shouldWin = Math.random() < winPercentage;

		Log.e("shouldWin", String.valueOf(shouldWin));

		if (shouldWin) {
			// Picks a value by choosing a random row, then collects every row holding it. For
			// points {2,5,2,7}, choosing 2 gives winningIndexes {0,2}.
			winningPoint = points[random.nextInt(points.length)];
			int totalWinningIndexes = 0;
			for (int i = 0; i < points.length; i++) {
				if (points[i] == winningPoint) {
					totalWinningIndexes += 1;
				}
			}
			Log.e("runSlot", "totalWinningIndexes " + totalWinningIndexes);

			int[] winningIndexes = new int[totalWinningIndexes];

			int currentIndex = 0;
			for (int i = 0; i < points.length; i++) {
				if (points[i] == winningPoint) {
					winningIndexes[currentIndex] = i;
					currentIndex += 1;
				}
			}

			// The award is the symbol value plus one, so a value of 2 earns 3 before the
			// multiplier.
			winningPoint += 1;

			// Each reel gets its own matching row from winningIndexes, offset by points.length. In
			// the example, index 2 in a list of 4 gives row 6.
			slot1Index = points.length
					+ winningIndexes[random.nextInt(winningIndexes.length)];
			Log.e("runSlot", "slot1Index " + slot1Index);
			slot2Index = points.length
					+ winningIndexes[random.nextInt(winningIndexes.length)];
			Log.e("runSlot", "slot2Index " + slot2Index);
			slot3Index = points.length
					+ winningIndexes[random.nextInt(winningIndexes.length)];
			Log.e("runSlot", "slot3Index " + slot3Index);

		} else if (points != null) {
			// A loss earns zero points, so the later score update adds nothing.
			winningPoint = 0;
			slot1Index = 0;
			slot2Index = 0;
			slot3Index = 0;

			// pick random indexes until the three slots don't all show the same point
			while (points[slot1Index] == points[slot2Index]
					&& points[slot2Index] == points[slot3Index]) {
				slot1Index = random.nextInt(points.length);
				slot2Index = random.nextInt(points.length);
				slot3Index = random.nextInt(points.length);
			}

			// Applies the same points.length offset as a win, so both outcomes land on rows in the
			// same range.
			slot1Index = slot1Index + points.length;
			slot2Index = slot2Index + points.length;
			slot3Index = slot3Index + points.length;
		}

		// A zero-length scroll stops any scroll still running before the long scroll starts.
		lvList1.smoothScrollBy(0, 0);
		lvList2.smoothScrollBy(0, 0);
		lvList3.smoothScrollBy(0, 0);

		// Each reel scrolls 100000 pixels over ten seconds. The runnables below cut it short at
		// 1.5, 2 and 2.5 seconds, so the reels stop left to right.
		lvList1.smoothScrollBy(100000, 10000);
		lvList2.smoothScrollBy(100000, 10000);
		lvList3.smoothScrollBy(100000, 10000);

		lvList1.postDelayed(new Runnable() {
			@Override
			public void run() {

				lvList1.smoothScrollBy(0, 0);

				// Stops the reel and puts the row before the target at the top, shifted up by the
				// negative margin.
				lvList1.setSelectionFromTop(slot1Index - 1,
						topMarginToPositionItemAtTheCenter);

				playSound(R.raw.slot_hit);

			}
		}, 1500);

		lvList2.postDelayed(new Runnable() {
			@Override
			public void run() {

				lvList2.smoothScrollBy(0, 0);

				lvList2.setSelectionFromTop(slot2Index - 1,
						topMarginToPositionItemAtTheCenter);

				playSound(R.raw.slot_hit);

			}
		}, 2000);

		final boolean z = shouldWin;
		lvList3.postDelayed(new Runnable() {
			@Override
			public void run() {

				lvList3.smoothScrollBy(0, 0);

				lvList3.setSelectionFromTop(slot3Index - 1,
						topMarginToPositionItemAtTheCenter);
				playSound(R.raw.slot_hit);

				ImageButton btnSpin = (ImageButton) findViewById(R.id.btnSpin);
				btnSpin.setEnabled(true);

				// Adds winningPoint times the multiplier; a win on value 2 with multiplier 10 adds
				// 30.
				totalPoints += winningPoint * multiplier;
				TextView tvScore = (TextView) findViewById(R.id.tvScore);
				tvScore.setText(String.valueOf(totalPoints));

				if (z) {
					playSound(R.raw.score);
				} else {
					lives -= 1;
				}

				SeekBar skBar = (SeekBar) findViewById(R.id.progress_bar);
				// Lives of 2 give 66 and lives of 1 give 33, because of integer division.
				skBar.setProgress(lives * 100 / 3);

				// Cleared only after the last reel stops, which allows the next shake to spin.
				isSpinning = false;

				// At zero lives the game pauses, shows the end dialog and posts the final score.
				if (lives == 0) {
					ImageButton btnSpin2 = (ImageButton) findViewById(R.id.btnSpin);
					btnSpin2.setEnabled(false);
					isPaused = true;
					showEndGameDialog();
					depositScore();
				}
			}
		}, 2500);

	}

	/**
	 * Plays a sound once at full volume unless the game is muted. soundID must be one of the raw
	 * ids loaded in onCreate.
	 */
	public void playSound(int soundID) {
		if (!mConfig.isMuted()) {
			float volume = 1f;
			soundPool.play(soundPoolMap.get(soundID), volume, volume, 1, 0,
					1.0f);
		}
	}

	private void depositScore() {
		// A member number from the login preferences is sent as "mid" only when it is present and
		// not empty; otherwise the score is tied to the device id alone.
		String memberNo = this.getSharedPreferences("CapitastarLogin",
				MODE_PRIVATE).getString("memberNo", null);
		SharedPreferences gamePref = getSharedPreferences(GAME_PREF,
				Context.MODE_PRIVATE);
		// The stored high score is read before the request, so the reply can be compared with it.
		final int highScore = gamePref.getInt(GAME_PREF_HIGH_SCORE, 0);
		final Editor editor = gamePref.edit();

		APIRequest req = new APIRequest(new APIClient(this),
				CapitastarConst.URL + "/deposits", "POST");
		
		Log.e("game_id",String.valueOf(2));
		Log.e("uuid",DeviceUtil.getDeviceId(this));
		Log.e("pts",String.valueOf(totalPoints));

		if (memberNo != null && !memberNo.isEmpty()) {
			req.addParam("mid", memberNo);
		}
		req.addParam("game_id", String.valueOf(2));
		req.addParam("uuid", DeviceUtil.getDeviceId(this));
		req.addParam("pts", String.valueOf(totalPoints));
		req.start(new JSONRequestHandler() {
			private JSONObject json = null;

			@Override
			public void onException(Exception e) {
				if (e instanceof NetworkUtil.NetworkDownException) {
					// Network is down, handle this
					runOnUiThread(new Runnable() {
						public void run() {
							Toast toast = Toast
									.makeText(
											SlotMachineActivity.this,
											getString(R.string.game_network_message),
											Toast.LENGTH_LONG);
							toast.show();
						}
					});
				}
				e.printStackTrace();
			}

			@Override
			public void onResponse(HttpEntity response, JSONObject jsonObj) throws Exception {
				json = jsonObj;
			}

			@Override
			public void after() {
				super.after();
				if (json != null) {
					try {
						// Keeps the larger of the server high score and the local one. The
						// server's rank and player count are stored as they come.
						int score = json.getInt("high_score");
						if (highScore > score) {
							score = highScore;
						}
						editor.putInt(GAME_PREF_HIGH_SCORE, score);
						editor.putInt(GAME_PREF_RANK, json.getInt("rank"));
						editor.putInt(GAME_PREF_N_PLAYERS,
								json.getInt("n_players"));
						// commit writes the preferences to storage before returning.
						editor.commit();
						Log.i(GAME_PREF, "saved");
					} catch (JSONException e) {
						Log.e(GAME_PREF, "uuid:"
								+ DeviceUtil.getDeviceId(SlotMachineActivity.this));
						Log.e(GAME_PREF, json.toString());
						
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	protected void triggerShakeDetected() {
		if (!isPaused) {
			Log.e("ShakeDetectorActivity", "triggerShakeDetected");

			if (!isSpinning && slotPoints != null) {
				runSlot(slotPoints, winningChance, pointMultiplier);
			}
		}
	}

	/**
	 * Shows a dialog with the final score that cannot be cancelled, so the player must either
	 * restart, which unpauses and resets, or quit the activity.
	 */
	protected void showEndGameDialog() {
		String points = getString(R.string.game_starshake_end_message);
		points = String.format(points, totalPoints);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.game_starshake_end_title))
				.setMessage(points)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.game_menu_restart),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								isPaused = false;
								resetGame();
							}
						})
				.setNegativeButton(getString(R.string.game_menu_quit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
		AlertDialog msgDialog = builder.create();
		msgDialog.show();
	}

}/* EOC */
