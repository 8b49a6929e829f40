/*
 * Drives the voucher wallet screen against the test server, one scenario per test. Each test first
 * calls openWallet, which stores the activity that every other helper reads. list, titles and card
 * find the three tabs' lists and rows, flip and tapForDialog tap them and return what appears, and
 * waitWhile caps each wait at forty Start.settle rounds. serverCall and serverStatus use the
 * server's JSON API directly, so a test can change a voucher behind the app's back or read the
 * status a redeem left there. The tests cover tab contents, favourites, redeeming, a redeem the
 * server refuses, and the QR mask with its brightness change.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pritarel.capitastar.china.R;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.OffersEWallet;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/** The seeded member's mWallet (Benefits → mWallet). */
@RunWith(RobolectricTestRunner.class)
public class EWalletTest {
	/**
	 * Set only by openWallet; list, card and the tests read it, so openWallet must run before any
	 * of them.
	 */
	private Capitastar activity;

	/** Logs in, opens Benefits → mWallet and waits (bounded) for the cards. */
	private void openWallet() throws Exception {
		activity = Start.logIn();
		// Drawer row 5 is taken as the Benefits entry, whose list holds the mWallet row.
		Start.drawer(activity, 5);
		ListView offers = (ListView) activity.findViewById(R.id.lv_list_offers);
		// Only rows already laid out as children are searched, and any row whose texts include the
		// mWallet label is clicked.
		for (int i = 0; i < offers.getChildCount(); i++)
			if (Start.texts(offers.getChildAt(i)).contains(activity.getString(R.string.menu_ewallet)))
				offers.performItemClick(offers.getChildAt(i), i, 0);
		Start.settle();
		// The adapter is set once the vouchers arrive. If forty rounds pass without it, the
		// assertion below reports the failure instead of the test hanging.
		waitWhile(() -> list(0).getAdapter() == null);
		assertNotNull("vouchers loaded", list(0).getAdapter());
	}

	/** The list of tab 0 available, 1 favourites, 2 expired. */
	private ListView list(int tab) {
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.ewallet_viewpager);
		// Assumes the pager holds one child page per tab, in tab order, each with its own list
		// under the same id.
		return (ListView) pager.getChildAt(tab).findViewById(R.id.lv_list_offers);
	}

	private List<String> titles(int tab) {
		ListView l = list(tab);
		List<String> out = new ArrayList<>();
		// Views come from the adapter with no recycled view, so off-screen cards count too and
		// duplicates stay in the list for the frequency checks.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			out.add(text(l.getAdapter().getView(i, null, l), R.id.tv_ewallet_card_title));
		return out;
	}

	/** Scrolls the card with this title into view and returns its row. */
	private View card(int tab, String title) throws Exception {
		ListView l = list(tab);
		// indexOf gives the first card with this title. That is enough because the browse test
		// checks that titles are unique within a tab.
		int i = titles(tab).indexOf(title);
		assertTrue(title + " in tab " + tab, i >= 0);
		l.setSelection(i);
		Start.settle();
		// After setSelection the row is the child at the adapter position minus the first visible
		// position. For example, position 7 with position 5 at the top is child 2.
		return l.getChildAt(i - l.getFirstVisiblePosition());
	}

	/** Taps a card, which flips it to its back. */
	private View flip(int tab, String title) throws Exception {
		View row = card(tab, title);
		// The position is read back from the row itself, so the click matches the scrolled layout.
		list(tab).performItemClick(row, list(tab).getPositionForView(row), 0);
		Start.settle();
		return row;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static AlertDialog tapForDialog(View v) throws Exception {
		v.performClick();
		Start.settle();
		// Only the most recently shown alert dialog is checked. It must be showing, or the tap
		// opened nothing.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != null && d.isShowing());
		return d;
	}

	private static void waitWhile(java.util.function.BooleanSupplier cond) throws Exception {
		// Stops as soon as the condition is false, or after 40 rounds. It returns quietly either
		// way, so callers assert afterwards.
		for (int k = 0; k < 40 && cond.getAsBoolean(); k++)
			Start.settle();
	}

	/** A call to the server's member JSON API (token null: authenticate first), as another device would make it. */
	private static String serverCall(String method, String path, String token) throws Exception {
		// With no token, the helper first calls itself to authenticate with an empty token and
		// strips the quotes from the JSON string it returns.
		if (token == null)
			token = serverCall("POST", "/user/authenticate", "").replace("\"", "");
		HttpURLConnection c = (HttpURLConnection) new URL(Start.server().getJsonUrl() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Token", token);
		// The \A delimiter makes the whole body one token. An empty body has no token and yields
		// "".
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	private static String serverStatus(String voucherNo) throws Exception {
		// Fetches every voucher of the seeded member, whatever its status, and returns the first
		// matching number's status, or null if none matches.
		JSONArray a = new JSONArray(serverCall("GET", "/member/8000123456/vouchers?status=all", null));
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("VoucherNumber").equals(voucherNo))
				return a.getJSONObject(i).getString("Status");
		return null;
	}

	@Test
	public void browseShowsEachVoucherOnceInItsTabsWithTheIssuingMall() throws Exception {
		openWallet();

		// available is read once, so the frequency checks below see a single snapshot of tab 0.
		List<String> available = titles(0), expired = titles(2);
		for (String t : List.of("$10 Dining Voucher", "$15 Fashion Voucher", "Travel Umbrella", "Tote Bag"))
			assertEquals(t + " once in " + available, 1, Collections.frequency(available, t));
		for (String t : List.of("$20 Gadget Voucher", "$8 Lifestyle Voucher", "$5 Beauty Voucher", "Coffee Mug"))
			assertTrue(t, Collections.frequency(expired, t) == 1 && !available.contains(t));
		assertFalse(available.contains("$5 Paper Voucher"));
		// The favourites tab starts empty, so the star test's own favourite is the only one it
		// will see.
		assertEquals(0, list(1).getAdapter().getCount());
		assertFalse("no spinner left turning", ((View) list(0).getParent()).findViewById(R.id.pb_offers).isShown());
		// the mall found by the issuing location code (the card shows it when there is no short description)
		assertEquals("Riverside Plaza", text(card(0, "$15 Fashion Voucher"), R.id.tv_ewallet_card_location));
		assertEquals("Expired", text(card(2, "$20 Gadget Voucher"), R.id.tv_ewallet_redeemed));
		assertEquals("Redeemed", text(card(2, "$5 Beauty Voucher"), R.id.tv_ewallet_redeemed));
	}

	@Test
	public void starMovesAVoucherToFavouritesAndBack() throws Exception {
		openWallet();

		// Starring alone does not switch tabs; the favourites radio button must be clicked to see
		// tab 1.
		card(0, "$10 Dining Voucher").findViewById(R.id.iv_rating_stars).performClick();
		activity.findViewById(R.id.rb_ewallet_fav).performClick();
		Start.settle();
		assertEquals(List.of("$10 Dining Voucher"), titles(1));
		assertTrue(OffersEWallet.isVoucherSetAsFav(activity, "MV0000001"));

		card(1, "$10 Dining Voucher").findViewById(R.id.iv_rating_stars).performClick();
		// Advances the main looper clock by 500 ms so work posted with a delay after unstarring
		// runs before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(List.of(), titles(1));
		assertFalse(OffersEWallet.isVoucherSetAsFav(activity, "MV0000001"));
		activity.findViewById(R.id.rb_ewallet_all).performClick();
		Start.settle();
		// The unstarred voucher is back among the available ones exactly once, not duplicated.
		assertEquals(1, titles(0).stream().filter("$10 Dining Voucher"::equals).count());
	}

	@Test
	public void redeemRevealsTheCodeMarksItUsedAndLeavesLaterTapsFree() throws Exception {
		openWallet();
		View back = flip(0, "$6 Coffee Voucher");
		assertEquals("Redeem", text(back, R.id.tv_ewallet_card_voucherno1));
		// left with Back, the dialog asks again on the next tap
		tapForDialog(back.findViewById(R.id.blur_image)).cancel();
		Start.settle();

		AlertDialog redeem = tapForDialog(back.findViewById(R.id.blur_image));
		redeem.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the back of the card no longer says Redeem, which happens once the server's
		// answer is shown.
		waitWhile(() -> text(back, R.id.tv_ewallet_card_voucherno1).equals("Redeem"));

		assertEquals("USED", serverStatus("MV0000006"));
		assertEquals("M-V000-0006", text(back, R.id.tv_ewallet_card_voucherno1));
		// The countdown shows between 30:00 and 29:50, that is, within ten seconds of a
		// thirty-minute timer starting.
		assertTrue(text(back, R.id.tv_ewallet_card_validtimer).matches("(29:5\\d|30:00)"));
		// a second tap, on another voucher, asks again
		AlertDialog again = tapForDialog(flip(0, "$10 Dining Voucher").findViewById(R.id.blur_image));
		assertEquals(activity.getString(R.string.mvoucher_redeem_dialog_title), shadowOf(again).getTitle());
	}

	@Test
	public void redeemingAVoucherUsedElsewhereShowsTheServerError() throws Exception {
		openWallet();
		View back = flip(0, "$7 Snack Voucher");
		// Uses the voucher up through the API, as another device would, after the card is flipped
		// but before the app tries to redeem it.
		serverCall("POST", "/voucher/MV0000007/utilize?locationCode=HP", null);

		tapForDialog(back.findViewById(R.id.blur_image)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitWhile(() -> !Start.texts(activity.getWindow().getDecorView()).contains("Error: Voucher already used"));

		assertTrue(Start.texts(activity.getWindow().getDecorView()).contains("Error: Voucher already used"));
		// The refused redeem leaves the card showing Redeem rather than a code.
		assertEquals("Redeem", text(back, R.id.tv_ewallet_card_voucherno1));
	}

	@Test
	public void qrMaskShowsTheMemberAndVoucherCodeAtFullBrightness() throws Exception {
		openWallet();
		// Mode 0 is manual brightness with a system value of 100. The last assertion checks that
		// showing the QR code changed only the window, not this setting.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		View back = flip(0, "Travel Umbrella");

		AlertDialog qr = tapForDialog(back.findViewById(R.id.view_ewallet_category1_mask));
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001);
		// Reads the bitmap out of the dialog's image view and decodes it with the QR reader; the
		// payload is Base64 text.
		Bitmap b = ((BitmapDrawable) ((ImageView) shadowOf(qr).getView()).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String data = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		// The decoded payload is the member number and the voucher code joined by '#'.
		assertEquals("8000123456#EP0000001", new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8));

		qr.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.settle();
		// A negative window brightness means no override, so closing the dialog returns the screen
		// to the system setting.
		assertTrue(activity.getWindow().getAttributes().screenBrightness < 0);
		assertEquals(100, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}
}
