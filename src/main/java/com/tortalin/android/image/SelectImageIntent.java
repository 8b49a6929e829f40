package com.tortalin.android.image;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.pritarel.capitastar.china.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builds the profile photo chooser (gallery plus every camera app), as Profile.openImageIntent
 * does inline.
 */
public class SelectImageIntent {

	/**
	 * Returns the chooser Intent at index 0 and, at index 1, the Uri a camera writes its shot to.
	 */
	public static ArrayList<Object> openImageIntent(Context context) {
		// Determine Uri of camera image to save.
		File root = new File(context.getExternalCacheDir() + File.separator
				+ "Capitastar" + File.separator);
		root.mkdirs();

		// A random file name per request keeps an earlier capture from being overwritten.
		final String fname = UUID.randomUUID().toString();
		final File sdImageMainDirectory = new File(root, fname);
		Uri outputFileUri = Uri.fromFile(sdImageMainDirectory);

		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			cameraIntents.add(intent);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent,
				context.getString(R.string.profile_dp_intent_title));

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[] {}));

		ArrayList<Object> result = new ArrayList<Object>();
		result.add(chooserIntent);
		result.add(outputFileUri);
		return result;
	}
}
