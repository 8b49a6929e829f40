/*
 * ImageView that, when it has a drawable, ignores the parent's measure specs and sizes itself to
 * 80% of the default display's height. Its width then follows the drawable's intrinsic aspect
 * ratio. Without a drawable it measures normally.
 */
package com.tortalin.android.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class MyCardsResizableImageView extends ImageView
{
	int getwidth = 0;
	int getheight = 0;

	public MyCardsResizableImageView(Context context)
	{
		super(context);
	}

	public MyCardsResizableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyCardsResizableImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}


	/**
	 * Returns the default display's size in pixels.
	 */
	public static Point getScreenSize(Context ctx)
	{

		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);

		return size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		Drawable d = getDrawable();
		if(d != null)
		{
			float aspectRatio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
			Point screenSize = getScreenSize(getContext());
			
			// fraction of the screen height the image takes up
			float areaScale = 0.8f;
			
			// Dividing and then multiplying by the intrinsic height leaves height equal to screen
			// height times 0.8. For example, a 2000 px screen gives 1600.
			float height = (screenSize.y*areaScale) / d.getIntrinsicHeight();
			
			height *= d.getIntrinsicHeight();
			// For example, a 400x200 drawable has an aspect ratio of 2, so a height of 1600 gives
			// a width of 3200.
			int width = (int)(height * aspectRatio);

			setMeasuredDimension(width, (int) height);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}


}
