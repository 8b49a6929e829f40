/*
 * Uploads a receipt off the UI thread and reports the outcome as a Crouton on the calling screen.
 * A progress dialog opens before the work starts and closes when it ends. doInBackground hands
 * back a Boolean upload result, the caught Exception, or the input string itself, and
 * onPostExecute picks the message from that runtime type. Each failure also starts a
 * CameraActivity.UploadReceiptCrashLoggingTask with the key error_receiptfailed.
 */
package com.tortalin.android.scan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.util.LogUtil;
import com.tortalin.capitastar.activity.CameraActivity;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class ScanReceiptAsync extends AsyncTask<String, Void, Object> {
	private Context				context;
	private ProgressDialog		progressDialog		= null;

	/**
	 * The context must be an Activity, because onPostExecute casts it to one for every Crouton.
	 */
	public ScanReceiptAsync(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading));
	}

	@Override
	protected Object doInBackground(String... params) {
		Object o = null;

		// A first argument equal to this fixed error text skips the upload and is passed through
		// unchanged, so it reaches the String branch in onPostExecute.
		if (!params[0].equals("Error occurred. Did not upload receipt successfully.")) {
			try {
				SoapRequest soapRequest = new SoapRequest(context);
				String token = CapitastarConfig.getToken(context);
				// Only whether a token exists is logged, never its value.
				LogUtil.L("TOKEN scanreceiptasync: " + (token != null ? "present" : "null"));
				boolean upload_status = soapRequest.requestUploadReceipt(token, params[0]);
				o = upload_status;

			} catch (Exception e) {
				// Returning the exception instead of throwing it lets the UI thread show its
				// message.
				o = e;
			}
		}
		else {
			o = params[0];
		}

		return o;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// The dialog is closed first, whichever of the three result types arrives.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if (result instanceof Exception) {
			Crouton.makeText(
					(Activity) context,
					context.getString(R.string.error_header) + ((Exception) result).getMessage(),
					Style.ALERT).show();
			(new CameraActivity.UploadReceiptCrashLoggingTask()).execute(context, "error_receiptfailed", context.getString(R.string.error_header) + ((Exception) result).getMessage(), null);
		} 
		else if (result instanceof Boolean) {
			if (!((Boolean) result).booleanValue()) {
				Crouton.makeText((Activity) context,context.getString(R.string.error_receiptfailed),Style.ALERT).show();
				(new CameraActivity.UploadReceiptCrashLoggingTask()).execute(context, "error_receiptfailed", context.getString(R.string.error_receiptfailed), null);
			} else {
				Crouton.makeText(
						(Activity) context,
						context.getString(R.string.success_receiptuploaded),
						Style.CONFIRM).show();
			}
		}
		else if (result instanceof String) {
			Crouton.makeText(
					(Activity) context,
					context.getString(R.string.error_header) + result,
					Style.ALERT).show();
			(new CameraActivity.UploadReceiptCrashLoggingTask()).execute(context, "error_receiptfailed", context.getString(R.string.error_header) + result, null);
		}
	}
}
