// Shim for UIL's utils.DiscCacheUtils (absent from 1.9.1): hands on to 1.9.1's core.assist.DiscCacheUtil.
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;

public final class DiscCacheUtils {
	public static boolean removeFromCache(String imageUri, DiscCacheAware discCache) {
		return DiscCacheUtil.removeFromCache(imageUri, discCache);
	}
}
