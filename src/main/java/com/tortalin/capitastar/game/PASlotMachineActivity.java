/*
 * Runs a shake-driven slot game: a nine-cell grid of symbols, a seek bar that shows the remaining
 * lives, and a score label. onCreate builds the views, sounds, symbol table and image loader, then
 * calls initGame to draw a random grid. onResume starts JsonGetChance, which fetches the player's
 * chance balance and sets the lives or ends the game. A shake while unpaused, idle and with lives
 * left calls runSlot, then loadAPI. loadAPI posts to the server, turns its answer into a win or a
 * loss, redraws the grid after 500 ms, updates the score and spends one life. The shared flags
 * isPaused and isSpinning, the counters lives and totalPoints, and the arrays slotItems and
 * mapping tie these steps together.
 */
package com.tortalin.capitastar.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.image.SlotGameImageLoader;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.APIRequestParams;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.capitastar.model.UserChanceSummaries;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.stepsdk.android.api.APIClient;
import com.stepsdk.android.api.APIRequest;
import com.stepsdk.android.api.JSONRequestHandler;
import com.stepsdk.android.util.NetworkUtil;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PASlotMachineActivity extends ShakeDetectorActivity{

	// MENU TYPE
	private static final int GAME_OVER_MENU = 2;
	private static final int PAUSE_MENU = 1;
	/**
	 * Size of the grid and of the symbol table; randomizeSlots draws indices in the range 0 to 8
	 * from it.
	 */
	public static final int numberSlotGrid = 9;

	// GAME COMBO
	private boolean starwin = false;
	/**
	 * Winning symbol id read from the server's "game_winning_id"; it is matched against
	 * SlotItem.identifier, which runs from 1 to 9.
	 */
	private int starwin_combo;

	/**
	 * Static, so the value outlives this activity instance. It starts from the "numberOfChances"
	 * extra and is replaced whenever the server balance differs. initGame copies it into lives.
	 */
	private static int numberOfLives = 0;
	/**
	 * Spins left in the current round. It drops by one after each answered request; at 0, shakes
	 * are ignored and the end dialog appears.
	 */
	private int lives = 0;
	/**
	 * Not a running total: a win replaces it with the server's "game_winning_star" value and a
	 * loss resets it to 0.
	 */
	private int totalPoints = 0;

	/**
	 * While true, triggerShakeDetected ignores shakes; it starts true and stays so until the
	 * instruction button is tapped.
	 */
	private boolean isPaused;
	/**
	 * Set by runSlot and cleared after the result is shown or the request fails, so overlapping
	 * shakes cannot start a second request.
	 */
	private boolean isSpinning;

	// user chances
	private UserChanceSummaries chances;
	/**
	 * Balance entries from the server; chances holds the last one whose name matches the game,
	 * compared without case.
	 */
	private ArrayList<UserChanceSummaries> chancesList;
	private SeekBar seekProgressBar;

	protected static final int MENU_HOW_TO_PLAY = 0;
	protected static final int MENU_RESET = 1;
	protected static final int MENU_MUTE = 2;
	protected static final int MENU_QUIT = 3;
	protected static final int MENU_RESUME = 4;
	protected static final int MENU_SHARE = 5;

    /**
     * Name of the SharedPreferences file handed to GameConfig, which holds the mute setting.
     */
    public static final String GAME_PREF = "GAME_SHARE_PREFERENCES";
	public static final String GAME_PREF_N_PLAYERS = "game4_n_players";
	public static final String GAME_PREF_HIGH_SCORE = "game4_high_score";
	public static final String GAME_PREF_RANK = "game4_rank";
	
	private GameConfig mConfig;

	// SLOT MAPPING
	private SlotItem[] slotItems; //array of slot items according to random decode of mapping
	/**
	 * Rebuilt by createSlotMapping; index i always holds identifier i + 1, which randomizeSlots
	 * relies on.
	 */
	private SlotItem mapping[]; //the slot complete mapping
	private ImageView[] slotImages; //array of images to easily extract them

	/**
	 * Played one after the other on the score layout and the middle row by animateWinMiddleSlot.
	 */
	private Animation enlarge_anim, contract_anim;
	private LinearLayout layout_score;

	// UI parts
	private TextView tvScore, game_title, tvAnimatedScore,tvProgressBar;
	/**
	 * Cells 3 to 5 of slotImages (slot4 to slot6) form the line that shows a win.
	 */
	private ImageView slot1;
	private ImageView slot2;
	private ImageView slot3;
	private ImageView slot4;
	private ImageView slot5;
	private ImageView slot6;
	private ImageView slot7;
	private ImageView slot8;
	private ImageView slot9;

	// Animation Declaration
	Animation animationPAGame;

	private SlotGameImageLoader imageLoader;

	// SOUND VARS
	private SoundPool soundPool;
	/**
	 * Maps a raw resource id to the SoundPool sample id returned by load, so playSound can be
	 * called with R.raw ids.
	 */
	private HashMap<Integer, Integer> soundPoolMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_game_pa_slot);
		enlarge_anim = AnimationUtils.loadAnimation(this, R.anim.enlarge);
		contract_anim = AnimationUtils.loadAnimation(this, R.anim.contract);

		// Init Game Resource
		mConfig = new GameConfig(
				getSharedPreferences(GAME_PREF, 0));

		// Hide the title bar
		getActionBar().hide();

		game_title = (TextView) findViewById(R.id.tv_PA_game_title);
		game_title.setText(getResources().getString(R.string.game_PA_starwin_game_title));

		// The extras are optional: without "numberOfChances", numberOfLives keeps its static
		// value, and without "gameName" the default title from the line above stays.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("numberOfChances")) {
				numberOfLives = getIntent().getExtras().getInt("numberOfChances");
			}
			if (getIntent().getExtras().containsKey("gameName")) {
				String game_title_str = getIntent().getExtras()
						.getString("gameName");
				game_title.setText(game_title_str);
			}
		}

		layout_score = (LinearLayout) findViewById(R.id.layout_score);

		tvScore = (TextView) findViewById(R.id.tvScore);
		tvAnimatedScore = (TextView) findViewById(R.id.tvAnimatedScore);
		tvProgressBar = (TextView) findViewById(R.id.tv_progressbar);

		seekProgressBar = (SeekBar) findViewById(R.id.progress_bar);
		// The bar's maximum is fixed here from the intent value; later server balances change only
		// the progress.
		seekProgressBar.setMax(numberOfLives);
		seekProgressBar.setThumb(
				getResources().getDrawable(R.drawable.ic_pa_game_heart)
				);
		// Returning true consumes every touch, so the player cannot drag the bar; progress moves
		// only through setProgressBar.
		seekProgressBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Draws the starting lives count onto the heart thumb.
		setSeekBarThumb();
		seekProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar timerBar, int progress, boolean fromUser) {
				setSeekBarThumb();
				tvProgressBar.setVisibility(View.VISIBLE);
				int width = timerBar.getWidth() - timerBar.getPaddingLeft() - timerBar.getPaddingRight();
				// Thumb x position = left padding + progress × usable width / max. For example,
				// width 500, padding 20, progress 3 and max 5 give 20 + 1500/5 = 320. Multiplying
				// first keeps the integer division from truncating to 0.
				int thumbPos = timerBar.getPaddingLeft()+timerBar.getProgress() * width / timerBar.getMax();
				// The label is shifted left by a seventh of the thumb's width; with a 70 px heart,
				// a thumb at 320 puts the label at 310.
				tvProgressBar.setX(thumbPos-setSeekBarThumb().getIntrinsicWidth()/7);

				tvProgressBar.setText("-1");
				animationPAGame = AnimationUtils.loadAnimation(PASlotMachineActivity.this,R.anim.translate_y_fade_out);
				tvProgressBar.startAnimation(animationPAGame);
				animationPAGame.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// A fresh Animation is assigned to animationPAGame on every progress
						// change, so an older animation that ends late does not match and cannot
						// hide the label of a newer one.
						if(animation==animationPAGame)
							tvProgressBar.setVisibility(View.GONE);
					}
				});
			}
		});

	    // A long press on the pause button opens the context menu; a plain click only pauses and
	    // shows the instruction button.
	    registerForContextMenu(findViewById(R.id.btnPause));
	    
		((ImageButton) findViewById(R.id.btnPause)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				isPaused = true;
				findViewById(R.id.btnInstruction).setVisibility(View.VISIBLE);
			}
		});

	    // The game starts paused and stays so until the instruction button is tapped, which
	    // resumes play.
	    isPaused = true;
		((Button) findViewById(R.id.btnInstruction)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				isPaused = false;
				findViewById(R.id.btnInstruction).setVisibility(View.GONE);
			}
		});
		
		// Initialise the images array
		slotImages = new ImageView[numberSlotGrid];
		// slotImages and slotItems share indices, so setSlotImage can pair each drawn symbol with
		// its cell.
		slotItems = new SlotItem[numberSlotGrid];

		slot1 = (ImageView) findViewById(R.id.pa_slot_1);
		slotImages[0] = slot1;
		slot2 = (ImageView) findViewById(R.id.pa_slot_2);
		slotImages[1] = slot2;
		slot3 = (ImageView) findViewById(R.id.pa_slot_3);
		slotImages[2] = slot3;

		slot4 = (ImageView) findViewById(R.id.pa_slot_4);
		slotImages[3] = slot4;
		slot5 = (ImageView) findViewById(R.id.pa_slot_5);
		slotImages[4] = slot5; 
		slot6 = (ImageView) findViewById(R.id.pa_slot_6);
		slotImages[5] = slot6;

		slot7 = (ImageView) findViewById(R.id.pa_slot_7);
		slotImages[6] = slot7;
		slot8 = (ImageView) findViewById(R.id.pa_slot_8);
		slotImages[7] = slot8;
		slot9 = (ImageView) findViewById(R.id.pa_slot_9);
		slotImages[8] = slot9;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				metrics);

		// Two simultaneous streams on the music stream. Each sample is loaded once here and keyed
		// by its resource id in soundPoolMap.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>(3);
		soundPoolMap.put(R.raw.starshake_soundtrack,
				soundPool.load(this, R.raw.starshake_soundtrack, 1));
		soundPoolMap.put(R.raw.slot_hit, soundPool.load(this,
				R.raw.slot_hit, 2));
		soundPoolMap.put(R.raw.score, soundPool.load(this,
				R.raw.score, 3));

		// Order matters: randomizeSlots in initGame reads mapping, and setSlotImage needs the
		// loader set up by imageInit.
		createSlotMapping();

		imageInit();
		PASlotMachineActivity.this.initGame();
	}

	/**
	 * Rounds dp × density, so 10 dp at density 2.0 gives 20 px and 3 dp at 1.5 gives 4.5, rounded
	 * to 5.
	 */
	private int dpToPx(int dp) {
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}

	/**
	 * Builds a heart thumb with the current lives drawn on it and installs it on the bar. The
	 * drawable is also returned so callers can read its size.
	 */
	private  Drawable setSeekBarThumb(){

		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_pa_game_heart);

		// Work out where to draw the score
		Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(bmp);
		String text = Integer.toString(lives);
		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(40);
		p.setColor(Color.WHITE);
		int width = (int) p.measureText(text);
		// Centres the text vertically; ascent is negative, so for a bitmap height of 80, ascent
		// −37 and descent 9 the baseline is 40 + 14 = 54.
		int yPos = (int) ((c.getHeight() / 2) - ((p.descent() + p.ascent()) / 2)) ;
		c.drawText(text, (bmp.getWidth()-width)/2, yPos, p);
		Drawable thumb = new BitmapDrawable(this.getResources(),bmp);
		seekProgressBar.setThumb(thumb);
		return thumb;
	}

	/**
	 * Sets up the shared SlotGameImageLoader instance that setSlotImage later fetches again
	 * through getInstance_2.
	 */
	private void imageInit(){
		// create display options
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.promo_placeholder)
				.showImageForEmptyUri(R.drawable.promo_placeholder)
				.cacheInMemory(true)
				.resetViewBeforeLoading(true)
				.build();
		// Up to five loading threads and a 50 MB disk cache; the placeholder shows while an image
		// loads or when the URI is empty.
		ImageLoaderConfiguration imgloaderconfig = new ImageLoaderConfiguration.Builder(this)
		.threadPoolSize(5)
		.discCacheSize(50 * 1024 * 1024)
		.defaultDisplayImageOptions(options)
		.writeDebugLogs()
		.build();

		imageLoader = SlotGameImageLoader.getInstance_2(); 	
		imageLoader.init(imgloaderconfig);
	}

	/**
	 * Creates nine new SlotItem objects each time it is called, so edits made to an earlier set
	 * never reach the new one.
	 */
	private void createSlotMapping() { 

		mapping = new SlotItem[numberSlotGrid];

		SlotItem slot1 = new SlotItem();
		slot1.identifier = 1; 
		slot1.name = "PAssion card";
		slot1.image = (R.drawable.ic_s12);
		mapping[0] = (slot1);

		SlotItem slot2 = new SlotItem();
		slot2.identifier = 2;
		slot2.name = "Sparks";		
		slot2.image = (R.drawable.ic_s11);
		mapping[1] = (slot2); 

		SlotItem slot3 = new SlotItem();
		slot3.identifier = 3;
		slot3.name = "R"; 
		slot3.image = (R.drawable.ic_s3);
		mapping[2] = (slot3);

		SlotItem slot4 = new SlotItem();
		slot4.identifier = 4;	
		slot4.name = "E";
		slot4.image = (R.drawable.ic_s4);
		mapping[3] = (slot4);

		SlotItem slot5 = new SlotItem();
		slot5.identifier = 5;
		slot5.name = "W";		
		slot5.image = (R.drawable.ic_s13);
		mapping[4] = (slot5);

		SlotItem slot6 = new SlotItem();
		slot6.identifier = 6; 
		slot6.name = "A"; 
		slot6.image = (R.drawable.ic_s2);
		mapping[5] = (slot6);

		SlotItem slot7 = new SlotItem();
		slot7.identifier = 7;	
		slot7.name = "R";
		slot7.image = (R.drawable.ic_s5);
		mapping[6] = (slot7);

		SlotItem slot8 = new SlotItem();
		slot8.identifier = 8;
		slot8.name = "D";		
		slot8.image = (R.drawable.ic_s1);
		mapping[7] = (slot8); 

		SlotItem slot9 = new SlotItem();
		slot9.identifier = 9;
		slot9.name = "S"; 
		slot9.image = (R.drawable.ic_s14);
		mapping[8] = (slot9);

	}   

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// With lives left, the five-item pause menu is built; otherwise a three-item game-over
		// menu is built, with the score in its header. onContextMenuClosed tells them apart by
		// item count.
		if (lives > 0) {
			menu.setHeaderTitle("Paused");

			menu.add(Menu.FIRST, MENU_HOW_TO_PLAY, MENU_HOW_TO_PLAY, getString(R.string.game_menu_howtoplay));
			menu.add(Menu.FIRST, MENU_RESET, MENU_RESET, getString(R.string.game_menu_restart));
			if (mConfig.isMuted()) {
				menu.add(Menu.FIRST, MENU_MUTE, MENU_MUTE, getString(R.string.game_menu_unmute));
			} else {
				menu.add(Menu.FIRST, MENU_MUTE, MENU_MUTE, getString(R.string.game_menu_mute));
			}
			menu.add(Menu.FIRST, MENU_QUIT, MENU_QUIT, getString(R.string.game_menu_quit));
			// Resume gets order 1, so it sorts right after "how to play" and ahead of the others.
			menu.add(Menu.FIRST, MENU_RESUME, 1, getString(R.string.game_menu_resume));
		} else {
			String end_game = getString(R.string.game_end_message);
			end_game = String.format(end_game, totalPoints);
			menu.setHeaderTitle(end_game);

			menu.add(GAME_OVER_MENU, MENU_RESET, 0, getString(R.string.game_menu_restart));
			menu.add(GAME_OVER_MENU, MENU_SHARE, 1, getString(R.string.game_menu_share));
			menu.add(GAME_OVER_MENU, MENU_QUIT, 2, getString(R.string.game_menu_quit));
		}

	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs on the first start too, right after onCreate, and on every return to the activity,
		// so lives track the server balance.
		if (NetworkManager.isConnected(this))
			new JsonGetChance().execute(CapitastarConfig.getIC(this));
		else
			AlertUtil.persistCrouton(this,
					getResources().getString(R.string.networkMessage));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (soundPool != null) {
			// Frees the loaded samples; soundPool can be null only if onCreate did not reach its
			// creation.
			soundPool.release();
		}
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		// The game-over menu has 3 items and the pause menu 5, so only closing the game-over menu
		// resumes play and starts a new round.
		if (menu.size() < 5) { // from game over menu
			isPaused = false;
			resetGame();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case MENU_HOW_TO_PLAY:
			handled = true;
			// Showing the instruction button lets the player resume by tapping it, since that
			// button clears isPaused.
			findViewById(R.id.btnInstruction).setVisibility(View.VISIBLE);
			break;
		case MENU_RESET:
			isPaused = false;
			handled = true;
			resetGame();
			break;
		case MENU_MUTE:
			isPaused = false;
			handled = true;
			// The item title flips here for this menu; the next menu is rebuilt from
			// mConfig.isMuted() anyway.
			if (mConfig.isMuted()) {
				mConfig.unmute();  
				item.setTitle(getString(R.string.game_mute));
			} else {
				mConfig.mute();
				item.setTitle(getString(R.string.game_unmute));
			}
			break;
		case MENU_QUIT:
			finish();
			handled = true;
			break;
		case MENU_RESUME:
			isPaused = false;
			handled = true;
			break;
		case MENU_SHARE:
			isPaused = false;
			runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							String game_message = getString(R.string.game_share_message);
							// The share text is built from the game title and the latest win
							// amount, since totalPoints is not a sum.
							game_message = String.format(game_message, getString(R.string.game_PA_starwin_title), totalPoints);

							Intent shareIntent = ShareCompat.IntentBuilder.from(PASlotMachineActivity.this)
									.setType("text/plain")
									.setChooserTitle(getString(R.string.game_share_intent_title))
									.setText(game_message)
									.getIntent();
							startActivity(shareIntent);
						}
					}
					);
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}

	private void loadAPI(){
		// One POST per spin; the server alone decides whether the spin wins and how many stars it
		// pays.
		APIRequest req = new APIRequest(new APIClient(this), CapitastarConst.URL+"/pa/create_game", "POST");
		req = APIRequestParams.addDefaultParams(this, req);
		Log.e("PA_game_loadAPI", "loadAPI");

		final ProgressDialog progressDialog = ProgressDialog.show(this,
				null,
				getString(R.string.loading));
		// A non-cancelable dialog blocks input until onResponse or onException dismisses it.
		progressDialog.setCancelable(false);
		
		req.start(new JSONRequestHandler() {
			private JSONObject json = null;
			@Override
			public void onException(Exception e) {
				progressDialog.dismiss();
				// Clearing the flag without spending a life lets the player shake again to retry.
				isSpinning = false;
				if (e instanceof NetworkUtil.NetworkDownException) {
					runOnUiThread(
							new Runnable() {

								@Override
								public void run() {
									Toast.makeText(PASlotMachineActivity.this, "Network Error: Your Score cannot be updated.", Toast.LENGTH_LONG).show();
								}

							}
							);
				}
				e.printStackTrace();
			}

			@Override
			public void onResponse(HttpEntity response,
					JSONObject jsonResponse) throws Exception {
				// after() acts only when a JSON body was stored here; a failed request leaves json
				// null and leaves the grid and lives as they were.
				json = jsonResponse;
				progressDialog.dismiss();
			}

			@Override
			public void after() {
				super.after();

				if (json != null) {
					final Handler handler = new Handler();
					 // Reset for every spin, so a win needs status "OK" (any case) and win_status
					 // exactly 1 in this response.
					 starwin = false;
					 try {
						 if (json.has("status") && StringUtil.checkStringForNullEmpty(json.getString("status")) && json.getString("status").equalsIgnoreCase("OK")) {
							 if (json.has("win_status")) {
								 // Values other than 0 or 1, like a status other than OK, count as
								 // a losing spin.
								 if (json.getInt("win_status") == 0) {
									 starwin = false;
								 } else if (json.getInt("win_status") == 1) {
									 starwin = true;
								 }

								 if (starwin) {
									 if (json.has("game_winning_desc")) {
										 starwin_combo = json.getInt("game_winning_id");
									 }
									 if (json.has("game_winning_star")) {
										 // The win amount replaces the score instead of adding to
										 // it.
										 totalPoints = json.getInt("game_winning_star");
									 }
								 }

							 }
						 }
					 } catch (JSONException e1) {
						 e1.printStackTrace();
					 }

					 PASlotMachineActivity.this.randomizeSlots();

					 // Called after randomizing so the image overwrites below change only objects
					 // already held by slotItems, while the next draw starts from fresh defaults.
					 PASlotMachineActivity.this.createSlotMapping();
					 // Forces the middle row to the winning symbol. For example, id 4 matches
					 // mapping[3] ("E"), so cells 3, 4 and 5 all get ic_s4. If no identifier
					 // matches, the random middle row stays.
					 if (starwin) {
						 for (int ii=0; ii<(mapping.length);ii++) {
							 if(mapping[ii].identifier == starwin_combo){
								 slotItems[3].image = mapping[ii].image;  
								 slotItems[4].image = mapping[ii].image; 
								 slotItems[5].image = mapping[ii].image; 
								 LogUtil.L("winning : " + mapping[ii].name + "index : " + ii);
								 LogUtil.L("winning : " + mapping[ii].image + "index : " + ii);
							 }
						 }

					 }

					 // The 500 ms delay before the new grid, score and life change are shown.
					 handler.postDelayed(new Runnable() {
				            public void run() {
				            	PASlotMachineActivity.this.setSlotImage(slotItems);

								int topHeight = tvScore.getBottom();
								int bottomHeight = tvAnimatedScore.getBottom();
								if (starwin) {
									tvAnimatedScore.setVisibility(View.VISIBLE);
									tvAnimatedScore.setText("+"+ String.valueOf(totalPoints));
									// The label moves by the gap between the two views' bottoms;
									// for example, bottoms of 200 and 300 make it rise 100 px
									// while fading to transparent.
									ObjectAnimator moveUpAnim = ObjectAnimator.ofFloat(tvAnimatedScore, "translationY", new float[] { 0f, topHeight-bottomHeight });
									ObjectAnimator fadeOut = ObjectAnimator.ofFloat(tvAnimatedScore, "alpha",  new float[] { 0f });

									AnimatorSet set = new AnimatorSet();
									set.play(moveUpAnim).with(fadeOut);
									set.start();
									tvScore.setText(String.valueOf(totalPoints));
									playSound(R.raw.score);
									animateWinMiddleSlot();
								} else {
									tvAnimatedScore.setVisibility(View.INVISIBLE);
									// On a loss the label is hidden and moves the opposite way
									// while its alpha returns to 1, and the score is zeroed.
									ObjectAnimator moveDownAnim = ObjectAnimator.ofFloat(tvAnimatedScore, "translationY",  new float[] { 0f, (topHeight-bottomHeight) * -1 });
									ObjectAnimator fadeIn = ObjectAnimator.ofFloat(tvAnimatedScore, "alpha",  new float[] { 1f });

									AnimatorSet set = new AnimatorSet();
									set.play(moveDownAnim).with(fadeIn);
									set.start();
									totalPoints = 0;
									tvScore.setText(String.valueOf(totalPoints));
									tvAnimatedScore.setText(String.valueOf(totalPoints));
									playSound(R.raw.slot_hit);
								}

								// Every answered spin costs a life, win or lose. setProgressBar
								// then triggers the seek bar's "-1" label.
								lives--;
									Log.e("PA LIVES", "lives : " + lives);
									setProgressBar();

									isSpinning = false;
									// Pausing first makes shakes that arrive while the end dialog
									// is open do nothing.
									if (lives == 0) {
										isPaused = true;
										showEndGameDialog();
									}
				            }
					 }, 500);
				}
			}

		});
	}

	/**
	 * Runs the enlarge and then the contract animation on the score layout and on cells 3 to 5,
	 * the winning line.
	 */
	private void animateWinMiddleSlot() {
		layout_score.startAnimation(enlarge_anim);
		layout_score.startAnimation(contract_anim);
		slotImages[3].startAnimation(enlarge_anim);
		slotImages[3].startAnimation(contract_anim);
		slotImages[4].startAnimation(enlarge_anim);
		slotImages[4].startAnimation(contract_anim);
		slotImages[5].startAnimation(enlarge_anim);
		slotImages[5].startAnimation(contract_anim);
	}

	/**
	 * Starts a round from numberOfLives, which holds the last known server balance. It is called
	 * from onCreate and resetGame.
	 */
	private void initGame(){

		lives = numberOfLives;
		totalPoints = 0;
		((TextView)findViewById(R.id.tvScore)).setText(String.valueOf(totalPoints));
		setProgressBar();

		randomizeSlots();
		setSlotImage(slotItems);	
	}

	/**
	 * Fetches the player's chance balance off the UI thread. The result type tells onPostExecute
	 * what happened: an Exception, an error String, or the list of balances.
	 */
	private class JsonGetChance extends AsyncTask<String, Void, Object> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = ProgressDialog.show(PASlotMachineActivity.this,
					null,
					getString(R.string.loading));
		}

		@Override
		protected Object doInBackground(String... params) {

			SoapRequest soapRequest = new SoapRequest(PASlotMachineActivity.this);
			ArrayList<UserChanceSummaries> stars;
			JsonRequest jsonRequest = new JsonRequest();
			Object outcome = null;
			try {
				String memberNo = CapitastarConfig
						.getMemberNo(PASlotMachineActivity.this);
				outcome = memberNo;

				// With no stored member number, one is looked up over SOAP from the value passed
				// to execute. If the lookup returns null, the equals call below throws and the
				// Exception branch handles it.
				if ((null == memberNo)) {
					memberNo = soapRequest.requestSearchProfileGetField(
							PASlotMachineActivity.this, params[0],
							SoapRequest.searchType.TOKEN);
					outcome = memberNo;
				}
				// A member number equal to the "member does not exist" string is returned
				// unchanged and shown as an error.
				if (!memberNo
						.equals(getString(R.string.error_membernotexist))) {

					stars = jsonRequest.jsonGetChance(PASlotMachineActivity.this,
							CapitastarConfig.getCustomerNo(PASlotMachineActivity.this));
					outcome = stars;
				}
			} catch (Exception e) {
				outcome = e;
			}

			return outcome;
		}

		@Override
		protected void onPostExecute(Object result) {

			super.onPostExecute(result);
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Errors appear as an alert crouton; lives are left unchanged in both error branches.
			if (result instanceof Exception) {
				Crouton.makeText(
						PASlotMachineActivity.this,
						getString(R.string.error_header)
						+ ((Exception) result).getMessage(), Style.ALERT)
						.show();
			} else if (result instanceof ArrayList) {
				chancesList = (ArrayList<UserChanceSummaries>) result;
				if (!chancesList.isEmpty()) {
					for (int i = 0; i < chancesList.size(); i++) {
						if (chancesList.get(i).getName().equalsIgnoreCase("PAssion Star Win")) {
							chances = chancesList.get(i);
						}
					}

					// No matching entry, or a balance of zero or less, ends the game at once.
					if (chances == null || chances.getBalance() <= 0) {
						lives = 0;
						setProgressBar();
						showEndGameDialog();
					} else {
						LogUtil.L("number of lives : " + numberOfLives + ", chances : " + (int)chances.getBalance() + ", lives : " + lives);

						// The int cast drops any fraction. Lives reset only when the balance
						// differs from numberOfLives: a start value of 5 and a balance of 3 give 3
						// lives, while an equal balance keeps the lives already spent.
						if (numberOfLives != (int)chances.getBalance()) {
							numberOfLives = (int) chances.getBalance();
							lives = numberOfLives;
						}
						setProgressBar();
						setSeekBarThumb();

					}

				} else {
					// "Empty Data" 
					lives = 0;
					setProgressBar();
					showEndGameDialog();
				}

			} else if (result instanceof String) {
				Crouton.makeText(
						PASlotMachineActivity.this,
						getString(R.string.error_header)
						+ result, Style.ALERT)
						.show();
			}
		}
	}

	/**
	 * The server refresh runs in the background while initGame restarts at once; a later,
	 * different balance overwrites lives when it arrives.
	 */
	private void resetGame(){
		if (NetworkManager.isConnected(this))
			new JsonGetChance().execute(CapitastarConfig.getIC(this));
		else
			AlertUtil.persistCrouton(this,
					getResources().getString(R.string.networkMessage));
		initGame();
	}

	private void setProgressBar() {
		// Negative lives are shown as an empty bar.
		if (lives > 0) {
			seekProgressBar.setProgress((lives));
		} else {
			seekProgressBar.setProgress(0);
		}
	}

	/**
	 * Positions the progress label at the thumb's share of the bar's width minus bmp_width; for
	 * example, width 600, progress 2 and max 4 with bmp_width 40 give x = 260.
	 */
	private void animateMinusLife(int bmp_width) {
		int seek_label_pos = (seekProgressBar.getRight() - seekProgressBar.getLeft())*(seekProgressBar.getProgress())/(seekProgressBar.getMax()) - bmp_width;

		tvProgressBar.setX(seek_label_pos);
	}

	// RANDOMIZE SLOTS FUNCTIONS
	private void randomizeSlots() {
		// Each cell draws a symbol uniformly with replacement, so repeats across the grid are
		// normal.
		for (int i = 0; i < numberSlotGrid; i++) {
			int ran =  (int) (Math.random() * numberSlotGrid);
			slotItems[i] = mapping[ran];

			// Once cell 5 is drawn, three identical middle cells would look like a win. Cell 4 is
			// redrawn to a different symbol, so only a server win can fill that line.
			if (slotItems[3] == slotItems[4] && (slotItems[4] == slotItems[5]) && i == 5) {
				LogUtil.L("SAME NON WIN : 3 - " + slotItems[3].name + ", 4 - " + slotItems[4].name + ", 5 - " + slotItems[5].name);

				// identifier − 1 is the symbol's index in mapping; three "W" cells (identifier 5)
				// exclude index 4 from the redraw.
				ran =  recurseRandomMiddleSlot(slotItems[3].identifier-1); 
				slotItems[4] = mapping[ran];
			}
		}
	}

	/**
	 * Draws again until the index differs from previous; each try repeats with probability 1/9, so
	 * the recursion is almost always shallow.
	 */
	private int recurseRandomMiddleSlot(int previous) {
		int ran =  (int) (Math.random() * numberSlotGrid);
		if (ran == previous) {
			ran =  recurseRandomMiddleSlot(previous);
		}
		return ran;
	}

	private void setSlotImage(SlotItem[] slotItems) {

		for (int i = 0; i < slotItems.length; i++) {
			if (slotItems[i] != null && !slotItems[i].equals("")) {

				SlotGameImageLoader.getInstance_2().displayImage(
						"drawable://" + slotItems[i].image, slotImages[i]);

			} else {
				slotImages[i].setImageResource(R.drawable.promo_placeholder);
			}


			if (i==3) {
				LogUtil.L("winning 3 : " + slotItems[i].name + ", image : " + slotItems[i].image );	
			} else if (i==4) {
				LogUtil.L("winning 4 : " + slotItems[i].name + ", image : " + slotItems[i].image );	
			} else if (i==5) {
				LogUtil.L("winning 5 : " + slotItems[i].name + ", image : " + slotItems[i].image );	
			}
		}
	} 

	/**
	 * Setting isSpinning before the request makes triggerShakeDetected ignore further shakes until
	 * loadAPI clears it.
	 */
	private void runSlot(SlotItem[] mapping) { 
		isSpinning = true;

		Log.e("PA_game_runslot", "runslot");
		loadAPI();
	}

	/**
	 * Does nothing while muted; otherwise plays the sample once at full volume on both channels at
	 * normal speed.
	 */
	public void playSound(int sound) {
		if(!mConfig.isMuted()){
			float volume = 1.0f;

			// Play the sound with the correct volume
			soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
		}  
	}	

	/**
	 * Starts a spin only when the game is not paused, no spin is running and lives remain; any
	 * other call does nothing.
	 */
	protected void triggerShakeDetected(){
		if (!isPaused) {
			Log.e("ShakeDetectorActivity", "triggerShakeDetected , lives : " + lives);
			if (!isSpinning && lives>0)
				runSlot(mapping);
		}
	}  

	/**
	 * The dialog cannot be cancelled, and its only button finishes the activity, so a round that
	 * runs out of chances can only end by quitting.
	 */
	protected void showEndGameDialog(){
		String points = getString(R.string.game_pagame_end_message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.game_pagame_nochance_title))
		.setMessage(points)
		.setCancelable(false)
		.setNeutralButton(getString(R.string.game_menu_quit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		AlertDialog msgDialog = builder.create();
		msgDialog.show();
	}


}
