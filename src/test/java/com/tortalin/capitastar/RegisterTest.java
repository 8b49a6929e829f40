/*
 * Drives registration from the logged-out login screen for three countries and checks both the
 * form and the record the test server stores. openForm launches the app, runs any LocationService
 * the launch started, picks the country and opens the form. Helpers then type, pick dates and
 * spinner entries, submit through the menu, and accept the terms and consent dialogs. Results are
 * read back from field errors, from texts shown in the window, or from the server's private db and
 * photos fields read by reflection. IDs and mobile numbers come from a counter seeded from the
 * clock, so each registration in a run uses a new number.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pritarel.capitastar.china.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortalin.android.location.LocationService;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.util.CapitastarConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A logged-out user registers through LoginMain's "not a member" in Singapore, China and Japan. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Typed into both password fields and used again for the login after registering.
	 */
	private static final String PW = "Secret12!";
	/**
	 * Seeded from the clock in microseconds and cut to below 1000000; each ++seq gives the next
	 * value, so numbers built from it differ within a run and start elsewhere on the next run.
	 */
	private static long seq = System.nanoTime() / 1000 % 1000000;

	/** A Singapore NRIC the server has not seen, with a valid check letter. */
	private static String freshNric() {
		// The % binds before +, so the digits run from 3000000 to 3999999 and are always seven
		// long; for example seq 123456 becomes 123457, giving digits 3123457.
		String digits = String.format("%07d", 3000000 + ++seq % 1000000);
		int[] w = { 2, 7, 6, 5, 4, 3, 2 };
		int sum = 0;
		// Weighted sum for 3123457: 3*2 + 1*7 + 2*6 + 3*5 + 4*4 + 5*3 + 7*2 = 85.
		for (int i = 0; i < 7; i++)
			sum += (digits.charAt(i) - '0') * w[i];
		// 85 % 11 = 8, so the check letter is the character at index 8 of the letter string; the
		// result is S, the seven digits, then that letter.
		return "S" + digits + "JZIHGFEDCBA".charAt(sum % 11);
	}

	/** Launches logged out (running the LocationService the launch starts, as the system would), picks the country,
	 * opens the drawer's login screen and taps "not a member". */
	private static Capitastar openForm(int country) throws Exception {
		Capitastar activity = Start.launch();
		Intent started;
		// Drains every service the launch started, running only LocationService through create()
		// and one start command (flags 0, start id 1); other started services are dropped.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (LocationService.class.getName().equals(started.getComponent().getClassName()))
				Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
		// Countries 0, 1 and 2 give the Singapore, China and Japan forms that the tests below
		// fill.
		Start.chooseCountry(activity, country);
		Start.drawer(activity, 0);
		// Drawer item 0 shows the login screen while logged out; its not-a-member button opens the
		// registration form.
		activity.findViewById(b_login_main_notmember).performClick();
		Start.settle();
		return activity;
	}

	/** The errors the fields show (null where none). */
	private static List<String> errors(Activity activity, int... ids) {
		List<String> out = new ArrayList<>();
		for (int id : ids) {
			// Each id must be an EditText; a missing error is kept as null, so the list lines up
			// with the ids by position.
			CharSequence e = ((EditText) activity.findViewById(id)).getError();
			out.add(e == null ? null : e.toString());
		}
		return out;
	}

	private static void submit(Capitastar activity) throws InterruptedException {
		// The form submits through its action bar item, not through a button in the layout.
		shadowOf(activity).clickMenuItem(action_submit);
		Start.settle();
	}

	private static String shown(Activity activity) {
		return Start.texts(activity.getWindow().getDecorView()).toString();
	}

	/** Taps the date of birth field and picks the date in the date picker. */
	private static void pickDate(Activity activity, int year, int month, int day) throws InterruptedException {
		// Clicking the field opens the date picker. Months are zero-based as in DatePicker, so
		// pickDate(a, 1990, 4, 15) is stored as 1990-05-15.
		activity.findViewById(et_register_dob).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.settle();
	}

	/** Taps an address spinner (which loads its list from the server) and picks an entry. */
	private static void pick(Activity activity, int spinner, int position) throws InterruptedException {
		Spinner s = (Spinner) activity.findViewById(spinner);
		// A down then up touch opens the spinner, which is when it loads its list; settling lets
		// the list arrive before the entry is selected.
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Start.settle();
		s.setSelection(position);
		Start.settle();
	}

	/** The showing dialog that holds the view, or null. */
	private static Dialog dialogWith(int id) {
		// getShownDialogs also keeps dialogs that have since closed, so only those still showing
		// count, and the first one holding the id is returned.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return d;
		return null;
	}

	/** Accepts the T&C dialog (returning what its web view shows), then ticks consent and accepts the PDPA dialog. */
	private static String acceptTermsAndConsent() throws InterruptedException {
		// Returns null when no terms dialog is showing, and the next line then throws
		// NullPointerException, so this is called only after a submit that passes every check.
		Dialog tnc = dialogWith(wv_register_tnc);
		WebView web = (WebView) tnc.findViewById(wv_register_tnc);
		// Content loaded as data is used when present, and otherwise the loaded URL: the Singapore
		// and Japan tests look for text in it, the China test for a terms.html path.
		String terms = shadowOf(web).getLastLoadDataWithBaseURL() != null ? shadowOf(web).getLastLoadDataWithBaseURL().data
				: shadowOf(web).getLastLoadedUrl();
		// Accepting the terms is what brings up the consent dialog, so that dialog is looked up
		// only after this click.
		tnc.findViewById(b_register_tnc_accept).performClick();
		Dialog pdpa = dialogWith(sw_pdpa_consent);
		((Switch) pdpa.findViewById(sw_pdpa_consent)).setChecked(true);
		pdpa.findViewById(b_register_pdpa_accept).performClick();
		Start.settle();
		return terms;
	}

	/** The server's record of a member, by IC (or Japan's mobile), or null. */
	private static JsonObject member(String ic) throws Exception {
		// The server's private db field, read by reflection; the object returned below is the one
		// its members array holds, not a copy.
		JsonObject db = ReflectionHelpers.getField(Start.server(), "db");
		// The match ignores case; Japan's records carry the mobile number in this same ic key.
		for (JsonElement e : db.getAsJsonArray("members"))
			if (e.getAsJsonObject().get("ic").getAsString().equalsIgnoreCase(ic))
				return e.getAsJsonObject();
		return null;
	}

	/** Fields of a server record joined with "|"; "home." takes them from the home address. */
	private static String fields(JsonObject member, String... keys) {
		List<String> out = new ArrayList<>();
		for (String k : keys)
			out.add((k.startsWith("home.") ? member.getAsJsonArray("addresses").get(0).getAsJsonObject() : member)
					.get(k.replace("home.", "")).getAsString());
		return String.join("|", out);
	}

	private static String gender(JsonObject member) {
		// Returns, for example, F|Female from the property named Gender, or null if the member has
		// none.
		for (JsonElement p : member.getAsJsonArray("properties"))
			if (p.getAsJsonObject().get("name").getAsString().equals("Gender"))
				return fields(p.getAsJsonObject(), "code", "value");
		return null;
	}

	/** The device knows where it is: GPS on, last fix at Harbour Point Mall (1.265, 103.822). */
	private static void placeDeviceAtHarbourPoint() {
		// Enables GPS and sets a current last known fix; the registrations that call this expect
		// join-location HP in the stored record.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(1.2650);
		at.setLongitude(103.8220);
		at.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at);
	}

	@Test
	public void singaporeNewMemberRegistersWithPhotoAndLogsIn() throws Exception {
		placeDeviceAtHarbourPoint();
		Capitastar activity = openForm(0);

		String ic = freshNric();
		// Gender position 1 is stored as F|Female, per the assertion further down.
		Start.type(activity, et_register_name, "Lim Mei Ling", et_register_ic, ic);
		((Spinner) activity.findViewById(sp_register_gender)).setSelection(1);
		pickDate(activity, 1990, 4, 15);
		// No address line is typed: the address1 asserted later is filled in from postal code
		// 018956.
		Start.type(activity, et_register_phone, "98765432", et_register_email, "mei@example.com", et_register_postal, "018956",
				et_register_unit, "#03-21", et_register_password, PW, et_register_cfmpw, PW);

		// The photo row opens the camera/gallery chooser; the gallery hands back a picked image
		activity.findViewById(tbr_register_dp).performClick();
		// The photo row starts a chooser for a result; reading it here consumes that start.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A 60 x 60 PNG written to the cache directory is returned by its file Uri as the chosen
		// picture.
		File picked = new File(activity.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// A valid form opens the terms dialog; accepting it and then the consent dialog completes
		// the registration and returns to the login screen.
		submit(activity);
		String terms = acceptTermsAndConsent();
		assertTrue(terms, terms.contains("STAR$ expire 12 months"));
		assertNotNull("back on the login screen", activity.findViewById(b_login_main_submit));

		JsonObject m = member(ic);
		assertEquals("Lim Mei Ling|1990-05-15T00:00:00|98765432|mei@example.com|HP|10 Harbour Walk Harbour Point Mall|#03-21|018956",
				fields(m, "first-name", "birthdate", "mobile-phone", "email", "join-location", "home.address1", "home.address2",
						"home.postal-code"));
		assertEquals("F|Female", gender(m));
		assertEquals("consent given: no opt-outs", 0, m.getAsJsonArray("contact-preferences").size());
		// The server's private photos map is keyed by customer number; a non-null entry shows the
		// picture was uploaded with the registration.
		Map<String, byte[]> photos = ReflectionHelpers.getField(Start.server(), "photos");
		assertNotNull("photo uploaded", photos.get(m.get("customer-number").getAsString()));

		// The new IC and password log in at once.
		Start.submitLogin(activity, ic, PW);
		assertTrue(CapitastarConfig.loginCheck(activity));
		// the new member's IU number, typed in the profile, lands on the server
		Start.drawer(activity, 0);
		ProfileTest.save(activity);
		Start.type(activity, et_profile_iu, "1122334455");
		ProfileTest.save(activity);
		// m is the same object the server's db holds, so after the profile save its properties
		// show the typed IU number without a second lookup.
		assertTrue(m.getAsJsonArray("properties").toString().contains("\"value\":\"1122334455\""));
	}

	@Test
	public void singaporeFormMarksEmptyMalformedAndMismatchedFields() throws Exception {
		Capitastar activity = openForm(0);
		// mei@ has no domain, 01895 has five digits and the confirmation differs by one character;
		// name, IC, date of birth and unit are left empty.
		Start.type(activity, et_register_email, "mei@", et_register_postal, "01895", et_register_password, PW, et_register_cfmpw,
				"Secret13!");
		submit(activity);

		// A single submit marks every listed field, each with its own message, compared here in
		// field order.
		assertEquals(Arrays.asList("Please enter your name.", "Please enter your IC/passport number.", "Please enter your date of birth.",
				"Please enter a valid email address.", "Please enter a valid postal code.", "Please enter your unit number.",
				"The passwords do not match."), errors(activity, et_register_name, et_register_ic, et_register_dob,
				et_register_email, et_register_postal, et_register_unit, et_register_cfmpw));
		assertNull("no T&C dialog", dialogWith(wv_register_tnc));

		// Passport: postal code and unit are hidden and no longer required
		((Spinner) activity.findViewById(sp_register_id)).setSelection(1);
		Start.settle();
		submit(activity);
		assertEquals(View.INVISIBLE, activity.findViewById(tbr_register_postal).getVisibility());
		// Both errors are null, showing that the hidden postal and unit fields were skipped on the
		// second submit.
		assertEquals(Arrays.asList(null, null), errors(activity, et_register_postal, et_register_unit));
	}

	/** Fills a valid Singapore form for the IC, submits it and returns the crouton's message. */
	private static String singaporeCheck(String ic, String postal) throws Exception {
		Capitastar activity = openForm(0);
		// Here the date of birth is typed straight into its field rather than picked.
		Start.type(activity, et_register_name, "Ong Bee Hwa", et_register_ic, ic, et_register_dob, "01/02/1980", et_register_phone,
				"90001111", et_register_email, "ong@example.com", et_register_postal, postal, et_register_unit, "#01-01",
				et_register_password, PW, et_register_cfmpw, PW);
		submit(activity);
		// These refusals come back from the server's checks after submit, so the terms dialog
		// never opens and the message is found among the window's texts.
		assertNull("no T&C dialog", dialogWith(wv_register_tnc));
		return shown(activity);
	}

	@Test
	public void singaporeServerChecksStopAnExistingInvalidIcOrUnknownPostalCode() throws Exception {
		// The shared test member's IC is refused as already registered, S1234567A as not valid,
		// and a fresh IC with postal code 999999 for its postal code.
		assertTrue(singaporeCheck(Start.MEMBER_IC, "018956").contains("This IC/passport number is already registered."));
		assertTrue(singaporeCheck("S1234567A", "018956").contains("This IC/passport number is not valid."));
		assertTrue(singaporeCheck(freshNric(), "999999").contains("Error: Invalid postal code"));
	}

	@Test
	public void chinaNewMemberPicksProvinceCityDistrictAndRegisters() throws Exception {
		placeDeviceAtHarbourPoint();
		Capitastar activity = openForm(1);
		// 310101, then 19, then nine counter digits and X makes 18 characters, for example
		// 31010119000123457X for seq 123457.
		String ic = String.format("31010119%09dX", ++seq);
		Start.type(activity, et_register_name, "Wang Fang", et_register_ic, ic);
		// Month 7 is August.
		pickDate(activity, 1988, 7, 20);
		// 138 followed by eight counter digits gives an 11-digit mobile number.
		Start.type(activity, et_register_phone, String.format("138%08d", seq), et_register_email, "wang@example.com",
				et_register_password, PW, et_register_cfmpw, PW);
		// Province, city and district are picked in that order, each tap loading that spinner's
		// list; district position 1 is Xuhui.
		pick(activity, spinnerState, 0);
		pick(activity, spinnerCity, 0);
		pick(activity, spinnerDistrict, 1);
		assertEquals("Xuhui", ((Spinner) activity.findViewById(spinnerDistrict)).getSelectedItem());

		submit(activity);
		// The China terms arrive as a URL ending in html/terms.html rather than as loaded text.
		assertTrue(acceptTermsAndConsent().endsWith("html/terms.html"));

		JsonObject m = member(ic);
		// The codes of the picked province, city and district are stored next to join-location HP.
		assertEquals("Wang Fang|HP|310000|310100|310104",
				fields(m, "first-name", "join-location", "home.state", "home.city-code", "home.district-code"));
		// No gender was picked on this form, and the record holds M|Male.
		assertEquals("M|Male", gender(m));
		Start.submitLogin(activity, ic, PW);
		assertTrue(CapitastarConfig.loginCheck(activity));
	}

	@Test
	public void chinaFormChecksIdMobileAndAddress() throws Exception {
		Capitastar activity = openForm(1);
		// 3101011990 has ten characters, against the 18 of the valid ID above, and 23812345678
		// starts with 2 where the valid number starts with 138.
		Start.type(activity, et_register_name, "Wang Fang", et_register_ic, "3101011990", et_register_dob, "20/08/1988",
				et_register_phone, "23812345678", et_register_email, "wang@example.com", et_register_password, PW,
				et_register_cfmpw, PW);
		submit(activity);
		assertEquals(Arrays.asList("Please enter a valid Chinese ID number.", "Please enter a valid Chinese mobile number."),
				errors(activity, et_register_ic, et_register_phone));
		// The missing address is reported in a dialog, not as a field error, so the latest
		// dialog's texts are searched.
		assertTrue(Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("Please select your province, city and district."));
		assertNull("no T&C dialog", dialogWith(wv_register_tnc));
	}

	/** Fills a valid Japan form; the postal code is typed in two goes, the field puts in the dash. */
	private static void fillJapan(Capitastar activity, String mobile) throws InterruptedException {
		Start.type(activity, et_register_name, "Sato Yuki");
		// Month 0 is January, stored as 1992-01-09.
		pickDate(activity, 1992, 0, 9);
		// Typing 150 and then appending 0001 gives 150-0001 in the field, as the test asserts,
		// while the server stores 1500001.
		Start.type(activity, et_register_phone, mobile, et_register_email, "sato@example.jp", et_register_postal, "150");
		((EditText) activity.findViewById(et_register_postal)).append("0001");
		Start.type(activity, et_register_address1, "1-2-3 Jingumae", et_register_address2, "Shibuya-ku", et_register_password, PW,
				et_register_cfmpw, PW);
	}

	@Test
	public void japanNewMemberRegistersWithMobileAsMemberId() throws Exception {
		Capitastar activity = openForm(2);
		// 090 followed by eight counter digits gives an 11-digit mobile, which Japan also stores
		// as the member's ic.
		String mobile = String.format("090%08d", ++seq);
		fillJapan(activity, mobile);
		assertEquals("150-0001", ((EditText) activity.findViewById(et_register_postal)).getText().toString());

		submit(activity);
		assertTrue(acceptTermsAndConsent().contains("STAR$ expire 12 months"));
		JsonObject m = member(mobile);
		assertEquals("Sato Yuki|1992-01-09T00:00:00|" + mobile + "|1-2-3 Jingumae|Shibuya-ku|1500001",
				fields(m, "first-name", "birthdate", "mobile-phone", "home.address1", "home.address2", "home.postal-code"));

		// The same mobile number a second time is refused before the T&C
		activity.findViewById(b_login_main_notmember).performClick();
		// Registering returned the app to the login screen, so not-a-member opens a new form, and
		// settling lets it show before it is filled again.
		Start.settle();
		fillJapan(activity, mobile);
		submit(activity);
		assertTrue(shown(activity), shown(activity).contains("This mobile number is already registered."));
		assertNull("no T&C dialog", dialogWith(wv_register_tnc));

		// leaving while a check runs: Back closes its progress dialog, Back again leaves the form
		shadowOf(activity).clickMenuItem(action_submit);
		// Cancelling the check's progress dialog acts as the first Back press; onBackPressed is
		// the second and leaves the form for the login screen.
		ShadowDialog.getLatestDialog().cancel();
		activity.onBackPressed();
		Start.settle();
		// Leaving during the second check left the first registration in place, so the number
		// still logs in.
		Start.submitLogin(activity, mobile, PW);
		assertTrue(CapitastarConfig.loginCheck(activity));
	}

	@Test
	public void japanMobileRegisteredElsewhereAfterTheCheckIsReportedAsAFailure() throws Exception {
		Capitastar activity = openForm(2);
		String mobile = String.format("090%08d", ++seq);
		fillJapan(activity, mobile);
		submit(activity);
		// the number is registered from another device between the check and the T&C
		synchronized (Start.server()) {
			JsonObject db = ReflectionHelpers.getField(Start.server(), "db");
			JsonObject other = db.getAsJsonArray("members").get(0).getAsJsonObject().deepCopy();
			other.addProperty("ic", mobile);
			other.addProperty("token-number", "88" + mobile);
			other.addProperty("customer-number", "C8" + mobile);
			db.getAsJsonArray("members").add(other);
		}
		// Accepting now sends the registration, which the server refuses because the number is
		// taken; the form stays open with a generic error.
		acceptTermsAndConsent();
		assertTrue(shown(activity), shown(activity).contains("Error: Something went wrong. Please try again."));
		assertNotNull("the form stays", activity.findViewById(et_register_phone));
	}

	@Test
	public void consentSwitchedOnThenDeclinedIsNotSentWhenTheNextDialogIsAcceptedWithTheSwitchOff() throws Exception {
		Capitastar activity = openForm(2);
		String mobile = String.format("090%08d", ++seq);
		fillJapan(activity, mobile);
		submit(activity);
		// Ticking the switch and then tapping Decline closes the consent dialog without
		// registering.
		dialogWith(wv_register_tnc).findViewById(b_register_tnc_accept).performClick();
		Dialog pdpa = dialogWith(sw_pdpa_consent);
		((Switch) pdpa.findViewById(sw_pdpa_consent)).setChecked(true);
		pdpa.findViewById(b_register_pdpa_decline).performClick();

		// The form is still filled in, so a second submit opens both dialogs again.
		submit(activity);
		dialogWith(wv_register_tnc).findViewById(b_register_tnc_accept).performClick();
		// Accepting with the switch left as found stores three opt-outs, against none when consent
		// is ticked in the Singapore test.
		dialogWith(sw_pdpa_consent).findViewById(b_register_pdpa_accept).performClick();
		Start.settle();
		assertEquals("consent not given: all opted out", 3, member(mobile).getAsJsonArray("contact-preferences").size());
	}

	@Test
	public void japanFormChecksItsOwnRules() throws Exception {
		Capitastar activity = openForm(2);
		// 91234567 has eight digits and sato@jp has no dot after the @. The postal code 1500001 is
		// typed in one go, where fillJapan types 150 and then appends 0001, and the address is
		// left empty.
		Start.type(activity, et_register_name, "Sato Yuki", et_register_phone, "91234567", et_register_email, "sato@jp",
				et_register_postal, "1500001", et_register_password, PW, et_register_cfmpw, PW);
		submit(activity);
		assertEquals(Arrays.asList("Please enter your date of birth.", "Please enter a valid Japanese mobile number.",
				"Please enter a valid email address.", "Please enter a valid Japanese postal code.", "Please enter your address."),
				errors(activity, et_register_dob, et_register_phone, et_register_email, et_register_postal,
						et_register_address1));

		// ID type 1: no address asked, any phone number will do; under 16 is refused
		((Spinner) activity.findViewById(sp_register_id)).setSelection(1);
		Start.settle();
		java.util.Calendar young = java.util.Calendar.getInstance();
		// January 1 of the year fifteen years back is at most fifteen years ago on any day, so the
		// age check always refuses it.
		pickDate(activity, young.get(java.util.Calendar.YEAR) - 15, 0, 1);
		submit(activity);
		// Japan hides the postal row with GONE, where Singapore's passport form uses INVISIBLE.
		assertEquals(View.GONE, activity.findViewById(tbr_register_postal).getVisibility());
		assertEquals(Arrays.asList(null, "You must be at least 16 years old to register."),
				errors(activity, et_register_phone, et_register_dob));
	}
}
