/*
 * Holds a single, lazily built ImageLoader for receipt scans, with its own instance and settings.
 * getInstance hides the library's static method and delegates to getInstance_2.
 */
package com.tortalin.android.image;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ScanReceiptImageLoader extends ImageLoader {

	private static volatile ScanReceiptImageLoader instance = null;

	/**
	 * Returns singleton class instance
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}
	
	/**
	 * Returns singleton class instance
	 */
	public static ScanReceiptImageLoader getInstance_2() {		
		if (instance == null) {
			// Double-checked locking is used: the volatile field and the inner null check make
			// sure only one object is created.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ScanReceiptImageLoader();
				}
			}
		}
		return instance;
	}
	
}
