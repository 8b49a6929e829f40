package com.tortalin.android.baidupush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.tortalin.android.util.PushServiceAgent;

import java.io.File;

public class Utils {

	// The manifest <meta-data> value under key, or null when absent
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			return metaData == null ? null : metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Bound once PushServiceAgent has stored a Baidu id ("userId;channelId")
	public static boolean hasBind(Context context) {
		String regId = context.getSharedPreferences("CapitastarBAIDU", Context.MODE_PRIVATE)
				.getString(PushServiceAgent.PROPERTY_REG_ID, "");
		return regId.length() > 0;
	}

	// Removes the Baidu push data folder from external storage (not needed outside China)
	public static void deleteBaiduFolder(Context context) {
		delete(new File(Environment.getExternalStorageDirectory(), "baidu"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
