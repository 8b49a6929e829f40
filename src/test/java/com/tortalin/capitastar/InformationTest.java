/*
 * Checks the information pages and the contact screen, opened from the buttons of the latest shown
 * dialog after a country is chosen. For Singapore each page is a web view loading the locale URL
 * built by the constants class. China uses built-in About and FAQ screens whose buttons jump to
 * anchors in a bundled page. The contact tests register a dialer and telephony so the call button
 * starts a dial intent, and restoreHandler puts back the default uncaught-exception handler after
 * every test.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pritarel.capitastar.china.R;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.ShowWebView;
import com.tortalin.capitastar.activity.StartupAbout;
import com.tortalin.capitastar.activity.StartupFAQ;
import com.tortalin.capitastar.util.CapitastarConst;
import com.tortalin.capitastar.util.CapitastarConst.welcomeType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The information pages and contact, reached through the WelcomeDialog. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
	// the contact screen installs a process-wide handler that ends the process; other tests share the JVM
	private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		// Captured when JUnit builds the test instance, before the test runs, so each test
		// restores the handler it started with.
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	private static void tap(int button) throws InterruptedException {
		// Clicks the button on whichever dialog was shown last. Callers first open the welcome
		// dialog by choosing a country, a drawer row or the information menu.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Start.settle();
	}

	private static void openInformation(Capitastar activity) throws InterruptedException {
		Start.settle();
		// The action bar's information item opens the dialog whose buttons tap presses.
		shadowOf(activity).clickMenuItem(R.id.action_info);
		Start.settle();
	}

	private static void assertPage(Capitastar activity, welcomeType type, String title) {
		assertTrue(CountryAndHomeTest.content(activity) instanceof ShowWebView);
		// The loaded URL must be the one the constants class builds for this page type and the
		// current locale.
		String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(CapitastarConst.GetCapitastarURLLocale(activity, type), url);
		// Every caller chooses country 0, so the query always carries Singapore and English.
		assertTrue(url, url.endsWith("?country=sg&lang=en"));
		assertEquals(title, ((TextView) activity.findViewById(R.id.tv_actionbar)).getText().toString());
	}

	@Test
	public void informationPagesFromTheFirstRunDialogTheDrawerAndTheHomeMenu() throws Exception {
		Capitastar activity = Start.launch();
		Start.chooseCountry(activity, 0);
		// Route one is the dialog that appears right after the first country choice.
		tap(R.id.b_welcome_tnc);
		assertPage(activity, welcomeType.TNC, "Terms and Conditions");
		activity.onBackPressed();

		Start.openDrawer(activity);
		// Route two is drawer row 12, which opens the same dialog.
		Start.drawer(activity, 12);
		tap(R.id.b_welcome_about);
		assertPage(activity, welcomeType.ABOUT, "About");
		activity.onBackPressed();

		openInformation(activity);
		tap(R.id.b_welcome_benefits);
		assertPage(activity, welcomeType.BENEFITS, "Benefits");
		activity.onBackPressed();
		openInformation(activity);
		tap(R.id.b_welcome_faq);
		assertPage(activity, welcomeType.FAQ, "FAQ");
	}

	@Test
	public void chinaOpensTheBuiltInAboutAndFaq() throws Exception {
		Capitastar activity = Start.launch();
		Start.chooseCountry(activity, 1);
		tap(R.id.b_welcome_about);
		assertTrue(CountryAndHomeTest.content(activity) instanceof StartupAbout);
		String about = ((TextView) activity.findViewById(R.id.tv_about_description)).getText().toString();
		// The text ends with the China country's about string; anything placed before it is not
		// checked.
		assertTrue(about, about.endsWith(CapitastarConst.getCurrentCountry(CapitastarConst.CapitaStoreEnum.CHINA).getSTART_UP_ABOUT_US()));
		activity.onBackPressed();

		openInformation(activity);
		tap(R.id.b_welcome_faq);
		assertTrue(CountryAndHomeTest.content(activity) instanceof StartupFAQ);
		WebView faq = (WebView) activity.findViewById(R.id.wv_faq);
		assertEquals("file:///android_asset/html/faq.html", shadowOf(faq).getLastLoadedUrl());
		int[] buttons = { R.id.b_faq_membership, R.id.b_faq_benefits, R.id.b_faq_star, R.id.b_faq_use, R.id.b_faq_member };
		// The five buttons map in order to anchors FAQ1 to FAQ5 on the same page; for example, the
		// third button loads #FAQ3.
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals("file:///android_asset/html/faq.html#FAQ" + (i + 1), shadowOf(faq).getLastLoadedUrl());
		}
	}

	// a device with telephony and a dialer
	private static void allowDialing(Capitastar activity) {
		// A resolve entry for ACTION_DIAL and the telephony feature make the device look able to
		// place calls.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), new ResolveInfo());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	private static Intent call(Capitastar activity) {
		activity.findViewById(R.id.b_contact_call).performClick();
		// Returns the next activity the click started, or null if it started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void memberCallsAndMailsCustomerService() throws Exception {
		Capitastar activity = Start.launch();
		allowDialing(activity);
		Start.chooseCountry(activity, 0);
		tap(R.id.b_welcome_contact);

		String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		assertEquals("Version : " + version, ((TextView) activity.findViewById(R.id.tv_about_version)).getText().toString());
		Intent dial = call(activity);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:+6565550100"), dial.getData());

		activity.findViewById(R.id.b_contact_email).performClick();
		// The e-mail button starts a wrapper intent whose EXTRA_INTENT holds the SENDTO intent
		// that is checked here.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:ask.sg@example.com"), mail.getData());
	}

	@Test
	public void japanContactHasNoEmail() throws Exception {
		Capitastar activity = Start.launch();
		allowDialing(activity);
		Start.chooseCountry(activity, 2);
		tap(R.id.b_welcome_contact);

		// The e-mail button is removed from layout for this country, while calling still works.
		assertEquals(View.GONE, activity.findViewById(R.id.b_contact_email).getVisibility());
		assertEquals(Uri.parse("tel:+81355550100"), call(activity).getData());
	}
}
