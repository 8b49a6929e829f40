package com.tortalin.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image into the FileCache (once) and decodes it from there. Blocking: call it off
 * the main thread. A failed download or decode gives null.
 */
public class ImageLoaderCache {

	private FileCache fileCache;

	public ImageLoaderCache(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * Decodes scaled down by powers of two while both sides stay at least requiredSize pixels.
	 */
	public Bitmap getBitmap(String url, int requiredSize) {
		File f = download(url);
		if (f == null)
			return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), bounds);
		int width = bounds.outWidth, height = bounds.outHeight;
		int scale = 1;
		while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
			width /= 2;
			height /= 2;
			scale *= 2;
		}
		return decode(f, scale);
	}

	/**
	 * Decodes with requiredSize as the sample size: 1 is the full image.
	 */
	public Bitmap getLargeBitmap(String url, int requiredSize) {
		File f = download(url);
		return f == null ? null : decode(f, requiredSize);
	}

	private Bitmap decode(File f, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(f.getPath(), options);
	}

	private File download(String url) {
		if (url == null || url.length() == 0)
			return null;
		File f = fileCache.getFile(url);
		if (f.exists() && f.length() > 0)
			return f;
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			is = conn.getInputStream();
			os = new FileOutputStream(f);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1)
				os.write(buffer, 0, n);
			os.close();
			is.close();
			conn.disconnect();
			return f;
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(os);
			closeQuietly(is);
			if (conn != null)
				conn.disconnect();
			f.delete();
			return null;
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}
}
