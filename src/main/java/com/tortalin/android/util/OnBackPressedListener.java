/*
 * Declares one no-argument callback, doBack, for implementers to supply.
 */
package com.tortalin.android.util;

public interface OnBackPressedListener {
    public void doBack();
}
