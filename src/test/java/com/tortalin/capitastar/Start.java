package com.tortalin.capitastar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritarel.capitastar.china.R;

import com.tortalin.android.api.soap.SoapConst;
import com.tortalin.android.adapter.OffersEWalletCardAdapter;
import com.tortalin.android.util.PushServiceAgent;
import com.tortalin.capitastar.activity.BeaconPromoMonitoringDialogFragment;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.CountrySelectionDialogFragment;
import com.tortalin.capitastar.model.SearchProfileModel;
import com.tortalin.capitastar.model.UserModel;
import com.tortalin.capitastar.util.CapitastarConst;
import com.tortalin.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The program's start: runs the replacement server, points the app at it, launches the launcher activity Capitastar
 * (the manifest's Application first), picks Singapore in the country dialog as a new user would, prints the texts
 * the home screen shows and saves a picture of it to target/start.png. Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/** The member seeded in the replacement server. */
	public static final String MEMBER_IC = "S1234567D", MEMBER_PASSWORD = "Passw0rd!";
	private static ReplacementServer server;

	/** Starts the replacement server once and points the app's server addresses at it. */
	public static ReplacementServer server() throws Exception {
		if (server == null) {
			server = ReplacementServer.start();
			final URI local = URI.create(server.getBaseUrl());
			final ProxySelector before = ProxySelector.getDefault();
			// The hosts that the code names itself (the crash log's, under .example) are routed to this machine too.
			ProxySelector.setDefault(new ProxySelector() {
				@Override
				public List<Proxy> select(URI uri) {
					return uri.getHost() != null && uri.getHost().endsWith(".example")
							? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(local.getHost(), local.getPort())))
							: before.select(uri);
				}

				@Override
				public void connectFailed(URI uri, SocketAddress address, IOException e) {
				}
			});
		}
		SoapConst.URL_SINGAPORE = SoapConst.URL_CHINA = SoapConst.URL_JAPAN = SoapConst.URL = server.getLocatorUrl();
		CapitastarConst.BASE_URL = server.getBackendUrl();
		return server;
	}

	/** Launches Capitastar from the launcher with the server running, and lets the first screen settle. */
	public static Capitastar launch() throws Exception {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public static Capitastar launch(Intent intent) throws Exception {
		server();
		freshProcess();
		intent.setClassName("com.pritarel.capitastar.china", Capitastar.class.getName());
		Capitastar activity = Robolectric.buildActivity(Capitastar.class, intent).setup().get();
		settle();
		return activity;
	}

	/** Tests share one JVM: gives the app's process-wide statics the values a newly started process has. */
	private static void freshProcess() {
		CountrySelectionDialogFragment.isShow = true;
		BeaconPromoMonitoringDialogFragment.isShow = true;
		ReflectionHelpers.setStaticField(SearchProfileModel.class, "instance", null);
		ReflectionHelpers.setStaticField(UserModel.class, "instance", null);
		ReflectionHelpers.setStaticField(PushServiceAgent.class, "m_instance", null);
		ReflectionHelpers.setStaticField(OffersEWalletCardAdapter.class, "mAsyncTaskUtilizeVoucher", null);
	}

	/** Runs the main looper until it has stayed idle for a while and no AsyncTask is running, so background requests
	 * can come back (bounded). */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 8 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && !busy ? quiet + 1 : 0;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a country (0 Singapore, 1 China, 2 Japan) in the country dialog that a logged-out start shows. */
	public static void chooseCountry(Capitastar activity, int which) throws InterruptedException {
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		shadowOf((android.app.AlertDialog) dialog.getDialog()).clickOnItem(which);
		settle();
	}

	/** Taps a row of the navigation drawer (0 profile or login, 2 home, 3 search, 5 benefits, 6 games, 7 QR scan,
	 * 9 scan receipt, 10 My Stars, 12 information). */
	public static void drawer(Capitastar activity, int position) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		settle();
	}

	/** Taps the action bar toggle and draws frames until the drawer has slid open (Robolectric draws none itself). */
	public static void openDrawer(Capitastar activity) throws InterruptedException {
		settle();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		activity.findViewById(R.id.b_actionbartoggle).performClick();
		for (int i = 0; i < 40 && !drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(canvas);
		}
		settle();
	}

	/** Types into EditTexts: view id, text, view id, text... */
	public static void type(Activity activity, Object... idText) {
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) activity.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	/** Picks Singapore and logs in as the server's seeded member through the drawer's login screen. */
	public static Capitastar logIn() throws Exception {
		Capitastar activity = launch();
		chooseCountry(activity, 0);
		drawer(activity, 0);
		submitLogin(activity, MEMBER_IC, MEMBER_PASSWORD);
		return activity;
	}

	/** Types the id and password into the login screen shown in the given activity and submits them. */
	public static void submitLogin(Activity screen, String id, String password) throws InterruptedException {
		type(screen, R.id.et_login_main_ic, id, R.id.et_login_main_pw, password);
		screen.findViewById(R.id.b_login_main_submit).performClick();
		settle();
	}

	/** Every text shown under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void start() throws Exception {
		Capitastar activity = launch();
		DialogFragment country = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		System.out.println("Country dialog: " + texts(country.getDialog().getWindow().getDecorView()));
		chooseCountry(activity, 0);
		View screen = activity.getWindow().getDecorView();
		System.out.println("Home screen: " + texts(screen));
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			items.addAll(texts(drawer.getAdapter().getView(i, null, drawer)));
		}
		System.out.println("Drawer: " + items);
		Dialog welcome = ShadowAlertDialog.getLatestDialog();
		if (welcome != null && welcome.isShowing()) {
			System.out.println("Dialog on top: " + texts(welcome.getWindow().getDecorView()));
		}
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
