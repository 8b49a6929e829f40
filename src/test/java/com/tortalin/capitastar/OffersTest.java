/*
 * Exercises the member-benefits hub opened from drawer item 5, following taps into member offers,
 * eBid and e-Catalogue and checking which fragment fills content_frame and which URL its web view
 * loaded. Hub rows depend on benefit flags set on the test server; each test that turns a flag off
 * sets it back in a finally block so the change does not outlast the test. Lists are read row by
 * row through the adapter, skipping position 0, which holds a header.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.pritarel.capitastar.china.R;
import com.tortalin.android.push.GcmIntentService;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.CapitastarWebView;
import com.tortalin.capitastar.activity.MemberOffers;
import com.tortalin.capitastar.activity.Offers;
import com.tortalin.capitastar.activity.ShowWebView;
import com.tortalin.capitastar.util.CapitastarConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The member-benefits hub, member offers, eBid and e-Catalogue. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

	private static Fragment shown(Capitastar activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The texts of a list's rows (after its header). */
	private static List<String> rows(Capitastar activity, int list) {
		// Starts at position 1 to skip the header; a list with no adapter yet gives an empty
		// result. Each row's texts are joined with " | " into one string.
		ListView l = (ListView) activity.findViewById(list);
		List<String> out = new ArrayList<>();
		for (int i = 1; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			out.add(String.join(" | ", Start.texts(l.getAdapter().getView(i, null, l))));
		return out;
	}

	/** Taps the row of a list whose texts start with the given text. */
	private static void tap(Capitastar activity, int list, String text) throws InterruptedException {
		ListView l = (ListView) activity.findViewById(list);
		List<String> rows = rows(activity, list);
		// i is the adapter position, one more than the index in rows because rows leaves out the
		// header; if no row matches, rows.get throws and the test fails.
		int i = 1;
		while (!rows.get(i - 1).startsWith(text))
			i++;
		// Clicks with the adapter's own id for the position, as a real tap would, and settles so
		// the fragment it opens is in place before the caller looks.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getItemIdAtPosition(i));
		Start.settle();
	}

	private static String loaded(Capitastar activity) {
		// Reads the URL last handed to the web view inside the fragment now shown, without any
		// page being rendered.
		return shadowOf((WebView) shown(activity).getView().findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void hubListsTheBenefitsThatAreOn() throws Exception {
		Capitastar activity = Start.logIn();
		Start.drawer(activity, 5);
		assertEquals(List.of("Member Offers", "Nearby Deals", "eBid", "mWallet", "eCatalogue"), rows(activity, R.id.lv_list_offers));

		// Turning the ibeacon benefit off must drop "Nearby Deals" from the hub the next time it
		// opens.
		Start.server().setBenefitStatus("ibeacon", 0);
		try {
			Start.drawer(activity, 5);
			assertEquals(List.of("Member Offers", "eBid", "mWallet", "eCatalogue"), rows(activity, R.id.lv_list_offers));
		} finally {
			Start.server().setBenefitStatus("ibeacon", 1);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void memberOffersOpenOnTapAndFromTheirPush() throws Exception {
		Capitastar activity = Start.logIn();
		Start.drawer(activity, 5);
		tap(activity, R.id.lv_list_offers, "Member Offers");
		List<String> offers = rows(activity, R.id.lv_offers);
		// The list size is part of the failure message so a wrong count shows which offers were
		// listed.
		assertEquals(offers.toString(), 3, offers.size());
		assertTrue(offers.get(0).contains("Double STAR$ Weekend"));

		// Taps the first offer by its full row text, which ends up as a CapitastarWebView loading
		// that offer's page.
		tap(activity, R.id.lv_offers, offers.get(0));
		assertTrue(shown(activity) instanceof CapitastarWebView);
		assertEquals(Start.server().getBackendUrl() + "/page/offer-1", loaded(activity));

		// the OFFER push (shown by GcmIntentService, which sets notification_alert) opens the offer it names
		GcmIntentService.notification_alert = true;
		// The flag is set first to stand for the notification having been shown; the OFFER extra
		// names offer 3, so its page is opened directly on launch.
		activity = Start.launch(new Intent("OFFER").putExtra("OFFER", "3"));
		assertTrue(shown(activity) instanceof CapitastarWebView);
		assertEquals(Start.server().getBackendUrl() + "/page/offer-3", loaded(activity));

		// a push for an offer that is gone opens none, and the next tap opens the offer tapped
		GcmIntentService.notification_alert = true;
		// Offer 9 is not among the listed offers, so the launch stays on MemberOffers; the tap
		// that follows must still open offer 1 and not be redirected by the unmatched push.
		activity = Start.launch(new Intent("OFFER").putExtra("OFFER", "9"));
		assertTrue(shown(activity) instanceof MemberOffers);
		tap(activity, R.id.lv_offers, offers.get(0));
		assertEquals(Start.server().getBackendUrl() + "/page/offer-1", loaded(activity));
	}

	@Test
	public void failedOffersLoadShowsTheError() throws Exception {
		Capitastar activity = Start.logIn();
		Start.drawer(activity, 5);
		// Points the offers URL at a path the server does not serve, so the load fails with HTTP
		// 404.
		CapitastarConst.URL_offers = Start.server().getBackendUrl() + "/no-offers-here";
		tap(activity, R.id.lv_list_offers, "Member Offers");

		assertTrue(shown(activity) instanceof MemberOffers);
		// The expected crouton is the error header, the HTTP error text and the 404 text joined in
		// that order into one string; the progress bar must also be hidden after the failure.
		String error = activity.getString(R.string.error_header) + activity.getString(R.string.error_http_error)
				+ activity.getString(R.string.error_http_404);
		assertTrue(Start.texts(activity.getWindow().getDecorView()).contains(error));
		assertFalse(shown(activity).getView().findViewById(R.id.pb_offers).isShown());
	}

	/** The page the web view was given, fetched from the server as the web view would. */
	private static String page(Capitastar activity) throws Exception {
		// Fetches the URL with java.net.URL the way the web view would; try-with-resources closes
		// the stream even when reading fails.
		try (InputStream in = new URL(loaded(activity)).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void eBidAndECatalogueOpenForTheMemberAndAnEndedOneGoesBack() throws Exception {
		Capitastar activity = Start.logIn();
		Start.drawer(activity, 5);
		tap(activity, R.id.lv_list_offers, "eBid");
		assertTrue(shown(activity) instanceof ShowWebView);
		// The eBid URL must carry the member's token as the mtk query parameter, and the page
		// served for it names the member.
		assertTrue(loaded(activity), loaded(activity).startsWith(CapitastarConst.URL_EBID + "?mtk="));
		assertTrue(page(activity).contains("ebid for Tan Ah Kow"));

		// Popping the back stack returns to the hub before the next row is tapped.
		activity.getSupportFragmentManager().popBackStackImmediate();
		Start.settle();
		tap(activity, R.id.lv_list_offers, "eCatalogue");
		assertTrue(page(activity).contains("ecat for Tan Ah Kow"));

		// the e-Catalogue ends while the hub still lists it: its page goes back to the hub, which drops the row
		activity.getSupportFragmentManager().popBackStackImmediate();
		Start.settle();
		// The flag is turned off only after the hub has been built, so the eCatalogue row is still
		// listed when it is tapped; the tap must return to Offers, and the rebuilt hub leaves the
		// row out.
		Start.server().setBenefitStatus("ecat", 0);
		try {
			tap(activity, R.id.lv_list_offers, "eCatalogue");
			assertTrue(shown(activity) instanceof Offers);
			assertEquals(List.of("Member Offers", "Nearby Deals", "eBid", "mWallet"), rows(activity, R.id.lv_list_offers));
		} finally {
			Start.server().setBenefitStatus("ecat", 1);
		}
	}
}
