/*
 * Runs the registration screen that comes before a timed shooting game. On create it fetches the
 * current game state from the server. While the reported percentage is below 100, it draws a
 * partly filled circle and picks one of six backgrounds to match. At 100 it parses the game into a
 * model, may pick a random moment to register, and starts a countdown that posts itself on the
 * main Handler once per second and sends the register POST at that moment. A successful register
 * stores the game id and a registered flag in shared preferences; the next fetch reads these to
 * decide whether to pick a moment again. If the start time is now or still ahead, the screen
 * finishes and opens ShootingGameActivity with the model. The pause and destroy callbacks stop the
 * countdown, resume restarts it, and tapping a building shows its label, line and circle.
 */
package com.tortalin.capitastar.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.android.adapter.InstructionsPagerAdapter;
import com.tortalin.android.util.APIRequestParams;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.android.widget.ResizableImageView;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.SimpleWebviewActivity;
import com.tortalin.capitastar.activity.SimpleWebviewFragment;
import com.tortalin.capitastar.model.ShootingGameRegisterModel;
import com.tortalin.capitastar.util.CapitastarConst;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stepsdk.android.api.APIClient;
import com.stepsdk.android.api.APIRequest;
import com.stepsdk.android.api.JSONRequestHandler;
import com.stepsdk.android.util.NetworkUtil;
import com.pritarel.capitastar.china.R;
import com.viewpagerindicator.CirclePageIndicator;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShootingGameRegisterActivity extends Activity implements View.OnClickListener
{
    /**
     * Public, static and not final: the fetch response overwrites it with the parsed game's
     * duration before the game screen is opened.
     */
    public static int TOTAL_GAME_TIME = 10;
    public static final String SERVER_URL = CapitastarConst.URL;
    /**
     * Upper bound, in seconds, for the random register moment chosen by randRegister.
     */
    private static int START_REGISTER_COUNTER = 60;
    /**
     * Intent extra key under which the parsed model is handed to ShootingGameActivity.
     */
    public static String SHOOTING_GAME_MODEL = "ShootingGameModel";
    /**
     * Fill level from 0 to 100 read by the pre-draw listener; callers set this field before asking
     * for a redraw, because the fill width comes only from here.
     */
    private int mProgressBarPercent = 0;

    private FrameLayout mProgressBarMain;
    private ImageView   mProgressBarStroke;
    private ImageView   mProgressBarFill;

    private TextView registerTopText;
    private TextView registerBottomText;
    private ImageView b_help;

    private ResizableImageView background;
    private RelativeLayout instructions_layout;
    private ResizableImageView instructions_layout_bg;

    private ViewPager           viewPager;
    private InstructionsPagerAdapter pagerAdapter;
    private CirclePageIndicator titleIndicator;
    private RelativeLayout btnDoneInstruction;

    /**
     * Stays null until a response reporting 100 percent is parsed; onResume checks it before
     * restarting the countdown.
     */
    private ShootingGameRegisterModel shootingRegisterModel = null;

    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefEditor;
    private boolean eligibleEnterGame = false;
    private boolean isInstructionsShown = false;

    private TextView mBuilding1;
    private TextView mBuilding2;
    private TextView mBuilding3;
    private TextView mBuilding4;
    private TextView mBuilding5;
    private ImageView mCircle1;
    private ImageView mCircle2;
    private ImageView mCircle3;
    private ImageView mCircle4;
    private ImageView mCircle5;
    private View      mLine1;
    private View      mLine2;
    private View      mLine3;
    private View      mLine4;
    private View      mLine5;

    private View mViewBuilding1;
    private View mViewBuilding2;
    private View mViewBuilding3;
    private View mViewBuilding4;
    private View mViewBuilding5;
    private View mViewBuilding6;

    private View mViewBuildingSub1;
    private View mViewBuildingSub4;
    private View mViewBuildingSub5;

    /**
     * Loaded once in initUI and shared by all five circles, so starting one on a circle moves it
     * off any other circle that was using it.
     */
    private Animation FadeOut;
    private Animation FadeIn;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown for good once the screen is destroyed.
        mHandlerGameStartTime.removeCallbacks(mUpdateGameStartTime);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the one-second countdown while the screen is hidden; onResume posts it again if
        // the game has still not started.
        mHandlerGameStartTime.removeCallbacks(mUpdateGameStartTime);
    }

    /**
     * The percent argument is not read; the fill width comes from mProgressBarPercent through the
     * pre-draw listener. Each setAnimation call replaces the fill's pending animation, so the
     * fade-in set last is the one that remains.
     */
    private void setProgressPercent(int percent){
        fadeOutProgressBarAnimation();

        // Forces the pre-draw listener to run now, so the fill's right padding is recomputed from
        // mProgressBarPercent at once rather than on the next frame.
        mProgressBarStroke.getViewTreeObserver().dispatchOnPreDraw();
        fadeInProgressBarAnimation();
    }

    private void fadeInProgressBarAnimation(){
        // Fades the fill from transparent to opaque over one second.
        Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(1000);
        AnimationSet as0     = new AnimationSet(true);
        as0.addAnimation(animation1);
        mProgressBarFill.setAnimation(as0);
    }

    private void fadeOutProgressBarAnimation(){
        // Waits one second, then fades the fill out over one more second.
        Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setStartOffset(1000);
        animation1.setDuration(1000);
        AnimationSet as0     = new AnimationSet(true);
        as0.addAnimation(animation1);
        mProgressBarFill.setAnimation(as0);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView; Android throws if it is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,        
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game_stargame_register);

        // The optional extra overwrites the static GAME_TYPE on ShootingGameActivity; without it,
        // the value left by earlier code stays in place.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(ShootingGameActivity.selectTypeKey)) {
            ShootingGameActivity.GAME_TYPE = getIntent().getExtras().getInt(ShootingGameActivity.selectTypeKey);
        }

        background = (ResizableImageView) findViewById(R.id.iv_stargame_register_background);
        // Starts on the first ribbon, which is also what getPercentageBg picks for 0 percent.
        background.setImageDrawable(getResources().getDrawable(R.drawable.cny_bg_01_ribbon));

        mProgressBarMain = (FrameLayout) findViewById(R.id.flGameProgressBar);
        mProgressBarMain.setOnClickListener(this);
        mProgressBarStroke = (ImageView) findViewById(R.id.ivProgressBarStroke);
        mProgressBarFill = (ImageView) findViewById(R.id.ivProgressBarFill);
        mProgressBarStroke.setImageDrawable(getResources().getDrawable(R.drawable.bg_circle_10dp_gold));
        mProgressBarFill.setImageDrawable(getResources().getDrawable(R.drawable.bg_circle_10dp_gold_fill));

        // Code here to show ProgressBar filling as desired percentage.
        mProgressBarStroke.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Clips the fill from the right by the unfilled share of the stroke width. For
                // example, a width of 200 at 30 percent gives (100-30)*200/100 = 140 px of right
                // padding, so 60 px of fill shows. Multiplying before dividing keeps integer
                // precision; 100 percent gives 0 padding, a full circle.
                int totalWidth = mProgressBarStroke.getWidth();
                int percent = mProgressBarPercent;
                int clipedWidth = (100 - percent)*totalWidth/100;
                mProgressBarFill.setPadding(0,0,clipedWidth,0);
                // Returning true lets the current draw pass go ahead.
                return  true;
            }
        });
        // Shows the empty state, 0 percent with full right padding, before the server answers.
        setProgressPercent(mProgressBarPercent);

        initUI();
        // Starts an asynchronous fetch; the rest of onCreate runs without waiting for it.
        getCurrentGame();

        // This local variable hides the sharedPref field and reads a different preferences file,
        // which holds only the first-launch flag for the instructions.
        SharedPreferences sharedPref = getSharedPreferences("game_shootinggame_cny_register_show", Context.MODE_PRIVATE);
        boolean showInstructions = sharedPref.getBoolean("game_shootinggame_cny_register_show",true);

        if (showInstructions && !isInstructionsShown) {
            setInstructionVisible(true);

            // Clears the flag right after showing the instructions, so they open by themselves
            // only on the first launch; commit writes the change synchronously.
            sharedPref.edit().putBoolean("game_shootinggame_cny_register_show", false).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        eligibleEnterGame = false;
        // Restarts the countdown only if a game has been parsed and its start is still ahead.
        // Removing the callback first avoids two queued copies, which would tick twice per second.
        if (shootingRegisterModel != null && gameNotYetStarted(shootingRegisterModel.getStart_time())) {
            mHandlerGameStartTime.removeCallbacks(mUpdateGameStartTime);
            mHandlerGameStartTime.post(mUpdateGameStartTime);
        }
        
        // Registers crash reporting on every resume; the listener uploads crash reports without
        // asking the user.
        checkForCrashes();
    }

    /**
     * Returns true while the start time is now or still ahead (difference of zero or more). For
     * example, start 1000 and now 990 give 10 and true; now 1001 gives -1 and false.
     */
    public static boolean isGameStartTimeAreReady(long gameStartTime){
        if (calcDiffNowWithGameStartTime(gameStartTime) >= 0){
            return true;
        }

        return false;
    }

    /**
     * Strict form of the check above: at the exact start second the difference is 0, so this
     * returns false while isGameStartTimeAreReady returns true.
     */
    public static boolean gameNotYetStarted(long gameStartTime){
        if (calcDiffNowWithGameStartTime(gameStartTime) > 0){
            return true;
        }

        return false;
    }

    // Seconds from now until the game starts (negative once started).
    private static int calcDiffNowWithGameStartTime(long gameStartTime){
        // Long.valueOf throws NumberFormatException if the timestamp string is not numeric. The
        // difference is cast to int, which keeps its value as long as it stays within the int
        // range.
        String nowUnix             = DateTimeUtil.nowToUnixTimestamp();
        long calcDiff = (gameStartTime - Long.valueOf(nowUnix));
        Log.e("unixtime",String.format("%s %s %s",nowUnix,gameStartTime,calcDiff));
        int diff            = (int)calcDiff;
        return diff;
	}
    
    private void checkForCrashes() {
      CrashManager.register(this, CapitastarConst.hockeyAppId, new CrashManagerListener() {
        @Override
        public boolean shouldAutoUploadCrashes() {
            return true;
        }
      });
    }
    
    private void initUI()
    {
        registerTopText = (TextView) findViewById(R.id.tv_stargame_register_text);
        registerBottomText = (TextView) findViewById(R.id.tv_stargame_register_text_2);
        Capitastar.changeTextFont(this, registerTopText, getResources().getString(R.string.game_shootinggame_cny_register_text), "fonts/Helv-Regular.ttf");
        Capitastar.changeTextFont(this, registerBottomText, getResources().getString(R.string.game_shootinggame_cny_register_text2), "fonts/Helv-Regular.ttf");
        registerBottomText.setOnClickListener(this);

        b_help = (ImageView) findViewById(R.id.iv_stargame_register_help);
        b_help.setOnClickListener(this);

        // The instructions overlay holds a pager of pages with indicator dots; it starts hidden,
        // at the end of initUI.
        instructions_layout = (RelativeLayout) findViewById(R.id.layout_stargame_register_instructions);
        instructions_layout_bg = (ResizableImageView) findViewById(R.id.iv_stargame_register_instructions_background);
        instructions_layout_bg.setImageDrawable(getResources().getDrawable(R.drawable.cny_bg));

        titleIndicator = (CirclePageIndicator) findViewById(R.id.vpTitles);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new InstructionsPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // The pager gets its adapter before the indicator binds to it, because the indicator reads
        // its page count from that adapter.
        titleIndicator.setViewPager(viewPager);

        btnDoneInstruction = (RelativeLayout) findViewById(R.id.layout_stargame_instructions_done);
        btnDoneInstruction.setOnClickListener(this);

        // init all UI
        mBuilding1 = (TextView) findViewById(R.id.tv_stargame_building1);
        mBuilding2 = (TextView) findViewById(R.id.tv_stargame_building2);
        mBuilding3 = (TextView) findViewById(R.id.tv_stargame_building3);
        mBuilding4 = (TextView) findViewById(R.id.tv_stargame_building4);
        mBuilding5 = (TextView) findViewById(R.id.tv_stargame_building5);
        mCircle1   = (ImageView) findViewById(R.id.circle1);
        mCircle2   = (ImageView) findViewById(R.id.circle2);
        mCircle3   = (ImageView) findViewById(R.id.circle3);
        mCircle4   = (ImageView) findViewById(R.id.circle4);
        mCircle5   = (ImageView) findViewById(R.id.circle5);
        mLine1     = findViewById(R.id.line1);
        mLine2     = findViewById(R.id.line2);
        mLine3     = findViewById(R.id.line3);
        mLine4     = findViewById(R.id.line4);
        mLine5     = findViewById(R.id.line5);

        // Several tap areas, including the sub views, lead to the same label group in onClick.
        mViewBuilding1 = findViewById(R.id.view1);
        mViewBuilding1.setOnClickListener(this);
        mViewBuildingSub1 = findViewById(R.id.view1_sub1);
        mViewBuildingSub1.setOnClickListener(this);

        mViewBuilding2 = findViewById(R.id.view2);
        mViewBuilding2.setOnClickListener(this);

        mViewBuilding3 = findViewById(R.id.view3);
        mViewBuilding3.setOnClickListener(this);

        mViewBuilding4 = findViewById(R.id.view4);
        mViewBuilding4.setOnClickListener(this);
        mViewBuildingSub4 = findViewById(R.id.view4_sub4);
        mViewBuildingSub4.setOnClickListener(this);

        mViewBuilding5 = findViewById(R.id.view5);
        mViewBuilding5.setOnClickListener(this);
        mViewBuildingSub5 = findViewById(R.id.view5_sub5);
        mViewBuildingSub5.setOnClickListener(this);

        mViewBuilding6 = findViewById(R.id.view6);
        mViewBuilding6.setOnClickListener(this);

        FadeIn     = AnimationUtils.loadAnimation(this,R.anim.fade_in);
        FadeOut    = AnimationUtils.loadAnimation(this,R.anim.fade_out);

        // Hidden at first; onCreate may show it straight after this call on the first launch.
        setInstructionVisible(false);
    }
    
    /**
     * INVISIBLE hides the overlay but keeps its space in the layout, unlike GONE.
     */
    private void setInstructionVisible(boolean visibility) {
        if (visibility)
            instructions_layout.setVisibility(View.VISIBLE);
        else
            instructions_layout.setVisibility(View.INVISIBLE);
    }

    private Handler  mHandlerGameStartTime     = new Handler();
    /**
     * Each tick works out the seconds left from the wall clock rather than counting down a stored
     * number, so a late tick does not build up drift.
     */
    private Runnable mUpdateGameStartTime = new Runnable() {
        @Override
        public void run() {
            int totalSeconds = calcDiffNowWithGameStartTime(shootingRegisterModel.getStart_time());

            // Registers on the tick where the seconds left equal the chosen moment; a negative
            // moment skips registering. For example, with the start 45 s away and a moment of 12,
            // the POST goes out on the tick that reports 12.
            if (shootingRegisterModel != null && shootingRegisterModel.getTimeToRegister() >= 0){
                if (totalSeconds == shootingRegisterModel.getTimeToRegister())
                    registerGame(shootingRegisterModel.getId());
            }

            LogUtil.L("total seconds : "+totalSeconds);

            // Shows the progress bar while the start is still ahead; the runnable posts itself
            // again every second only then, so the loop ends by itself once the start time is
            // reached.
            if (totalSeconds > 0)
                mProgressBarMain.setVisibility(View.VISIBLE);

            if (totalSeconds>0)
                mHandlerGameStartTime.postDelayed(this, 1000);   // 1000 is 1 second
        }
    };

    private void getCurrentGame()
    {
        String url_subpath = "/cny/current_game";
        APIRequest req =  new APIRequest(new APIClient(this),
                                        SERVER_URL + url_subpath,
                                        "GET");
        req                     = APIRequestParams.addDefaultParams(this, req);
        // Disabled while the request is in flight, so a tap on the bar, which fetches again,
        // cannot start a second request; after() or the network-down branch turns it back on.
        mProgressBarMain.setEnabled(false);

        req.start(new JSONRequestHandler() {
            private JSONObject json = null;

            @Override
            public void onException(Exception e) {
                // Only a network-down error gets a toast, shown through runOnUiThread; any other
                // exception is just printed.
                if (e instanceof NetworkUtil.NetworkDownException) {
                    mProgressBarMain.setEnabled(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShootingGameRegisterActivity.this,
                                    getString(R.string.game_network_message),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }

                e.printStackTrace();
            }

            @Override
            public void onResponse(HttpEntity response, JSONObject jsonResponse) throws Exception {
                // Only keeps the parsed body; all handling happens in after().
                json = jsonResponse;
            }

            @Override
            public void after() {
                super.after();

                // With no parsed body, nothing changes apart from turning the bar back on below.
                if (json != null) {
                    try {
                        if (ShootingGameRegisterActivity.this != null && !ShootingGameRegisterActivity.this.isFinishing()) {
                            // getInt throws JSONException if the key is missing; the catch below
                            // handles it.
                            int percentage = json.getInt("current_percentage");

                            // progress not yet full
                            if (percentage >= 0 && percentage < 100) {
                                // The field is set before setProgressPercent because the fill
                                // width is read from the field, not from the argument.
                                mProgressBarPercent = percentage;
                                setProgressPercent(percentage);
                                getPercentageBg(percentage);
                            }
                            else if (percentage > 0 && percentage == 100){
                                // get current game
                                JSONObject game_object = json.getJSONObject("current_game");

                                Gson gson = new Gson();
                                // Gson maps the current_game object onto the model by field name.
                                shootingRegisterModel = gson.fromJson(game_object.toString(), new TypeToken<ShootingGameRegisterModel>() {}.getType());
                                if (shootingRegisterModel != null) {

                                    // The success message is toasted only when ENVIRON_FLAG equals
                                    // 2 and the start is still ahead.
                                    if (CapitastarConst.ENVIRON_FLAG == 2) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (gameNotYetStarted(shootingRegisterModel.getStart_time()))
                                                    Toast.makeText(ShootingGameRegisterActivity.this,
                                                            shootingRegisterModel.getSuccess_msg(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    // This file holds the id of the last game registered and its
                                    // registered flag, both written by registerGame after a
                                    // successful response.
                                    sharedPref = getSharedPreferences("game_shootinggame_cny_register_status", Context.MODE_PRIVATE);
                                    int game_id = sharedPref.getInt("game_stargame_id", -1);
                                    boolean isRegistered = sharedPref.getBoolean("game_shootinggame_cny_is_registered", false);

                                    // Picks a register moment when nothing is stored yet (-1),
                                    // when the fetched id is newer, or when it is the same id but
                                    // not yet registered. For example, with stored id 7
                                    // registered, fetching 8 picks a moment and fetching 7 does
                                    // not.
                                    if (game_id == -1 || shootingRegisterModel.getId() > game_id){
                                        randRegister(shootingRegisterModel);
                                    }
                                    else if (shootingRegisterModel.getId() == game_id && !isRegistered){
                                        randRegister(shootingRegisterModel);
                                    }

                                    TOTAL_GAME_TIME = shootingRegisterModel.getDuration();

                                    // While the start is ahead, restarts the countdown and shows
                                    // the full fill with the sixth background.
                                    if (gameNotYetStarted(shootingRegisterModel.getStart_time())) {
                                        LogUtil.L("stargame : " + shootingRegisterModel.getSuccess_msg());
                                        mHandlerGameStartTime.removeCallbacks(mUpdateGameStartTime);
                                        mHandlerGameStartTime.post(mUpdateGameStartTime);
                                        mProgressBarPercent = percentage;
                                        setProgressPercent(percentage);
                                        getPercentageBg(percentage);
                                    }

                                    // When the start time is now or still ahead, this screen
                                    // finishes and opens the game with the model attached under
                                    // SHOOTING_GAME_MODEL.
                                    if (isGameStartTimeAreReady(shootingRegisterModel.getStart_time())) {
                                        finish();
                                        Intent intent = new Intent(ShootingGameRegisterActivity.this, ShootingGameActivity.class);
                                        intent.putExtra(SHOOTING_GAME_MODEL, shootingRegisterModel);
                                        startActivity(intent);
                                    }
                                    else{
                                        // Once the start time has passed, the bar is reset to
                                        // empty.
                                        mProgressBarPercent = 0;
                                        setProgressPercent(0);
                                    }
                                }
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Turned back on after each request, so tapping the bar can fetch the state again.
                mProgressBarMain.setEnabled(true);
            }
        });
    }

    /**
     * Chooses how many seconds before the start to register, uniformly from 0 up to min(seconds
     * left, 60) minus one. For example, 45 s left gives 0 to 44, and 300 s left gives 0 to 59. If
     * the start is not ahead, the model is left unchanged. The countdown compares the seconds left
     * against this value.
     */
    public static void randRegister(ShootingGameRegisterModel starRegisterModel){
        int gameTimeDiff = calcDiffNowWithGameStartTime(starRegisterModel.getStart_time());

        if (gameTimeDiff > 0 && gameTimeDiff <= START_REGISTER_COUNTER){
            int ran = (int) (Math.random() * gameTimeDiff);
            starRegisterModel.setTimeToRegister(ran);
            LogUtil.L("Register user : " + ran);
        }
        else if (gameTimeDiff > START_REGISTER_COUNTER){
            int ran = (int) (Math.random() * START_REGISTER_COUNTER);
            starRegisterModel.setTimeToRegister(ran);
            LogUtil.L("Register user : " + ran);
        }
    }

    /**
     * Sends a POST to /cny/<id>/register with game_id also as a parameter; ids below 0 send
     * nothing.
     */
    private void registerGame(int game_id)
    {
        String url_subpath = "/cny/" + game_id + "/register";

        if (game_id > -1) {
            LogUtil.L("Register user");
            APIRequest req = new APIRequest(new APIClient(this),
                    SERVER_URL + url_subpath,
                    "POST");
            req = APIRequestParams.addDefaultParams(this, req);
            req.addParam("game_id", String.valueOf(game_id));
            req.start(new JSONRequestHandler() {
                private JSONObject json = null;

                @Override
                public void onException(Exception e) {
                    if (e instanceof NetworkUtil.NetworkDownException) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShootingGameRegisterActivity.this,
                                        getString(R.string.game_network_message),
                                        Toast.LENGTH_LONG).show();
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

                    if (json != null) {
                        try {
                            // getString throws JSONException when message is missing. Only a
                            // message equal to success, in any case, stores the current model's id
                            // and the registered flag, which stops getCurrentGame from picking
                            // another moment for that game.
                            if (StringUtil.checkStringForNullEmpty(json.getString("message")) &&
                                    json.getString("message").equalsIgnoreCase("success")) {
                                sharedPref = getSharedPreferences("game_shootinggame_cny_register_status", Context.MODE_PRIVATE);
                                prefEditor = sharedPref.edit();
                                prefEditor.putInt("game_stargame_id", shootingRegisterModel.getId());
                                prefEditor.putBoolean("game_shootinggame_cny_is_registered", true);
                                prefEditor.commit();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
	

	@Override
	public void onClick(View v) {
		// The tap areas do not match the label numbers one to one: view3 shows label 5, view4 and
		// its sub view show label 3, and view5, its sub view and view6 all show label 4.
		switch (v.getId()) {
			case R.id.iv_stargame_register_help:
                if (!isInstructionsShown)
                    setInstructionVisible(true);
				break;
			case R.id.layout_stargame_instructions_done:
                setInstructionVisible(false);
				break;
			case R.id.tv_stargame_register_text_2:
                Intent intent = new Intent();
                intent.setClass(ShootingGameRegisterActivity.this, SimpleWebviewActivity.class);
                intent.putExtra(SimpleWebviewFragment.WEBVIEW_TITLE, getString(R.string.game_shootinggame_webview_title));
                intent.putExtra(SimpleWebviewFragment.WEBVIEW_URL, (getString(R.string.capstar_xmas_lightup_ecard)));
                startActivity(intent);
				break;
			case R.id.flGameProgressBar:
				// reload the current game state
				getCurrentGame();
				break;
		    // view1_sub1 falls through to view1, so both show the first building.
		    case R.id.view1_sub1:
			case R.id.view1:
				initView(mBuilding1,mLine1,mCircle1);
				break;
			case R.id.view2:
				initView(mBuilding2,mLine2,mCircle2);
				break;
			case R.id.view3:
				initView(mBuilding5,mLine3,mCircle3);
				break;
			case R.id.view4:
				initView(mBuilding3,mLine4,mCircle4);
				break;
			case R.id.view4_sub4:
				initView(mBuilding3,mLine4,mCircle4);
				break;
			case R.id.view5:
				initView(mBuilding4,mLine5,mCircle5);
				break;
			case R.id.view5_sub5:
				initView(mBuilding4, mLine5, mCircle5);
				break;
			case R.id.view6:
				initView(mBuilding4,mLine5,mCircle5);
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Hides every marker, then moves the chosen label so that its centre sits over the line's left
	 * edge on screen. For example, with the label on screen at x 100, getX 20, width 80 and the
	 * line at 300, the new X is 20 + (300 - 40) - 100 = 180. That puts the label's screen left at
	 * 260 and its centre at 300.
	 */
	private void initView(TextView tv_building,View view_line,ImageView circle) {
		setAllBuildingInvisible();
		
		// getLocationOnScreen fills a two-element array with x and y; only x is used.
		int[] building = new int[2];
		tv_building.getLocationOnScreen(building);
		LogUtil.L("building x : "+building[0]);
		int[] line = new int[2];
		view_line.getLocationOnScreen(line);
        
		// center the building label over its line
		tv_building.setX(tv_building.getX() + (line[0] - tv_building.getWidth()/2) - building[0]);
		
		LogUtil.L("line_x : "+line[0] + ", building : "+(tv_building.getWidth()/2));
		tv_building.setVisibility(View.VISIBLE);
		
		initCircle(circle);
				
		view_line.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The second startAnimation replaces the first on the same view, so the fade-out animation is
	 * the one that plays.
	 */
	private void initCircle(View circle)
	{
		circle.setVisibility(View.VISIBLE);
		circle.startAnimation(FadeIn);
		circle.startAnimation(FadeOut);
	}

	/**
	 * Hides every label, circle and line and clears the circles' animations, so only the marker
	 * chosen next is shown.
	 */
	private void setAllBuildingInvisible() {
		mBuilding1.setVisibility(View.INVISIBLE);
		mBuilding2.setVisibility(View.INVISIBLE);
		mBuilding3.setVisibility(View.INVISIBLE);
		mBuilding4.setVisibility(View.INVISIBLE);
		mBuilding5.setVisibility(View.INVISIBLE);
		mCircle1.setVisibility(View.INVISIBLE);
		mCircle1.clearAnimation();
		mCircle2.setVisibility(View.INVISIBLE);
		mCircle2.clearAnimation();
		mCircle3.setVisibility(View.INVISIBLE);
		mCircle3.clearAnimation();
		mCircle4.setVisibility(View.INVISIBLE);
		mCircle4.clearAnimation();
		mCircle5.setVisibility(View.INVISIBLE);
		mCircle5.clearAnimation();
		mLine1.setVisibility(View.INVISIBLE);
		mLine2.setVisibility(View.INVISIBLE);
		mLine3.setVisibility(View.INVISIBLE);
		mLine4.setVisibility(View.INVISIBLE);
		mLine5.setVisibility(View.INVISIBLE);
	}

    /**
     * Maps the percentage to one of six backgrounds using ceil(percentage*6/100), with 0 moved up
     * to 1. For example, 0 and 10 give 1, 17 gives 2 (1.02 rounded up), 50 gives 3, and 99 and 100
     * give 6. Results outside 1 to 6 leave the background unchanged.
     */
    private void getPercentageBg(int percentage) {
        int gameType = ShootingGameActivity.GAME_TYPE;
        int backgroundNumber = (int) Math.ceil(percentage*6.0/100);
        if (backgroundNumber == 0) { backgroundNumber = 1; }

        if (backgroundNumber == 1) {
            background.setImageDrawable(getResources().getDrawable(R.drawable.cny_bg_01_ribbon));
        } else if (backgroundNumber == 2) {
            background.setImageDrawable(getResources().getDrawable(R.drawable.cny_bg_02_ribbon));
        } else if (backgroundNumber == 3) {
            background.setImageDrawable(getResources().getDrawable(R.drawable.cny_bg_03_ribbon));
        } else if (backgroundNumber == 4) {
            background.setImageDrawable(getResources().getDrawable(R.drawable.cny_bg_04_ribbon));
        } else if (backgroundNumber == 5) {
            background.setImageDrawable(getResources().getDrawable(R.drawable.cny_bg_05_ribbon));
        } else if (backgroundNumber == 6) {
            background.setImageDrawable(getResources().getDrawable(R.drawable.cny_bg_06_ribbon));
        }
    }
}
