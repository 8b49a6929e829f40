/*
 * Hosts SimpleWebviewFragment in the content frame of the navigation-drawer layout, after applying
 * the app's default font.
 */
package com.tortalin.capitastar.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tortalin.android.font.FontOverride;
import com.pritarel.capitastar.china.R;

public class SimpleWebviewActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// telling the app that the view used is android_nav_drawer.xml
		setContentView(R.layout.android_nav_drawer);
		FontOverride.DefaultFont(this);

		// Runs on every onCreate, including recreation, and replace swaps any fragment restored
		// into content_frame for a fresh one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new SimpleWebviewFragment())
				.commit();
	}
}
