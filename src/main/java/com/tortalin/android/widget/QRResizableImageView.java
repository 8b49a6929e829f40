/*
 * ImageView that, when it has a drawable, fits a square (RATIO 1) inside the space given by the
 * measure specs, with padding excluded. Without a drawable it uses the default measurement. It
 * logs the intermediate sizes.
 */
package com.tortalin.android.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tortalin.android.util.LogUtil;

public class QRResizableImageView extends ImageView
{
	int getwidth = 0;
	int getheight = 0;
	/**
	 * Width-to-height ratio of the content area.
	 */
	private static final float RATIO = 1F;
	
	public QRResizableImageView(Context context)
	{
		super(context);

	}

	public QRResizableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public QRResizableImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);


	}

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
			// Uses the spec sizes whatever the spec mode is.
			int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            int widthwithoutPadding = width - getPaddingLeft() - getPaddingRight();
            int heightwithoutPadding = height - getPaddingTop() - getPaddingBottom();
            
            LogUtil.L("widthwithoutPadding : "+widthwithoutPadding+", heightwithoutpadding :"+heightwithoutPadding);
            
            // For example, a 500x400 content area gives a maxWidth of 400 and a maxHeight of 500.
            int maxWidth = (int) (heightwithoutPadding * RATIO);
            int maxHeight = (int) (widthwithoutPadding / RATIO);
            
            LogUtil.L("maxwidth : "+maxWidth+", maxheight :"+maxHeight);

            // Content wider than tall shrinks the width to maxWidth plus horizontal padding (500
            // becomes 400). Otherwise the height is set to the width plus vertical padding, so
            // 300x400 becomes 300x300.
            if (widthwithoutPadding > maxWidth) 
            {
                width = maxWidth + getPaddingLeft() + getPaddingRight();
            } 
            else 
            {
                height = maxHeight + getPaddingTop() + getPaddingBottom();
            }
            
			setMeasuredDimension(width, height);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}


}
