/*
 * Robolectric tests that drive the app's search screen the way a user would. Each test picks
 * Singapore, opens Search from the drawer, types a query and lets the delayed search run, then
 * reads and taps the rows of the result lists to reach the mall, brand, shop and promotion
 * screens. The helpers all act on the shared `activity` field. That field is set only by
 * `openSearch`, so every test calls it first. Waiting for the app goes through `Start.settle`,
 * which lets background requests to the replacement server come back.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.pritarel.capitastar.china.R;
import com.tortalin.android.search.SearchObj;
import com.tortalin.capitastar.activity.Capitastar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Search from the drawer, and the mall, shop and promotion screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Set by openSearch and read by every helper below; it is null until openSearch has run.
	 */
	private Capitastar activity;

	private void openSearch() throws Exception {
		// Country 0 is Singapore and drawer row 3 is Search, as listed in Start's drawer helper.
		activity = Start.launch();
		Start.chooseCountry(activity, 0);
		Start.drawer(activity, 3);
	}

	/** Types letter by letter into the action bar's search field; the search runs only once the clock passes 500 ms. */
	private void type(String text) throws Exception {
		SearchView field = find(activity.getWindow().getDecorView(), SearchView.class);
		// Expands the field so that it takes a query.
		field.setIconified(false);
		// Sets each prefix in turn ("s", "su", …) without submitting, so the app sees keystrokes
		// and not a search action.
		for (int i = 1; i <= text.length(); i++)
			field.setQuery(text.substring(0, i), false);
		// settle runs only what is already due, without moving the clock, so the delayed search
		// has not run yet.
		Start.settle();
	}

	private void debounce() throws Exception {
		// Moves the simulated clock past the 500 ms pause so that the pending search is posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Start.settle();
		// Keeps settling while the progress bar shows, at most 40 times, so a stuck request cannot
		// hang the test.
		for (int k = 0; k < 40 && view(R.id.pb_offers).getVisibility() == View.VISIBLE; k++)
			Start.settle();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Labels of the rows (sections and items) in the list on screen. */
	private List<String> rows(int listId) {
		ListView l = (ListView) view(listId);
		List<String> out = new ArrayList<>();
		// A missing adapter yields an empty list, which is what the test expects before the pause.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			// SearchObj items give their label; section headers such as "Promotions" give the
			// first visible text of their row view.
			out.add(o instanceof SearchObj ? ((SearchObj) o).getLabel()
					: Start.texts(l.getAdapter().getView(i, null, l)).get(0));
		}
		return out;
	}

	private void tapRow(int listId, String label) throws Exception {
		ListView l = (ListView) view(listId);
		int i = rows(listId).indexOf(label);
		// On failure, the message lists the rows that are present.
		assertTrue(label + " in " + rows(listId), i >= 0);
		// Builds the row view and fires the list's item-click listener with that row's position
		// and id, as a tap would.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
		Start.settle();
	}

	private void tap(int id) throws Exception {
		view(id).performClick();
		Start.settle();
	}

	private void back() throws Exception {
		activity.onBackPressed();
		Start.settle();
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(View v, Class<T> type) {
		// Depth-first search that returns the view itself when it matches, or null if nothing
		// under it matches.
		if (type.isInstance(v))
			return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T f = find(((ViewGroup) v).getChildAt(i), type);
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	public void searchShowsTopSearchesHintMatchesAndNotFound() throws Exception {
		openSearch();
		assertTrue(Start.texts(view(R.id.lv_search_trend)).containsAll(List.of("sushi", "coffee", "books")));

		type("su");
		// After only two letters the empty view shows the search_empty hint, not results.
		assertEquals(activity.getString(R.string.search_empty), text(R.id.tv_empty));
		assertEquals(View.VISIBLE, view(R.id.tv_empty).getVisibility());

		type("sushi");
		assertEquals("nothing is posted before the 500 ms pause", List.of(), rows(R.id.lv_offers));
		debounce();
		// Section headers and their items appear interleaved in one list.
		assertEquals(List.of("Promotions", "Sushi Sunday", "Shops matching \"sushi\"", "Sushi Go"), rows(R.id.lv_offers));
		assertEquals(View.GONE, view(R.id.lv_search_trend).getVisibility());

		type("zzzz");
		debounce();
		assertEquals(activity.getString(R.string.search_not_found), text(R.id.tv_empty));
		assertEquals(View.VISIBLE, view(R.id.tv_empty).getVisibility());

		// a tapped top search is the query that comes back when Search is opened again
		type("co");
		tapRow(R.id.lv_search_trend, "coffee");
		// Going home and back to Search rebuilds the screen, so the restored query has to wait out
		// the pause again below.
		Start.drawer(activity, 2);
		Start.drawer(activity, 3);
		debounce();
		assertTrue(rows(R.id.lv_offers).toString(), rows(R.id.lv_offers).contains("Coffee Festival"));
	}

	@Test
	public void mallShowsDetailsDialsOpensWebsiteKiosksAndCarParks() throws Exception {
		openSearch();
		type("harbour");
		debounce();
		// "harbour" matches one mall and one promotion.
		assertEquals(List.of("Malls", "Harbour Point Mall", "Promotions", "Coffee Festival"), rows(R.id.lv_offers));
		tapRow(R.id.lv_offers, "Harbour Point Mall");

		assertEquals("10 Harbour Walk, 018956", text(R.id.tv_search_shop_location_value));
		assertEquals("10am - 10pm", text(R.id.tv_search_shop_openinghours_value));
		assertEquals("Waterfront mall with 200 shops", text(R.id.tv_search_shop_text_value));
		assertNotNull(((ImageView) view(R.id.iv_search_shop_image)).getDrawable());

		// a phone with a dialer
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		// The chained assignment gives the fake dialer the same package and class name.
		dialer.activityInfo.packageName = dialer.activityInfo.name = "dialer";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
		tap(R.id.layout_search_shop_phone);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:6555 0101", dial.getData().toString());

		tap(R.id.layout_search_shop_website);
		// The website opens in a WebView inside content_frame; back() then returns to the mall
		// detail.
		assertEquals(Start.server().getBackendUrl() + "/page/mall-hp",
				shadowOf(find(view(R.id.content_frame), WebView.class)).getLastLoadedUrl());
		back();

		tap(R.id.layout_search_mall_kiosk);
		// The kiosk and car park screens reuse lv_offers for their own rows.
		assertEquals(List.of("STAR$ Kiosk"), rows(R.id.lv_offers));
		assertTrue(Start.texts(view(R.id.lv_offers)).contains("#01-K1"));
		back();
		tap(R.id.layout_search_mall_carpark);
		assertEquals(List.of("Carpark A"), rows(R.id.lv_offers));
		// The car park details are loaded into the WebView as HTML data, not from a URL.
		assertTrue(shadowOf((WebView) view(R.id.wv_mall_carpark_value)).getLastLoadDataWithBaseURL().data.contains("$1.20 per hour"));
	}

	@Test
	public void brandListsItsShopsAndAShopOpensItsDetail() throws Exception {
		openSearch();
		type("sushi");
		debounce();
		tapRow(R.id.lv_offers, "Sushi Go");
		// The brand's shop list arrives asynchronously, so the test settles until rows appear, at
		// most 40 times.
		for (int k = 0; k < 40 && rows(R.id.lv_offers).isEmpty(); k++)
			Start.settle();

		assertEquals(List.of("Harbour Point Mall", "Garden Square"), rows(R.id.lv_offers));
		tapRow(R.id.lv_offers, "Garden Square");
		assertEquals("Garden Square #01-30", text(R.id.tv_search_shop_location_value));
		assertEquals("11am - 9pm", text(R.id.tv_search_shop_openinghours_value));
		assertEquals("6555 1302", text(R.id.tv_search_shop_phone_value));
		// The kiosk row is hidden on a shop's detail screen.
		assertEquals(View.GONE, view(R.id.layout_search_mall_kiosk).getVisibility());
	}

	@Test
	public void promotionShowsDatesTermsAndParticipatingShops() throws Exception {
		openSearch();
		type("book week");
		debounce();
		tapRow(R.id.lv_offers, "Book Week");

		assertEquals("Riverside Plaza", text(R.id.tv_search_shop_location_value));
		// The promotion's end date appears in the opening-hours field and is expected to be 14
		// days (14 × 86400000 ms) from now, in dd MMM yyyy format.
		assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date(System.currentTimeMillis() + 14 * 86400000L)),
				text(R.id.tv_search_shop_openinghours_value));
		assertEquals("20% off all paperbacks.", text(R.id.tv_search_shop_text_value).trim());
		assertEquals(List.of("Riverside Plaza"), rows(R.id.lv_promo));

		tap(R.id.layout_search_shop_tnc);
		// The terms and conditions are shown as HTML data in a WebView inside content_frame.
		assertTrue(shadowOf(find(view(R.id.content_frame), WebView.class)).getLastLoadDataWithBaseURL().data.contains("Not valid with other offers."));
		back();
		// Tapping a participating shop opens that shop's own detail, with its unit number and
		// phone.
		tapRow(R.id.lv_promo, "Riverside Plaza");
		assertEquals("Riverside Plaza #02-20", text(R.id.tv_search_shop_location_value));
		assertEquals("6555 1201", text(R.id.tv_search_shop_phone_value));
	}
}
