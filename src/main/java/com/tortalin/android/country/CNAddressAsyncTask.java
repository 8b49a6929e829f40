/*
 * Loads a list of Chinese address entries in the background and hands them to a
 * CNAddressCompleteListener. onPreExecute shows a cancelable loading dialog. doInBackground calls
 * onInitListener, fetches a JSON array through JsonRequest and turns each element into a
 * CountryData. onPostExecute closes the dialog and passes the array, or null, to
 * onCompleteListener. If the user cancels the dialog, the task is cancelled and the listener gets
 * null at once.
 */
package com.tortalin.android.country;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.util.StringUtil;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CNAddressAsyncTask extends AsyncTask<String, Void, CountryData[]>
												implements DialogInterface.OnCancelListener{
	
	private Exception e=null;
	CNAddressCompleteListener cnAddressDelegate;
	
	Context context;
	ProgressDialog progressDialog;
	
	public CNAddressAsyncTask(Context context, CNAddressCompleteListener listener) {
		this.context = context;
		this.cnAddressDelegate = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The dialog is created here on the UI thread, before doInBackground starts, so
		// onPostExecute can always dismiss it.
		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(this);
		
	}
	
	@Override
	protected void onPostExecute(CountryData[] data) {
		super.onPostExecute(data);
		
		progressDialog.dismiss();
		cnAddressDelegate.onCompleteListener(data);
	}
	
	@Override
	protected CountryData[] doInBackground(String... params) {
		// This runs on the worker thread, so the listener must not touch views here.
		cnAddressDelegate.onInitListener();
		
		String add = null;
		List<CountryData> countryData = new ArrayList<CountryData>();
		
		try {
			JsonRequest jsonRequest = new JsonRequest();
			// Two params are required. If fewer are passed, the index error is caught like any
			// request failure and add stays null.
			add = jsonRequest.jsonGetChinaAddress(context, params[0], params[1]);
		} catch(Exception e){
			e.printStackTrace();
			this.e=e;
		}
		
		if(StringUtil.checkStringForNullEmpty(add)){
			try {
				// Every element must have all nine keys. A missing key throws a JSONException that
				// ends the loop, and the entries parsed before it are kept.
				JSONArray jsonObj = new JSONArray(add);
				for(int i=0; i< jsonObj.length(); i++){
				
					JSONObject obj = jsonObj.getJSONObject(i);
					String CodeSystem = obj.getString("CodeSystem");
					String TypeCode = obj.getString("TypeCode");
					String TypeCodeValue = obj.getString("TypeCodeValue");
					String Description = obj.getString("Description");
					String SortOrder = obj.getString("SortOrder");
					String ParentCodeSystem = obj.getString("ParentCodeSystem");
					String ParentTypeCode = obj.getString("ParentTypeCode");
					String ParentTypeCodeValue = obj.getString("ParentTypeCodeValue");
					String ParentSortOrder = obj.getString("ParentSortOrder");
					
					CountryData data = new CountryData(CodeSystem, TypeCode, TypeCodeValue, Description, SortOrder, 
									ParentCodeSystem, ParentTypeCode, ParentTypeCodeValue, ParentSortOrder);
					countryData.add(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
		}
		
		// An empty list becomes null, so the listener sees null both when the request fails and
		// when the server sends no entries.
		return countryData.isEmpty() ? null  : countryData
				        .toArray(new CountryData[countryData.size()]);
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		// After cancel, AsyncTask does not call onPostExecute, so the listener is told here with
		// null.
		cancel(true);
		cnAddressDelegate.onCompleteListener(null);
	}


}
