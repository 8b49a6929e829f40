/*
 * Callback that passes the view and the string of a clicked text link.
 */
package com.tortalin.android.font;

import android.view.View;

public interface TextLinkClickListener {  
    public void onTextLinkClick(View textView, String clickedString); }
