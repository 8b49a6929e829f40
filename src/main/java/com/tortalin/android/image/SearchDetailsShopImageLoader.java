/*
 * Gives shop details a single, lazily created ImageLoader of its own. The static getInstance hides
 * the base method and returns this subclass's instance.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchDetailsShopImageLoader extends ImageLoader {

	private static volatile SearchDetailsShopImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static SearchDetailsShopImageLoader getInstance_2() {		
		if (instance == null) {
			// Concurrent first calls both pass the outer check, but only one finds null again
			// inside the lock.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new SearchDetailsShopImageLoader();
				}
			}
		}
		return instance;
	}
	
}
