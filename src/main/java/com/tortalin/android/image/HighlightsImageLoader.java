/*
 * Keeps a separate lazily created ImageLoader for highlights, so that loader has its own instance.
 * Its static getInstance hides the library's method and delegates to getInstance_2.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class HighlightsImageLoader extends ImageLoader {

	private static volatile HighlightsImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static HighlightsImageLoader getInstance_2() {		
		if (instance == null) {
			// This uses double-checked locking: the volatile field plus a second null check inside
			// the lock give exactly one instance.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new HighlightsImageLoader();
				}
			}
		}
		return instance;
	}
	
}
