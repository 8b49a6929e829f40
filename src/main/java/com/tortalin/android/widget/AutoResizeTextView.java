/*
 * Fits the text to the view by shrinking its size. A change of text or of size sets needsResize,
 * and the next layout measures the space inside the compound padding. It then lowers the size one
 * pixel at a time from maxTextSize until a StaticLayout of the text fits that height. Each resize
 * starts again from maxTextSize, so text that becomes shorter grows back.
 */
package com.tortalin.android.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size (from the size it was inflated with, down to
 * MIN_TEXT_SIZE) until the text fits its bounds.
 */
public class AutoResizeTextView extends TextView
{
	private static final float MIN_TEXT_SIZE = 8f;

	private float maxTextSize;
	private boolean needsResize = false;

	public AutoResizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Read once here, so the sizes that resizeText sets later never lower this ceiling.
		maxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		needsResize = true;
		// Asks for a layout pass so that onLayout sees the flag and refits the new text.
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh)
			needsResize = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if (changed || needsResize)
		{
			needsResize = false;
			resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
					bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void resizeText(int width, int height)
	{
		CharSequence text = getText();
		if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize <= 0)
			return;

		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		// Example: with maxTextSize 20, text that is too tall at 20 and 19 but fits at 18 ends at
		// 18. Text still too tall at MIN_TEXT_SIZE stays at 8 and overflows.
		while (size > MIN_TEXT_SIZE && textHeight(text, paint, width) > height)
		{
			size = Math.max(size - 1, MIN_TEXT_SIZE);
			paint.setTextSize(size);
		}
		// Only sets the size when it differs from the current one, so a redundant text-size update
		// is avoided.
		if (size != getTextSize())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private int textHeight(CharSequence text, TextPaint paint, int width)
	{
		// Wraps at the given width with plain line spacing (multiplier 1, extra 0). includePad
		// true counts the font padding in the measured height.
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				1.0f, 0.0f, true);
		return layout.getHeight();
	}
}
