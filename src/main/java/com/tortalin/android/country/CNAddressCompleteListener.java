/*
 * Callback pair that CNAddressAsyncTask calls before it fetches and again with the parsed array or
 * null.
 */
package com.tortalin.android.country;

public interface CNAddressCompleteListener
{
	public void onInitListener();
	public void onCompleteListener(CountryData[] data);
	
}
