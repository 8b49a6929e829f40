// Stand-in for the image chooser library's ImageChooserManager: choose() starts the gallery (type 291) or the
// camera (type 294, into a new file under the folder in the external cache dir) through the fragment; submit()
// takes that result, copies a picked image into the folder, and hands the file to the listener.
package com.kbeanie.imagechooser.api;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

public class ImageChooserManager {
	private static final int REQUEST_PICK_PICTURE = 291;

	private final Fragment mFragment;
	private final int mType;
	private final String mFolderName;
	private ImageChooserListener mListener;
	private String mFilePath;

	public ImageChooserManager(final Fragment fragment, final int type, final String folderName, final boolean shouldCreateThumbnails) {
		mFragment = fragment;
		mType = type;
		mFolderName = folderName;
	}

	public void setImageChooserListener(final ImageChooserListener listener) {
		mListener = listener;
	}

	/** Returns the file the camera writes to, or null for the gallery. */
	public String choose() {
		final Intent intent;
		if (mType == REQUEST_PICK_PICTURE) {
			intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		} else {
			mFilePath = newFile().getPath();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
		}
		mFragment.startActivityForResult(intent, mType);
		return mFilePath;
	}

	/** For the camera after the activity was re-created: the file choose() returned. */
	public void reinitialize(final String filePath) {
		mFilePath = filePath;
	}

	public void submit(final int requestCode, final Intent data) {
		try {
			if (requestCode == REQUEST_PICK_PICTURE) {
				final File file = newFile();
				try (InputStream in = mFragment.getActivity().getContentResolver().openInputStream(data.getData())) {
					Files.copy(in, file.toPath());
				}
				mFilePath = file.getPath();
			}
			mListener.onImageChosen(new ChosenImage(mFilePath));
		} catch (IOException e) {
			mListener.onError(e.getMessage());
		}
	}

	private File newFile() {
		final File folder = new File(mFragment.getActivity().getExternalCacheDir(), mFolderName);
		folder.mkdirs();
		return new File(folder, UUID.randomUUID() + ".jpg");
	}
}
