/*
 * Robolectric tests of the start flow: choosing a country at launch, from the home screen's
 * country label and from the login screen's spinner, and what that choice sets in CapitastarConst,
 * SoapConst and preferences. Other tests cover the highlight grid and its offer dialog, the
 * logged-out and member home layouts, drawer navigation with its titles, and a launch without
 * network.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.pritarel.capitastar.china.R;
import com.tortalin.android.api.soap.SoapConst;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.CapitastarHome;
import com.tortalin.capitastar.activity.GameHome;
import com.tortalin.capitastar.activity.LoginMain;
import com.tortalin.capitastar.activity.MyCardsScreen;
import com.tortalin.capitastar.activity.MyStars;
import com.tortalin.capitastar.activity.SearchFragment;
import com.tortalin.capitastar.util.CapitastarConst;
import com.tortalin.capitastar.util.CapitastarConst.CapitaStoreEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Choosing the country, the home highlights, the drawer, and a start without network. */
@RunWith(RobolectricTestRunner.class)
public class CountryAndHomeTest {

	static Fragment content(Capitastar activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Closes the dialog on top (the first run's WelcomeDialog) as the back key would. */
	static void closeDialog() throws InterruptedException {
		ShadowDialog.getLatestDialog().cancel();
		Start.settle();
	}

	/**
	 * Counts every broadcast so far whose action is the push service's receive action; the first
	 * test expects one after China is chosen and still one after leaving it.
	 */
	private static long baiduBinds() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> PushConstants.ACTION_RECEIVE.equals(i.getAction())).count();
	}

	private static String pref(Context context, String file, String key) {
		// getAll() keeps each value's stored type and toString turns it into text, so an int 1
		// reads "1"; a missing key throws.
		return context.getSharedPreferences(file, 0).getAll().get(key).toString();
	}

	@Test
	public void userChoosesTheCountryAtStartFromTheHomeLabelAndFromTheLoginScreen() throws Exception {
		Capitastar activity = Start.launch();
		// Index 1 is CHINA, because the dialog index maps onto the enum order SINGAPORE, CHINA,
		// JAPAN.
		Start.chooseCountry(activity, 1);

		assertEquals(CapitaStoreEnum.CHINA, CapitastarConst.CAPITA_STORE);
		// ENVIRON_FLAG is 1 here, so the chosen country's production storage version is expected.
		assertEquals(SoapConst.VER_PROD_CHINA, SoapConst.VER);
		assertEquals(1, baiduBinds());
		assertEquals(Start.server().getServiceUrl(), SoapConst.URL_SERVICE);
		assertEquals(Start.server().getJsonUrl(), SoapConst.URL_SERVICE_JSON);
		assertEquals(Start.server().getBackendUrl() + "/page/share", pref(activity, "ShareLink", "shareLink"));
		assertEquals("1", pref(activity, "CapitastarCountryCache", "country_login"));
		closeDialog();

		// Tapping the home screen's country label opens the country dialog again; index 2 picks
		// Japan.
		activity.findViewById(R.id.textViewCountrySelected).performClick();
		Start.settle();
		Start.chooseCountry(activity, 2);
		assertEquals(SoapConst.VER_PROD_JAPAN, SoapConst.VER);
		assertEquals("Japan", ((TextView) activity.findViewById(R.id.textViewCountrySelected)).getText().toString());
		assertEquals("2", pref(activity, "CapitastarCountryCache", "country_login"));

		Start.drawer(activity, 0);
		Fragment login = content(activity);
		// Login opened from the drawer is one back-stack entry; choosing a country there must
		// replace it with a new LoginMain and clear the stack.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at (1, 1) is enough to open the spinner's country choice.
		activity.findViewById(R.id.country_spinner).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		Start.settle();
		Start.chooseCountry(activity, 0);

		assertEquals(CapitaStoreEnum.SINGAPORE, CapitastarConst.CAPITA_STORE);
		assertEquals(SoapConst.VER_PROD, SoapConst.VER);
		assertTrue(content(activity) instanceof LoginMain && content(activity) != login);
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		// The label text follows the new country, here Singapore's.
		assertEquals("NRIC / Passport No.", ((TextView) activity.findViewById(R.id.label_et_login_main_ic)).getText().toString());
		// Still one: switching away from China sent no further bind broadcast.
		assertEquals(1, baiduBinds());
	}

	@Test
	public void theSameCountryAgainOnlyClosesTheDialog() throws Exception {
		Capitastar activity = Start.launch();
		Start.chooseCountry(activity, 2);
		closeDialog();
		Fragment home = content(activity);

		activity.findViewById(R.id.textViewCountrySelected).performClick();
		Start.settle();
		Dialog countries = ShadowDialog.getLatestDialog();
		Start.chooseCountry(activity, 2);

		// Choosing the current country again only dismisses the dialog: no new dialog opens and
		// the same home fragment stays.
		assertFalse(countries.isShowing());
		assertSame(countries, ShadowDialog.getLatestDialog());
		assertSame(home, content(activity));
	}

	@Test
	public void newUserBrowsesTheHighlights() throws Exception {
		Capitastar activity = Start.launch();
		// the WelcomeDialog waits for the country dialog
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.b_welcome_about));
		Start.chooseCountry(activity, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.b_welcome_about).isShown());
		closeDialog();
		// Logged out, home shows the country switch and hides the fast access tiles; logged in, it
		// is the other way round.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.switch_country_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fast_access_tab).getVisibility());

		Dialog offer = tapHighlight(activity, 0);
		assertEquals("Harbour Point Mall", text(offer, R.id.tv_dialog_mall));
		assertTrue(text(offer, R.id.tv_dialog_date).matches("Date: \\d\\d/\\d\\d/\\d{4}"));
		assertEquals("Great Harbour Sale", text(offer, R.id.tv_dialog_title));
		assertEquals("Up to 50% off across the mall", text(offer, R.id.tv_dialog_description));
		ImageView image = (ImageView) offer.findViewById(R.id.iv_dialog_home);
		// The offer image may arrive later, so up to ten settle rounds are allowed before its
		// 64-pixel width is checked.
		for (int i = 0; i < 10 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
			Start.settle();
		}
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	@Config(qualifiers = "ja")
	public void japanShowsTheValidTillDateInJapaneseForm() throws Exception {
		Capitastar activity = Start.launch();
		Start.chooseCountry(activity, 2);
		closeDialog();

		// Under the ja qualifier the date reads year, month and day: four digits then 年, two
		// digits then 月, two digits then 日.
		assertTrue(text(tapHighlight(activity, 1), R.id.tv_dialog_date).matches("Date: \\d{4}年\\d\\d月\\d\\d日"));
	}

	@Test
	public void memberHomeShowsTheFastAccessTiles() throws Exception {
		Capitastar activity = Start.logIn();
		assertEquals(View.GONE, activity.findViewById(R.id.switch_country_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fast_access_tab).getVisibility());

		activity.findViewById(R.id.llMyStar).performClick();
		Start.settle();
		assertTrue(content(activity) instanceof MyStars);
		activity.onBackPressed();
		Start.settle();
		activity.findViewById(R.id.llMyCards).performClick();
		// My Cards starts MyCardsScreen as its own activity, unlike My Stars, which replaces the
		// content fragment.
		assertEquals(MyCardsScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void drawerOpensEachScreenAndItsTitle() throws Exception {
		Capitastar activity = Start.launch();
		Start.chooseCountry(activity, 0);
		closeDialog();
		// logged out, the gated rows (benefits, QR scan, My Stars) lead to the login screen
		Object[][] rows = { { 3, SearchFragment.class, "Search" }, { 6, GameHome.class, "Games" }, { 5, LoginMain.class, "Log In" },
				{ 7, LoginMain.class, "Log In" }, { 10, LoginMain.class, "Log In" }, { 2, CapitastarHome.class, "Highlights" } };
		// Each row is {drawer index, expected fragment class, expected action bar title}; the last
		// row goes back to Highlights, so its title is checked after the other screens.
		for (Object[] row : rows) {
			Start.drawer(activity, (Integer) row[0]);
			assertEquals(row[1], content(activity).getClass());
			assertEquals(row[2], activity.getActionBar().getTitle().toString());
		}
	}

	@Test
	public void startWithoutNetworkShowsTheNetworkMessage() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before launch, so home shows the message and the highlight grid
		// never gets an adapter.
		shadowOf(manager).setActiveNetworkInfo(null);
		Capitastar activity = Start.launch();
		Start.chooseCountry(activity, 0);
		closeDialog();

		assertTrue(Start.texts(activity.getWindow().getDecorView()).contains("No internet connection."));
		assertNull(((GridView) activity.findViewById(R.id.gridView1)).getAdapter());
	}

	private static Dialog tapHighlight(Capitastar activity, int position) throws InterruptedException {
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		// Builds the item's view from the adapter with no view to reuse, and passes the position
		// as the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Start.settle();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
