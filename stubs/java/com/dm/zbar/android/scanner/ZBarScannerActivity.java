// Stand-in for the ZBar scanner library's ZBarScannerActivity: decodes camera preview frames with zxing and returns SCAN_RESULT / SCAN_RESULT_TYPE.
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ZBarScannerActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	// ZBar symbol types (as SCAN_MODES and SCAN_RESULT_TYPE carry them) and the zxing formats they map to.
	private static final int QRCODE = 64;
	private static final int[] SYMBOLS = { QRCODE, 13, 8, 12, 9, 25, 38, 39, 57, 93, 128 };
	private static final BarcodeFormat[] FORMATS = { BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13,
			BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF,
			BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.PDF_417, BarcodeFormat.CODE_93,
			BarcodeFormat.CODE_128 };

	private final MultiFormatReader mReader = new MultiFormatReader();
	private Camera mCamera;
	private SurfaceHolder mHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialise();
	}

	/** Sets up the decoder for the SCAN_MODES asked for (QR when none) and the preview under its overlay. */
	public void initialise() {
		// When SCAN_MODES is absent, or lists none of the types in SYMBOLS, this stub decodes QR
		// codes only; the ZBar library's activity, when the extra is absent, keeps ZBar's default
		// of every symbol type enabled.
		int[] modes = getIntent().getIntArrayExtra("SCAN_MODES");
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		for (int i = 0; i < SYMBOLS.length; i++) {
			for (int j = 0; modes != null && j < modes.length; j++) {
				if (modes[j] == SYMBOLS[i]) {
					formats.add(FORMATS[i]);
				}
			}
		}
		if (formats.isEmpty()) {
			formats.add(BarcodeFormat.QR_CODE);
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		mReader.setHints(hints);

		FrameLayout frame = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		frame.addView(preview);
		getLayoutInflater().inflate(formats.contains(BarcodeFormat.QR_CODE) ? R.layout.activity_qrcode_overlay
				: R.layout.activity_gb_barcode_overlay, frame);
		setContentView(frame);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			cancel("Camera unavailable");
			return;
		}
		mCamera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		if (mCamera == null || mHolder == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			cancel(e.getMessage());
		}
	}

	private void cancel(String error) {
		setResult(RESULT_CANCELED, new Intent().putExtra("ERROR_INFO", error));
		finish();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		} finally {
			mReader.reset();
		}
		camera.setPreviewCallback(null);
		int type = 0;
		for (int i = 0; i < FORMATS.length; i++) {
			if (FORMATS[i] == result.getBarcodeFormat()) {
				type = SYMBOLS[i];
			}
		}
		Intent intent = new Intent();
		intent.putExtra("SCAN_RESULT", result.getText());
		intent.putExtra("SCAN_RESULT_TYPE", type);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
