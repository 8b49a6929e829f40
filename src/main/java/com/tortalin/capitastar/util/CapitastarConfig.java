/*
 * Keeps the app's small persistent state in Android SharedPreferences files: login details,
 * profile picture, share link, selected country, nearest beacons, the last search query and two
 * profile models stored as Gson JSON. The SHAREDPREF_* constants name preference files and the
 * lowercase constants name keys inside them, so callers pass a file name together with a key. The
 * fixed-file getters first point the static sharedPref at their file through initSharedPref and
 * then read from it. Every setter writes with commit(), so the value is on disk before the call
 * returns.
 */
package com.tortalin.capitastar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortalin.android.beacon.BeaconObj;
import com.tortalin.capitastar.model.SearchProfileModel;
import com.tortalin.capitastar.model.UserModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so state is held in the class rather than per instance, and callers use
 * it without constructing it.
 */
public class CapitastarConfig {
    //LOGIN
    public static final String SHAREDPREF_LOGIN = "CapitastarLogin";
    /**
     * Keys inside the SHAREDPREF_LOGIN file; the login getters below return null for a missing
     * string key and false for a missing loginCheck.
     */
    public static final String sharedprefloginCheck = "loginCheck";
    public static final String sharedprefName = "name";
    public static final String sharedprefIc = "ic";
    public static final String sharedprefToken = "token";
    public static final String sharedprefMemberNo = "memberNo";
    public static final String sharedprefCustomerNo = "customerNo";
    public static final String sharedprefMemberSince = "memberSince";
    public static final String sharedprefEmail = "email";
    public static final String sharedprefMobile = "mobile";
    public static final String sharedprefMwalletFavVoucher = "mwallet_fav_voucher";

    //PROFILE DP
    public static final String SHAREDPREF_DP = "ProfileDp";
    public static final String sharedprefDp = "dp";

    //SHARE LINK
    public static final String SHAREDPREF_SHARELINK = "ShareLink";
    public static final String sharedprefshareLink = "shareLink";

    //MWALLET FAV VOUCHER
    public static final String SHAREDPREF_MWALLET_FAV_VOUCHER = "MwalletFavouriteVoucher";


    //BEACON
    public static final String SHAREDPREF_BEACON_NEAREST = "beacon_nearest";
    /**
     * File names for beacon data; setNearestBeacon, getBeacon and clearBeacons work on whichever
     * of these files the caller passes.
     */
    public static final String SHAREDPREF_BEACON_NEAREST_FOR_VOUCHER = "beacon_nearest_for_voucher";
    public static final String SHAREDPREF_BEACON_SHOW = "beacon_show";
    public static final String SHAREDPREF_BEACON_SHOW_HOME_DIALOG = "beacon_show_home_dialog";
    public static final String SHAREDPREF_BEACON_MONITORING_STATUS = "beacon_monitoring_status";

    /**
     * These keys carry exactly the same text as the beacon file-name constants above, so a string
     * such as "beacon_show" may name either a file or a key, depending on which argument it is
     * passed as.
     */
    public static final String sharedprefBeaconNearest = "beacon_nearest";
    public static final String sharedprefBeaconShow = "beacon_show";
    public static final String sharedprefShowHomeDialog = "beacon_show_home_dialog";
    public static final String sharedprefBeaconMonitoringStatus = "beacon_monitoring_status";

    //LOCATION
    public static final String SHAREDPREF_LOCATION = "Location";
    /**
     * Latitude and longitude go through the double overload of setPrefFloat and are narrowed to
     * float, and getPrefFloat returns -1 when they were never stored.
     */
    public static final String sharedprefLocationLat = "locationLat";
    public static final String sharedprefLocationLng = "locationLng";

    //SEARCH
    public static final String SHAREDPREF_SEARCH = "Search";
    /**
     * setSearchList and getSearchList use the literal "searchQuery", which has the same text as
     * this constant.
     */
    public static final String sharedprefSearchQuery = "searchQuery";

    //WELCOME DIALOG
    public static final String SHAREDPREF_WELCOMEDIALOG = "WelcomeDialog";


    //GAMES
    public static final String SHAREDPREF_GAME_STARGAME_REGISTER_STATUS = "game_stargame_register_status";
    /**
     * Both this file name and sharefprefGameStargameRegisterShow below resolve to
     * "game_stargame_register_show", and the shooting-game pair likewise shares one string.
     */
    public static final String SHAREDPREF_GAME_STARGAME_REGISTER_SHOW = "game_stargame_register_show";
    public static final String SHAREDPREF_GAME_SHOOTINGGAME_CNY_REGISTER_STATUS = "game_shootinggame_cny_register_status";
    public static final String SHAREDPREF_GAME_SHOOTINGGAME_CNY_REGISTER_SHOW = "game_shootinggame_cny_register_show";
    public static final String sharedprefGameRegisterStatus = "game_stargame_is_registered";
    public static final String sharedprefGameRegisterID = "game_stargame_id";
    public static final String sharefprefGameStargameRegisterShow = "game_stargame_register_show";
    public static final String sharedprefGameShootingGameCNYRegisterStatus = "game_shootinggame_cny_is_registered";
    public static final String sharefprefGameShootingGameCNYRegisterShow = "game_shootinggame_cny_register_show";

    //COUNTRY
    public static final String SHAREDPREF_COUNTRY = "CapitastarCountryCache";
    /**
     * Holds an enum ordinal as an int, which getCountrySelected turns back into a CapitaStoreEnum.
     */
    public static final String sharedprefCountryLogin = "country_login";

    //GCM
    public static final String SHAREDPREF_GCM = "CapitastarGCM";

    //BAIDU
    public static final String SHAREDPREF_BAIDU = "CapitastarBAIDU";

    public static final String SHAREDPREF_LOCATOR = "Locator";
    public static final String sharedpreflocator = "api_url";

    public static final String SHAREDPREF_LOCATOR_JSON = "Locator_json";
    public static final String sharedpreflocatorjson = "api_url_json";


    public static final String SHAREDPREF_GETPROFILE_USER = "getProfile_user";
    /**
     * The file name and the key share the same text. setProfileUser and getProfileUser always use
     * this key inside the file the caller names.
     */
    public static final String sharedprefGetProfileUser = "getProfile_user";

    public static final String SHAREDPREF_SEARCHPROFILE_USER = "searchProfile_user";
    public static final String sharedprefSearchProfileUser = "searchProfile_user";


    /**
     * Each setter assigns a fresh editor here before using it, so the field only ever holds the
     * editor from the most recent setPrefString, setPrefInt or setPrefFloat call.
     */
    private static SharedPreferences.Editor prefEditor;

    /**
     * Points at whichever file initSharedPref opened last. A getter must call initSharedPref
     * immediately before reading, or it would read keys from the previous caller's file.
     */
    private static SharedPreferences sharedPref;


    /**
     * Uses MODE_PRIVATE, so the file is readable only by this app's uid.
     */
    private static void initSharedPref(Context context, String sharedprefKey) {
        sharedPref = context.getSharedPreferences(sharedprefKey, Context.MODE_PRIVATE);
    }


    //get pref value
    public static boolean loginCheck(Context mContext) {
        // A missing flag reads as false, so a fresh install counts as logged out.
        CapitastarConfig.initSharedPref(mContext, CapitastarConfig.SHAREDPREF_LOGIN);
        boolean login = CapitastarConfig.sharedPref.getBoolean(CapitastarConfig.sharedprefloginCheck, false);
        return login;
    }


    public static String getIC(Context mContext) {
        CapitastarConfig.initSharedPref(mContext, CapitastarConfig.SHAREDPREF_LOGIN);
        return CapitastarConfig.sharedPref.getString(CapitastarConfig.sharedprefIc, null);
    }

    public static String getName(Context mContext) {
        CapitastarConfig.initSharedPref(mContext, CapitastarConfig.SHAREDPREF_LOGIN);
        return CapitastarConfig.sharedPref.getString(CapitastarConfig.sharedprefName, null);
    }

    public static String getToken(Context mContext) {
        CapitastarConfig.initSharedPref(mContext, CapitastarConfig.SHAREDPREF_LOGIN);
        return CapitastarConfig.sharedPref.getString(CapitastarConfig.sharedprefToken, null);
    }

    public static String getMemberNo(Context mContext) {
        CapitastarConfig.initSharedPref(mContext, CapitastarConfig.SHAREDPREF_LOGIN);
        return CapitastarConfig.sharedPref.getString(CapitastarConfig.sharedprefMemberNo, null);
    }

    public static String getCustomerNo(Context mContext) {
        CapitastarConfig.initSharedPref(mContext, CapitastarConfig.SHAREDPREF_LOGIN);
        return CapitastarConfig.sharedPref.getString(CapitastarConfig.sharedprefCustomerNo, null);
    }

    public static String getProfileDp(Context mContext) {
        CapitastarConfig.initSharedPref(mContext, CapitastarConfig.SHAREDPREF_DP);
        return CapitastarConfig.sharedPref.getString(CapitastarConfig.sharedprefDp, null);
    }

    public static String getShareLink(Context mContext) {
        CapitastarConfig.initSharedPref(mContext, CapitastarConfig.SHAREDPREF_SHARELINK);
        return CapitastarConfig.sharedPref.getString(CapitastarConfig.sharedprefshareLink, null);
    }

    /**
     * The stored ordinal is compared against the three known countries one by one. For example, a
     * stored value equal to JAPAN.ordinal() returns JAPAN, while a value matching none of them
     * (say 99) falls through to the SINGAPORE default set on the next lines.
     */
    public static CapitastarConst.CapitaStoreEnum getCountrySelected(Context mContext) {
        CapitastarConfig.initSharedPref(mContext, CapitastarConfig.SHAREDPREF_COUNTRY);

        // When nothing is stored, the ordinal of CapitastarConst.CAPITA_STORE is used, so the
        // result then depends on which country that constant is.
        int selected = sharedPref.getInt(CapitastarConfig.sharedprefCountryLogin, CapitastarConst.CAPITA_STORE.ordinal());
        CapitastarConst.CapitaStoreEnum countryip = CapitastarConst.CapitaStoreEnum.SINGAPORE;
        if (selected == CapitastarConst.CapitaStoreEnum.SINGAPORE.ordinal()) {
            countryip = CapitastarConst.CapitaStoreEnum.SINGAPORE;
        } else if (selected == CapitastarConst.CapitaStoreEnum.CHINA.ordinal()) {
            countryip = CapitastarConst.CapitaStoreEnum.CHINA;
        } else if (selected == CapitastarConst.CapitaStoreEnum.JAPAN.ordinal()) {
            countryip = CapitastarConst.CapitaStoreEnum.JAPAN;
        }
        return countryip;

    }


    /**
     * commit() blocks until the write is finished, and its boolean success result is discarded, so
     * a failed write goes unnoticed by the caller.
     */
    public static void setPrefString(Context context, String key, String value, String SHARED_PREF) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        prefEditor = sharedPref.edit();
        prefEditor.putString(key, value);
        prefEditor.commit();
    }


    public static void setPrefInt(Context context, String key, int value, String SHARED_PREF) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        prefEditor = sharedPref.edit();
        prefEditor.putInt(key, value);
        prefEditor.commit();
    }


    public static void setPrefFloat(Context context, String key, float value, String SHARED_PREF) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        prefEditor = sharedPref.edit();
        prefEditor.putFloat(key, value);
        prefEditor.commit();
    }

    /**
     * Gson turns the whole list into one JSON array string under the fixed key "nearest", which
     * replaces any earlier list in that file; getBeacon reads it back from the same file.
     */
    public static void setNearestBeacon(Context context, String sharedprefkey, ArrayList<BeaconObj> nearest) {

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        String jsonNearest;
        jsonNearest = gson.toJson(nearest);

        SharedPreferences.Editor editor = context.getSharedPreferences(sharedprefkey, Context.MODE_PRIVATE).edit();
        editor.putString("nearest", jsonNearest);
        editor.commit();
    }


    /**
     * The double is narrowed to float before storing, so a value such as 1.3520833 keeps only
     * about seven significant digits, and reads return that float.
     */
    public static void setPrefFloat(Context context, String key, double value, String SHARED_PREF) {
        Float value_flt = (float) value;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        prefEditor = sharedPref.edit();
        prefEditor.putFloat(key, value_flt);
        prefEditor.commit();
    }

    /**
     * A missing key yields an empty string here, unlike the fixed login getters, which yield null.
     */
    public static String getPrefString(Context context, String key, String SHARED_PREF) {
        return context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * -1 is the "absent" sentinel, so a genuinely stored -1.0 cannot be told apart from a missing
     * key.
     */
    public static float getPrefFloat(Context context, String key, String SHARED_PREF) {
        return context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE).getFloat(key, (float) -1.0);
    }

    /**
     * Same sentinel rule as getPrefFloat: a stored -1 looks identical to no value.
     */
    public static int getPrefInt(Context context, String key, String SHARED_PREF) {
        return context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE).getInt(key, -1);
    }

    public static ArrayList<BeaconObj> getBeacon(Context context, String sharedprefkey) {
        ArrayList<BeaconObj> list = new ArrayList<>();

        // Reads a null string when setNearestBeacon has never written this file or clearBeacons
        // has wiped it.
        String json = context.getSharedPreferences(sharedprefkey, Context.MODE_PRIVATE).getString("nearest", null);

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        // A TypeToken is needed because erasure would otherwise leave Gson unable to know the
        // element type. Gson returns null for null input, which the check below turns into an
        // empty list so callers never receive null.
        list = gson.fromJson(json, new TypeToken<List<BeaconObj>>() {
        }.getType());

        if (null == list) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Clears every key in the named file, not just "nearest".
     */
    public static void clearBeacons(Context context, String sharedprefkey) {
        SharedPreferences settings = context.getSharedPreferences(sharedprefkey, Context.MODE_PRIVATE);
        settings.edit().clear().commit();
    }


    //SEARCH HISTORY
    public static void setSearchList(Context context, String sharedprefkey, String searchquery) {
        // Stores a single string and overwrites the previous one, so only the latest query
        // survives.
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedprefkey, Context.MODE_PRIVATE).edit();
        editor.putString("searchQuery", searchquery);
        editor.commit();
    }

    public static String getSearchList(Context context, String sharedprefkey) {
        String searchquery = context.getSharedPreferences(sharedprefkey, Context.MODE_PRIVATE).getString("searchQuery", null);
        return searchquery;
    }

    /**
     * Removes all keys from the named file; passing a beacon file name has the same effect as
     * clearBeacons.
     */
    public static void clear(Context context, String sharedprefkey) {

        SharedPreferences settings = context.getSharedPreferences(sharedprefkey, Context.MODE_PRIVATE);
        settings.edit().clear().commit();
    }

    public static UserModel getProfileUser(Context context, String sharedprefkey) {
        // This getInstance() value is overwritten by the parsed result. Callers only receive
        // getInstance()'s object when nothing is stored, because Gson then returns null.
        UserModel model = UserModel.getInstance();
        String userModel = context.getSharedPreferences(sharedprefkey, Context.MODE_PRIVATE).getString(CapitastarConfig.sharedprefGetProfileUser, null);

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        model = gson.fromJson(userModel, new TypeToken<UserModel>() {
        }.getType());

        if (null == model) {
            model = UserModel.getInstance();

        }
        return model;
    }

    /**
     * The JSON goes under sharedprefGetProfileUser in the file the caller names, so getProfileUser
     * must be given the same file to find it.
     */
    public static void setProfileUser(Context context, String sharedprefkey, UserModel model) {
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        String getJson = gson.toJson(model);

        SharedPreferences.Editor editor = context.getSharedPreferences(sharedprefkey, Context.MODE_PRIVATE).edit();
        editor.putString(CapitastarConfig.sharedprefGetProfileUser, getJson);
        editor.commit();
    }

    public static SearchProfileModel getSearchProfileUser(Context context, String sharedprefkey) {
        // As in getProfileUser, getInstance() is only returned when the stored string is missing
        // and parsing yields null.
        SearchProfileModel model = SearchProfileModel.getInstance();
        String userModel = context.getSharedPreferences(sharedprefkey, Context.MODE_PRIVATE).getString(CapitastarConfig.sharedprefSearchProfileUser, null);

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        model = gson.fromJson(userModel, new TypeToken<SearchProfileModel>() {
        }.getType());

        if (null == model) {
            model = SearchProfileModel.getInstance();

        }
        return model;
    }

    /**
     * The write and read pair mirrors setProfileUser, but uses the sharedprefSearchProfileUser
     * key, so both models can share one file without colliding.
     */
    public static void setSearchProfileUser(Context context, String sharedprefkey, SearchProfileModel model) {
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        String getJson = gson.toJson(model);

        SharedPreferences.Editor editor = context.getSharedPreferences(sharedprefkey, Context.MODE_PRIVATE).edit();
        editor.putString(CapitastarConfig.sharedprefSearchProfileUser, getJson);
        editor.commit();
    }


}
