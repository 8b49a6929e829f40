/*
 * Callbacks a task uses to report success with results, or failure.
 */
package com.tortalin.android.api;

public interface OnAsyncTaskCompleteDelegate {
	public void onCompleteListener(boolean success, Object... result);
	public void onErrorListener();
}
