/*
 * Keeps one lazily created ImageLoader instance for mall details, apart from the library default.
 * getInstance returns that object typed as the base ImageLoader.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchDetailsMallImageLoader extends ImageLoader {

	private static volatile SearchDetailsMallImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static SearchDetailsMallImageLoader getInstance_2() {		
		if (instance == null) {
			// With the volatile field, the check, lock and recheck give exactly one construction
			// even under concurrent first calls.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new SearchDetailsMallImageLoader();
				}
			}
		}
		return instance;
	}
	
}
