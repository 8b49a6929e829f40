/*
 * Builds a chooser that offers gallery pickers plus a camera capture option. Before any photo is
 * taken, it creates an empty MediaStore image entry for the camera to write into, and keeps that
 * entry's Uri in a static field.
 */
package com.tortalin.android.image;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageIntent
{

	/**
	 * Each call to getImage overwrites this, so only the latest capture target is remembered.
	 */
	public static Uri imageUri;

	public static Intent getImage(Context context)
	{
		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		 
		String fileName = "new-photo-name.jpg"; 
		ContentValues values = new ContentValues(); 
		values.put(MediaStore.Images.Media.TITLE, fileName); 
		values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera"); 
		// The entry is inserted into external storage before any photo exists. The returned Uri
		// may be null if the insert fails.
		imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	    
		String pickTitle = "Choose from a selection";
		Intent chooserIntent = Intent.createChooser(galleryIntent, pickTitle);
		// EXTRA_INITIAL_INTENTS lists the camera capture next to the gallery pickers in the same
		// chooser.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
		    
	    return chooserIntent;
	}

}
