/*
 * Runs the app's QR scanning end to end without a camera. scan() checks that the activity started
 * ZBarScanner for a result and builds that scanner. It then paints a QR code of the given text
 * into one preview frame, feeds it through the shadow camera, and hands the scanner's result back
 * to the activity. The tests read which URL the web view in the content frame loaded. They cover a
 * campaign code the server accepts or rejects, and a plain link scanned after a logged-out user is
 * sent to log in first.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pritarel.capitastar.china.R;
import com.tortalin.android.scan.ZBarScanner;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.CapitastarWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

	/** Holds a QR code of the text to the camera of the scanner the activity started and returns to the app. */
	private static void scan(Capitastar activity, String text) throws Exception {
		// Consumes the next for-result start, so each scan() call needs a fresh scanner start from
		// the app.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ZBarScanner.class.getName(), started.intent.getComponent().getClassName());
		ZBarScanner scanner = Robolectric.buildActivity(ZBarScanner.class, started.intent).setup().get();
		// The scanner keeps its camera in the private field mCamera; that camera's preview size
		// sets the size of the frame built below.
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Encoding at the preview size makes the matrix as large as the frame, so the same x and y
		// index both.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 holds a full-size luminance plane followed by a half-size chroma plane: a 640 x 480
		// preview needs 307200 + 153600 = 460800 bytes. Only luminance is written; the chroma
		// bytes stay zero.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				nv21[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(nv21);
		// A decodable frame is expected to make the scanner finish with its result straight away.
		assertTrue(scanner.isFinishing());
		// Passes the scanner's result code and data to the activity as if the scanner had
		// returned, then lets the app's follow-up work settle.
		shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		Start.settle();
	}

	private static String webUrl(Capitastar activity) {
		// The cast throws ClassCastException when the content frame holds another fragment, so
		// this is called only where a web page is expected.
		CapitastarWebView page = (CapitastarWebView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void campaignCodeCollectsTheRewardAndOpensItsPage() throws Exception {
		Capitastar activity = Start.logIn();
		// Turns the camera feature on before drawer item 7 is opened; scan() then expects that
		// entry to have started the scanner.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

		Start.drawer(activity, 7);
		scan(activity, "capitastar2://sg50?type=sg50&action=collect&item_id=1");
		// the server's answer: its page for the campaign (the reward's crouton goes as the page replaces the screen)
		assertEquals(Start.server().getBackendUrl() + "/page/sg50-1", webUrl(activity));

		// a code of the app's form that the server does not know: its error, and no page
		activity.getSupportFragmentManager().popBackStackImmediate();
		// The campaign page was popped first, so this second scan starts from the screen beneath
		// it.
		Start.drawer(activity, 7);
		scan(activity, "capitastar2://sg50?type=sg50&action=collect&item_id=99");
		// The error is searched for among all texts in the window, since it belongs to no single
		// field.
		List<String> texts = Start.texts(activity.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("This QR code is not valid."));
		assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CapitastarWebView);
	}

	@Test
	public void loggedOutScanLogsInFirstThenALinkOpensInTheWebView() throws Exception {
		Capitastar activity = Start.launch();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Start.chooseCountry(activity, 0);
		Start.drawer(activity, 7);
		Start.submitLogin(activity, Start.MEMBER_IC, Start.MEMBER_PASSWORD);

		// the login restarts the app with from_class 5, which goes straight to the scanner
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(5, restart.getIntExtra("from_class", -1));
		// Builds a new Capitastar from the restart intent, as the system would start it, and scans
		// from that instance.
		activity = Robolectric.buildActivity(Capitastar.class, restart).setup().get();
		Start.settle();
		scan(activity, "https://example.com/offer?id=7");
		// A link that is not in the app's capitastar2 form is opened unchanged in the web view.
		assertEquals("https://example.com/offer?id=7", webUrl(activity));
	}
}
