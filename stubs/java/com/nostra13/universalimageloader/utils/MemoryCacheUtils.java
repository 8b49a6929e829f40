// Shim for UIL's utils.MemoryCacheUtils (absent from 1.9.1): hands on to 1.9.1's core.assist.MemoryCacheUtil.
package com.nostra13.universalimageloader.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

public final class MemoryCacheUtils {
	public static void removeFromCache(String imageUri, MemoryCacheAware<String, Bitmap> memoryCache) {
		MemoryCacheUtil.removeFromCache(imageUri, memoryCache);
	}
}
