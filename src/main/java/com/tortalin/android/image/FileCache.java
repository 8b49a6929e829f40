package com.tortalin.android.image;

import android.content.Context;

import java.io.File;

/**
 * Disk cache of downloaded images: one file per URL, named by the URL's hash, in the app's cache
 * directory.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "ImageLoaderCache");
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/**
	 * Removes the cached copy of url, so the next load downloads it again.
	 */
	public void clearFile(String url) {
		getFile(url).delete();
	}
}
