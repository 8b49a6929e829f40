/*
 * Keeps one lazily built ImageLoader for mall search results, separate from the library's shared
 * one. getInstance delegates to getInstance_2.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchMallImageLoader extends ImageLoader {

	private static volatile SearchMallImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static SearchMallImageLoader getInstance_2() {		
		if (instance == null) {
			// Double-checked locking is used on the shared ImageLoader.class, and the volatile
			// field makes the finished object visible to other threads.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new SearchMallImageLoader();
				}
			}
		}
		return instance;
	}
	
}
