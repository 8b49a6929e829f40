/*
 * Gives the mall carpark detail screen its own lazily created ImageLoader, apart from the other
 * loaders. The static getInstance hides the base method and returns this subclass's object.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchDetailsMallCarparkImageLoader extends ImageLoader {

	private static volatile SearchDetailsMallCarparkImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static SearchDetailsMallCarparkImageLoader getInstance_2() {		
		if (instance == null) {
			// The lock is the ImageLoader class shared by every loader, and the repeated null
			// check ensures one instance.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new SearchDetailsMallCarparkImageLoader();
				}
			}
		}
		return instance;
	}
	
}
