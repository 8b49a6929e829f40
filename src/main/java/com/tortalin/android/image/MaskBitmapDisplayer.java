/*
 * Universal Image Loader calls display once a profile bitmap is ready. The bitmap is not shown as
 * it is: MaskImage receives it with the target view, and the masked result is shown. loadedFrom is
 * ignored.
 */
package com.tortalin.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded profile photo cut to the profile mask (MaskImage).
 */
public class MaskBitmapDisplayer implements BitmapDisplayer {

	private Context context;

	public MaskBitmapDisplayer(Context context) {
		this.context = context;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// The cast requires the loader to be displaying into an ImageView.
		imageAware.setImageBitmap(MaskImage.makeMaskImageScaleFitOriginal(context, bitmap,
				(ImageView) imageAware.getWrappedView()));
	}
}
