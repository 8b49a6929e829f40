/*
 * Hosts a navigation drawer beside a content frame and swaps fragments into that frame, both for
 * drawer picks and for actions carried by the launch intent. onCreate applies the saved country,
 * binds the static beacon manager, starts the URL locator lookup, registers the location receiver
 * and push service, then builds the drawer. Beacon ranging flows through onBeaconServiceConnect,
 * rangedBeacons, getCouponsForBeacon and checkTreasureHunt, ending in a dialog or a local
 * notification. QR scans return through onActivityResult, which either opens a web view or posts
 * the parsed code with getQRCODEParamsData. Static fields let other classes reach the last created
 * instance.
 */
package com.tortalin.capitastar.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.api.HTTPHandler;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.api.soap.SoapConst;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.baidupush.Utils;
import com.tortalin.android.beacon.BeaconObj;
import com.tortalin.android.beacon.BeaconPromo;
import com.tortalin.android.font.FontOverride;
import com.tortalin.android.image.ImageIntent;
import com.tortalin.android.location.LocationService;
import com.tortalin.android.location.LocationUtil;
import com.tortalin.android.navdrawer.MenuList;
import com.tortalin.android.navdrawer.NavDrawer;
import com.tortalin.android.navdrawer.NavDrawerAdapter;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.scan.ZBarScanner;
import com.tortalin.android.util.APIUtil;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.DeviceUtil;
import com.tortalin.android.util.KeyboardUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.PushLocalNotification;
import com.tortalin.android.util.PushServiceAgent;
import com.tortalin.android.util.StringUtil;
import com.tortalin.android.util.Util;
import com.tortalin.capitastar.application.CapitastarApplication;
import com.tortalin.capitastar.model.QRCodeResponseModel;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements BeaconConsumer so that iBeaconManager.bind(this) can call back onBeaconServiceConnect
 * once the beacon service is connected. It implements View.OnClickListener for the custom action
 * bar toggle button.
 */
public class Capitastar extends FragmentActivity implements View.OnClickListener, BeaconConsumer {
    /**
     * Set in every onCreate, so it points at the most recently created instance.
     * getLocator.onPostExecute, checkTreasureHunt and getQRCODEParamsData read it instead of their
     * own context.
     */
    public static Capitastar context;
    /**
     * Only assigned in the profile branch of onNavItemSelected, so it holds the login state from
     * the last profile tap rather than the current state.
     */
    public static boolean loginCheck;
    /**
     * App version code turned into a decimal string, for example 42 becomes "42".
     */
    public static String versionName;
    /**
     * Dismissed in onSaveInstanceState if it is showing.
     */
    Dialog dialog;

    /**
     * Updated by setTitle, which also pushes it to the default action bar title.
     */
    private CharSequence mTitle;
    // Android Actionbar variable
    public static TextView actionBarTitle;
    // Android NavDrawer variable
    private static Capitastar mInstance;
    /**
     * Builds the NavDrawer array for the current login state. refreshDrawerLogin calls it again
     * whenever the drawer state changes.
     */
    private MenuList menuList;
    /**
     * Indexed by list position in selectItem, in parallel with menuTitles. Both arrays must keep
     * the same order, or the title font change would use the wrong label.
     */
    private NavDrawer[] navDrawer;
    /**
     * Loaded from R.array.menu_array. selectItem reads it with the same position it uses for
     * navDrawer.
     */
    private String[] menuTitles;
    /**
     * Static so that the static openDrawer and closeDrawer can reach it. It always refers to the
     * layout of the latest created instance.
     */
    private static DrawerLayout mDrawerLayout;
    /**
     * Public and static so fragments can toggle the drawer indicator. onBackPressed re-enables the
     * indicator after each pop.
     */
    public static ActionBarDrawerToggle mDrawerToggle;
    /**
     * The drawer's ListView. It is both the target of open and close calls and the view whose
     * adapter refreshDrawerLogin and getImage replace.
     */
    private static ListView mDrawerList;
    private CharSequence mDrawerTitle;
    private NavDrawerAdapter menuAdapter;
    // Home Page Variables (Android + Layout)
    private ArrayList<HashMap<String, Integer>> menuItems;
    /**
     * Key under which storeRegistrationId saves the app version code next to the GCM registration
     * id, so getRegistrationId can detect an update.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    // GCM
    GoogleCloudMessaging gcm;
    /**
     * Filled by GCMInBackground from gcm.register, then sent to the backend and stored.
     */
    String regid;
    /**
     * Stays null until refreshDrawerLogin first runs, so the first buildMenu call in onCreate
     * receives null.
     */
    String username;
    /**
     * Also serves as the default Volley request tag in addToRequestQueue.
     */
    static final String TAG = "Capitastar.class";
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Preference key for the push token. onCreate reads it from either the GCM or the Baidu
     * preferences file, depending on the country.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * The only action that receive_service acts on.
     */
    public static String GET_LOCATION = "com.tortalin.android.location.SHOW_LOCATION";
    public static String BROADCAST_BEACON = "com.tortalin.android.beacon.DETECTED_BEACON";

    /**
     * Registered for LocationService.BROADCAST_ACTION and unregistered in onDestroy.
     */
    private receive_service msg_receive;
    /**
     * Guards registerReceiver so that onCreate followed by onResume registers the receiver once.
     * It also stops onDestroy from unregistering a receiver that was never registered.
     */
    private boolean mReceiversRegistered = false;

    //GCM
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    //launch parameter handling
    public static final int fromHome = 0;
    /**
     * Launch source markers; fromHome is 0 and fromBeacon is 1.
     */
    public static final int fromBeacon = 1;

    /**
     * Beacons already sent for a server lookup. onCreate resets it to an empty list, and
     * removeTempCacheBeacon takes an entry out when its lookup cannot run or fails, so that beacon
     * is looked up again on a later ranging.
     */
    public static ArrayList<BeaconObj> beaconTempCache;
    public static ArrayList<BeaconPromo> beaconPromo = new ArrayList<BeaconPromo>();

    /**
     * Static, so one manager and its parser setup persist for the whole process across activity
     * instances; each instance only binds and unbinds.
     */
    public static BeaconManager iBeaconManager;

    /**
     * Last ranging result sorted nearest first. rangedBeacons also reads the previous rssi from
     * here for smoothing.
     */
    private ArrayList<BeaconObj> beaconList;
    private boolean isRangingBeacons = false;
    /**
     * Delay in milliseconds before BeaconPromoFragment is told to refresh after a promo arrives.
     */
    private long oneSecond = 1000;
    /**
     * Weight kept from the previous rssi reading. With previous -70 and new -60, the stored value
     * is 0.8 * -70 + 0.2 * -60 = -68.
     */
    private double smoothingFactor = 0.8;

    // Sorts beacons by descending rssi
    Comparator<BeaconObj> comparator = new Comparator<BeaconObj>() {
        @Override
        public int compare(BeaconObj arg0, BeaconObj arg1) {
            // A weaker arg0 returns 1 so it sorts later. With -60 against -70, arg0 is stronger,
            // -1 is returned, and -60 comes first.
            if (arg0.getRssi() < arg1.getRssi()) {
                return 1;
            } else if (arg0.getRssi() > arg1.getRssi()) {
                return -1;
            } else
                return 0;// equal;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so getInstance, used by getQRCODEParamsData for the Volley queue, works as
        // soon as creation starts.
        mInstance = this;
        // The country table must exist before CAPITA_STORE is read and getCurrentCountry is called
        // below.
        CapitastarConst.initCountries(this);
        setContentView(R.layout.android_nav_drawer);
        context = this;
        versionName = Integer.toString(DeviceUtil.getAppVersion(this));

        // Restores the country saved in config. A logged-out user then gets a guess from the
        // device language plus the country selection dialog; a logged-in user gets the saved
        // country's settings applied.
        CapitastarConst.CAPITA_STORE = CapitastarConfig.getCountrySelected(this);
        if (!CapitastarConfig.loginCheck(this)) {
            CapitastarConst.setSelectCountryBasedOnDeviceLanguage();
            DialogFragment newFragment = new CountrySelectionDialogFragment();
            newFragment.show(getSupportFragmentManager().beginTransaction(), "dialog");
        } else {
            CapitastarConst.setCapitaStoreCountry(CapitastarConst.CAPITA_STORE);
        }
        // Marks the current country as the one the locator last ran for, so refreshLocator does
        // nothing until the country changes.
        CapitastarConst.CAPITA_STORE_PREVIOUS = CapitastarConst.CAPITA_STORE;
        FontOverride.DefaultFont(this);
        // Sets the title shown on start to the highlights menu label.
        ActionBarFont.changeFont(this, getString(R.string.menu_highlights));

        // Inflate your custom layout
        final ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.android_actionbar, null);

        // Set up your ActionBar
        final ActionBar actionBar = getActionBar();
        // Hides the default icon and title and shows only the inflated custom layout; setTitle's
        // text therefore does not appear.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);

        ImageButton actionBarButton = (ImageButton) findViewById(R.id.b_actionbartoggle);
        actionBarButton.setOnClickListener(this);

        actionBarTitle = (TextView) findViewById(R.id.tv_actionbar);
        // Loads the bold title font from assets; changeActionBarTitle can later swap it for
        // another asset font.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/LunaITC-Bold.ttf");
        actionBarTitle.setTypeface(font);

        // Reads device id, carrier, country and network codes and app version through DeviceUtil;
        // the local values are not kept.
        initDevice();

        // Both lists start empty for each new instance, so every beacon is looked up again after
        // the activity is recreated.
        beaconList = new ArrayList<BeaconObj>();
        beaconTempCache = new ArrayList<BeaconObj>();
        if (iBeaconManager == null) {    // once a process: the application's manager, reading iBeacon frames too
            iBeaconManager = BeaconManager.getInstanceForApplication(this);
            iBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        }
        // Paired with unbind in onDestroy. The manager calls onBeaconServiceConnect once the
        // beacon service is connected.
        iBeaconManager.bind(this);

        // Online, this runs the locator that sets the service URLs, and a share link fetch.
        // getLocator starts its own ShareLink in the background, whose constructor cancels the one
        // started here, so only the latest fetch stays live.
        if (NetworkManager.isConnected(this)) {
            new getLocator(this).execute();
            new ShareLink(this).execute();
        } else {
            // Offline, a persistent crouton shows the network message and no URLs are looked up.
            AlertUtil.persistCrouton(this,
                    getResources().getString(R.string.networkMessage));
        }

        // Same registration as in onResume. The flag makes the later onResume skip it.
        msg_receive = new receive_service();
        if (!mReceiversRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(LocationService.BROADCAST_ACTION);
            registerReceiver(msg_receive, filter);
            mReceiversRegistered = true;
        }

        // Push setup follows the country's configured service: GCM, Baidu, or none when the
        // country names neither.
        if (CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getPush() == CapitastarConst.CapitaStoreEnumPush.GCM) {
            PushServiceAgent.getInstance(this).initGcmPush(false);
        } else if (CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getPush() == CapitastarConst.CapitaStoreEnumPush.BAIDU) {
            PushServiceAgent.getInstance(this).initBaiduPush(false);
        }

        if (CapitastarConfig.loginCheck(this)) {
            // China keeps its token in the Baidu preferences file and other countries in the GCM
            // file; a failed refresh is only logged.
            SharedPreferences prefs = CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.CHINA
                    ? getSharedPreferences("CapitastarBAIDU", Context.MODE_PRIVATE) : getGCMPreferences(context);
            String token = prefs.getString(PROPERTY_REG_ID, null);
            if (token != null) {
                try {
                    PushServiceAgent.getInstance(this).refreshToken(token);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.L("Error : " + e.getMessage());
                }
            }
            // For logged-in users outside China, leftover Baidu push files are deleted.
            if (CapitastarConst.CAPITA_STORE != CapitastarConst.CapitaStoreEnum.CHINA){
                Utils.deleteBaiduFolder(this);
            }
        }

        // NavDrawer
        mTitle = mDrawerTitle = getTitle();
        menuTitles = getResources().getStringArray(R.array.menu_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        menuList = new MenuList(this);
        // Built with the login state read at creation; refreshDrawerLogin rebuilds it with the
        // user's name later.
        navDrawer = menuList.buildMenu(CapitastarConfig.loginCheck(this), username);

        menuAdapter = new NavDrawerAdapter(this,
                R.layout.android_nav_drawer, navDrawer, null);
        mDrawerList.setAdapter(menuAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Beyond the usual open and close handling, the toggle refreshes the drawer's login
        // section and hides the soft keyboard on every state change.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_navigation_drawer2, R.string.drawer_open,
                R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {

                // Clears pending croutons so messages do not stay over the open drawer.
                Crouton.cancelAllCroutons();
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Runs on every drag, settle and idle transition, so the menu and profile photo
                // are rebuilt often, and each rebuild may start a getImage task.
                refreshDrawerLogin();
                KeyboardUtil.hideSoftKeyboard(context);

            }
        };

        // The toggle must be the drawer listener for the overridden callbacks above to fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Only on a fresh start; after recreation the fragment manager restores the previous
        // fragments.
        if (savedInstanceState == null) {
            // initiate the home page
            selectItem(2);
            // A from_class of 5 is the marker LoginMain receives in onNavItemSelected's scan
            // branch, so an activity started with it goes straight to the QR scanner.
            int scanqrcode = getIntent().getIntExtra("from_class", -1);
            if (scanqrcode != -1) {
                if (scanqrcode == 5) {
                    getScanQRCode(context);
                }
            }
        }

        //GCM
        LogUtil.L("getaction : " + getIntent().getAction());
        // Notification actions open their target after the home page, with a back stack entry, so
        // back returns to home.
        if (getIntent().getAction() != null && !getIntent().getAction().equals("")) {
            // The offer id comes as a String extra and is passed through unchanged.
            if (getIntent().getAction().equals("OFFER")) {
                Bundle bundle = new Bundle();
                bundle.putString("offer_id", getIntent().getStringExtra("OFFER"));
                Log.d("getaction", "getaction : " + getIntent().getAction());
                Fragment fragment = new MemberOffers();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            } else if (getIntent().getAction().equals("GAME_SHOOTINGSTAR")) {
                Bundle bundle = new Bundle();
                // The game id is an int extra turned into a string; a missing extra gives "-1".
                bundle.putString("game_id", String.valueOf(getIntent().getIntExtra("GAME_SHOOTINGSTAR", -1)));
                Log.d("getaction", "getaction : " + getIntent().getAction());
                Fragment fragment = new GameHome();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            } else if (getIntent().getAction().equals("GAME_SHOOTINGGAME_CNY")) {
                // Read from the extras Bundle; getInt returns 0 when the key is missing, so the
                // fragment then receives "0".
                Bundle getBundle = getIntent().getExtras();
                Log.d("GCMIntent", "contains" + getBundle.containsKey("GAME_SHOOTINGGAME_CNY"));
                Bundle bundle = new Bundle();
                bundle.putString("game_id", String.valueOf(getBundle.getInt("GAME_SHOOTINGGAME_CNY")));
                Log.d("getaction", "getaction : " + getIntent().getAction());
                Fragment fragment = new GameHome();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            } else if (getIntent().getAction().equals("BEACON")) {
                // The beacon promo list and dialog open only when checkBLE passes; otherwise the
                // action is ignored.
                if (checkBLE(this)) {
                    LogUtil.L("push notification");
                    Bundle bundle = new Bundle();
                    bundle.putString("updateBeacon","updateBeacon");
                    Fragment fragment = new BeaconPromoFragment();
                    fragment.setArguments(bundle);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                    showBeaconPromoDialog(getIntent().getStringExtra("title"),getIntent().getStringExtra("message"),getIntent().getStringExtra("web_url"));
                }
            }else if (getIntent().getAction().equals("PAGE")) {
                // Only page 1, MyStars, is handled; any other value, including the default -1,
                // leaves the home page showing.
                switch (getIntent().getIntExtra("PAGE", -1)) {
                    case 1:
                        // MY STARS FRAGMENT
                        Fragment fragment = new MyStars();
                        FlurryAgent.logEvent("Go to my star$ screen");
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                        break;
                }
            }
        }
    }

    /**
     * Returns the last created instance, or null before any onCreate.
     */
    public static synchronized Capitastar getInstance() {
        return mInstance;
    }

    /**
     * Needs onCreate to have set actionBarTitle. The font is reloaded from the asset path on each
     * call, so an unknown path throws from Typeface.createFromAsset.
     */
    public static void changeActionBarTitle(Context context, String title, String font) {
        Typeface font_change = Typeface.createFromAsset(context.getAssets(), font);
        actionBarTitle.setTypeface(font_change);
        actionBarTitle.setText(title);
    }

    /**
     * Same font loading as changeActionBarTitle, applied to any TextView.
     */
    public static void changeTextFont(Context context, TextView textView, String text, String font) {
        Typeface font_change = Typeface.createFromAsset(context.getAssets(), font);
        textView.setTypeface(font_change);
        textView.setText(text);
    }

    private void initDevice() {
        @SuppressWarnings("unused")
        String imei = DeviceUtil.getDeviceId(this);
        @SuppressWarnings("unused")
        String carrier = DeviceUtil.getCarrier(this);
        @SuppressWarnings("unused")
        String mcc = DeviceUtil.getMobileCountryCode(this);
        @SuppressWarnings("unused")
        String mnc = DeviceUtil.getMobileNetworkCode(this);
        DeviceUtil.getAppVersion(this);
    }

    /**
     * Created lazily with the application context, so the queue does not hold this activity. The
     * field is declared near the end of the class.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * An empty or null tag falls back to TAG, so cancelPendingRequests(TAG) also cancels requests
     * added without a tag.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * If no request was ever queued, the queue does not exist and there is nothing to cancel.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The list position is used directly as an index into navDrawer and menuTitles.
            selectItem(position);
        }
    }

    /**
     * Rebuilds the menu for the current login state and shows it at once without a photo. If the
     * user is logged in and online, getImage later replaces the adapter with one that carries the
     * photo URL.
     */
    private void refreshDrawerLogin() {
        boolean login = CapitastarConfig.loginCheck(this);


        username = CapitastarConfig.getName(this);
        navDrawer = menuList.buildMenu(login, username);
        menuAdapter = new NavDrawerAdapter(this,
                R.layout.android_nav_drawer, navDrawer, null);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(
                R.layout.android_nav_drawer_login,
                null, false);
        ImageView imageView = (ImageView) layout.findViewById(R.id.iv_login_dp);
        if (login && NetworkManager.isConnected(this))
            new getImage().execute(imageView);
        menuAdapter.setNavDrawer(navDrawer);
        menuAdapter.setPhotoUrl(null);
        mDrawerList.setAdapter(menuAdapter);

        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Works out the profile photo URL off the main thread and installs it in a fresh drawer
     * adapter.
     */
    private class getImage extends AsyncTask<ImageView, Void, String> {


        @Override
        protected String doInBackground(ImageView... params) {
            String customerNo = "";
            String photo_url = "";
            SoapRequest soapRequest = new SoapRequest(Capitastar.this);

            // The saved customer number is upper-cased and trimmed. For example, " ab12 " becomes
            // URL + "/profiles/profile-AB12.jpg".
            if (CapitastarConfig.getCustomerNo(Capitastar.this) != null) {
                customerNo = CapitastarConfig.getCustomerNo(Capitastar.this).toUpperCase(
                        Locale.US).trim();

                photo_url = CapitastarConst.URL + "/profiles/profile-"
                        + customerNo + ".jpg";
            } else {
                try {
                    LogUtil.L("Sliding Menu Search Profile");

                    // With no saved number, a SOAP search by IC looks it up. A failure leaves
                    // customerNo empty, and the result is then an empty URL.
                    customerNo = soapRequest.requestSearchProfileGetField(Capitastar.this,
                            CapitastarConfig.getIC(Capitastar.this),
                            SoapRequest.searchType.CUSTOMERNO);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (StringUtil.checkStringForNullEmpty(customerNo)) {
                    photo_url = CapitastarConst.URL + "/profiles/profile-"
                            + customerNo.toUpperCase(Locale.US).trim() + ".jpg";
                }
            }
            return photo_url;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            menuAdapter = new NavDrawerAdapter(Capitastar.this,
                    R.layout.android_nav_drawer, navDrawer, null);
            menuAdapter.setNavDrawer(navDrawer);
            menuAdapter.setPhotoUrl(result);
            menuAdapter.init();
            mDrawerList.setAdapter(menuAdapter);

            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the activity as resumed for isActivityVisible, which decides whether beacon promos
        // appear as a dialog or a notification.
        CapitastarApplication.activityResumed();
        // May finish the activity when Play Services are missing and the error cannot be
        // recovered.
        checkPlayServices();
        checkForCrashes();
        // Starts LocationService on every resume while location is enabled.
        checkLocationSettings();

        // Skipped after onCreate has registered the receiver, since the flag is only cleared in
        // onDestroy.
        if (!mReceiversRegistered) {

            IntentFilter filter = new IntentFilter();
            filter.addAction(LocationService.BROADCAST_ACTION);
            registerReceiver(msg_receive, filter);
            mReceiversRegistered = true;
        }

        Util.activateFBAppLogger(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Counterpart of activityResumed; while paused, getBackgroundMode reports 1.
        CapitastarApplication.activityPaused();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session opens in onStart and closes in onStop, so each visible period is one
        // session.
        FlurryAgent.onStartSession(this, CapitastarConst.flurryAPI);
        FlurryAgent.logEvent("Home");
        LogUtil.L("Home");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and the beacon binding. The static manager itself stays for the
        // next instance to bind.
        super.onDestroy();
        if (mReceiversRegistered) {
            unregisterReceiver(msg_receive);
            mReceiversRegistered = false;
        }
        iBeaconManager.unbind(this);

        Crouton.cancelAllCroutons();
    }

    private void checkForCrashes() {

    }

    // Google Cloud Messaging - Push Notification Services
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * the error is not recoverable, the activity is finished.
     */
    private boolean checkPlayServices() {
        // A recoverable error returns false and leaves the activity running; an unrecoverable one
        // also logs and finishes it.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i(TAG, getString(R.string.info_devicenotsupported));
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service, if
     * there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */

    private String getRegistrationId(Context context) {
        // Returns "" when no id is stored or the stored version differs from the current one. With
        // stored version 12 and current 13, the caller must register again.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, getString(R.string.info_registrationnotfound));
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);
        int currentVersion = DeviceUtil.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, getString(R.string.info_appversionchanged));
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // Always uses this activity's "CapitastarGCM" preferences file; the context parameter is
        // not used.
        return getSharedPreferences("CapitastarGCM", Context.MODE_PRIVATE);
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        // Registration needs network I/O, so it runs in an AsyncTask.
        new GCMInBackground().execute();
    }

    /**
     * Registers with GCM, sends the id to the backend, then stores it. It returns null on success
     * or the error message, which is shown as an alert crouton.
     */
    private class GCMInBackground extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            String msg = null;
            try {
                // The GoogleCloudMessaging instance is created once and reused for later
                // registrations.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(Capitastar.this);
                }
                regid = gcm.register(SENDER_ID);

                // Persist the regID - no need to register again.
                sendRegistrationIdToBackend(regid, Capitastar.this);
                // Runs only if the backend call did not throw, so a failed send leaves nothing
                // stored and the next check registers again.
                storeRegistrationId(Capitastar.this, regid);

            } catch (IOException ex) {
                ex.printStackTrace();
                msg = ex.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                msg = e.getMessage();
            }

            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            if (msg != null) {
                Crouton.makeText(
                        Capitastar.this,
                        getString(R.string.error_header)
                                + Util.humanizeString(msg), Style.ALERT)
                        .show();
            }
        }

    }

    /**
     * getLocator calls this after the URLs are set, always with true.
     */
    public interface OnCompleteDelegate {
        void onCompleteListener(boolean complete);
    }

    /**
     * Static so other screens can run it with their own context. It sets the SOAP and JSON service
     * URLs from the locator before saving them.
     */
    @SuppressWarnings("deprecation")
    public static class getLocator extends AsyncTask<Void, Void, String[]> {
        private Context context;
        private OnCompleteDelegate onCompleteDelegate;

        public getLocator(Context context) {
            this.context = context;
        }

        public getLocator(Context context, OnCompleteDelegate listener) {
            this.context = context;
            onCompleteDelegate = listener;
        }

        @Override
        protected String[] doInBackground(Void... params1) {
            String API_URL = "";
            String API_URL_JSON = "";
            // Starts a new share link fetch, which cancels any earlier ShareLink through its
            // constructor.
            new ShareLink(context).execute();
            SoapRequest soapRequest = new SoapRequest(context);
            // Applies the current country's settings before the requests, so the locator is asked
            // for that country.
            CapitastarConst.setCapitaStoreCountry(CapitastarConst.CAPITA_STORE);

            if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.CHINA) {
                // Locator call 0 returns the SOAP service URL and call 1 the JSON one; they go
                // into result slots 0 and 1.
                API_URL = soapRequest.requestLocator(0);
                API_URL_JSON = soapRequest.requestLocator(1);
            } else {
                API_URL = soapRequest.requestLocator(0);
                API_URL_JSON = soapRequest.requestLocator(1);
            }
            // Both URLs must be assigned before refreshURL, which recomputes the derived URLs
            // logged below.
            SoapConst.URL_SERVICE = API_URL;
            SoapConst.URL_SERVICE_JSON = API_URL_JSON;
            SoapConst.refreshURL();
            LogUtil.L(String.format("%s %s %s %s %s", API_URL, API_URL_JSON,
                    SoapConst.URL, CapitastarConst.URL,
                    CapitastarConst.URL_EBID));

            String[] return_url = {API_URL, API_URL_JSON};
            return return_url;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            if (onCompleteDelegate != null) {
                onCompleteDelegate.onCompleteListener(true);
            }

            CapitastarConst.CAPITA_STORE_PREVIOUS = CapitastarConst.CAPITA_STORE;
            CapitastarConfig.setPrefString(Capitastar.context, "api_url", result[0], "Locator");
            CapitastarConfig.setPrefString(Capitastar.context, "api_url_json", result[1], "Locator_json");
        }

    }

    /**
     * Fetches the share link text and saves it under "shareLink"; a failure shows a crouton, which
     * needs mContext to be a FragmentActivity.
     */
    private static class ShareLink extends AsyncTask<Void, Void, Object> {
        private Context mContext;
        /**
         * Holds the most recent task. The constructor cancels the previous one, and a cancelled
         * AsyncTask does not run onPostExecute, so only the latest result is saved.
         */
        private static ShareLink mInstance = null;

        public ShareLink(Context context) {
            mContext = context;
            // only one share link request runs at a time
            if (mInstance != null) {
                mInstance.cancel(true);
                mInstance = null;
            }

            if (mInstance == null) {
                mInstance = this;
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                JsonRequest jsonRequest = new JsonRequest();
                return jsonRequest.jsonShareLink(mContext,
                        CapitastarConst.URL_shareLink);
            } catch (Exception e) {
                // The exception is returned as the result so onPostExecute, on the main thread,
                // can show it.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result instanceof Exception) {
                if (((Exception) result).getMessage() != null)
                    Crouton.makeText(
                            (FragmentActivity) mContext,
                            mContext.getString(R.string.error_header)
                                    + ((Exception) result).getMessage(),
                            Style.ALERT).show();
            } else if (result instanceof String) {
                CapitastarConfig.setPrefString(mContext, "shareLink",
                        (String) result, "ShareLink");
            }
        }
    }

    /**
     * Uploads a base64 JPEG string with the user's token and reports success, failure or an
     * exception message.
     */
    private class SoapUploadReceipt extends AsyncTask<String, Void, Object> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Capitastar.this, null,
                    getString(R.string.loading));
            // The user can dismiss the dialog; the upload keeps running and its result is still
            // shown.
            progressDialog.setCancelable(true);
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                SoapRequest soapRequest = new SoapRequest(Capitastar.this);
                String token = CapitastarConfig.getToken(Capitastar.this);
                LogUtil.L("SoapUploadReceipt");
                boolean upload_status = soapRequest.requestUploadReceipt(token, params[0]);
                return upload_status;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The dialog closes before any result message is shown, whatever the outcome.
            progressDialog.dismiss();
            if (result instanceof Exception) {
                if (((Exception) result).getMessage() != null) {
                    Crouton.makeText(
                            Capitastar.this,
                            getString(R.string.error_header)
                                    + ((Exception) result).getMessage(),
                            Style.ALERT).show();
                }
            } else if (result instanceof Boolean) {
                // A false result means the server refused the receipt, as opposed to an exception
                // during the call.
                if (!(Boolean) result) {
                    Crouton.makeText(Capitastar.this,
                            getString(R.string.error_receiptfailed),
                            Style.ALERT).show();
                } else {
                    Crouton.makeText(Capitastar.this,
                            getString(R.string.success_receiptuploaded),
                            Style.CONFIRM).show();
                }
            }
        }
    }


    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // Stores the id together with the current version code, which getRegistrationId compares
        // to detect an update. The blocking commit runs on the background thread in
        // GCMInBackground.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = DeviceUtil.getAppVersion(context);
        Log.i(TAG, getString(R.string.info_savingregid) + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Sends the registration ID and device details to the server over HTTP.
     */
    private void sendRegistrationIdToBackend(String regid, Context context)
            throws Exception {
        // Sends the token with device id, carrier, network and country codes, and "Android,"
        // followed by the model. Any exception from HTTPHandler propagates to GCMInBackground.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", regid));
        params.add(new BasicNameValuePair("buuukid", DeviceUtil
                .getDeviceId(context)));
        params.add(new BasicNameValuePair("carrier", DeviceUtil
                .getCarrier(context)));
        params.add(new BasicNameValuePair("network_code", DeviceUtil
                .getMobileNetworkCode(context)));
        params.add(new BasicNameValuePair("country_code", DeviceUtil
                .getMobileCountryCode(context)));
        String device = "Android," + DeviceUtil.getDeviceModel(context);
        params.add(new BasicNameValuePair("device", device));

        HTTPHandler.HTTPRequest(this, CapitastarConst.URL_token, params);
    }

    /**
     * The home page sits on the back stack, so pressing back on it leaves zero entries and the
     * activity finishes instead of showing an empty frame.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Fragments may hide the drawer indicator, so it is turned back on after every pop.
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this.finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();
        switch (id) {

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * The hardware menu key opens or closes the drawer and is consumed; other keys keep the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        // the menu key toggles the drawer
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
            result = true;
        }
        return (result) ? true : super.onKeyDown(keyCode, event);
    }

    // Nav Drawer - mDrawerList method to open or close
    public static void openDrawer() {
        if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.openDrawer(mDrawerList);
        }
    }

    public static void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /**
     * Dispatches by the item's id, not its position. It marks the row checked, changes the title
     * font unless the row is the QR scanner, which opens another activity, and closes the drawer.
     */
    private void selectItem(int position) {
        NavDrawer item = navDrawer[position];
        onNavItemSelected(item.getId());

        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        // Only items that report updateActionBarTitle change the custom title.
        if (item.updateActionBarTitle()) {
            // If not scan qr code option go ahead and change ActionBarFont
            if (!menuTitles[position].equals(getString(R.string.menu_scan_qr))) {
                ActionBarFont.changeFont(this, menuTitles[position]);
            }
        }
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        // Goes to the default action bar title, which is hidden by
        // setDisplayShowTitleEnabled(false); the custom title TextView is unaffected.
        getActionBar().setTitle(mTitle);

    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after the restore step makes the indicator match whether the drawer came back
        // open or closed.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its indicator after a configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A dialog still showing while the state is saved is dismissed first.
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * LocationService starts only while location is enabled; nothing happens when it is off.
     */
    private void checkLocationSettings() {
        if (LocationUtil.checkLocationEnabled(this)) {
            Intent location_intent = new Intent(this, LocationService.class);
            startService(location_intent);
        }
    }

    /**
     * Registered for LocationService.BROADCAST_ACTION but only acts on the GET_LOCATION action,
     * where it reads the lat and long extras.
     */
    public class receive_service extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();
            if (mAction.equals(Capitastar.GET_LOCATION)) {
                LogUtil.L("check location now");
                Bundle extra = intent.getExtras();
                String lat = extra.getString("lat");
                String longt = extra.getString("long");

                LogUtil.L("GETLOCATION");
            }

        }

    }

    /**
     * The locator runs again only if the country changed since the last run; onCreate and
     * getLocator.onPostExecute both record the country it ran for.
     */
    public void refreshLocator() {
        if (CapitastarConst.CAPITA_STORE_PREVIOUS != CapitastarConst.CAPITA_STORE)
            new getLocator(this).execute();
    }

    @Override
    public void onClick(View v) {
        // Only the custom action bar button is handled; it flips the drawer between open and
        // closed.
        switch (v.getId()) {
            case R.id.b_actionbartoggle:
                if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.openDrawer(mDrawerList);
                } else {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
                break;
        }
    }

    /**
     * Maps a drawer item id to a fragment and shows it with a back stack entry. The scanner,
     * information dialog and logged-out QR branch handle display themselves.
     */
    private void onNavItemSelected(int id) {

        Fragment fragment = null;
        switch (id) {
            case 101: // profile
                // Refreshes the static login flag. A logged-out user gets LoginMain; a logged-in
                // user gets the profile screen for Singapore, China or Japan.
                loginCheck = CapitastarConfig.loginCheck(this);

                if (!loginCheck) {
                    fragment = new LoginMain();
                    FlurryAgent.logEvent("Go to login screen");

                } else {
                    // For any other country the fragment stays null and nothing is shown.
                    if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.SINGAPORE)
                        fragment = new Profile();
                    else if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.CHINA)
                        fragment = new ProfileChina();
                    else if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN)
                        fragment = new ProfileJapan();

                    FlurryAgent.logEvent("Go to profile screen");
                }
                break;
            case 201: // promo

                fragment = new CapitastarHome();
                FlurryAgent.logEvent("Go to promo screen");

                break;
            case 202: // search
                fragment = new SearchFragment();

                // SearchFragment gets an empty argument bundle.
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                break;
            case 301: // offers
                fragment = new Offers();
                FlurryAgent.logEvent("Go to offers screen");
                break;
            case 302: // games

                fragment = new GameHome();
                FlurryAgent.logEvent("Go to games screen");
                break;
            case 303: // scan QR code
                // Logged in, the scanner starts at once and no fragment is set.
                if (CapitastarConfig.loginCheck(this)) {
                    getScanQRCode(this);
                } else {
                    Bundle bundle_scanqr = new Bundle();
                    // Logged out, LoginMain receives from_class 5, the value onCreate treats as a
                    // request to open the scanner.
                    bundle_scanqr.putInt("from_class", 5);
                    fragment = new LoginMain();
                    fragment.setArguments(bundle_scanqr);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                }
                break;
            case 401: // scan receipt
                fragment = new ScanReceipt();
                FlurryAgent.logEvent("Go to scan receipt screen");
                break;
            case 402: // my stars
                fragment = new MyStars();
                FlurryAgent.logEvent("Go to my star$ screen");
                break;
            case 501: // information
                // Only when the drawer is open, the WelcomeDialog replaces any dialog tagged
                // "dialog". It is added with a back stack entry, so back dismisses it.
                fragment = null;
                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    // Create and show the dialog.
                    DialogFragment newFragment = new WelcomeDialog();
                    newFragment.show(ft, "dialog");
                    FlurryAgent.logEvent("Go to my information screen");
                }
                break;
        }// end switch

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The receipt screen is tagged and named on the back stack, so it can be found by
            // "ScanReceiptFragment".
            if(id == 401) {
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, "ScanReceiptFragment").addToBackStack("ScanReceiptFragment").commit();
            }else {
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            }
        }
    }

    public static boolean isCameraAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // True only when the device declares a camera feature.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
            return false;
        else
            return true;
    }

    /**
     * The context must be a FragmentActivity. The scan comes back with request code 3 in
     * onActivityResult; without a camera a toast is shown instead.
     */
    public static void getScanQRCode(Context context) {
        if (isCameraAvailable(context)) {
            Intent intent = new Intent(context, ZBarScanner.class);
            // 64: QR code symbol type
            intent.putExtra(
                    "SCAN_MODES",
                    new int[]{64});
            ((FragmentActivity) context).startActivityForResult(intent,
                    3);
            FlurryAgent.logEvent("Go to scan QR code screen");
        } else {
            Toast.makeText(context,
                    context.getString(R.string.error_rearcameraunavailable),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Request code 1 uploads a receipt photo and 3 or 4 handle a QR scan. Code 5 is ignored, and
     * any other code, like every non-OK result, is passed to super and to each fragment.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, Intent intent) {
        Uri selectedImage = null;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery picks return their URI in the intent, while a camera capture leaves it
                // in ImageIntent.imageUri.
                case 1: // receipt image
                    if (intent != null && intent.getData() != null) {
                        selectedImage = intent.getData();
                    } else {
                        selectedImage = ImageIntent.imageUri;
                    }

                    try {
                        Bitmap bm = MediaStore.Images.Media.getBitmap(
                                this.getContentResolver(), selectedImage);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The bitmap is re-encoded as JPEG at quality 100 and base64-encoded for
                        // the SOAP upload.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        new SoapUploadReceipt().execute(encodedImage);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                case 4: // ZBar scan results
                    if (resultCode == RESULT_OK) {
                        // When the country shows SG50 QR codes, codes with the app scheme are
                        // parsed and posted to the server; otherwise every code opens in the web
                        // view.
                        if (CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).isShowSG50QRCode()) {
                            // Codes without an app scheme open in the web view
                            if (!intent.getStringExtra("SCAN_RESULT").contains("capitastar2-dev://")
                                    && !intent.getStringExtra("SCAN_RESULT").contains("capitastar2://")) {
                                Toast.makeText(this,
                                        intent.getStringExtra("SCAN_RESULT"), Toast.LENGTH_SHORT).show();
                                sendQRCodeToWebView(intent.getStringExtra("SCAN_RESULT"));
                            } else {
                                String[] qrcode_params = getQRCODEParams(intent.getStringExtra("SCAN_RESULT"));
                                // The post is sent only when enableLocationSettingsQRCode returns
                                // true; otherwise the scan result is dropped here.
                                if (LocationService.enableLocationSettingsQRCode(this)) {
                                    try {
                                        getQRCODEParamsData(qrcode_params);
                                    } catch (NoSuchAlgorithmException e) {
                                        e.printStackTrace();
                                        Crouton.makeText(
                                                this,
                                                getString(R.string.error_header)
                                                        + getString(R.string.qrcode_vote_failed),
                                                Style.ALERT).show();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        Crouton.makeText(
                                                this,
                                                getString(R.string.error_header)
                                                        + getString(R.string.qrcode_vote_failed),
                                                Style.ALERT).show();
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(this,
                                    intent.getStringExtra("SCAN_RESULT"), Toast.LENGTH_SHORT).show();
                            sendQRCodeToWebView(intent.getStringExtra("SCAN_RESULT"));
                        }
                    }
                    break;
                case 5:
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, intent);
                    List<Fragment> fragments = getSupportFragmentManager()
                            .getFragments();
                    // Fragments that started activities through the activity get the result here;
                    // null entries in the fragment list are skipped.
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode,
                                    intent);
                        }
                    }
                    break;
            }
        } else {
            // A cancelled scan can carry an error text in ERROR_INFO, which is shown as a toast
            // before the result is forwarded.
            if ((requestCode == 3 || requestCode == 4) && resultCode == RESULT_CANCELED && intent != null) {
                String error = intent.getStringExtra("ERROR_INFO");
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
            }
            super.onActivityResult(requestCode, resultCode, intent);
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    /**
     * Strips the SG50 header and returns {type, action, item_id}, with "" for any missing key. If
     * splitQuery yields type=[vote] and item_id=[7] with no action, the result is {"vote", "",
     * "7"}.
     */
    private String[] getQRCODEParams(String qrCodeString) {
        String[] qrcode_params = new String[3];

        Map<String, List<String>> splitQuery = new HashMap<String, List<String>>();
        String type = "";
        List<String> typeList = new ArrayList<String>();
        String action = "";
        List<String> actionList = new ArrayList<String>();
        String item_id = "";
        List<String> itemList = new ArrayList<String>();
        String query = qrCodeString.replace(CapitastarConst.qrcode_sg50_url_header, "");
        try {
            splitQuery = StringUtil.splitQuery(query);
            if (splitQuery.containsKey("type")) {
                typeList = splitQuery.get("type");
                type = getQrcodeValue("type", splitQuery, typeList);
            }

            if (splitQuery.containsKey("action")) {
                actionList = splitQuery.get("action");
                action = getQrcodeValue("action", splitQuery, actionList);
            }

            if (splitQuery.containsKey("item_id")) {
                itemList = splitQuery.get("item_id");
                item_id = getQrcodeValue("item_id", splitQuery, itemList);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        qrcode_params[0] = type;
        qrcode_params[1] = action;
        qrcode_params[2] = item_id;
        return qrcode_params;

    }

    /**
     * Returns the first non-null value listed for keyType, or "" when the list is empty or all
     * null. The list argument is replaced by the map's own list. For [null, "7"] the result is
     * "7".
     */
    private String getQrcodeValue(String keyType,
                                Map<String, List<String>> qrcode_params, List<String> list) {
        String value = "";
        list = qrcode_params.get(keyType);
        if (!list.isEmpty()) {
            if (list.size() != 1) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        value = list.get(i);
                        break;
                    }

                }
            } else {
                if (list.get(0) != null) {
                    value = list.get(0);
                }
            }
        }

        return value;
    }

    /**
     * Posts the parsed code with device id, member number, saved location and a hash. A status of
     * 1 shows the server message as a confirmation; anything else shows it or a generic vote
     * failure. A valid returned URL then opens in the web view.
     */
    private void getQRCODEParamsData(String[] qrcode_params)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        String url = CapitastarConst.URL_qrcode_params;

        String memberNo = CapitastarConfig.getMemberNo(context);
        // The saved float is turned into text, for example 1.3f becomes "1.3". The hash below is
        // computed over the same strings that are sent as lat and lng.
        String lat = String.valueOf(CapitastarConfig.getPrefFloat(this,
                "locationLat", "Location"));
        String lng = String.valueOf(CapitastarConfig.getPrefFloat(this,
                "locationLng", "Location"));
        String param = CapitastarConst.addRequiredString(this, "?",
                "bid", DeviceUtil.getDeviceId(context), "m_id", memberNo,
                "lat", lat, "lng", lng, "secret",
                StringUtil.md5Hash(lat + CapitastarConst.tortalinSecret_sg50 + lng),
                "type", qrcode_params[0], "action", qrcode_params[1],
                "item_id", qrcode_params[2]);

        url += param;
        System.out.println("url: " + url);

        // A POST with no JSON body; all data travels in the query string built above.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JsonRequest jsonRequest = new JsonRequest();
                QRCodeResponseModel qrcodeResponse = jsonRequest
                        .jsonGetQRCodeResponse(response);
                if (qrcodeResponse.getStatus() == 1) {
                    if (StringUtil.checkStringForNullEmpty(qrcodeResponse
                            .getMessage())) {
                        Crouton.makeText(Capitastar.this,
                                qrcodeResponse.getMessage(),
                                Style.CONFIRM).show();
                    }

                } else {
                    if (StringUtil.checkStringForNullEmpty(qrcodeResponse
                            .getMessage())) {
                        Crouton.makeText(Capitastar.this,
                                qrcodeResponse.getMessage(),
                                Style.ALERT).show();
                    } else {
                        Crouton.makeText(
                                Capitastar.this,
                                getString(R.string.error_header)
                                        + getString(R.string.qrcode_vote_failed),
                                Style.ALERT).show();
                    }
                }

                try {
                    // A null URL from the response is caught as a NullPointerException and only
                    // logged.
                    if (APIUtil.checkURLValid(qrcodeResponse.getUrl())) {
                        sendQRCodeToWebView(qrcodeResponse.getUrl());

                    } else {
                        Crouton.makeText(
                                Capitastar.this,
                                getString(R.string.error_generic_header)
                                        + getString(R.string.qrcode_invalid_url),
                                Style.ALERT).show();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Crouton.makeText(Capitastar.this,
                        getString(R.string.error_header) + error.getMessage(),
                        Style.ALERT).show();
            }
        });

        // Queued on the last created instance's Volley queue with the default TAG.
        Capitastar.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Opens the URL in CapitastarWebView under the scan title. It uses commitAllowingStateLoss
     * because it can run from onActivityResult before the activity resumes, where a plain commit
     * can throw after the state is saved.
     */
    private void sendQRCodeToWebView(String qrcodeURL){
        Bundle bundle = new Bundle();
        bundle.putString("actionbar_title",getResources().getString(R.string.menu_scan_qr));
        bundle.putString("from","SCANQR");
        bundle.putString("web_url",qrcodeURL);
        Fragment fragment = new CapitastarWebView();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame,
                fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Created on first use by getRequestQueue.
     */
    private RequestQueue mRequestQueue;

    /**
     * Resource ids are looked up by name at runtime, and getIdentifier returns 0 when a name is
     * missing. Notifications cancel on tap, play the default sound and vibration, and the builder
     * is registered under id 1.
     */
    private void initBaiduPushCustomNotificationBuilder() {
        Resources resource = getResources();
        String pkgName = getPackageName();

        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                getApplicationContext(), resource.getIdentifier(
                "notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));

        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);

        cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE);

        cBuilder.setStatusbarIcon(getApplicationInfo().icon);

        cBuilder.setLayoutDrawable(resource.getIdentifier("ic_launcher",
                "drawable", pkgName));
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }

    /**
     * Starts Baidu push only when the app is not yet bound, using the api_key meta-data value.
     */
    private void initWithApiKey() {
        if (!Utils.hasBind(getApplicationContext())) {
            LogUtil.L("Baidu Push initWithApiKey");
            PushManager.startWork(getApplicationContext(),
                    0,
                    Utils.getMetaValue(this, "api_key"));
        }
    }

    /**
     * Prompts about Bluetooth only while monitoring is on; the preference defaults to true, so it
     * applies before anything is saved.
     */
    @SuppressLint("InlinedApi") public static void verifyBluetooth(final Context context) {

        SharedPreferences pref = context.getSharedPreferences("beacon_monitoring_status",0);
        boolean monitoring = pref.getBoolean("monitoring",true);

         if (monitoring) {
             showBluetoothDialog(context);
         }

    }

    @SuppressLint("InlinedApi")
    private static void showBluetoothDialog(final Context context) {
        try {
            if (!BeaconManager.getInstanceForApplication(context).checkAvailability()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle(context.getString(R.string.beacon_check_bluetooth_title));
                builder.setMessage(context.getString(R.string.beacon_check_bluetooth_message));
                builder.setNegativeButton(R.string.beacon_verify_bluetooth_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton(R.string.beacon_monitoring_turn_on,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                Intent intentOpenBluetoothSettings = new Intent();
                                intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                context.startActivity(intentOpenBluetoothSettings);
                            }
                        });
                builder.show();
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Crouton.makeText(
                        (FragmentActivity) context,
                        context.getString(R.string.error_header)
                                + e.getMessage(), Style.ALERT).show();
            }
        }

    }

    /**
     * True only when the device has Bluetooth LE, runs API 18 or later, and has its adapter
     * switched on.
     */
    public static boolean checkBLE(Context context) {

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }else
        {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter.isEnabled()) {
                return true;
            }

        }
        return false;
    }

    /**
     * Stops both monitoring and ranging for a region built from the same identifier and UUID as
     * startMonitoring, with major and minor left null. It then saves monitoring as false so
     * onBeaconServiceConnect and verifyBluetooth skip it later.
     */
    public static void stopMonitoring(Context context){
        try {


            iBeaconManager.stopMonitoringBeaconsInRegion(new Region(
                    context.getString(R.string.beacon_styl_ranging_identifier),
                    Identifier.parse(context.getString(R.string.beacon_styl_uuid)), null, null));

            iBeaconManager.stopRangingBeaconsInRegion(new Region(
                    context.getString(R.string.beacon_styl_ranging_identifier),
                    Identifier.parse(context.getString(R.string.beacon_styl_uuid)), null, null));

            SharedPreferences pref = context.getSharedPreferences("beacon_monitoring_status", 0);
            pref.edit().putBoolean("monitoring", false).commit();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves monitoring as true before verifyBluetooth, so the Bluetooth prompt sees the new state.
     */
    public static void startMonitoring(Context context){
        try {
            iBeaconManager.startMonitoringBeaconsInRegion(
                    new Region(context.getString(R.string.beacon_styl_ranging_identifier),
                            Identifier.parse(context.getString(R.string.beacon_styl_uuid)), null, null));

            SharedPreferences pref = context.getSharedPreferences("beacon_monitoring_status", 0);
            pref.edit().putBoolean("monitoring", true).commit();
            verifyBluetooth(context);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    // Ranges while inside the monitored region; ranged beacons go to rangedBeacons on the main thread
    @Override
    public void onBeaconServiceConnect() {
        // Only the state callback acts: INSIDE starts ranging in that region and any other state
        // stops it, so ranging runs only near the configured beacons.
        iBeaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
            }

            @Override
            public void didExitRegion(Region region) {
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                try {
                    if (state == MonitorNotifier.INSIDE)
                        iBeaconManager.startRangingBeaconsInRegion(region);
                    else
                        iBeaconManager.stopRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        iBeaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(final Collection<Beacon> beacons, Region region) {
                // Ranging results arrive off the main thread, while rangedBeacons changes the
                // lists and may show UI, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rangedBeacons(beacons);
                    }
                });
            }
        });
        // Monitoring resumes on connect only when BLE is usable and the user has not turned
        // monitoring off.
        if (checkBLE(this) && getSharedPreferences("beacon_monitoring_status", 0).getBoolean("monitoring", true))
            startMonitoring(this);
    }

    // beaconList becomes the ranged beacons, nearest (highest smoothed rssi) first; a nearest one not in
    // beaconTempCache is cached and looked up. An empty ranging keeps the last list.
    private void rangedBeacons(Collection<Beacon> beacons) {
        // An empty ranging returns early, which also keeps the get(0) below from running on an
        // empty list.
        if (beacons.isEmpty())
            return;
        ArrayList<BeaconObj> ranged = new ArrayList<BeaconObj>();
        for (Beacon beacon : beacons) {
            BeaconObj obj = new BeaconObj();
            obj.setUuid(beacon.getId1().toString());
            obj.setMajor(beacon.getId2().toInt());
            obj.setMinor(beacon.getId3().toInt());
            obj.setMode(getBackgroundMode());
            // The previous reading is found through BeaconObj's equals, so the same beacon across
            // rangings must compare equal for smoothing to apply.
            int last = beaconList.indexOf(obj);
            obj.setRssi(last < 0 ? beacon.getRssi()
                    : smoothingFactor * beaconList.get(last).getRssi() + (1 - smoothingFactor) * beacon.getRssi());
            ranged.add(obj);
        }
        Collections.sort(ranged, comparator);
        beaconList = ranged;
        // Only the nearest beacon is looked up, and only once while it stays in beaconTempCache.
        if (!beaconTempCache.contains(beaconList.get(0))) {
            beaconTempCache.add(beaconList.get(0));
            getCouponsForBeacon(beaconList.get(0));
        }
    }

    /**
     * Returns 0 while the activity is visible and 1 otherwise; the server lookup sends it as mode.
     */
    private int getBackgroundMode() {
        int mode = 0;
        if (CapitastarApplication.isActivityVisible())
            mode = 0;
        else
            mode = 1;
        return mode;
    }

    /**
     * Exact, case-sensitive comparison with the configured beacon UUID string.
     */
    private boolean beaconCheck(String uuid){
        if (uuid.equals(getString(R.string.beacon_styl_uuid))) {
            return true;
        }
        return false;
    }

    /**
     * The lookup needs a logged-in user and a network. Otherwise the beacon leaves the cache so
     * the next ranging of it tries again.
     */
    private void getCouponsForBeacon(BeaconObj beacon) {
        if (CapitastarConfig.loginCheck(this)) {
            if (NetworkManager.isConnected(this)) {
                new checkTreasureHunt().execute(beacon);
            } else {
                removeTempCacheBeacon(beacon);
                AlertUtil.persistCrouton(this, getResources().getString(R.string.networkMessage));
            }
        } else {
            removeTempCacheBeacon(beacon);
        }

    }


    /**
     * Sends the beacon's ids, smoothed rssi, visibility mode and saved location to the beacon
     * endpoint. A parsed promo then shows as a dialog while visible, or as a local notification
     * otherwise.
     */
    private class checkTreasureHunt extends
            AsyncTask<BeaconObj, Void, Object> {
        BeaconObj getBeacon = new BeaconObj();
        BeaconObj queriedBeacon;

        @Override
        protected Object doInBackground(BeaconObj... params) {
            // Saved before the request so onPostExecute can drop the beacon from the cache on
            // failure.
            queriedBeacon = params[0];
            try {
                List<NameValuePair> params_loc = new ArrayList<NameValuePair>();
                params_loc.add(new BasicNameValuePair("buuukid", DeviceUtil
                        .getDeviceId(Capitastar.this)));
                params_loc.add(new BasicNameValuePair("mid", CapitastarConfig
                        .getMemberNo(Capitastar.this)));
                params_loc.add(new BasicNameValuePair("uuid", params[0]
                        .getUuid()));
                params_loc.add(new BasicNameValuePair("major", String
                        .valueOf(params[0].getMajor())));
                params_loc.add(new BasicNameValuePair("minor", String
                        .valueOf(params[0].getMinor())));
                params_loc.add(new BasicNameValuePair("rssi", String
                        .valueOf(params[0].getRssi())));
                params_loc.add(new BasicNameValuePair("mode", String
                        .valueOf(getBackgroundMode())));
                String lat = String.valueOf(CapitastarConfig.getPrefFloat(
                        Capitastar.this, "locationLat", "Location"));
                String lng = String.valueOf(CapitastarConfig.getPrefFloat(
                        Capitastar.this, "locationLng", "Location"));
                params_loc.add(new BasicNameValuePair("lat", lat));
                params_loc.add(new BasicNameValuePair("lng", lng));
                getBeacon.setUuid(params[0].getUuid());
                getBeacon.setMajor(params[0].getMajor());
                getBeacon.setMinor(params[0].getMinor());
                getBeacon.setMode(getBackgroundMode());
                return HTTPHandler.HTTPRequestResult(Capitastar.this,
                        CapitastarConst.URL_beacon_loc, params_loc);

            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object msg) {
            super.onPostExecute(msg);
            // On an exception the beacon leaves the cache for a retry; results that are neither an
            // exception nor a JSONObject are ignored.
            if (msg instanceof Exception) {
                removeTempCacheBeacon(queriedBeacon);
                if (((Exception) msg).getMessage() != null) {
                    Crouton.makeText(
                            Capitastar.this,
                            getString(R.string.error_header)
                                    + ((Exception) msg).getMessage(),
                            Style.ALERT).show();
                }
            } else if (msg instanceof JSONObject) {
                JsonRequest jsonRequest = new JsonRequest();
                BeaconPromo member_treasure = jsonRequest.jsonGetTreasureHuntFromJSON(context, ((JSONObject) msg));
                // A null promo shows nothing, and the beacon stays cached, so it is not looked up
                // again in this instance.
                if (member_treasure != null) {

                    ArrayList<BeaconObj> nearest = new ArrayList<BeaconObj>();
                    // Beacons with the configured UUID are added to the saved "beacon_nearest"
                    // list once each; the dev-mode notifications only trace which branch ran.
                    nearest = CapitastarConfig.getBeacon(Capitastar.this,"beacon_nearest");

                    if (nearest.isEmpty()) {
                        if (beaconCheck(queriedBeacon.getUuid())) {
                            if (CapitastarConst.checkDevMode(2,
                                    CapitastarConst.ENVIRON_FLAG))
                                PushLocalNotification.createNotification(
                                        Capitastar.this,
                                        "CAPITASTAR",
                                        "NEAREST EMPTY CALL API : "
                                                + queriedBeacon.getMinor()+", mode : "+queriedBeacon.getMode(),
                                        -3);


                            nearest.add(queriedBeacon);
                            CapitastarConfig.setNearestBeacon(Capitastar.this, "beacon_nearest", nearest);

                        }
                    } else if (!nearest.isEmpty()
                            && !nearest.contains(queriedBeacon)) {

                        for (int i=0;i<nearest.size();i++) {
                            Log.d("beacon","beacon : "+nearest.get(i).getUuid()+","+nearest.get(i).getMajor()+","+nearest.get(i).getMinor());
                        }
                        if (beaconCheck(queriedBeacon.getUuid())) {
                            if (CapitastarConst.checkDevMode(2,
                                    CapitastarConst.ENVIRON_FLAG))
                                PushLocalNotification.createNotification(
                                        Capitastar.this,
                                        "CAPITASTAR",
                                        "NEAREST not EMPTY AND DOES NOT CONTAIN CALL API : "
                                                + queriedBeacon.getMinor()+", mode : "+queriedBeacon.getMode(),
                                        -4);

                            nearest.add(queriedBeacon);
                            CapitastarConfig.setNearestBeacon(Capitastar.this, "beacon_nearest", nearest);
                        }
                    }
                    if (CapitastarApplication.isActivityVisible()) {
                        LogUtil.L("reset");
                        // Posting through the drawer view gives a main-thread delay of one second
                        // before BeaconPromoFragment is told to refresh; a failure such as a
                        // missing handler is only logged.
                        mDrawerLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("updateBeacon","updateBeacon");
                                    msg.setData(b);
                                    BeaconPromoFragment._handler.sendMessage(msg);
                                } catch (Exception e) {
                                    Log.v("Error", e.toString());
                                }
                            }
                        }, oneSecond);
                        showBeaconPromoDialog(member_treasure.getTitle(), member_treasure.getMessage(), member_treasure.getWeb_url());
                    } else {
                        // While the activity is not visible, the promo becomes a local
                        // notification that carries its title, message, URL and promo id.
                        PushLocalNotification.createNotification(
                                context,
                                member_treasure.getTitle(),
                                member_treasure.getMessage(),
                                member_treasure.getWeb_url(),
                                member_treasure.getBeaconPromoID()
                        );
                    }
                }
            }
        }
    }



    /**
     * Removes the entry at the index that equals the beacon, so a later ranging looks it up again.
     */
    private void removeTempCacheBeacon(BeaconObj beacon){
        if (beaconTempCache.contains(beacon)) {

            int index = beaconTempCache.indexOf(beacon);
            if (index > -1){
                if (CapitastarConst.checkDevMode(2,
                        CapitastarConst.ENVIRON_FLAG))
                    PushLocalNotification.createNotification(
                            this,
                            "CAPITASTAR",
                            "REMOVE TEMP CACHE Beacon: "
                                    + beacon.getMinor(), -3000);
                beaconTempCache.remove(index);
            }
        }
    }

    /**
     * Replaces any earlier promo dialog tagged "treasuredialog" and adds a back stack entry, so
     * back closes it. commitAllowingStateLoss lets it run from async callbacks after the state is
     * saved.
     */
    private void showBeaconPromoDialog(String title,String message, String webUrl) {
        Log.d("show ad","show ad");
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(
                "treasuredialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = new BeaconPromoDialogFragment();
        Bundle args = new Bundle();
        args.putString(BeaconPromoDialogFragment.keyTitle, title);
        args.putString(BeaconPromoDialogFragment.keyMessage, message);
        args.putString(BeaconPromoDialogFragment.keyPushWebview, webUrl);
        newFragment.setArguments(args);
        ft.add(newFragment, "treasuredialog");
        ft.commitAllowingStateLoss();
    }

}
