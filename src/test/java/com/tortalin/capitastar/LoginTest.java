/*
 * Covers login, login refusals, creating a missing password, the forgotten-password flow and
 * logout, all started from the drawer. Most tests call croutons before acting, which returns a
 * live list filled with the text of every crouton added to the content view. The list is compared
 * with the expected messages at the end, so their order matters. Login state is read from the
 * CapitastarLogin preferences, and member gives the test server's own record so a test can check
 * or undo what it changed.
 */
package com.tortalin.capitastar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pritarel.capitastar.china.R;
import com.tortalin.capitastar.activity.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Notes the text of every crouton shown from now on (croutons are added to android.R.id.content). */
	static List<String> croutons(Activity activity) {
		// Stays live: the listener appends to it after it is returned, so assertions see every
		// crouton shown since the call.
		List<String> seen = new ArrayList<>();
		((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				seen.addAll(Start.texts(child));
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		return seen;
	}

	/** Start.settle, then 5 s pass on the main looper's clock: a shown crouton times out and the drawer slides. */
	static void settle() throws Exception {
		Start.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	static String drawerHeader(Capitastar activity) {
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		// Row 0 of the drawer is the header; its first text is the member's name, or the login
		// label when logged out.
		return Start.texts(list.getAdapter().getView(0, null, list)).get(0);
	}

	static String error(Activity activity, int id) {
		CharSequence e = ((EditText) activity.findViewById(id)).getError();
		// Returns null when the field has no error, so equality checks tell "no error" from "empty
		// error".
		return e == null ? null : e.toString();
	}

	static Fragment screen(Capitastar activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static boolean loggedIn(Activity activity) {
		// This flag, written at login, decides loggedIn; it defaults to false when never set.
		return activity.getSharedPreferences("CapitastarLogin", 0).getBoolean("loginCheck", false);
	}

	/** Launches, picks a country (0 SG, 1 CN, 2 JP) and taps a drawer row (0 opens the login screen). */
	static Capitastar launch(int country, int row) throws Exception {
		Capitastar activity = Start.launch();
		Start.chooseCountry(activity, country);
		Start.drawer(activity, row);
		return activity;
	}

	static void logIn(Capitastar activity, String id, String password) throws Exception {
		Start.submitLogin(activity, id, password);
		settle();
	}

	static JsonObject member(String id) throws Exception {
		// Calls the server's member lookup by reflection. Tests read the returned object and
		// change it in place, as the cleanup below does.
		return ReflectionHelpers.callInstanceMethod(Start.server(), "member", ClassParameter.from(String.class, id));
	}

	static List<String> errors(Activity activity, int... ids) {
		List<String> l = new ArrayList<>();
		for (int id : ids)
			l.add(activity.getString(R.string.error_header) + activity.getString(id));
		return l;
	}

	@Test
	public void memberLogsInFromTheDrawer() throws Exception {
		Capitastar activity = launch(0, 0);
		assertTrue(screen(activity) instanceof LoginMain);
		List<String> croutons = croutons(activity);
		logIn(activity, Start.MEMBER_IC, Start.MEMBER_PASSWORD);

		assertEquals(List.of(activity.getString(R.string.success_login)), croutons);
		assertTrue(loggedIn(activity));
		SharedPreferences login = activity.getSharedPreferences("CapitastarLogin", 0);
		assertEquals("Tan Ah Kow C0000123 8000123456", login.getString("name", "") + " " + login.getString("customerNo", "") + " "
				+ login.getString("memberNo", ""));
		assertFalse(login.getString("point-balance", "").isEmpty() || login.getString("member-expiry", "").isEmpty());
		// After login the password is stored as an empty string, not left out.
		assertEquals("the password is not kept", "", login.getString("password", null));
		assertTrue(screen(activity) instanceof CapitastarHome);
		assertEquals("Tan Ah Kow", drawerHeader(activity));
	}

	@Test
	public void gatedScreenOpensAfterLogin() throws Exception {
		// Drawer row 10 needs a login: the login screen opens first, then the requested screen
		// after a successful login.
		Capitastar activity = launch(0, 10);
		assertTrue(screen(activity) instanceof LoginMain);
		logIn(activity, Start.MEMBER_IC, Start.MEMBER_PASSWORD);
		assertTrue(screen(activity) instanceof MyStars);
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersErrors() throws Exception {
		Capitastar activity = launch(0, 0);
		List<String> croutons = croutons(activity);
		// The latest dialog is recorded so that an unchanged dialog later shows no request was
		// sent.
		Dialog before = ShadowDialog.getLatestDialog();
		logIn(activity, "", "secret");
		// Empty fields are rejected on the field itself; neither attempt creates a crouton.
		assertEquals(activity.getString(R.string.error_register_validate_emptyic), error(activity, R.id.et_login_main_ic));
		logIn(activity, Start.MEMBER_IC, "");
		assertEquals(activity.getString(R.string.error_register_validate_emptypw), error(activity, R.id.et_login_main_pw));
		assertSame("nothing sent", before, ShadowDialog.getLatestDialog());

		logIn(activity, Start.MEMBER_IC, "wrong");
		logIn(activity, "S0000000X", "secret");
		// Only the two server refusals produce croutons, in the order they were tried.
		assertEquals(errors(activity, R.string.error_soap_error6, R.string.error_membernotexist), croutons);
		assertFalse(loggedIn(activity));
	}

	@Test
	public void memberWithoutPasswordCreatesOneAndLogsIn() throws Exception {
		Capitastar activity = launch(0, 0);
		activity.findViewById(R.id.b_login_main_nopw).performClick();
		Start.settle();
		assertTrue(screen(activity) instanceof LoginNopw);
		List<String> croutons = croutons(activity);
		try {
			Start.type(activity, R.id.et_nopw_ic, "S7654321F", R.id.et_nopw_password, "Fresh1pw", R.id.et_nopw_cfmpassword, "Fresh1pw");
			// mobile, e-mail, day of birth in Feb 1990: first each mismatch in turn, then all matching
			String[][] tries = { { "90000000", "lim@example.com", "21" }, { "98765432", "lim@example.com", "21" },
					{ "98765432", "tan@example.com", "20" }, { "98765432", "LIM@example.com", "20" } };
			for (String[] t : tries) {
				Start.type(activity, R.id.EditTextState, t[0], R.id.EditTextDistrict, t[1]);
				activity.findViewById(R.id.et_nopw_dob).performClick();
				DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
				// Months are zero-based, so 1 is February; days 21 and 20 are the wrong and right
				// birth days.
				picker.updateDate(1990, 1, Integer.parseInt(t[2]));
				picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				Start.settle();
				shadowOf(activity).clickMenuItem(R.id.action_submit);
				// The four tries yield mobile, then birth-date, then e-mail mismatches, then
				// success. Try three fails on e-mail while try four passes with the address in
				// upper case, so the e-mail check ignores case.
				settle();
			}
			List<String> expected = errors(activity, R.string.error_login_forgotpw_mobilenotmatch,
					R.string.error_login_forgotpw_dobnotmatch, R.string.error_login_forgotpw_emailnotmatch);
			expected.add(activity.getString(R.string.success_password_created));
			assertEquals(expected, croutons);
			// The server record now holds the new password, so the member can log in with it
			// below.
			assertEquals("Fresh1pw", member("S7654321F").get("password").getAsString());

			activity.onBackPressed();
			Start.settle();
			logIn(activity, "S7654321F", "Fresh1pw");
			assertTrue(loggedIn(activity));
			assertEquals("Lim Mei Ling", drawerHeader(activity));
		} finally {
			// Runs even on failure so other tests find this member without a password again.
			member("S7654321F").remove("password");
		}
	}

	@Test
	public void forgottenPasswordIsMailedOrLeadsToCreatingOne() throws Exception {
		Capitastar activity = launch(0, 0);
		activity.findViewById(R.id.b_login_main_forgetpw).performClick();
		Start.settle();
		List<String> croutons = croutons(activity);
		Dialog before = ShadowDialog.getLatestDialog();
		String[][] tries = { { Start.MEMBER_IC, "tan@example" }, { Start.MEMBER_IC, "tan@example.com" }, { "S7654321F", "lim@example.com" } };
		for (String[] t : tries) {
			Start.type(activity, R.id.et_forgotpw_ic, t[0], R.id.et_forgotpw_email, t[1]);
			shadowOf(activity).clickMenuItem(R.id.action_submit);
			settle();
			// Only the malformed address is caught locally, as a field error with no request sent.
			if (t == tries[0]) {
				assertEquals(activity.getString(R.string.error_register_validate_invalidemail), error(activity, R.id.et_forgotpw_email));
				assertSame("nothing sent", before, ShadowDialog.getLatestDialog());
			}
		}
		List<String> expected = errors(activity, R.string.error_forgot_password_failed);
		// The reset mail for the seeded member comes first, then the failure for the member
		// without a password.
		expected.add(0, activity.getString(R.string.success_login_forgotpw_reset));
		assertEquals(expected, croutons);
		assertTrue(member(Start.MEMBER_IC).has("reset-mail-sent"));
		// The failed reset for a member without a password leads to the create-password screen.
		assertTrue(screen(activity) instanceof LoginNopw);

		// the screen is rebuilt (a display setting changed) while the details are checked: nothing breaks
		Start.type(activity, R.id.et_nopw_ic, "S7654321F", R.id.et_nopw_password, "Fresh1pw", R.id.et_nopw_cfmpassword, "Fresh1pw");
		activity.findViewById(R.id.et_nopw_dob).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1990, 1, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.settle();
		shadowOf(activity).clickMenuItem(R.id.action_submit);
		// Recreating right after submitting makes the server's answer arrive while the screen is
		// being rebuilt; the test passes as long as nothing throws.
		activity.recreate();
		settle();
	}

	@Test
	public void memberLogsOutFromTheProfile() throws Exception {
		Capitastar activity = Start.logIn();
		// When logged in, drawer row 0 opens the profile, which holds the logout button.
		Start.drawer(activity, 0);
		activity.findViewById(R.id.b_profile_logout).performClick();
		settle();

		SharedPreferences login = activity.getSharedPreferences("CapitastarLogin", 0);
		assertFalse(loggedIn(activity));
		// Logout leaves each key as an empty string rather than removing it.
		for (String key : new String[] { "ic", "password", "token", "name", "customerNo", "memberNo" })
			assertEquals(key, "", login.getString(key, null));
		assertTrue(screen(activity) instanceof CapitastarHome);
		Start.openDrawer(activity);
		assertEquals(activity.getString(R.string.login), drawerHeader(activity));
		// After logout the same row 0 leads to the login screen instead of the profile.
		Start.drawer(activity, 0);
		assertTrue(screen(activity) instanceof LoginMain);
	}
}
