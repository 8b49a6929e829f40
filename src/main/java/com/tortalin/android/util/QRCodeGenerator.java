package com.tortalin.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes (zxing) sized to three quarters of the screen's shorter side.
 */
public class QRCodeGenerator {

	// Returns null when the data cannot be encoded
	public static Bitmap initBarCodeMethod(Context context, String data) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;

		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Draws the code of data into the view, which sizes itself to the image
	public static void initBarcodeResizable(Context context, ImageView imageView, String data) {
		imageView.setImageBitmap(initBarCodeMethod(context, data));
	}
}
