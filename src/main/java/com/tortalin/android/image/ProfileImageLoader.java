/*
 * Keeps one lazily created ImageLoader for profile images, apart from the library's shared loader.
 * getInstance returns that subclass object typed as ImageLoader.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ProfileImageLoader extends ImageLoader {

	private static volatile ProfileImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static ProfileImageLoader getInstance_2() {		
		if (instance == null) {
			// All loader singletons lock the same ImageLoader.class, and the inner check prevents
			// a second construction.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ProfileImageLoader();
				}
			}
		}
		return instance;
	}
	
}
