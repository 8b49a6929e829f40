/*
 * Link movement method for TextViews that wraps the standard link handling, so an exception while
 * following a link shows a short toast instead of propagating.
 */
package com.tortalin.android.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

public class MovementCheck extends LinkMovementMethod {
    private Context mContext;	
	
    public MovementCheck(Context context)
    {
    	super();
    	mContext = context;
    }
    
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean result;
        try 
        {
            result = super.onTouchEvent(widget, buffer, event);
        }
        catch (Exception e)     {
            Toast.makeText(mContext, "Could not load link", Toast.LENGTH_SHORT).show();
            // Reports the touch as consumed after the failure.
            result = true;
        }
        return result;
    }
}
