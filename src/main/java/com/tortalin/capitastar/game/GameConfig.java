/*
 * Keeps the game's muted flag both in memory and in the given SharedPreferences under the "muted"
 * key, defaulting to false, and writes each change synchronously with commit.
 */
package com.tortalin.capitastar.game;

import android.content.SharedPreferences;

public class GameConfig {
	private boolean muted = false;
	private SharedPreferences mPref;
	
	public GameConfig(SharedPreferences pref) {
		mPref = pref;
		muted = pref.getBoolean("muted", false);
	}
	
	public boolean isMuted() {
		return muted;
	}
	
	public void mute() {
		muted = true;
		mPref.edit().putBoolean("muted", true).commit();
	}
	
	public void unmute() {
		muted = false;
		mPref.edit().putBoolean("muted", false).commit();
	}
}
