/*
 * Keeps one lazily created ImageLoader for promotion details, separate from every other loader.
 * getInstance returns the subclass object typed as ImageLoader.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchDetailsPromoImageLoader extends ImageLoader {

	private static volatile SearchDetailsPromoImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static SearchDetailsPromoImageLoader getInstance_2() {		
		if (instance == null) {
			// The volatile field and the recheck inside the shared ImageLoader.class lock mean
			// only the first caller constructs it.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new SearchDetailsPromoImageLoader();
				}
			}
		}
		return instance;
	}
	
}
