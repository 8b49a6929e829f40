package com.tortalin.android.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.tortalin.android.font.FontManager;

public class ActionBarFont {
	
	/**
	 * <p>
	 * This method will Retrieve actionbar instance
	 * from passed Context
	 *</p> 
	 * @param context
	 * @return the action bar of the activity
	 */
	private static ActionBar getActionBar(Context context) {
		// The context must be an Activity. Any other Context fails this cast with a
		// ClassCastException.
		Activity activity = (Activity) context;
		// The Activity must have an action bar. This returns null without one, and every caller
		// dereferences it.
		return activity.getActionBar();
	}

	/**
	 * <p>
	 * This method will apply the default font (id 1)
	 * to the current actionbar title
	 *</p> 
	 * @param context
	 */
	public static void changeFont(Context context) {

		ActionBar actionBar = getActionBar(context);
		// A null title is left alone and nothing is set, so these overloads only restyle a title
		// that already exists.
		if (actionBar.getTitle() != null) {
			SpannableString typefacetitle = new SpannableString(
					actionBar.getTitle());
			// The span covers the whole title, from 0 to length(). EXCLUSIVE_EXCLUSIVE means text
			// inserted at either end does not take the font.
			typefacetitle.setSpan(new FontManager(context, 1), 0,
					typefacetitle.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(typefacetitle);
		}
	}
	
	/**
	 * <p>
	 * This method will make actionbar title 
	 * as user define font type
	 *</p> 
	 * @param context
	 * @param font
	 */
	public static void changeFont(Context context, int font) {

		ActionBar actionBar = getActionBar(context);
		if (actionBar.getTitle() != null) {
			SpannableString typefacetitle = new SpannableString(
					actionBar.getTitle());
			typefacetitle.setSpan(new FontManager(context, font), 0,
					typefacetitle.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(typefacetitle);
		}

	}
	
	/**
	 * <p>
	 * This method will make sure user customised title 
	 * set to actionbar title in the default font
	 *</p> 
	 * @param context
	 * @param title
	 */
	public static void changeFont(Context context, String title) {

		ActionBar actionBar = getActionBar(context);
		// The title is wrapped without a null check, so callers must pass a non-null string.
		SpannableString typefacetitle = new SpannableString(title);
		typefacetitle.setSpan(new FontManager(context, 1), 0,
				typefacetitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(typefacetitle);
	}

	/**
	 * <p>
	 * This method will make sure user customised title 
	 * set to actionbar title in selected font
	 *</p> 
	 * @param context
	 * @param font
	 * @param title
	 */
	public static void changeFont(Context context, int font, String title) {

		ActionBar actionBar = getActionBar(context);
		SpannableString typefacetitle = new SpannableString(title);
		typefacetitle.setSpan(new FontManager(context, font), 0,
				typefacetitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(typefacetitle);
	}

}
