/*
 * Drives the My STAR$ screen from drawer item 10 with Robolectric, checking it against the test
 * server from Start.server(). Expected figures are read from the server's in-memory db by
 * reflection, so they follow whatever data is seeded there. Rows are rebuilt through the adapter's
 * getView instead of read from laid-out children, so rows outside the visible area count too.
 * Dialogs are fetched as ShadowAlertDialog's latest dialog, and results are seen as crouton text
 * anywhere in the window's decor view.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pritarel.capitastar.china.R;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.MyStars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** My STAR$ balance, expiry and rows; rating a visit and reading why a receipt was declined. */
@RunWith(RobolectricTestRunner.class)
public class MyStarsTest {

	private static JsonObject member() throws Exception {
		// The server keeps its data in a private JsonObject field named db; the first entry of its
		// members array is the member that Start.logIn uses in these tests.
		JsonObject db = ReflectionHelpers.getField(Start.server(), "db");
		return db.getAsJsonArray("members").get(0).getAsJsonObject();
	}

	/**
	 * Reads the stored Rating of the member's transaction with this ReceiptNo, so a test can see
	 * what the server kept after a rating was sent.
	 */
	private static int rating(String receipt) throws Exception {
		for (JsonElement t : member().getAsJsonArray("transactions"))
			if (t.getAsJsonObject().get("ReceiptNo").getAsString().equals(receipt))
				return t.getAsJsonObject().get("Rating").getAsInt();
		// An unknown receipt fails the test at once instead of returning a default rating that
		// could match by chance.
		throw new AssertionError(receipt);
	}

	/** A date N days from today as the list shows it. */
	private static String day(int n) {
		// The 86400000L literal makes n * ms-per-day a long multiplication, so large offsets
		// cannot overflow int; day(-20) is twenty days before now.
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + n * 86400000L));
	}

	private static ListView list(Capitastar activity) {
		return (ListView) activity.findViewById(R.id.lv_stars);
	}

	/**
	 * Passing null as convertView makes the adapter build a fresh view for position i, so any row
	 * can be read whether it is on screen or not.
	 */
	private static List<String> row(ListView list, int i) {
		return Start.texts(list.getAdapter().getView(i, null, list));
	}

	/** The position of the row showing text. */
	private static int find(ListView list, String text) {
		// Returns the first row that has an element equal to text. Because List.contains compares
		// whole strings, "Sushi Go" does not match the row whose element is "Harbour Point Mall -
		// Sushi Go".
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (row(list, i).contains(text))
				return i;
		throw new AssertionError(text + " is not listed");
	}

	private static AlertDialog tap(ListView list, int i) {
		// The position is also passed as the id, and a freshly built row view stands in for the
		// clicked child; the dialog the click opens is then taken as the most recent AlertDialog.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static boolean croutonShows(Capitastar activity, int text) {
		// Matches the resource string against every text in the decor view, so it finds a crouton
		// without knowing where it is attached.
		return Start.texts(activity.getWindow().getDecorView()).contains(activity.getString(text));
	}

	@Test
	public void memberSeesBalanceNearestExpiryAndEarnedRedeemedAndReceiptRows() throws Exception {
		Capitastar activity = Start.logIn();
		Start.drawer(activity, 10);

		// Calls the server's private account method on the member so the balance and expiry come
		// from the same calculation the screen received.
		JsonObject account = ReflectionHelpers.callInstanceMethod(Start.server(), "account", ClassParameter.from(JsonObject.class, member()));
		// Converts the server's timestamp form into the list's dd/MM/yyyy form, so the expiry line
		// can be compared as exact text.
		String expiry = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
				.parse(account.get("NearestExpiringDate").getAsString()));
		// With %,d and Locale.US, thousands get commas: a balance of 12345 must read "12,345
		// STAR$".
		assertEquals(String.format(Locale.US, "%,d STAR$", account.get("Balance").getAsInt()),
				((TextView) activity.findViewById(R.id.tv_stars_points)).getText().toString());
		assertEquals(String.format(Locale.US, "%,d STAR$ expire on %s", account.get("NearestExpiringAmount").getAsInt(), expiry),
				((TextView) activity.findViewById(R.id.tv_stars_expire)).getText().toString());

		ListView list = list(activity);
		// The row's texts in view order: mall, separator, shop, date, status, spend, points and
		// unit. The "Daily limit reached" row below has no points, and the declined receipt row
		// has only name, date and status.
		assertEquals(Arrays.asList("Riverside Plaza", " | ", "Book Nook", day(-20), " ● Earned", "220.0 SGD", "1100", " STAR$"),
				row(list, find(list, "Book Nook")));
		assertEquals(Arrays.asList("Garden Square", " | ", "Sushi Go", day(-3), " ● Daily limit reached", "45.0 SGD"),
				row(list, find(list, "Sushi Go")));
		assertEquals(Arrays.asList("Harbour Point Mall - Sushi Go", day(-7), " ● Declined"),
				row(list, find(list, "Harbour Point Mall - Sushi Go")));

		// Switches the list to redeemed entries; the same ListView is reused, so list still refers
		// to it.
		activity.findViewById(R.id.rb_stars_redeemed).performClick();
		assertEquals(Arrays.asList("Harbour Point Mall", " | ", "e-Catalogue: Travel Umbrella", day(-5), " ● Redeemed", "100", " STAR$"),
				row(list, find(list, "e-Catalogue: Travel Umbrella")));
		assertEquals(Arrays.asList("Harbour Point Mall", day(-10), " ● Used", "200", " STAR$"), row(list, find(list, " ● Used")));
	}

	@Test
	public void memberRatesAVisitAndTheRatingStays() throws Exception {
		Capitastar activity = Start.logIn();
		Start.drawer(activity, 10);
		ListView list = list(activity);
		int i = find(list, "Noodle Bar");

		AlertDialog dialog = tap(list, i);
		assertTrue(Start.texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.stars_dialog_rate_title)));
		// The rating dialog's custom view is a ViewGroup whose first child is the RatingBar.
		RatingBar stars = (RatingBar) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		stars.setRating(4);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The rating is sent asynchronously; settling until the row turns disabled, capped at ten
		// rounds, waits for the reply without hanging if it never comes.
		for (int k = 0; k < 10 && list.getAdapter().isEnabled(i); k++)
			Start.settle();

		assertTrue(croutonShows(activity, R.string.success_ratings));
		assertFalse(list.getAdapter().isEnabled(i));
		// Checks the server side too: transaction R1006 must now hold the rating of 4 set above.
		assertEquals(4, rating("R1006"));

		// Reopening from the drawer rebuilds the list, so the disabled row and the selected star
		// image must survive a fresh load.
		Start.drawer(activity, 10);
		list = list(activity);
		i = find(list, "Noodle Bar");
		assertFalse(list.getAdapter().isEnabled(i));
		ImageView star = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.iv_rating_stars);
		assertEquals(R.drawable.ratingsstar_slct, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void declinedReceiptShowsItsReasonAndARefusedRatingShowsFailure() throws Exception {
		Capitastar activity = Start.logIn();
		Start.drawer(activity, 10);
		ListView list = list(activity);

		AlertDialog reason = tap(list, find(list, "Harbour Point Mall - Sushi Go"));
		assertTrue(Start.texts(reason.getWindow().getDecorView()).contains("Reason: The receipt is not clear. Please upload it again."));
		reason.dismiss();

		// OK with no star chosen sends 0, which the server refuses
		int i = find(list, "Sushi Go");
		// OK is pressed without touching the RatingBar, which sends the rating of 0.
		tap(list, i).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();

		assertTrue(croutonShows(activity, R.string.error_ratings_submission_failed));
		// After a refused rating the row stays enabled, so the member can still rate it, and R1005
		// keeps 0.
		assertTrue(list.getAdapter().isEnabled(i));
		assertEquals(0, rating("R1005"));
	}

	@Test
	public void loggedOutMemberIsAskedToLogInAndThenSeesMyStars() throws Exception {
		// Starts logged out; choosing country 0 and opening My STAR$ leads to the login form, and
		// a successful submit must land on MyStars with a balance and at least one row.
		Capitastar activity = Start.launch();
		Start.chooseCountry(activity, 0);
		Start.drawer(activity, 10);

		Start.submitLogin(activity, Start.MEMBER_IC, Start.MEMBER_PASSWORD);

		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyStars);
		assertTrue(((TextView) activity.findViewById(R.id.tv_stars_points)).getText().toString().endsWith(" STAR$"));
		assertTrue(list(activity).getAdapter().getCount() > 0);
	}
}
