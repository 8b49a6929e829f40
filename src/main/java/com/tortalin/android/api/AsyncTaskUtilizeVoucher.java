/*
 * Marks a voucher as used through JsonRequest off the UI thread, taking the beacon call when a
 * major or minor value is given. onPreExecute shows a progress dialog that onPostExecute dismisses
 * at its end. onPostExecute calls the delegate's onErrorListener on an exception or a non-empty
 * error code. Otherwise it calls onCompleteListener, echoing inputs that doInBackground stored in
 * fields.
 */
package com.tortalin.android.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.capitastar.model.UtilizedVoucher;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class AsyncTaskUtilizeVoucher extends AsyncTask<Object, Void, UtilizedVoucher>{

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading));
	}
	
    private ProgressDialog progressDialog;
	private OnAsyncTaskCompleteDelegate mDelegate;
	private Context context;
	private JsonRequest jsonRequest;
	/**
	 * Set on the background thread and read in onPostExecute; AsyncTask makes that write visible
	 * there.
	 */
	private Exception e = null;
	
	/**
	 * Filled in doInBackground only so onPostExecute can hand them back to the delegate.
	 */
	String voucherNum;
	int position;
	View viewPosition;
	String utilizeDate, receiptNumber;
	int major,minor;
	
	
	public AsyncTaskUtilizeVoucher(Context context, 
			OnAsyncTaskCompleteDelegate delegate) {
		super();
			mDelegate = delegate;
            this.context = context;
            this.jsonRequest = new JsonRequest();
	}

	@Override
	protected UtilizedVoucher doInBackground(Object... arg0) {
		
		// Expects seven arguments in this order. The unpacking sits outside the try, so a short
		// array, a null position or a wrong type throws out of the task and never reaches
		// onPostExecute.
		voucherNum   = (String) arg0[0];
		position     = (Integer) arg0[1];
		viewPosition = (View) arg0[2];
		utilizeDate = (arg0[3] == null ? "":(String) arg0[3]);
		receiptNumber = (arg0[4] == null ? "":(String) arg0[4]);
		// A null major or minor counts as 0. For example, null and null takes the plain call and
		// ignores the date and receipt, while 0 and 5 takes the beacon call.
		major = (arg0[5] == null ? 0: (Integer) arg0[5]);
		minor = (arg0[6] == null ? 0: (Integer) arg0[6]);
		
		UtilizedVoucher utilizedVoucher = null;
		
		try {
			// Without beacon major/minor values use the plain voucher call
			if(major == 0 && minor == 0) {
				utilizedVoucher = jsonRequest.jsonUtilizeVoucher(context,voucherNum);
			}
			else {
				utilizedVoucher = jsonRequest.jsonUtilizeBeaconVoucher(context,voucherNum,utilizeDate,receiptNumber,major,minor);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			this.e = e;
		}
		return utilizedVoucher;
	}

	@Override
	protected void onPostExecute(UtilizedVoucher utilizedVoucher) {

		if (e == null) {
			// An empty error code counts as success. A null message skips the Crouton but still
			// logs and calls onErrorListener, and the header is joined to the message with no
			// space.
			if (utilizedVoucher != null && utilizedVoucher.errorCode != null && !utilizedVoucher.errorCode.equals("")){
					String msg = utilizedVoucher.errorMessage;
				
					if (msg != null) {
						// The cast requires context to be an Activity.
						Crouton.makeText((Activity) context,context.getString(R.string.error_header)
	            				+msg, Style.ALERT).show();
					}
					
					System.out.println("beacon error: "+msg);
					mDelegate.onErrorListener();
	        }
			else{
				// A result without an error code (or a null one) with no exception is reported as
				// success with the voucher number, position and view.
				mDelegate.onCompleteListener(true, voucherNum, position,viewPosition);
				
			}
		}
		else {
			if (e instanceof Exception) {
				Crouton.makeText((Activity) context,context.getString(R.string.error_header)+" "
						+e.getMessage(), Style.ALERT).show();
			}
			
			System.out.println("beacon error: "+e.getMessage());
			mDelegate.onErrorListener();
		}

		progressDialog.dismiss();
    }
}
