/*
 * Runs a timed coin-catching game inside an AndEngine activity, synced to a server-defined start
 * time and duration. onCreateEngineOptions reads the registration model from the Intent and
 * derives the end time and the pre-game countdown. onCreateResources loads the textures, fonts and
 * sounds that onCreateScene and the later helpers draw with. The scene runs a one-second countdown
 * that registers the player with the server at a set tick. When the countdown ends, a half-second
 * spawner launches coins and a one-second game clock runs until time-up, when a tap on the
 * enlarged ingot icon fetches and shows the player's score. State is shared through the flags
 * isGameCounter, isGameStart, isGameEnd and eligibleEnterGame and the counters initTimer and
 * totalGameTime, which onResume recomputes from the wall clock.
 */
package com.tortalin.capitastar.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortalin.android.adapter.InstructionsPagerAdapter;
import com.tortalin.android.util.APIRequestParams;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.android.util.Util;
import com.tortalin.capitastar.model.ShootingGameRegisterModel;
import com.tortalin.capitastar.model.ShootingGameResultModel;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stepsdk.android.api.APIClient;
import com.stepsdk.android.api.APIRequest;
import com.stepsdk.android.api.JSONRequestHandler;
import com.stepsdk.android.util.NetworkUtil;
import com.pritarel.capitastar.china.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.particle.BatchedPseudoSpriteParticleSystem;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.RotationParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.util.FPSLogger;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.bitmap.AssetBitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SimpleBaseGameActivity drives the lifecycle: it asks onCreateEngineOptions for the engine setup,
 * then calls onCreateResources and onCreateScene, so the fields loaded in one step are ready for
 * the next.
 */
public class ShootingGameActivity extends SimpleBaseGameActivity {
	
	private Camera mCamera = null;

	/**
	 * Every position and size in this class is in these 420 by 630 camera units;
	 * FillResolutionPolicy stretches that area to fill the real screen.
	 */
	private static final int CAMERA_WIDTH = 420;
	private static final int CAMERA_HEIGHT = 630;
	
	private BitmapTextureAtlas mBackgroundTextureAtlas;

	public static final String bg6 = "bg_06.png";
	
	/**
	 * Region of the 640 by 1136 background image; initBackground draws it at the camera's size.
	 */
	private TextureRegion mBackgroundTextureRegion;
	private SpriteBackground mBackground;
	private ITexture mSparkleParticle;
	private ITextureRegion mSparkleParticleRegion;
	/**
	 * Built once by initSparkleParticle and kept, so the countdown and the final score can attach
	 * and detach the same system repeatedly.
	 */
	private BatchedPseudoSpriteParticleSystem sparkleParticleSystem;

	private ITexture mSnowParticle;
	private ITextureRegion mSnowParticleRegion;

	private ITexture mChanceParticle;
	private ITextureRegion mChanceParticleRegion;
	
	private TextureRegion mFallingStarTextureRegion;
	private TextureRegion mCNYGameCoinGold;
	private TextureRegion mCNYGameCoinSilver;
	private TextureRegion mCNYGameGoldIngot;
	private TextureRegion mHelpTextureRegion;
	private Font mFont;
	private Font mGetReadyFont;
	private Font mMenuFont;
	private Font mChanceFont;
	private Font mTapIngotFont;
	private Text mGetReady1;
	private Text mGetReady2;
	private Text mGetReady3;
	private Text mGameTimer;
	private Text mChancesText;
	private Sprite mButtonInstruction;
	
	private Font mTimeUpFont;
	private Text mTimeUpText;
	private Sprite mChancesStar;
	private Font mTimerFont;

	/**
	 * Every helper attaches to this scene, so none of them may run before onCreateScene has
	 * assigned it.
	 */
	private Scene mMainScene = null;
	private Music mMusic;
	private Sound mTapStar;
	private Sound mShowScore;
	private Sound mShowStar;
	
	/**
	 * Layout constants for the top bar; the help button sits helpWidth plus leftBarMargin in from
	 * the right edge.
	 */
	private static final int leftBarMargin = 30;
	private static final int topBarMargin = 10;
	private static final int helpWidth = 35;
	private static final int helpHeight = 35;

	/**
	 * Drawn size of a falling ingot, used instead of starWidth/starHeight when the spawned coin is
	 * an ingot.
	 */
	private static final int ingotWidth = 50;
	private static final int ingotHeight = 30;
	private static final int chanceStarWidth = 44;
	private static final int chanceStarHeight = 44;

	private static final int starWidth = 44;
	private static final int starHeight = 44;
	/**
	 * The invisible touch target around each coin is 100 by 100, far larger than the 44 by 44
	 * coin, so moving coins are easier to hit.
	 */
	private static final int starTouchWidth = 100;
	private static final int starTouchHeight = 100;
	private static final int starImageWidth = 88;
	private static final int starImageHeight = 88;

	public static String selectTypeKey = "selectTypeGame";
	public static int GAME_TYPE = 0;
	public static final int CNY_GAME = 5;
	
	//SERVER URL
	public final static String SERVER_URL = CapitastarConst.URL;
	
	/**
	 * Non-null while a result request is in flight or after one has produced a result list;
	 * getCurrentGameResult sends nothing while it is set.
	 */
	private APIRequest starGameReq;
	/**
	 * Stays null until a result response with a "results" array has been parsed; getMyStarWin
	 * returns -1 while it is null.
	 */
	private ArrayList<ShootingGameResultModel> starGameResultModelList;
	
	private ShootingGameRegisterModel starRegisterModel;
	/**
	 * Unix time in seconds at which the game window closes: start_time plus duration, e.g. 1000 +
	 * 60 = 1060.
	 */
	public int gameEndTime;
	
	/**
	 * Seconds left in the pre-game countdown; the countdown handler decrements it each second and
	 * starts play once it goes below zero.
	 */
	private int initTimer = 3;
	/**
	 * Seconds left on the game clock; initGameTimer counts it down, and onResume may shorten it to
	 * the real time left before gameEndTime.
	 */
	private int totalGameTime = ShootingGameRegisterActivity.TOTAL_GAME_TIME;
	/**
	 * True only while the countdown ticks at zero or above; onResume uses it to keep the music off
	 * during the countdown.
	 */
	private boolean isGameCounter;
	private boolean isGameStart;
	/**
	 * Set once the game clock runs out; it stops the spawner, blocks further catches and enables
	 * the tap on the ingot icon.
	 */
	private boolean isGameEnd;
	
	/**
	 * Incremented once per caught coin in the coin update handler.
	 */
	private int starClicked = 0;
	
	private boolean isInstructionsShown = false;
	/**
	 * Set true on every countdown tick at zero or above; onResume can clear it, and then the
	 * spawner shows the model's failure message instead of launching coins.
	 */
	private boolean eligibleEnterGame = false;

	//INSTRUCTIONS
	private Button btnDoneInstruction;
	private ViewPager viewPager;
	private InstructionsPagerAdapter pagerAdapter;
	private CirclePageIndicator titleIndicator;

	/**
	 * Written only when registration succeeds, recording the game id and a registered flag.
	 */
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor prefEditor;
	
	/**
	 * Name of the preferences file that onCreateEngineOptions also passes, as a literal, to
	 * GameConfig.
	 */
	public static final String GAME_PREF = "GAME_SHARE_PREFERENCES";
	public static final String GAME_CNY_PREF_N_PLAYERS = "game5_n_players";
	public static final String GAME_CNY_PREF_HIGH_SCORE = "game5_high_score";
	public static final String GAME_CNY_PREF_RANK = "game5_rank";

	/**
	 * Source of the mute setting checked before every sound and music call.
	 */
	private GameConfig mConfig;
	
	/**
	 * Reads the registration model first, because every later step that reads starRegisterModel
	 * depends on it. Example: start_time 1000 and duration 60 give gameEndTime 1060; at now = 990
	 * the difference is 10, so the countdown starts at 10; at now = 1005 the difference is -5 and
	 * the default of 3 stays.
	 */
	@Override
    public EngineOptions onCreateEngineOptions() {
		
		//Game Start and End Time
		starRegisterModel = (ShootingGameRegisterModel) getIntent().getSerializableExtra(ShootingGameRegisterActivity.SHOOTING_GAME_MODEL);
		gameEndTime = starRegisterModel.getStart_time() + starRegisterModel.getDuration();
		
		if (calcDiffNowWithGameStartTime() > 0) {
			//Add at the start of the game a delta of the difference between starttime and now
			initTimer = calcDiffNowWithGameStartTime();
		}
		
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// Uses the same preferences file as GAME_PREF, so the mute flag comes from the game's
		// shared settings.
		mConfig = new GameConfig(getSharedPreferences("GAME_SHARE_PREFERENCES", Context.MODE_PRIVATE));
		isGameEnd = false;

		// Full screen, portrait locked, and the fixed camera, so the layout maths holds on any
		// device shape.
		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(), this.mCamera);
	
		engineOptions.getAudioOptions().setNeedsMusic(true);
		engineOptions.getAudioOptions().setNeedsSound(true);
				
		return engineOptions;
    }
    
    /*
     * Difference between start time of game and current time, in seconds
     */
	private int calcDiffNowWithGameStartTime() {
    	// Compares the model's start time with DateTimeUtil's current Unix time string, parsed to
    	// a long; a positive result means the start is still ahead, and the long is narrowed to
    	// int.
    	String nowUnix = DateTimeUtil.nowToUnixTimestamp();
    	long gameStartTime = starRegisterModel.getStart_time();
    	long diff = gameStartTime - Long.valueOf(nowUnix);
    	Log.e("unixtime", String.format("%s %s %s", nowUnix, gameStartTime, diff));
    	return (int) diff;
	}
	
	/*
     * Difference between end time of game and current time
     */
	private int calcDiffNowWithGameEndTime() {
    	// Same calculation against gameEndTime, so it is only meaningful after
    	// onCreateEngineOptions has set that field.
    	String nowUnix = DateTimeUtil.nowToUnixTimestamp();
    	long diff = gameEndTime - Long.valueOf(nowUnix);
    	Log.e("unixtime endtime", String.format("%s %s %s", nowUnix, gameEndTime, diff));
    	return (int) diff;
	}

    /**
     * Each asset block has its own try, so one failing asset leaves only its own field null and
     * the rest still load. Asset base paths are set before the matching factory calls because the
     * factories prepend them to every later file name.
     */
    @Override
    public void onCreateResources() {
    	BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
    	
    	//background
		mBackgroundTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 640, 1136, TextureOptions.NEAREST);
		// Placed at 0,0 in a 640 by 1136 atlas, the same size as the image, so the region covers
		// the whole atlas.
		mBackgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBackgroundTextureAtlas, this, "cny_bg.png",0,0);
		this.mBackgroundTextureAtlas.load();
		
		//falling snow
    	try {
    		mSnowParticle = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/snow-particle.png", TextureOptions.BILINEAR);
			mSnowParticleRegion = TextureRegionFactory.extractFromTexture(mSnowParticle);
			this.mSnowParticle.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	 
    	MusicFactory.setAssetBasePath("mfx/");
		SoundFactory.setAssetBasePath("sfx/");
        try
        {
        	 // The soundtrack loops for the whole game, while the three effects play once per
        	 // call.
        	 this.mMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), this, "shootinggame_cny_soundtrack.mp3");          
             this.mMusic.setLooping(true);        
             this.mTapStar = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "star_catch.wav");
             this.mTapStar.setLooping(false);
             this.mShowStar = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "show_star.wav");
             this.mShowStar.setLooping(false);
             this.mShowScore = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "show_score.wav");
             this.mShowScore.setLooping(false);
        }
        catch (final IOException e)
        {
             Debug.e(e);
        }
        
        //For text
        try {	
        	FontFactory.setAssetBasePath("fonts/");        	
        	
        	// Each font gets its own 512 by 512 glyph texture and must be loaded before any Text
        	// uses it; sizes range from 20 for the chance label to 64 for the score and time-up
        	// text.
        	this.mTimerFont = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(),  512, 512, TextureOptions.BILINEAR, this.getAssets(), "agency.ttf", 42f, true, android.graphics.Color.WHITE);
        	this.mTimerFont.load();
        	
        	this.mMenuFont = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(),  512, 512, TextureOptions.BILINEAR, this.getAssets(), "agency.ttf", 36f, true, android.graphics.Color.WHITE);
        	this.mMenuFont.load();
        	
        	this.mGetReadyFont = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(),  512, 512, TextureOptions.BILINEAR, this.getAssets(), "edosz.ttf", 36f, true, android.graphics.Color.WHITE);
        	this.mGetReadyFont.load();
        	
        	this.mTapIngotFont = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(),  512, 512, TextureOptions.BILINEAR, this.getAssets(), "edosz.ttf", 24f, true, android.graphics.Color.WHITE);
        	this.mTapIngotFont.load();
        	
        	this.mChanceFont = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(),  512, 512, TextureOptions.BILINEAR, this.getAssets(), "agency.ttf", 20f, true, android.graphics.Color.WHITE);
        	this.mChanceFont.load();
        	
        	this.mFont = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(),  512, 512, TextureOptions.BILINEAR, this.getAssets(), "agency.ttf", 64f, true, android.graphics.Color.WHITE);
        	this.mFont.load();
        		
        	this.mTimeUpFont = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(),  512, 512, TextureOptions.BILINEAR, this.getAssets(), "edosz.ttf", 64f, true, android.graphics.Color.WHITE);
        	this.mTimeUpFont.load();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
        try {
			mSparkleParticle = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/sparkle.png", TextureOptions.BILINEAR);
			mSparkleParticleRegion = TextureRegionFactory.extractFromTexture(mSparkleParticle);
			this.mSparkleParticle.load();
		} catch (Exception e) {
			e.printStackTrace();
		}     
        
        //texture for ingot
        try {
			// The ingot image is loaded twice, here as a whole texture for the HUD icon and burst
			// particles, and below in its own atlas for falling ingots.
			mChanceParticle = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/ingot.png", TextureOptions.BILINEAR);
			mChanceParticleRegion = TextureRegionFactory.extractFromTexture(mChanceParticle);
			this.mChanceParticle.load();
		} catch (Exception e) {
			e.printStackTrace();
		}     
         
        try {       	
        	
			//falling coins
			BuildableBitmapTextureAtlas actorStarTextureAtlas =new BuildableBitmapTextureAtlas(this.getTextureManager(), 88, 88, TextureOptions.NEAREST);
			this.mFallingStarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(actorStarTextureAtlas , this, "coin_bronze.png");
			// BlackPawn packing with zero spacing and padding places the single image in an atlas
			// of exactly its size; the atlas variable is reused, so every image gets its own
			// atlas.
			actorStarTextureAtlas .build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
			actorStarTextureAtlas.load();
			
			//gold coins
			actorStarTextureAtlas =new BuildableBitmapTextureAtlas(this.getTextureManager(), 88, 88, TextureOptions.NEAREST);
			this.mCNYGameCoinGold = BitmapTextureAtlasTextureRegionFactory.createFromAsset(actorStarTextureAtlas , this, "coin_gold.png");
			actorStarTextureAtlas .build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
			actorStarTextureAtlas.load();
			
			//silver coins
			actorStarTextureAtlas =new BuildableBitmapTextureAtlas(this.getTextureManager(), 88, 88, TextureOptions.NEAREST);
			this.mCNYGameCoinSilver = BitmapTextureAtlasTextureRegionFactory.createFromAsset(actorStarTextureAtlas , this, "coin_silver.png");
			actorStarTextureAtlas .build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
			actorStarTextureAtlas.load();
			
			//ingot
			actorStarTextureAtlas =new BuildableBitmapTextureAtlas(this.getTextureManager(), 100, 60, TextureOptions.NEAREST);
			this.mCNYGameGoldIngot = BitmapTextureAtlasTextureRegionFactory.createFromAsset(actorStarTextureAtlas , this, "ingot.png");
			actorStarTextureAtlas .build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
			actorStarTextureAtlas.load();
			
			//help button (info-button)
			actorStarTextureAtlas =new BuildableBitmapTextureAtlas(this.getTextureManager(), 70, 70, TextureOptions.NEAREST);
			mHelpTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(actorStarTextureAtlas , this, "info-button.png");
			actorStarTextureAtlas .build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
			actorStarTextureAtlas.load();
			
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}
		
    }
    
       
    @Override
    public void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {
    	
    }
    
    /**
     * Attach order sets drawing order, so the background and HUD come first, then the help button,
     * and the countdown texts last so they appear on top. FPSLogger logs the frame rate.
     */
    @Override
	protected Scene onCreateScene() {
		this.mEngine.registerUpdateHandler(new FPSLogger());
		this.mMainScene = new Scene();
		
		initBackground();
		
		// The help button sits at x = 420 - 35 - 30 = 355, y = 20. Its touch runs on the engine's
		// update thread, so the Android overlay views are changed through runOnUiThread, since
		// Android views may only be changed on the UI thread.
		mButtonInstruction = new Sprite(CAMERA_WIDTH - helpWidth - leftBarMargin, topBarMargin + 10, helpWidth, helpHeight, mHelpTextureRegion, this.getVertexBufferObjectManager()) {
			@Override
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isInstructionsShown) {
							setInstructionVisible(true);
						}
						
						viewPager.requestLayout();
					}
				});
            	
            	return true;
            } 
		};
		mButtonInstruction.setWidth(helpWidth);
		mButtonInstruction.setHeight(helpHeight);
		mMainScene.registerTouchArea(mButtonInstruction);
		mMainScene.attachChild(mButtonInstruction);
		
		createReadyCounter(mMainScene);

		return this.mMainScene;
	}
	
    /**
     * Creates the instruction pager and hides the overlay. It must run after titleIndicator and
     * btnDoneInstruction exist, because setInstructionVisible changes all three views.
     */
    private void initInstructionsView() {
    	viewPager = new ViewPager(this);
		pagerAdapter = new InstructionsPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		setInstructionVisible(false);
    }

    /**
     * Shows or hides the pager, its page indicator and the done button together, so the overlay
     * never appears half built.
     */
    private void setInstructionVisible(boolean v) {
		if (v) {
			titleIndicator.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			btnDoneInstruction.setVisibility(View.VISIBLE);
		} else {
			titleIndicator.setVisibility(View.INVISIBLE);
			viewPager.setVisibility(View.INVISIBLE);
			btnDoneInstruction.setVisibility(View.INVISIBLE);
		}
    }

    /**
     * Replaces the base layout so Android views can sit over the GL surface. In a FrameLayout,
     * later children draw on top, so the order is the render surface, the centred pager, the
     * bottom indicator with 60dp of bottom padding, then the full-width done button.
     */
    @Override
    protected void onSetContentView() {
            final FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setTag(new String("instructions"));
            final FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT);
            final FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER);
            
            final FrameLayout.LayoutParams indicatorLayoutParams = new FrameLayout.LayoutParams(
            		FrameLayout.LayoutParams.WRAP_CONTENT,
            		FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            final FrameLayout.LayoutParams buttonDoneLayoutParams = new FrameLayout.LayoutParams(
            		FrameLayout.LayoutParams.FILL_PARENT,
            		FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            this.mRenderSurfaceView = new RenderSurfaceView(this);
            // The activity is passed as the renderer listener, which lets the engine report
            // surface creation back to the base game activity.
            mRenderSurfaceView.setRenderer(mEngine, this);

            final RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(SimpleBaseGameActivity.createSurfaceViewLayoutParams());
            surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            titleIndicator = new CirclePageIndicator(this);
            btnDoneInstruction = new Button(this);
            
            initInstructionsView();   
            
            frameLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
            frameLayout.addView(viewPager, adViewLayoutParams);
            titleIndicator.setPadding(10, 10, 10, (int)Util.dipToPixels(this, 60));
            titleIndicator.setRadius(10);
            frameLayout.addView(titleIndicator, indicatorLayoutParams);
            // Binding the indicator to the pager keeps its dots in step with the shown page.
            titleIndicator.setViewPager(viewPager);
            
            btnDoneInstruction.setText(getResources().getString(R.string.game_shootinggame_done));
            btnDoneInstruction.setBackgroundColor(android.graphics.Color.BLACK);
            btnDoneInstruction.setTextColor(android.graphics.Color.WHITE);
            btnDoneInstruction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setInstructionVisible(false);
				}
			});
            
            frameLayout.addView(btnDoneInstruction, buttonDoneLayoutParams);
            
            this.setContentView(frameLayout, relativeLayoutLayoutParams);
            
    }
    
    
    
    /**
     * Builds the background and three HUD elements: the game clock centred in the top bar, the
     * chance label at (30, 54), and the ingot icon. All three HUD items are hidden until the
     * countdown ends.
     */
    private void initBackground() {
    	//background
        Sprite bg  = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.mBackgroundTextureRegion , this.getVertexBufferObjectManager());        
        mBackground = new SpriteBackground(1f, 1f, 1f, bg);
        mMainScene.setBackground(mBackground);
        
        //game time     	 
        mGameTimer = new Text(0f, 0f, mGetReadyFont, getGameTimerByTotalSeconds(totalGameTime), 40, this.getVertexBufferObjectManager());
        mGameTimer.setColor(1, 1, 1);
        mGameTimer.setAlpha(1);
        // Centring rule used throughout: x = 420/2 - width/2, so a 100-wide text lands at x = 160.
        mGameTimer.setPosition((CAMERA_WIDTH / 2) - (mGameTimer.getWidth() / 2), topBarMargin);
        mMainScene.attachChild(mGameTimer);
        
        //chance text
        mChancesText = new Text(leftBarMargin, 54, mChanceFont, (getString(R.string.game_shootinggame_chance_text)), 7, this.getVertexBufferObjectManager());
        mChancesText.setAlpha(1);
        mMainScene.attachChild(mChancesText);
        
        //ingot
        int endGameChanceWidth = 50;
        int endGameChanceHeight = 30;
        
        // During play the ingot icon marks where caught coins fly to. After time-up it becomes the
        // button that reveals the score, and its touch area is registered only by createTimeUp. A
        // tap requests results, which does nothing if a request is pending, and reads the score.
        // If results are not loaded yet, getMyStarWin returns -1 and nothing changes, so a later
        // tap tries again. Once a score exists, the icon, the time-up text and the touch area are
        // removed so the score is shown only once.
        mChancesStar = new Sprite((mChancesText.getWidth()/2), (topBarMargin+5), endGameChanceWidth, endGameChanceHeight, mChanceParticleRegion, this.getVertexBufferObjectManager()){
            @Override
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	if (isGameEnd) {
            		playSound(mShowScore);
            		
            		getCurrentGameResult();
            		
            		
            		final int myScore = getMyStarWin();
            		if (myScore >= 0) {
            			createFinalScore(StringUtil.addCommasToDigits(String.valueOf(myScore)));
	            		mChancesStar.setVisible(false);
	            		mMainScene.detachChild(mTimeUpText);
	            		mMainScene.unregisterTouchArea(mChancesStar);
            		}
            	}
            	
            	return true;
            } 
        };     
        // Centres the icon over the chance label: with a label 60 wide, x = 30 - 25 + 30 = 35.
        mChancesStar.setX((mChancesText.getWidth()/2) - (mChancesStar.getWidth()/2)+leftBarMargin);
        // 219/255 is about 0.86, a light grey tint that the catch animation later turns to white.
        float[] getColor = convertHexToRGB(219,219,219);
        mChancesStar.setColor(getColor[0], getColor[1], getColor[2]);
        mMainScene.attachChild(mChancesStar);
        
        mGameTimer.setVisible(false);
        mChancesText.setVisible(false);
        mChancesStar.setVisible(false);
}
    
    private void initSnowParticle() {
        // The emitter rectangle is centred at (210, -315), one screen height away from the visible
        // area. It spawns 3 to 6 particles a second with at most 100 alive, each fading from
        // opaque to clear between 6 and 10 seconds of its 15-second life.
        final BatchedPseudoSpriteParticleSystem particleSystem = new BatchedPseudoSpriteParticleSystem(new RectangleParticleEmitter(CAMERA_WIDTH / 2, -(CAMERA_HEIGHT / 2), CAMERA_WIDTH, CAMERA_HEIGHT), 3, 6, 100, this.mSnowParticleRegion, this.getVertexBufferObjectManager());
        particleSystem.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<>(5, 10, 20, 40));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<>(3, 5, 8, 10));
        particleSystem.addParticleInitializer(new RotationParticleInitializer<>(0.0f, 360.0f));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<>(15));
        particleSystem.addParticleInitializer(new ScaleParticleInitializer<>(0.2f , 0.5f));
        particleSystem.addParticleInitializer(new RegisterXSwingEntityModifierInitializer<>(10.0f, 0.0f, 31.415928f, 5f, 20f, true));
        particleSystem.addParticleModifier(new AlphaParticleModifier<>(6, 10, 1, 0));
        
        mMainScene.attachChild(particleSystem);
    }
    
    /**
     * Builds the full-screen sparkle system on the first call only. Each sparkle lives 2 seconds
     * and fades from opaque to clear over its first 1.5 seconds. The countdown calls this every
     * second, and attaching an entity that already has a parent fails in AndEngine, so the
     * hasParent check attaches it just once.
     */
    private void initSparkleParticle() {
    	if (sparkleParticleSystem == null) {
	    	final BatchedPseudoSpriteParticleSystem particleSystem = new BatchedPseudoSpriteParticleSystem(new RectangleParticleEmitter(CAMERA_WIDTH / 2, CAMERA_HEIGHT / 2, CAMERA_WIDTH, CAMERA_HEIGHT), 3, 6, 100, this.mSparkleParticleRegion, this.getVertexBufferObjectManager());
	        particleSystem.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
	        
	        particleSystem.addParticleInitializer(new RotationParticleInitializer<>(0.0f, 360.0f));
	        particleSystem.addParticleInitializer(new ExpireParticleInitializer<>(2));
	        particleSystem.addParticleInitializer(new ScaleParticleInitializer<>(0.2f , 0.7f));
	        particleSystem.addParticleModifier(new AlphaParticleModifier<>(0, 1.5f, 1, 0));
	        
	        sparkleParticleSystem = particleSystem;
    	}    	
    	
    	if (!sparkleParticleSystem.hasParent()) {
    		mMainScene.attachChild(sparkleParticleSystem);
    	}
    }
    
    /**
     * Gives a one-off burst for the score screen: at most 10 ingot particles are alive and each
     * expires after 9999 seconds, so after the first 10 no new ones appear. Velocities of -600 to
     * 600 on both axes spread them in every direction, and each fades out within 3 seconds. The
     * emitter starts at 0,0 and is moved to the camera centre before the system is attached.
     */
    private void initChanceParticle() {
    	final PointParticleEmitter p = new PointParticleEmitter(0, 0);
    	final BatchedPseudoSpriteParticleSystem particleSystem1 = new BatchedPseudoSpriteParticleSystem(p, 20f, 20f, 10, this.mChanceParticleRegion, this.getVertexBufferObjectManager());
    	particleSystem1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        
    	particleSystem1.addParticleInitializer(new ColorParticleInitializer<>(Color.BLACK, Color.WHITE));
    	particleSystem1.addParticleInitializer(new VelocityParticleInitializer<>(-600, 600, -600, 600));
    	particleSystem1.addParticleInitializer(new ExpireParticleInitializer<>(9999));
    	particleSystem1.addParticleInitializer(new ScaleParticleInitializer<>(0.3f , 0.5f));
    	particleSystem1.addParticleModifier(new AlphaParticleModifier<>(0, 3, 1, 0));
    	
    	p.setCenter(CAMERA_WIDTH / 2, CAMERA_HEIGHT / 2);
    	mMainScene.attachChild(particleSystem1);
    	
    }
    
    /**
     * Both checks are needed: the system does not exist before the first countdown tick, and
     * detaching it when it has no parent is pointless.
     */
    private void removeSparkleParticle() {
    	if (sparkleParticleSystem != null && sparkleParticleSystem.hasParent()) {
    		mMainScene.detachChild(sparkleParticleSystem);
    	}    	
    }
    
    /**
     * A new factory is made for each coin, because the factory holds that coin's sprite, trail and
     * handler. Coins from the left start at x = -44 with an angle of -30 to 30 degrees, so they
     * head right. Coins from the right start at x = 464 with an angle of -210 to -150 degrees, so
     * cos is negative and they head left. Both start at a y between 100 and 415.
     */
    private void attachStarsToScene(final Scene scene) {
    	GameComponentFactory factory = new GameComponentFactory();
    	// Randomly spawn from the left or the right edge of the screen
    	if ((int) (Math.random() * (100)) < 50){
	    	factory.newStar(-starWidth, (int) ((Math.random() * ((CAMERA_HEIGHT/2)))+100), (int) ((Math.random() * ((60)))-30), mFallingStarTextureRegion);
    	} else{
	    	factory.newStar((CAMERA_WIDTH+starWidth), (int) ((Math.random() * ((CAMERA_HEIGHT/2)))+100), (int) ((Math.random() * ((-60)))-150), mFallingStarTextureRegion);
    	}
    }  

    /**
     * Every effect goes through this check, so the mute setting applies without each caller
     * testing it.
     */
    private void playSound(Sound sound) {
  	  if (!mConfig.isMuted()) {
  		  sound.play();
  	  }
    }
    
    private void playMusic(Music music) {
    	  if (!mConfig.isMuted()) {
    		music.play();
    	  }
      }
    
    /**
     * Creates the countdown number and two captions, then starts a one-second repeating timer.
     * Starting from 3, the ticks show 2, 1, 0, and the fourth tick takes initTimer to -1 and
     * starts play, so play begins initTimer + 1 seconds after the scene appears. The number's
     * capacity of 3 characters covers countdowns up to 999.
     */
    private void createReadyCounter(final Scene scene) {
    	mGetReady3 = new Text(0f, 0f, mFont, String.valueOf(String.valueOf(Math.max(initTimer, 0))), 3, this.getVertexBufferObjectManager());
        mGetReady3.setColor(1, 1, 1);
        mGetReady3.setAlpha(1);
        mGetReady3.setPosition((CAMERA_WIDTH / 2) - (mGetReady3.getWidth() / 2), (CAMERA_HEIGHT / 2) - (mGetReady3.getHeight() / 2));
        scene.attachChild(mGetReady3);
        
        mGetReady1 = new Text(0f, 0f, mGetReadyFont, getString(R.string.game_shootinggame_getready_text), 12, this.getVertexBufferObjectManager());
        mGetReady1.setColor(1, 1, 1);
        mGetReady1.setAlpha(1);
        // Both captions are placed relative to the number's height, 120 and 80 units above its
        // top.
        mGetReady1.setPosition((CAMERA_WIDTH / 2) - (mGetReady1.getWidth() / 2), (CAMERA_HEIGHT / 2) - (mGetReady3.getHeight() / 2) - 120f);
        scene.attachChild(mGetReady1);
        
        mGetReady2 = new Text(0f, 0f, mMenuFont, getString(R.string.game_shootinggame_gamestarting_text), 20, this.getVertexBufferObjectManager());
        mGetReady2.setColor(1, 1, 1);
        mGetReady2.setAlpha(1);
        mGetReady2.setPosition((CAMERA_WIDTH / 2) - (mGetReady2.getWidth() / 2), (CAMERA_HEIGHT / 2) - (mGetReady3.getHeight() / 2) - 80f);
        scene.attachChild(mGetReady2);
        
       mMainScene.registerUpdateHandler(new TimerHandler(1, true, new ITimerCallback() {  
           @Override
           public void onTimePassed(final TimerHandler pTimerHandler) {
               initTimer--;
               	
               	LogUtil.L("time initTimer: "+initTimer);
                if(initTimer >= 0){
                	isGameCounter = true;
                	initSparkleParticle();
                	mGetReady3.setText(String.valueOf(Math.max(initTimer, 0)));
                    mGetReady3.setPosition((CAMERA_WIDTH / 2) - (mGetReady3.getWidth() / 2), (CAMERA_HEIGHT / 2) - (mGetReady3.getHeight() / 2));
                    
                    // Reaching a tick at zero or above shows the player joined before play began,
                    // so the spawner will launch coins.
                    eligibleEnterGame = true;
                    
                    //Register once the countdown reaches the configured time to register
                    if (starRegisterModel != null && starRegisterModel.getTimeToRegister() >= 0) {	                    
	                    // Registration is sent on the single tick where initTimer equals
	                    // getTimeToRegister, e.g. value 2 with a start of 3 fires on the first
	                    // tick. A countdown that starts below that value never registers, and a
	                    // negative value turns the request off.
	                    if (initTimer == starRegisterModel.getTimeToRegister()) {
		                    registerGame(starRegisterModel.getId());
	                    }
                    }
	            }else{
	            	isGameCounter = false;
	            	isGameStart = true;
	            	// The isPlaying check stops a second play call when onResume has already
	            	// started the music.
	            	if (!mConfig.isMuted() && !mMusic.isPlaying()) {
	                	mMusic.play();
	                }	          
	                removeSparkleParticle();
	            	mGameTimer.setVisible(true);
	            	mChancesText.setVisible(true);
	            	mChancesStar.setVisible(true);

	            	// Unregistering stops this countdown handler, so the start branch runs once.
	            	mMainScene.unregisterUpdateHandler(pTimerHandler);
	            	
	            	// After the 0.2-second fade and 2x zoom, the countdown texts are removed and
	            	// disposed. Removal is posted to the update thread so the scene's children are
	            	// not changed while the modifier callback runs.
	            	mGetReady3.registerEntityModifier(new AlphaModifier(0.2f, 1.0f, 0.0f));
	            	mGetReady3.registerEntityModifier(new ScaleModifier(0.2f, 1.0f, 2.0f, new IEntityModifierListener() {
							
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {						
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								
	                        runOnUpdateThread(new Runnable() {
	                                @Override
	                                public void run() {
	                                	mMainScene.detachChild(mGetReady1);
	                                	mMainScene.detachChild(mGetReady2);
	                                	mMainScene.detachChild(mGetReady3);
	                                	
	                                	if (mGetReady3.isDisposed() == false)
	                                		mGetReady3.dispose();
	                                    
	                                    if (mGetReady1.isDisposed() == false)
	                                    	mGetReady1.dispose();
	                                    
	                                    if (mGetReady2.isDisposed() == false)
	                                    	mGetReady2.dispose();
	                                    
	                                    // Every 0.5 seconds the spawner either launches one coin
	                                    // or, for a player marked not eligible, shows the model's
	                                    // failure message. It unregisters itself on the first tick
	                                    // after isGameEnd is set.
	                                    mMainScene.registerUpdateHandler(new TimerHandler(0.5f, true , new ITimerCallback(){
	                                    	@Override
	                                    	public void onTimePassed(final TimerHandler pTimerHandler) {
	                                    		if (isGameEnd){	                                    			
	                                    			mMainScene.unregisterUpdateHandler(pTimerHandler);
	                                    		}
	                                    		else{
		                                    		if (eligibleEnterGame) {
		                                    			//Start registering stars to scene only if eligible to enter game
		                                    			//since game has already begun.
		                                    			attachStarsToScene(mMainScene);
		                                    		} else {
		                                    			//Notify user whenever star attached is called in that duration
		                                    			runOnUiThread(new Runnable() {
		    												@Override
		    												public void run() {		    													
		    													Toast.makeText(ShootingGameActivity.this, starRegisterModel.getFailed_msg(), Toast.LENGTH_LONG).show();
		    												}
		    											});
		                                    		}
	                                    		}
	                                    	}
	                                    }));
	                                    
	                                    // The game clock starts only after the countdown's closing
	                                    // animation finishes, so the first clock tick comes about
	                                    // 1.2 seconds after the countdown shows 0.
	                                    initGameTimer();
	                                }
	                        });
						}
	                }));
	            }
            };            
        }));
    }
    
    /**
     * Sends a POST to SERVER_URL + "/cny/<id>/register" with the default parameters and game_id,
     * and does nothing for an id of -1 or below. A network-down failure shows a toast on the UI
     * thread. after() checks the "message" field only if onResponse stored a body; a missing
     * "message" key throws a JSONException that is caught and printed.
     */
    private void registerGame(int game_id) {
    	String url_subpath = "/cny/" + game_id + "/register";
    	
    	if (game_id > -1) {
    		LogUtil.L("Register user");
			APIRequest req = new APIRequest(new APIClient(this), this.SERVER_URL + url_subpath, "POST");
			req = APIRequestParams.addDefaultParams(this, req);
			
			req.addParam("game_id",  String.valueOf(game_id));
			
			req.start(new JSONRequestHandler() {
 
				private JSONObject json = null;
 
				@Override
				public void onException(Exception e) {
					if (e instanceof NetworkUtil.NetworkDownException) {
	    				runOnUiThread(new Runnable() {
							@Override
							public void run() {

	    						Toast.makeText(ShootingGameActivity.this, getString(R.string.game_network_message), Toast.LENGTH_LONG).show();
							}
						});		
	    			}
					e.printStackTrace();
				}
 
				@Override
				public void onResponse(HttpEntity response, JSONObject jsonResponse)
						throws Exception {
					json = jsonResponse;
				}
 
				@Override
				public void after() {
					super.after();
					if (json != null) {
						 String message;
						try {
		                	 message = json.getString("message");
							 // Success needs the message to pass
							 // StringUtil.checkStringForNullEmpty and to equal "success" ignoring
							 // case; only then are the game id and the registered flag committed.
							 if (StringUtil.checkStringForNullEmpty(message) && message.equalsIgnoreCase("success")) {
								 //if user has registered set flag to true
								 
								 sharedPref = getSharedPreferences("game_shootinggame_cny_register_status", Context.MODE_PRIVATE);
								 prefEditor = sharedPref.edit();
								 prefEditor.putInt("game_stargame_id", starRegisterModel.getId());
								 prefEditor.putBoolean("game_shootinggame_cny_is_registered", true);
								 prefEditor.commit();
							 }								 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
    	} 
    }
    
    /**
     * Counts totalGameTime down once a second and redraws the recentred clock. Starting from 60,
     * the clock reaches 0:00 after 60 ticks, and the 61st tick takes the value to -1, sets
     * isGameEnd, stops the handler and runs createTimeUp once.
     */
    private void initGameTimer(){
        mMainScene.registerUpdateHandler(new TimerHandler(1, true, new ITimerCallback() {  
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
               totalGameTime --;	                            	
               LogUtil.L("time totalgametime: "+totalGameTime);                            
                 if(totalGameTime >= 0){
	                	
	                	mGameTimer.setText(getGameTimerByTotalSeconds(totalGameTime));
	                	mGameTimer.setPosition((CAMERA_WIDTH / 2) - (mGameTimer.getWidth() / 2), topBarMargin);     
                 }else{
                	 isGameEnd = true;
                	 isGameStart = false;
                	 
	                 mMainScene.unregisterUpdateHandler(pTimerHandler);
	                 
	                 createTimeUp();
                 }                
            };            
        }));
    } 
    
    /**
     * Splits seconds into minutes and padded seconds: 75 gives "1:15" and 5 gives "0:05". Negative
     * input is clamped, so -5 gives "0:00".
     */
    private String getGameTimerByTotalSeconds(int sec) {    	
    	int min = sec / 60;
    	sec = sec % 60;
    	
    	return String.format("%d:%02d", Math.max(min,0), Math.max(sec,0));
    }
    
    /**
     * Hides the HUD and the help button, then grows the ingot icon to 3x and moves it over 0.9
     * seconds to 50 units above centre. Its touch area is registered only when that move ends, so
     * taps during the animation are ignored. The results request is started here so the data is
     * likely loaded by the time the player taps.
     */
    private void createTimeUp () {
    	mChancesText.setVisible(false);
    	mGameTimer.setVisible(false);
    	mButtonInstruction.setVisible(false);
    	mMainScene.unregisterTouchArea(mButtonInstruction);
    	
    	mChancesStar.setScale(3);
    	mChancesStar.registerEntityModifier(new MoveXModifier(0.9f, mChancesStar.getX(), (CAMERA_WIDTH / 2) - (mChancesStar.getWidth() / 2)));
    	mChancesStar.registerEntityModifier(new MoveYModifier(0.9f, mChancesStar.getY(), (CAMERA_HEIGHT / 2) - (mChancesStar.getHeight() / 2) - 50, new IEntityModifierListener() {
			
    		@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					
			}
					
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				mChancesStar.setScale(3);
				mMainScene.registerTouchArea(mChancesStar);
			}
		}));
    	
    	//Regarding text
    	mTimeUpText = new Text(0f, 0f, mTimeUpFont, getString(R.string.game_shootinggame_timesup_text), getString(R.string.game_shootinggame_timesup_text).length(), this.getVertexBufferObjectManager());
    	mTimeUpText.setColor(1, 1, 1);
    	mTimeUpText.setAlpha(1);
        mTimeUpText.setPosition((CAMERA_WIDTH / 2) - (mTimeUpText.getWidth() / 2), (CAMERA_HEIGHT / 2) - (mTimeUpText.getHeight() / 2) -150);
        mMainScene.attachChild(mTimeUpText);
    	
    	String tapStarText = getString(R.string.game_shootinggame_cny_tapstar_text);
    	
    	//For Text 2
   		Text text2 = new Text(0f, 0f, mTapIngotFont, tapStarText, 27, this.getVertexBufferObjectManager());
    	text2.setColor(1, 1, 1);
    	text2.setAlpha(1);
    	// Children are placed in their parent's local space, so -(own width/2) + parent width/2
    	// centres each line under the time-up text, at offsets 200 and 230.
    	text2.setPosition(-(text2.getWidth() / 2) + (mTimeUpText.getWidth()) / 2, 200);
        mTimeUpText.attachChild(text2);
        
        //for Text 3
        Text text3 = new Text(0f, 0f, mGetReadyFont, getString(R.string.game_shootinggame_tapstar_text2), 18, this.getVertexBufferObjectManager());
        text3.setColor(1, 1, 1);
        text3.setAlpha(1);
        text3.setPosition(-(text3.getWidth() / 2) + (mTimeUpText.getWidth()) / 2, 230);
        mTimeUpText.attachChild(text3);
   
    	playSound(mShowStar);
    	getCurrentGameResult();
    }
    
    /**
     * Takes the comma-formatted score, e.g. 1234 as "1,234". For "0", each congratulation line is
     * swapped for its did-not-win version before being attached, and a fifth line is added at
     * offset 110. Every other line is a child of text1 at offsets -80, -40 and 70, centred with
     * the same formula as createTimeUp. The sparkle and ingot burst follow, and any exception
     * while building is caught and printed.
     */
    private void createFinalScore(String sc) {
    	
    	final String strScore = sc;
    	Text text1 = null;
    	
    	try {
        	
        	text1 = new Text(0f, 0f, mFont, strScore, 19, this.getVertexBufferObjectManager());
        	
        	text1.setColor(1, 1, 1);    
        	text1.setAlpha(1);
        	text1.setPosition((CAMERA_WIDTH / 2) - (text1.getWidth() / 2), (CAMERA_HEIGHT / 2) - (text1.getHeight() / 2) - 40);
                   	
            if (sc.equalsIgnoreCase("0")) {
            	// The score Text made above is dropped here without being attached; only this
            	// replacement joins the scene.
            	text1 = new Text(0f, 0f, mTapIngotFont, getString(R.string.game_shootinggame_didnotwin_text3), 32, this.getVertexBufferObjectManager());
            	text1.setColor(1, 1, 1);
               	text1.setAlpha(1);
               	text1.setPosition((CAMERA_WIDTH / 2) - (text1.getWidth() / 2), (CAMERA_HEIGHT / 2) - (text1.getHeight() / 2) - 40);
            }
            
            mMainScene.attachChild(text1);
            
            //for text2
            Text text2 = new Text(0f, 0f, mGetReadyFont, getString(R.string.game_shootinggame_congrats_text), 15, this.getVertexBufferObjectManager());	    	
            
            text2.setColor(1, 1, 1);
            text2.setAlpha(1);
            text2.setPosition(-(text2.getWidth() / 2) + (text1.getWidth()) / 2, -80);            
            
            if (sc.equalsIgnoreCase("0")) {
            	text2 = new Text(0f, 0f, mTapIngotFont, getString(R.string.game_shootinggame_didnotwin_text), 32, this.getVertexBufferObjectManager());
            	text2.setColor(1, 1, 1);
            	text2.setAlpha(1);
            	text2.setPosition(-(text2.getWidth() / 2) + (text1.getWidth()) / 2, -80);            
            }
           	
            text1.attachChild(text2);
            
            //for text3 
            Text text3 = new Text(0f, 0f, mGetReadyFont, getString(R.string.game_shootinggame_congrats_text2), 11, this.getVertexBufferObjectManager());
            text3.setColor(1, 1, 1);
            text3.setAlpha(1);
            text3.setPosition(-(text3.getWidth() / 2) + (text1.getWidth()) / 2, -40);
            
            if (sc.equalsIgnoreCase("0")) {
                text3 = new Text(0f, 0f, mTapIngotFont, getString(R.string.game_shootinggame_didnotwin_text2), 22, this.getVertexBufferObjectManager());
                text3.setColor(1, 1, 1);
                text3.setAlpha(1);
                text3.setPosition(-(text3.getWidth() / 2) + (text1.getWidth()) / 2, -40);
            }
            
            text1.attachChild(text3);
            
            //for text4 
            Text text4 = new Text(0f, 0f, mMenuFont, getString(R.string.game_shootinggame_congrats_text3), 6, this.getVertexBufferObjectManager());
            text4.setColor(1, 1, 1);
            text4.setAlpha(1);
            text4.setPosition(-(text4.getWidth() / 2) + (text1.getWidth()) / 2, 70);            
            
            if (sc.equalsIgnoreCase("0")) {
                text4 = new Text(0f, 0f, mTapIngotFont, getString(R.string.game_shootinggame_didnotwin_text4), 21, this.getVertexBufferObjectManager());
                text4.setColor(1, 1, 1);
                text4.setAlpha(1);
                text4.setPosition(-(text4.getWidth() / 2) + (text1.getWidth()) / 2, 70);            
            } 
            
            text1.attachChild(text4);
            
            if (sc.equalsIgnoreCase("0")) {
            	Text text5 = new Text(0f, 0f, mTapIngotFont, getString(R.string.game_shootinggame_didnotwin_text5), 27, this.getVertexBufferObjectManager());
            	text5.setColor(1, 1, 1);
            	text5.setAlpha(1);
            	text5.setPosition(-(text5.getWidth() / 2) + (text1.getWidth()) / 2, (80+30));            
            	text1.attachChild(text5);
            } 
   
            initSparkleParticle();
            initChanceParticle();
            
            // This call sends nothing when a result list is already loaded, because starGameReq
            // stays set once a list exists.
            getCurrentGameResult();
        
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Converts 0–255 colour parts to the 0–1 floats AndEngine expects, e.g. 219 becomes about
     * 0.859.
     */
    private float[] convertHexToRGB (int R, int G, int B) {
    	float[] f = {(float) R / 255, (float) G / 255, (float) B / 255};
        return f;
    }
    
    private void getCurrentGameResult() {
    	
    	// At most one result request runs at a time. While starGameReq is set, later calls return
    	// without sending; if a request ends without a result list, after() clears it so a later
    	// call sends again. The list stays null until after() has parsed a response.
    	if (starGameReq == null) {
    		Log.e("Capitastar", this.SERVER_URL + "/shooting_star/"+starRegisterModel.getId()+"/result.json");
    		
    		// The result list is fetched from SERVER_URL + "/cny/<id>/result.json" with a GET.
    		String url_subpath = "/cny/" + starRegisterModel.getId() + "/result.json";
			starGameReq = new APIRequest(new APIClient(this), this.SERVER_URL + url_subpath, "GET");
			
			//Send to server
			starGameReq.start(new JSONRequestHandler() {
 
				private JSONObject json = null;
 
				@Override
				public void onException(Exception e) {
					if (e instanceof NetworkUtil.NetworkDownException) {
	    				runOnUiThread(new Runnable() {
							@Override
							public void run() {

	    						Toast.makeText(ShootingGameActivity.this, getString(R.string.game_network_message), Toast.LENGTH_LONG).show();
							}
						});		
	    			}
					e.printStackTrace();
				}
 
				@Override
				public void onResponse(HttpEntity response, JSONObject jsonResponse) throws Exception {
					json = jsonResponse;
				}
 
				@Override
				public void after() {
					super.after();
					if (json != null)
					{
						JSONArray game_object;
						try {
							// A response without a "results" array throws a JSONException, so the
							// list stays null and the check below clears starGameReq for a retry.
							game_object = json.getJSONArray("results");
							Gson gson = new Gson();
							
							// The TypeToken keeps the element type, so Gson builds
							// ShootingGameResultModel objects instead of generic maps.
							starGameResultModelList = (ArrayList<ShootingGameResultModel>) gson.fromJson(game_object.toString(), new TypeToken<ArrayList<ShootingGameResultModel>>(){}.getType());							
						} catch (JSONException e) {
							e.printStackTrace();
						}				
					}
					if (starGameResultModelList == null) {
						starGameReq = null;
					}
				}				
			});    		
    	}    	    	   	
    }
    
    
    
    /**
     * Returns -1 while results are not loaded, and 0 when they are loaded but the member is
     * absent. Otherwise it returns the points of the first entry whose getMId equals
     * CapitastarConfig's member number ignoring case. With the list [A:5, B:7] and member B, the
     * loop stops at index 1 and returns 7.
     */
    private int getMyStarWin () {
    	int star_win = -1;
    	if (starGameResultModelList != null) {
    		star_win = 0;
    		
    		for (int i = 0 ; i < starGameResultModelList.size() ; i++) {
    			if (starGameResultModelList.get(i).getMId().equalsIgnoreCase(CapitastarConfig.getMemberNo(this))) {
    				star_win = starGameResultModelList.get(i).getPts();
    				break;
    			}	    				
    		}
    	}
    	
    	return star_win;
    }

    /**
     * Music resumes only outside the countdown, when not muted, once the engine has loaded the
     * game, and when it is not already playing.
     */
    @Override
    public void onResume() {
    	super.onResume();
        /*Resume the music if not playing and music enabled*/
        if(!isGameCounter && !mConfig.isMuted() && isGameLoaded() && !mMusic.isPlaying()) {
            mMusic.play();
        }
        
        // Always overwrites the countdown with the real seconds to the start time, including
        // negative values. With -5, the first tick gives -6 and play starts at once, and the
        // countdown text clamps the shown value to 0.
        initTimer = calcDiffNowWithGameStartTime();
        
        // If Application is moved to background and back again during the game timeout, need to set as totalGameTime
        if (calcDiffNowWithGameEndTime() <= ShootingGameRegisterActivity.TOTAL_GAME_TIME)
        	totalGameTime = calcDiffNowWithGameEndTime();
	   
	    // When the start has passed, the local clock is already below zero and the end time is
	    // still ahead, the player is marked not eligible and the spawner shows the failure message
	    // instead of coins.
	    if (initTimer < 0 && totalGameTime < 0 && calcDiffNowWithGameEndTime() > 0) {
	    	eligibleEnterGame = false;
	    }
        
        	     
    }
    
    /**
     * mMusic stays null if the soundtrack failed to load, hence the null check before pausing.
     */
    @Override
    protected void onPause() {
         super.onPause();
         if(mMusic != null && mMusic.isPlaying() && isGameLoaded()) {
              mMusic.pause();
         }
    }
 
	/**
	 * Holds the state of one flying coin: its sprite, invisible touch area, trail particles,
	 * motion values and the update handler that moves or catches it. attachStarsToScene makes a
	 * new instance per coin and calls newStar once, since a second call would overwrite the fields
	 * the running handler uses.
	 */
	private class GameComponentFactory {
		private TextureRegion _reg;
		private Sprite fallingStar;
		private Sprite fallingStarTouchArea;
		private Sprite touchedFallingStar;
		private int _x;
		private int _y;
    	private int _angle;
    	private float _speed;
    	private IUpdateHandler updateHandler;
    	private BatchedPseudoSpriteParticleSystem particleSystem;
    	private PointParticleEmitter emitter;
    	private boolean isTouched;
    	private static final int TOP_MARGIN = 40;
    	private float[] starColor;
    	
    	// cny coin type
    	private int cny_coin_type = 0;
    	/**
    	 * Coin type codes stored in cny_coin_type; getCNYChances and the sizing checks read them.
    	 */
    	private final int CNYBronze = 0;
    	private final int CNYSilver = 1;
    	private final int CNYGold = 2;
    	private final int CNYIngot = 3;
    	
    	/**
    	 * Speed is a random 5 to 12 units per engine update, and the direction is the given angle
    	 * in degrees. getRandomTexture must run before the type check below, because it sets
    	 * cny_coin_type as a side effect.
    	 */
    	private void newStar(int x, int y, int angle, TextureRegion reg) {
    		this._x = x;
    		this._y = y;
    		this._reg = reg;
    		this._angle = angle;
    		this._speed = (float) ((Math.random() * ((7)))+ 5);
    		isTouched = false;
    		cny_coin_type = 0; //0:bronze, 1:silver, 2:gold, 3:ingot
    		
	        final TextureRegion randomTexture = getRandomTexture();	
	              
	        this._reg = randomTexture;
    		
    		if (cny_coin_type == CNYIngot) {
    			fallingStar = new Sprite(x,y, ingotWidth, ingotHeight, randomTexture, getVertexBufferObjectManager());
    		} else {
    			fallingStar = new Sprite(x, y, starWidth, starHeight, randomTexture, getVertexBufferObjectManager());
    		}    		
    		
    		// The touch handler only sets a flag; catching happens later in the update handler, so
    		// removal and animation run on the engine's update thread.
    		fallingStarTouchArea = new Sprite(x, y, starTouchWidth, starTouchHeight, randomTexture, getVertexBufferObjectManager()) {
    			
			
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float x, float y) {
					
					isTouched = true;
					
					return true;
				}
    		};  
    		
			fallingStar.attachChild(fallingStarTouchArea);
			
    		// Shifting the 100 by 100 area by minus half the coin's size, -22,-22 for a 44 coin,
    		// makes it extend well past the coin's right and lower edges in local coordinates.
    		fallingStarTouchArea.setPosition(-fallingStar.getWidth()/2, -fallingStar.getHeight()/2);
    		fallingStarTouchArea.setAlpha(0f);
	               
	        // The trail emitter follows the coin. It spawns 10 to 20 tiny copies of the coin's
	        // texture a second, each living 0.3 seconds, and is attached before the coin so it
	        // draws underneath.
	        emitter = new PointParticleEmitter(0,0);    		    
	        particleSystem = new BatchedPseudoSpriteParticleSystem(emitter, 10, 20, 100, randomTexture, getVertexBufferObjectManager());
    		particleSystem.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
	        
	        
	        particleSystem.addParticleInitializer(new ExpireParticleInitializer<>(0.3f));
	        particleSystem.addParticleInitializer(new ScaleParticleInitializer<>(0.07f , 0.07f));
	        particleSystem.addParticleModifier(new AlphaParticleModifier<>(0.08f, 0.23f, 1, 0));
	        particleSystem.addParticleInitializer(new ColorParticleInitializer<>(255,255,255));
	        mMainScene.attachChild(particleSystem);
    		
	        mMainScene.attachChild(fallingStar);
	        
	        mMainScene.registerTouchArea(fallingStarTouchArea);
	        
	        updateHandler = new IUpdateHandler() {
				
				@Override
				public void reset() {		
				}
				
				@Override
				public void onUpdate(float pSecondsElapsed) {
					// A catch counts only before time-up. After isGameEnd, a touched coin keeps
					// flying until it leaves range. removeIt runs first so this branch cannot
					// repeat, and spawnTouchedStar runs before createChancesPlus because the label
					// is placed at the copy's position.
					if (isTouched && !isGameEnd) {
						removeIt();						
						playSound(mTapStar);
						spawnTouchedStar();
						createChancesPlus(cny_coin_type);
						starClicked++;
					} else {					
		    			// Motion uses the elapsed update count, not pSecondsElapsed. Each step
		    			// adds cos and sin of the angle times the speed, and the cast truncates
		    			// toward zero: -44 + 8.66 gives -35.
		    			_x = (int) (_x + (Math.cos(Math.toRadians(_angle)) * _speed));
		    			_y = (int) (_y + (Math.sin(Math.toRadians(_angle)) * _speed));		    			
		    			fallingStar.setPosition(_x, _y);
		    			emitter.setCenter(_x+16, _y+16);		    			
		    			// Coins are removed once x passes 720 or -300, well outside the 420-wide
		    			// camera, so every missed coin is eventually cleaned up.
		    			if (_x > 720 || _x < -300) {
		    				removeIt();
		    			}
					}	
				
				}
					    		
	        };	    		
	        fallingStar.registerUpdateHandler(updateHandler);
		}
		
		private String getChance(int type) {
			String chancePlus = "";
			
			if (type == 1) {
				chancePlus = "+2 ";
			} else if (type == 2) {
				chancePlus = "+3 ";
			} else if (type == 3) {
				chancePlus = "+4 ";				
			} else if (type == 4) {
				chancePlus = "+5 ";
			} else {
				chancePlus = "+1 ";
			}
			
			return chancePlus;
		}
		
		/**
		 * Maps the coin type to the label shown after a catch: bronze +1, silver +2, gold +3,
		 * ingot +10, and any other value +1.
		 */
		private String getCNYChances(int type) {
			String chancePlus = "";
			
			if (type == 1) {
				chancePlus = "+2 ";
			} else if (type == 2) {
				chancePlus = "+3 ";
			} else if (type == 3) {
				chancePlus = "+10 ";				
			} else {
				chancePlus = "+1 ";
			}
			
			Log.e ("CNY GAME COIN", "type : "+type+", chances : "+chancePlus);
			
			return chancePlus;
		}
		
		/**
		 * Shows the "+N" label at the caught copy's position. It fades over 0.5 seconds and rises
		 * 50 units over 0.3 seconds, and is removed on the update thread when the rise ends.
		 */
		private void createChancesPlus(int type) {
				//chance
			final Text text1 = new Text(0f, 0f, mMenuFont, (getCNYChances(type)+getString(R.string.game_shootinggame_chance_text)), "+1 Chances".length(), getVertexBufferObjectManager());
			text1.setColor(1, 1, 1);
			text1.setPosition(touchedFallingStar.getX() - (text1.getWidth() / 2), touchedFallingStar.getY());
			mMainScene.attachChild(text1);
			
			text1.registerEntityModifier(new AlphaModifier(0.5f, 1.0f, 0.0f));
			text1.registerEntityModifier(new MoveYModifier(0.3f, touchedFallingStar.getY(), touchedFallingStar.getY() - 50, new IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {						
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {						
					runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							mMainScene.detachChild(text1);
						}
					});						
				}
			}));
			
		}
		
		/**
		 * Makes a copy of the caught coin at its last position, sized like the original. It grows
		 * from 1x to 2x over 0.3 seconds, then flies in 0.2 seconds to the ingot icon while
		 * shrinking to 0.5x. On arrival the icon pulses from 2x back to 1x and turns white, then
		 * the copy is detached and disposed on the update thread.
		 */
		private void spawnTouchedStar() {
			
			
			if (cny_coin_type == CNYIngot) {
	    		touchedFallingStar = new Sprite(_x, _y, ingotWidth, ingotHeight, _reg, getVertexBufferObjectManager());
    		} else {
    			touchedFallingStar = new Sprite(_x, _y, starWidth, starHeight, _reg, getVertexBufferObjectManager());
    		} 	
			
			mMainScene.attachChild(touchedFallingStar);
			
			touchedFallingStar.registerEntityModifier(new AlphaModifier(0.3f, 1.0f, 0.7f));			
			touchedFallingStar.registerEntityModifier(new RotationModifier(5f, 0, 1440));						
			touchedFallingStar.registerEntityModifier(new ScaleModifier(0.3f, 1.0f, 2.0f, new IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					
					
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					touchedFallingStar.registerEntityModifier(new MoveXModifier(0.2f, touchedFallingStar.getX(), mChancesStar.getX()));
					touchedFallingStar.registerEntityModifier(new ScaleModifier(0.2f, 2.0f, 0.5f));
					touchedFallingStar.registerEntityModifier(new MoveYModifier(0.2f, touchedFallingStar.getY(), mChancesStar.getY(), new IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							// The pulse is skipped after time-up, since createTimeUp has set the
							// icon to 3x and a 2x-to-1x pulse would override that scale.
							if (!isGameEnd) {
								mChancesStar.registerEntityModifier(new ScaleModifier(0.3f, 2.0f, 1.0f, new IEntityModifierListener() {
									
									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
										
									}
									
									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
										runOnUpdateThread(new Runnable() {
											
											@Override
											public void run() {
												mChancesStar.setColor(Color.WHITE);										
											}
										});										
									}
								}));
							}
							runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									mMainScene.detachChild(touchedFallingStar);
									
									if (touchedFallingStar.isDisposed() == false)
										touchedFallingStar.dispose();
								}
							});
											
						}
					}));					
				}
			}));
		}
		
		/**
		 * Unregistering the handler and touch area takes effect at once, so the coin cannot be
		 * caught or moved again. Detaching and disposal are posted to the update thread, and the
		 * isDisposed checks stop a second dispose of the same sprite or particle system.
		 */
		private void removeIt() {
	        fallingStar.unregisterUpdateHandler(updateHandler);
	        mMainScene.unregisterTouchArea(fallingStarTouchArea);
	        runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
			        mMainScene.detachChild(fallingStar);
			        mMainScene.detachChild(particleSystem);
			        
			        fallingStar.detachSelf();
			        
			        if (fallingStar.isDisposed() == false)
			        	fallingStar.dispose();
			        
	                if (particleSystem.isDisposed() == false)
	                	particleSystem.dispose();
				}
			});
		}
		
		private TextureRegion getRandomTexture() {
			
			cny_coin_type = 0;
			
			// A value of 0 from 0 to 4 gives an ingot; otherwise gold, silver and bronze split the
			// rest, each 4/15, about 26.7%, of all spawned coins.
			int rand = (int)((Math.random() * (5)));
			
			TextureRegion texture = null;
			
			if (rand == 0) { //1:5 = 20% ingot
				cny_coin_type = CNYIngot;
				texture = mCNYGameGoldIngot;
			} else {
				// gold, silver or bronze with equal chance
				int randCoin = (int)((Math.random() * (3)));
				
				Log.e("coin getTexture", "coin random : "+randCoin);
				
				if (randCoin == 0) {
					cny_coin_type = CNYGold;
					texture = mCNYGameCoinGold;
				} else if (randCoin == 1) {
					cny_coin_type = CNYSilver;
					texture = mCNYGameCoinSilver;
				} else if (randCoin == 2) {
					cny_coin_type = CNYBronze;
					texture = mFallingStarTextureRegion;
				} else {
					texture = mFallingStarTextureRegion;
				}				
			}
			
			
			return texture;
		}

		private float[] getRandomColor() {
	   		int[] col = new int[4];
	   		// [0] is Red , [1] is Green, [2] is Blue
	   		
	       	float rand = (float) (Math.random() * 1.25);
	       	
	       	if(rand < 0.25f) {
	       		col[0] = 255; col[1] = 0; col[2] = 52; col[3] = 4;
	       	} else if(rand < 0.5f) {
	       		col[0] = 0; col[1] = 255; col[2] = 78; col[3] = 1;
	       	} else if(rand < 0.75f) {
	       		col[0] = 18; col[1] = 153; col[2] = 248; col[3] = 3;
	       	} else if(rand < 1f) {
	       		col[0] = 252; col[1] = 0; col[2] = 250; col[3] = 2;	        		
	       	} else {
	       		col[0] = 237; col[1] = 251; col[2] = 179; col[3] = 0;
	       	}
	       
	        float[] f = {	(float) col[0] / 255,
	        				(float) col[1] / 255,
	        				(float) col[2] / 255,
	        				(float) col[3]};
	        return f;
	    }
	}

}
