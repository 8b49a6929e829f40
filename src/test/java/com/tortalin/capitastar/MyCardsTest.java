package com.tortalin.capitastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pritarel.capitastar.china.R;
import com.tortalin.android.adapter.MyCardsPagerAdapter;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.activity.MyCardsScreen;
import com.tortalin.capitastar.activity.SimpleWebviewActivity;
import com.tortalin.capitastar.activity.SimpleWebviewFragment;
import com.tortalin.capitastar.model.MyCardsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The member's cards, from the home's My Cards tile and the mWallet's menu. */
@RunWith(RobolectricTestRunner.class)
public class MyCardsTest {

	/** Taps the home's My Cards tile and opens the screen it starts. */
	private static MyCardsScreen openMyCards(Capitastar activity) throws Exception {
		activity.findViewById(R.id.llMyCards).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyCardsScreen.class.getName(), intent.getComponent().getClassName());
		// the screen asks for landscape, so the system turns the display before it starts
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation);
		RuntimeEnvironment.setQualifiers("+land");
		MyCardsScreen screen = Robolectric.buildActivity(MyCardsScreen.class, intent).setup().get();
		Start.settle();
		return screen;
	}

	/** A tap (down and up at one spot) on the pager's current card. */
	private static void tapCard(ViewPager pager) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		Start.settle();
	}

	@Test
	public void memberSeesTheQrCardFirstThenABenefitCard() throws Exception {
		MyCardsScreen screen = openMyCards(Start.logIn());

		ViewPager pager = (ViewPager) screen.findViewById(R.id.vpMyCards);
		MyCardsPagerAdapter cards = (MyCardsPagerAdapter) pager.getAdapter();
		// the QR card, and the one CREATED benefit of the member (the expired parking card is left out)
		assertEquals(2, cards.getCount());
		assertTrue(cards.getDefaultCardStatus(0));
		List<String> front = Start.texts(pager.getChildAt(0));
		assertTrue(front.toString(), front.contains("Tan Ah Kow"));
		assertEquals("Dining Card", cards.getTitle(1));

		tapCard(pager);
		assertEquals(MyCardsModel.CardFlipStatus.BACK, cards.getCardFlipStatus(0));
		View qr = pager.getChildAt(0).findViewById(R.id.ivQRCode), back = (View) qr.getParent();
		assertTrue("whole QR on the card's back", qr.getRight() <= back.getWidth() && qr.getBottom() <= back.getHeight() && back.getBottom() <= pager.getHeight());

		// a benefit card opens its details page
		pager.setCurrentItem(1, false);
		tapCard(pager);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(SimpleWebviewActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(Start.server().getBackendUrl() + "/page/dining-card", details.getStringExtra(SimpleWebviewFragment.WEBVIEW_URL));
	}

	@Test
	public void loggedOutMyCardsAsksForLoginThenShowsTheCards() throws Exception {
		Capitastar activity = Start.launch();
		Start.chooseCountry(activity, 0);
		MyCardsScreen screen = openMyCards(activity);

		Start.submitLogin(screen, Start.MEMBER_IC, Start.MEMBER_PASSWORD);
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.vpMyCards)).getAdapter().getCount());

		// the mWallet's My Cards menu opens the same screen
		Start.drawer(activity, 5);
		ListView benefits = (ListView) activity.findViewById(R.id.lv_list_offers);
		for (int i = 0; i < benefits.getChildCount(); i++)
			if (Start.texts(benefits.getChildAt(i)).contains(activity.getString(R.string.menu_ewallet)))
				benefits.performItemClick(benefits.getChildAt(i), i, 0);
		Start.settle();
		shadowOf(activity).clickMenuItem(R.id.action_mycards);
		assertEquals(MyCardsScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
