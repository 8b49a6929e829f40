/*
 * Keeps one lazily created ImageLoader for shop search results, apart from the other loaders.
 * getInstance returns it typed as ImageLoader.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchShopImageLoader extends ImageLoader {

	private static volatile SearchShopImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static SearchShopImageLoader getInstance_2() {		
		if (instance == null) {
			// The volatile field, the shared class lock and the recheck give exactly one instance
			// across threads.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new SearchShopImageLoader();
				}
			}
		}
		return instance;
	}
	
}
