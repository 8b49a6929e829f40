/*
 * Holds a single, lazily created ImageLoader for promotion search results. The static getInstance
 * hides the library version and returns this object.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchPromoImageLoader extends ImageLoader {

	private static volatile SearchPromoImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static SearchPromoImageLoader getInstance_2() {		
		if (instance == null) {
			// The inner null check under the shared ImageLoader.class lock guarantees a single
			// construction.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new SearchPromoImageLoader();
				}
			}
		}
		return instance;
	}
	
}
