package com.tortalin.capitastar.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tortalin.android.font.FontOverride;
import com.pritarel.capitastar.china.R;

/**
 * The My Cards screen: hosts MyCardsFragment (which may replace itself with LoginMain) in
 * content_frame.
 */
public class MyCardsScreen extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_nav_drawer);
		FontOverride.DefaultFont(this);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new MyCardsFragment())
					.commit();
		}
	}
}
