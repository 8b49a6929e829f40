/*
 * Checks the profile screen opened from drawer item 0 for members of three countries, Singapore,
 * China and Japan. Each test first adds its own member to the server's in-memory db, copied from
 * the seeded one, and asserts against that JsonObject, which the server itself changes, so saved
 * edits can be read straight from it. Login, crouton capture, field errors and settling come from
 * LoginTest's statics. The action bar's save item must be tapped once to unlock the form and again
 * to send it.
 */
package com.tortalin.capitastar;

import static com.tortalin.capitastar.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonObject;
import com.pritarel.capitastar.china.R;
import com.tortalin.capitastar.activity.*;
import com.tortalin.capitastar.util.CapitastarConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** A new member in the server (the seeded one copied, with its own ids and the given home address fields), so
	 * edits leave shared data alone. */
	static JsonObject freshMember(String ic, String mobile, String... address) throws Exception {
		// Deep-copies the first seeded member so changes to the copy never reach the seeded
		// record. ic S5550001A gives customer-number CS5550001A and token-number TS5550001A.
		JsonObject db = ReflectionHelpers.getField(Start.server(), "db");
		JsonObject m = db.getAsJsonArray("members").get(0).getAsJsonObject().deepCopy();
		for (String[] kv : new String[][] { { "ic", ic }, { "customer-number", "C" + ic }, { "token-number", "T" + ic },
				{ "mobile-phone", mobile }, { "email", "fresh@example.com" }, { "password", Start.MEMBER_PASSWORD } })
			m.addProperty(kv[0], kv[1]);
		// address holds key/value pairs laid over the first address, so an odd count throws
		// ArrayIndexOutOfBoundsException; with no pairs the copied address stays as it was.
		for (int i = 0; i < address.length; i += 2)
			home(m).addProperty(address[i], address[i + 1]);
		// The returned object is the one stored in db, so later reads of it see what the server
		// saved.
		db.getAsJsonArray("members").add(m);
		return m;
	}

	static JsonObject home(JsonObject member) {
		return member.getAsJsonArray("addresses").get(0).getAsJsonObject();
	}

	/** Logs the member in after choosing the country, then opens the profile from the drawer. */
	static Capitastar profile(int country, String id) throws Exception {
		// Launches with the given country index, logs in with the shared test password, then opens
		// drawer item 0, the profile.
		Capitastar activity = LoginTest.launch(country, 0);
		logIn(activity, id, Start.MEMBER_PASSWORD);
		Start.drawer(activity, 0);
		return activity;
	}

	static List<String> shown(Activity activity) {
		return Start.texts(activity.findViewById(R.id.content_frame));
	}

	/** The action bar's edit/save item: the first tap makes the form editable, the next one saves. */
	static void save(Activity activity) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.action_save);
		settle();
	}

	static boolean checked(Activity activity, int id) {
		return ((Switch) activity.findViewById(id)).isChecked();
	}

	@Test
	public void singaporeMemberEditsProfileAndPassword() throws Exception {
		JsonObject m = freshMember("S5550001A", "95550001");
		Capitastar activity = profile(0, "S5550001A");
		assertEquals(Profile.class, screen(activity).getClass());
		assertTrue(shown(activity).containsAll(List.of("Tan Ah Kow", "S5550001A", "15/06/1985", "Male", "95550001",
				"fresh@example.com", "018956", "#05-12", "1234567890")));
		assertTrue(checked(activity, R.id.sw_profile_email) && !checked(activity, R.id.sw_profile_sms));
		// The logged-in profile is also cached in CapitastarConfig under "searchProfile_user"; its
		// postalCode must match what the screen shows.
		assertEquals("018956", ReflectionHelpers.getField(CapitastarConfig.getSearchProfileUser(activity, "searchProfile_user"), "postalCode"));

		// Captured before the first save; the assertions further down expect it to hold exactly
		// the croutons shown from here on.
		List<String> croutons = croutons(activity);
		save(activity);
		// Start.type takes alternating field ids and texts.
		Start.type(activity, R.id.et_profile_mobile, "95550009", R.id.et_profile_email, "new@example.com", R.id.et_profile_postal, "238859",
				R.id.et_profile_unit, "#01-01");
		// The email switch starts checked; one click turns it off.
		activity.findViewById(R.id.sw_profile_email).performClick();
		// Filling all three password fields makes the same save change the password, hence the
		// "both" success message.
		Start.type(activity, R.id.et_profile_password_old, Start.MEMBER_PASSWORD, R.id.et_profile_password, "N3wPass!",
				R.id.et_profile_password_cfm, "N3wPass!");
		save(activity);

		assertEquals(List.of(activity.getString(R.string.success_profile_edit_both)), croutons);
		// After the postal code changed to 238859, the stored first address line must read "8
		// Garden Road", compared after trimming.
		assertEquals("8 Garden Road", home(m).get("address1").getAsString().trim());
		assertEquals("N3wPass!", m.get("password").getAsString());
		assertTrue(m.getAsJsonArray("contact-preferences").toString().contains("EMAIL"));
		// Reopening the profile reloads it, so the new values and the switch state are those that
		// were saved, not left over in the form.
		Start.drawer(activity, 0);
		assertTrue(shown(activity).containsAll(List.of("95550009", "new@example.com", "238859", "#01-01")));
		assertFalse(checked(activity, R.id.sw_profile_email));
	}

	@Test
	public void emptyFieldOrWrongOldPasswordIsRefused() throws Exception {
		JsonObject m = freshMember("S5550002A", "95550002");
		Capitastar activity = profile(0, "S5550002A");
		List<String> croutons = croutons(activity);
		save(activity);
		// Clearing the email must give a field error on that input and leave the server's email
		// unchanged.
		Start.type(activity, R.id.et_profile_email, "");
		save(activity);
		assertEquals(activity.getString(R.string.error_register_validate_emptyemail), error(activity, R.id.et_profile_email));
		assertEquals("fresh@example.com", m.get("email").getAsString());

		Start.type(activity, R.id.et_profile_email, "fresh@example.com", R.id.et_profile_password_old, "wrong", R.id.et_profile_password,
				"N3wPass!", R.id.et_profile_password_cfm, "N3wPass!");
		save(activity);
		// Expected croutons: the invalid-fields message first, then the messages for the
		// old-password failure; the password in db stays the shared one.
		List<String> expected = errors(activity, R.string.error_soap_error6_changepw);
		expected.add(0, activity.getString(R.string.error_profile_invalidfields));
		assertEquals(expected, croutons);
		assertEquals(Start.MEMBER_PASSWORD, m.get("password").getAsString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newPhotoUploadsAndTheDrawerShowsIt() throws Exception {
		freshMember("S5550003A", "95550003");
		Capitastar activity = profile(0, "S5550003A");
		List<String> croutons = croutons(activity);
		save(activity);
		// Tapping the photo row starts a picker for a result, whose intent is answered below with
		// a file URI.
		activity.findViewById(R.id.tbr_profile_dp).performClick();
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		File photo = File.createTempFile("photo", ".png");
		// A plain 90 by 90 green PNG, so the drawer check can test one pixel's colour.
		Bitmap green = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			green.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Start.settle();
		save(activity);

		assertEquals(List.of(activity.getString(R.string.success_profile_edit_profile)), croutons);
		// The server keeps uploads by customer number, here "C" plus the ic, giving CS5550003A.
		byte[] uploaded = (byte[]) ((Map<?, ?>) ReflectionHelpers.getField(Start.server(), "photos")).get("CS5550003A");
		// & 0xff turns the signed byte into 0 to 255, so it can be compared with 0xD8 (216).
		assertEquals(0xD8, uploaded[1] & 0xff);
		Start.openDrawer(activity);
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		ImageView header = (ImageView) list.getChildAt(0).findViewById(R.id.iv_navdrawer_photo);
		Bitmap drawn = ((BitmapDrawable) header.getDrawable()).getBitmap();
		// The centre pixel is checked against loose colour bounds, not exact green, to allow for
		// the scaling and encoding applied on the way; the hex value is the failure message.
		int centre = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
		assertTrue(Integer.toHexString(centre), Color.green(centre) > 200 && Color.red(centre) < 60 && Color.blue(centre) < 60);
	}

	@Test
	public void chinaMemberPicksProvinceCityAndDistrict() throws Exception {
		// Each address key is set with its code and its name: state and state-value, city-code and
		// city, district-code and district.
		JsonObject m = freshMember("310101199001011234", "13800138000", "address1", "88 Nanjing Road", "address2", "", "postal-code",
				"200001", "state", "310000", "state-value", "Shanghai", "city-code", "310100", "city", "Shanghai City",
				"district-code", "310101", "district", "Huangpu", "country-code", "CN");
		Capitastar activity = profile(1, "310101199001011234");
		assertEquals(ProfileChina.class, screen(activity).getClass());
		assertTrue(shown(activity).containsAll(List.of("Shanghai", "Shanghai City", "Huangpu", "200001")));

		List<String> croutons = croutons(activity);
		save(activity);
		int[] pickers = { R.id.spinnerState, R.id.spinnerCity, R.id.spinnerDistrict };
		List<String> picks = List.of("Beijing", "Beijing City", "Dongcheng");
		// The three pickers are handled in order, state, city then district. A touch down and up
		// opens each spinner, the item whose text matches is selected, and settling after the
		// choice lets the next spinner's items be read only after the previous pick.
		for (int i = 0; i < 3; i++) {
			Spinner s = (Spinner) activity.findViewById(pickers[i]);
			long t = SystemClock.uptimeMillis();
			s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
			Start.settle();
			for (int p = 0; p < s.getCount(); p++)
				if (s.getItemAtPosition(p).toString().equals(picks.get(i)))
					s.setSelection(p);
			Start.settle();
		}
		save(activity);

		assertEquals(List.of(activity.getString(R.string.success_profile_edit_profile)), croutons);
		JsonObject a = home(m);
		// The server must store codes as well as names: the Beijing picks give state 110000, city
		// 110100 and district 110101.
		assertEquals("110000 110100 110101 Dongcheng", a.get("state").getAsString() + " " + a.get("city-code").getAsString() + " "
				+ a.get("district-code").getAsString() + " " + a.get("district").getAsString());
		Start.drawer(activity, 0);
		assertTrue(shown(activity).containsAll(picks));
	}

	@Test
	public void japanMemberKeepsTheMobileAndEditsTheAddress() throws Exception {
		JsonObject m = freshMember("08055500001", "08055500001", "postal-code", "1000005", "address1", "1-1 Marunouchi, Chiyoda-ku",
				"address2", "Tower 5F", "country-code", "JP");
		Capitastar activity = profile(2, "08055500001");
		assertEquals(ProfileJapan.class, screen(activity).getClass());
		// The postal code is stored as 1000005 but shown as 100-0005; the ic and unit rows are
		// hidden for this member.
		assertTrue(shown(activity).containsAll(List.of("08055500001", "100-0005", "1-1 Marunouchi, Chiyoda-ku", "Tower 5F")));
		assertEquals(View.GONE, activity.findViewById(R.id.tbr_profile_ic).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tbr_profile_unit).getVisibility());

		List<String> croutons = croutons(activity);
		save(activity);
		// In edit mode the mobile input is disabled, and the stored mobile number is unchanged
		// after the save.
		assertFalse(activity.findViewById(R.id.et_profile_mobile).isEnabled());
		Start.type(activity, R.id.et_profile_postal, "150-0001", R.id.et_profile_address2, "Tower 6F");
		save(activity);

		assertEquals(List.of(activity.getString(R.string.success_profile_edit_profile)), croutons);
		JsonObject a = home(m);
		// The typed postal code "150-0001" must be stored without its hyphen as 1500001.
		assertEquals("1500001 Tower 6F", a.get("postal-code").getAsString() + " " + a.get("address2").getAsString());
		assertEquals("08055500001", m.get("mobile-phone").getAsString());
	}
}
