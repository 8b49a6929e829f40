/*
 * Lazily creates one app-wide BeaconImageLoader, kept apart from the shared ImageLoader. Its
 * static getInstance hides the library's version and returns this subclass's object.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BeaconImageLoader extends ImageLoader {

	private static volatile BeaconImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static BeaconImageLoader getInstance_2() {		
		if (instance == null) {
			// The lock is ImageLoader.class, which the other loaders share. The second check
			// inside it makes sure two racing threads build only one object.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new BeaconImageLoader();
				}
			}
		}
		return instance;
	}
	
}
