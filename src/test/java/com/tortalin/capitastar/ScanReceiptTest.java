/*
 * Exercises the receipt screen with two shadows in place: HandedCamera makes a capture deliver the
 * JPEG bytes a test puts in its static field, and StoredPictures makes picture loads decode the
 * real file behind a Uri. takePicture() plays the camera app for the activity's for-result start
 * and passes its result back. upload() taps accept and waits for the accept button to go. The
 * tests compare the first server member's alert count before and after, check the status and size
 * the server recorded, and check the success or error text and the MyStars listing.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pritarel.capitastar.china.R;
import com.tortalin.capitastar.activity.CameraActivity;
import com.tortalin.capitastar.activity.Capitastar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/** Scanning and uploading a receipt (camera, gallery, retake, refusal) and the oversized-receipt how-to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ScanReceiptTest.HandedCamera.class, ScanReceiptTest.StoredPictures.class })
public class ScanReceiptTest {

	/** The device's camera: a capture delivers the JPEG the test handed in. */
	@Implements(Camera.class)
	public static class HandedCamera extends ShadowCamera {
		/**
		 * Set by each test before a capture; an empty array is handed through as it is.
		 */
		static byte[] picture;
		@RealObject
		Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Calls only the JPEG callback, synchronously inside takePicture; the shutter and raw
			// callbacks are never invoked.
			jpeg.onPictureTaken(picture, real);
		}
	}

	/** The picture store reads the file the Uri names (Robolectric's stand-in answers a blank 100 x 100 bitmap). */
	@Implements(MediaStore.Images.Media.class)
	public static class StoredPictures {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
			// Decodes the bytes of the file behind the Uri, so the app gets the picture the test
			// wrote; BitmapFactory returns null when they do not decode.
			try (InputStream in = cr.openInputStream(url)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	/** A w x h JPEG of noise at quality 100 (noise keeps it large). */
	private static byte[] picture(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The fixed seed 7 gives the same pixels, and so the same JPEG, on every run.
		Random r = new Random(7);
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++)
			px[i] = Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256));
		b.setPixels(px, 0, w, 0, 0, w, h);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Noise at quality 100 compresses poorly: at 1600 x 1200 the test checks that the result
		// is over 2 MiB (2097152 bytes).
		b.compress(Bitmap.CompressFormat.JPEG, 100, o);
		return o.toByteArray();
	}

	private static JsonArray alerts() throws Exception {
		JsonObject db = ReflectionHelpers.getField(Start.server(), "db");
		// Alerts of the first member in the server db; the tests count them before and after an
		// upload.
		return db.getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonArray("alerts");
	}

	/** Plays the camera app: runs CameraActivity from the intent the app started, captures, and hands its result back. */
	private static void takePicture(Capitastar activity) throws Exception {
		// Consumes the next for-result start, which must target CameraActivity.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, started).setup();
		camera.get().findViewById(R.id.capture_button).performClick();
		// Waits up to 30 settle rounds for the capture to finish the activity; if it never
		// finishes, whatever result it holds is passed on anyway.
		for (int i = 0; i < 30 && !camera.get().isFinishing(); i++)
			Start.settle();
		shadowOf(activity).receiveResult(started, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
		// Tears the camera activity down so that each capture uses its own instance.
		camera.pause().stop().destroy();
		Start.settle();
	}

	private static void upload(Capitastar activity) throws InterruptedException {
		activity.findViewById(R.id.b_gallery_accept).performClick();
		// Waits up to 30 rounds for the accept button to leave the screen, then settles once more
		// so the server's reply is shown.
		for (int i = 0; i < 30 && activity.findViewById(R.id.b_gallery_accept) != null; i++)
			Start.settle();
		Start.settle();
	}

	@Test
	public void memberPhotographsRetakesAndUploadsAReceiptThatMyStarsListsAsPending() throws Exception {
		HandedCamera.picture = picture(1600, 1200);
		// The picture starts above 2 MiB, so the size check after the upload shows the app shrank
		// it.
		assertTrue(HandedCamera.picture.length > 2 * 1024 * 1024);
		// Counted before login so the later count includes only this test's upload.
		int before = alerts().size();
		Capitastar activity = Start.logIn();
		// Drawer item 9 opens the receipt screen; item 10 further down lists the STAR$ history.
		Start.drawer(activity, 9);

		activity.findViewById(R.id.b_scan_receipt_camera).performClick();
		// a capture that delivers no picture leaves the camera ready for another
		byte[] receipt = HandedCamera.picture;
		// An empty capture is tried first.
		HandedCamera.picture = new byte[0];
		// peekNextStartedActivityForResult leaves the start in place, so takePicture below still
		// finds the same intent.
		ActivityController<CameraActivity> empty = Robolectric.buildActivity(CameraActivity.class,
				shadowOf(activity).peekNextStartedActivityForResult().intent).setup();
		empty.get().findViewById(R.id.capture_button).performClick();
		Start.settle();
		// An empty picture must leave the button enabled and no dialog showing, so another capture
		// can follow.
		assertTrue(empty.get().findViewById(R.id.capture_button).isEnabled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		empty.pause().stop().destroy();
		HandedCamera.picture = receipt;
		takePicture(activity);
		assertNotNull(((ImageView) activity.findViewById(R.id.iv_gallery_preview)).getDrawable());
		// Cancel drops the first picture; the second capture is the one uploaded.
		activity.findViewById(R.id.b_gallery_cancel).performClick();
		takePicture(activity);
		upload(activity);

		assertTrue(Start.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.success_receiptuploaded)));
		assertEquals(before + 1, alerts().size());
		// The new alert is appended after the existing ones, at index before.
		JsonObject sent = alerts().get(before).getAsJsonObject();
		assertEquals("PENDING", sent.get("status").getAsString());
		// The server records the uploaded size, which must now be under 2 MiB.
		assertTrue(sent.get("image-bytes").getAsInt() < 2 * 1024 * 1024);

		Start.drawer(activity, 10);
		String stars = Start.texts(activity.findViewById(R.id.lv_stars)).toString();
		// The listing shows the upload under today's date in dd/MM/yyyy with a pending mark.
		assertTrue(stars, stars.contains("App, " + new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()) + ",  ● Pending"));
	}

	@Test
	public void howToOpensItsAssetPage() throws Exception {
		Capitastar activity = Start.logIn();
		Start.drawer(activity, 9);
		// The menu item opens an asset page in the screen's web view.
		shadowOf(activity).clickMenuItem(R.id.action_scanreceipt_pdf);
		Start.settle();

		WebView web = (WebView) activity.findViewById(R.id.webview);
		assertEquals("file:///android_asset/html/how_to_scan_oversized_receipt.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void serverRefusingAGalleryPictureShowsReceiptFailed() throws Exception {
		// A 40 x 30 JPEG written to the cache directory is picked from the gallery, and the test
		// expects the server to refuse it.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tiny.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(picture(40, 30));
		}
		int before = alerts().size();
		Capitastar activity = Start.logIn();
		Start.drawer(activity, 9);

		activity.findViewById(R.id.b_scan_receipt_gallery).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser result carries the file's Uri, which StoredPictures decodes.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Start.settle();
		upload(activity);

		assertTrue(Start.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.error_receiptfailed)));
		// A refused upload adds no alert.
		assertEquals(before, alerts().size());
	}
}
