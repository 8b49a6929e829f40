/*
 * Reads and writes the system screen brightness and its automatic or manual mode through
 * Settings.System, and sets a per-window brightness on an Activity. Brightness values exchanged
 * with callers are offset by MIN_BRIGHTNESS: setSysScreenBrightness adds 30 before storing, and
 * getScreenBrightness subtracts 30. The sentinel BRIGHTNESS_AUTO stands for automatic mode in both
 * directions. Settings access catches any exception and logs it instead of throwing.
 */
package com.tortalin.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import com.pritarel.capitastar.china.R;

public class ScreenBrightnessUtil {
	public static final int MAX_BRIGHTNESS = 255;
	public static final int MIN_BRIGHTNESS = 30;
	public static final int BRIGHTNESS_10 = 22;
	public static final int BRIGHTNESS_25 = 45;
	public static final int BRIGHTNESS_50 = 113;
	public static final int BRIGHTNESS_75 = 158;
	public static final int BRIGHTNESS_100 = 225;  
	/**
	 * Sentinel that setSysScreenBrightness turns into automatic mode and that getScreenBrightness
	 * returns when the system is in automatic mode.
	 */
	public static final int BRIGHTNESS_AUTO = -100;
	
	private static int getBrightnessMode(Context cxt) {
		// Stays 0 if the read fails, so getScreenBrightness treats that case as not automatic.
		int oldBrightnessMode = 0;
		try {
			oldBrightnessMode = Settings.System.getInt(cxt.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
            LogUtil.L(cxt.getString(R.string.screen_brightness_mode_failed));
		} 
		
		return oldBrightnessMode;
	}

	private static void setBrightnessMode(Context cxt, int brightnessMode) {
		try {
			Settings.System.putInt(cxt.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
		} catch (Exception e) {
            LogUtil.L(cxt.getString(R.string.screen_brightness_mode_failed));
		} 
	}
	
	private static int getSysScreenBrightness(Context cxt) {
		// If the read fails, MIN_BRIGHTNESS is returned, so getScreenBrightness reports 0 in
		// manual mode.
		int oldBrightness = MIN_BRIGHTNESS;
		
		try {
			oldBrightness = Settings.System.getInt(cxt.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
            LogUtil.L(cxt.getString(R.string.screen_brightness_mode_failed));
		} 
		
		return oldBrightness;
	}
	
	public static void setSysScreenBrightness(Context cxt, int systemBrt) {
		try {
			if (systemBrt == BRIGHTNESS_AUTO) {
				setBrightnessMode(cxt, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			} else {
				setBrightnessMode(cxt, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				ContentResolver cResolver = cxt.getContentResolver();
				Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
				// Stores the caller's value plus MIN_BRIGHTNESS. For example, BRIGHTNESS_50 (113)
				// is written as 143, and getScreenBrightness later returns 143 - 30 = 113.
				Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, MIN_BRIGHTNESS + systemBrt);
				// Tells observers of the brightness URI that the value changed.
				cResolver.notifyChange(uri, null);
			}
		} catch (Exception e) {
            LogUtil.L(cxt.getString(R.string.screen_brightness_mode_failed));
		} 
	}
	
	public static void setActScreenBrightness(Activity act, int screenBrt) {
	    WindowManager.LayoutParams lp = act.getWindow().getAttributes();
	    // Scales 0..255 into the window's fraction. For example, 113 gives about 0.443, and
	    // -MAX_BRIGHTNESS gives -1.0, which WindowManager.LayoutParams treats as no override.
	    lp.screenBrightness = (float)screenBrt/(float)MAX_BRIGHTNESS;
	    act.getWindow().setAttributes(lp);
	}
	
	public static int getScreenBrightness(Context cxt) {
		int oldBrightness = getSysScreenBrightness(cxt);
		int oldBrightnessMode = getBrightnessMode(cxt);
		
		if (oldBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			oldBrightness = BRIGHTNESS_AUTO;
		} else {
			oldBrightness -= MIN_BRIGHTNESS;
		}
		
		return oldBrightness;
	}
	
	/**
	 * oldBrightness must be in the offset form returned by getScreenBrightness, because
	 * setSysScreenBrightness adds MIN_BRIGHTNESS again. The mode written first is then replaced,
	 * since setSysScreenBrightness sets manual mode unless it receives BRIGHTNESS_AUTO.
	 */
	public static void recoverBrightnessSetting(Activity act, int oldBrightnessMode, int oldBrightness) {
		 setBrightnessMode(act, oldBrightnessMode);
		 setSysScreenBrightness(act, oldBrightness);
		 setActScreenBrightness(act, -MAX_BRIGHTNESS);
	}
}
