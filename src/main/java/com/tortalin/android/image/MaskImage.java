/*
 * Cuts a photo to the shape of a drawable mask. The photo is stretched to the mask's exact pixel
 * size and drawn into a new ARGB_8888 bitmap. The mask is then drawn on top with DST_IN, which
 * keeps the photo only where the mask is opaque. The methods differ in three ways: the mask they
 * use (register_dp2x or register_dp), the source of the photo (a Bitmap or a URL through
 * ImageLoaderCache), and whether they also resize the ImageView's layout params.
 */
package com.tortalin.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import com.pritarel.capitastar.china.R;

public class MaskImage {

	/**
	 * If the URL yields no bitmap, setImageBitmap receives null and the view is cleared.
	 */
	public static void makeMaskImageScaleFit(Context context, String photo_url, ImageView imageView)
	{
		Bitmap bitmap = makeMaskImageScaleFitBitmap(context, photo_url, imageView);
		
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setBackgroundResource(android.R.color.transparent);
	}
	
	public static Bitmap makeMaskImageScaleFitOriginal(Context context, Bitmap original, ImageView imageView)
	{
		Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.register_dp2x);
		// The photo is stretched to the mask's width and height, ignoring its aspect ratio.
		// Filtering is off, so it uses nearest-neighbour scaling.
		Bitmap original_scaled = Bitmap.createScaledBitmap(original, mask.getWidth(), mask.getHeight(), false);

		// An alpha channel is needed here, or the masked-out areas could not become transparent.
		Bitmap result= Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// With DST_IN, each photo pixel's alpha is multiplied by the mask's alpha. For example,
		// mask alpha 0 gives a transparent pixel, 255 keeps the photo pixel, and 128 makes it
		// about half transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		mCanvas.drawBitmap(original_scaled, 0, 0, null);
		mCanvas.drawBitmap(mask, 0, 0, paint);

		paint.setXfermode(null);
		
		return result;
	}
	
	public static Bitmap makeMaskImageScaleFitOriginalSmall(Context context, Bitmap original, ImageView imageView)
	{
		// This is the same as the method above, except it uses the smaller register_dp mask.
		Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.register_dp);
		Bitmap original_scaled = Bitmap.createScaledBitmap(original, mask.getWidth(), mask.getHeight(), false);

		Bitmap result= Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		mCanvas.drawBitmap(original_scaled, 0, 0, null);
		mCanvas.drawBitmap(mask, 0, 0, paint);

		paint.setXfermode(null);
		
		return result;
	}


	public static Bitmap makeMaskImageScaleFitBitmap(Context context, String photo_url, ImageView imageView)
	{
		ImageLoaderCache imageLoaderCache = new ImageLoaderCache(context);
		Bitmap bitmap = null;
		
		// When the cache gives no bitmap, the method returns null before touching the view or the
		// mask.
		bitmap = imageLoaderCache.getBitmap(photo_url, 106);
		if (bitmap == null) {
			return null;
		}

		Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.register_dp2x);
		// The view must already have layout params. They are set to the mask's pixel size so the
		// view matches the result.
		android.view.ViewGroup.LayoutParams param = imageView.getLayoutParams();
		param.width = mask.getWidth();
		param.height = mask.getHeight();
		
		bitmap = Bitmap.createScaledBitmap(bitmap, mask.getWidth(), mask.getHeight(), false);

		Bitmap result= Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		mCanvas.drawBitmap(bitmap, 0, 0, null);
		mCanvas.drawBitmap(mask, 0, 0, paint);

		paint.setXfermode(null);
		return result;
	}

	public static Bitmap makeMaskImageScaleFitBitmapSmall(Context context, String photo_url, ImageView imageView)
	{
		ImageLoaderCache imageLoaderCache = new ImageLoaderCache(context);
		Bitmap bitmap = null;
		Bitmap result = null;

		bitmap = imageLoaderCache.getBitmap(photo_url, 106);

		// Unlike the method above, this one also accepts a null imageView and returns null in that
		// case instead of failing.
		if (bitmap != null && imageView != null) {
			Bitmap mask = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.register_dp);
			android.view.ViewGroup.LayoutParams param = imageView
					.getLayoutParams();
			param.width = mask.getWidth();
			param.height = mask.getHeight();

			bitmap = Bitmap.createScaledBitmap(bitmap, mask.getWidth(),
					mask.getHeight(), false);

			result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.DST_IN));

			mCanvas.drawBitmap(bitmap, 0, 0, null);
			mCanvas.drawBitmap(mask, 0, 0, paint);

			paint.setXfermode(null);

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		return result;
	}

}
