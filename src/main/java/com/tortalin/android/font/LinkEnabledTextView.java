package com.tortalin.android.font;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * A TextView whose web links, once gathered, report taps to a TextLinkClickListener instead of
 * opening a browser. Taps reach the spans only through a LinkMovementMethod.
 */
public class LinkEnabledTextView extends TextView {

	private TextLinkClickListener mListener;

	public LinkEnabledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextLinkClickListener(TextLinkClickListener listener) {
		mListener = listener;
	}

	/**
	 * Sets text, with every web link in it made clickable.
	 */
	public void gatherLinksForText(String text) {
		SpannableString linkable = new SpannableString(text);
		Matcher m = Patterns.WEB_URL.matcher(text);
		while (m.find()) {
			final String clickedString = m.group();
			linkable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View textView) {
					if (mListener != null)
						mListener.onTextLinkClick(textView, clickedString);
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(linkable);
	}
}
