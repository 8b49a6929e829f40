/*
 * Gives the mall kiosk detail screen a single, lazily created ImageLoader of its own. Its static
 * getInstance hides the library version and delegates to getInstance_2.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchDetailsMallKioskImageLoader extends ImageLoader {

	private static volatile SearchDetailsMallKioskImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static SearchDetailsMallKioskImageLoader getInstance_2() {		
		if (instance == null) {
			// This locks on ImageLoader.class, as the other loaders do, and the second check stops
			// duplicate creation.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new SearchDetailsMallKioskImageLoader();
				}
			}
		}
		return instance;
	}
	
}
