// Stand-in for the image chooser library's ChosenImage: the chosen image file (no thumbnails are made, so the
// thumbnail is the file itself).
package com.kbeanie.imagechooser.api;

public class ChosenImage {
	private final String mFilePath;

	public ChosenImage(final String filePath) {
		mFilePath = filePath;
	}

	public String getFileThumbnail() {
		return mFilePath;
	}
}
