/*
 * Gives the slot game its own single, lazily built ImageLoader. The static getInstance hides the
 * base method and delegates to getInstance_2.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SlotGameImageLoader extends ImageLoader {

	private static volatile SlotGameImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static SlotGameImageLoader getInstance_2() {		
		if (instance == null) {
			// Locking on ImageLoader.class and rechecking for null stop racing threads from
			// creating two instances.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new SlotGameImageLoader();
				}
			}
		}
		return instance;
	}
	
}
