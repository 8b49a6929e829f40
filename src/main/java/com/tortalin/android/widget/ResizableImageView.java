/*
 * Measures to the width it is offered and scales the height by the drawable's aspect ratio.
 * Example: width 300 with a 200x100 drawable gives ceil(300*100/200) = 150. The height spec is
 * ignored in that case.
 */
package com.tortalin.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Takes the width it is given and a height that keeps the drawable's aspect ratio.
 */
public class ResizableImageView extends ImageView
{
	public ResizableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		Drawable d = getDrawable();
		// Without a drawable, or with no positive intrinsic width, the normal ImageView measuring
		// is used, which also avoids dividing by zero.
		if(d != null && d.getIntrinsicWidth() > 0)
		{
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
