/*
 * Saves a rating in the background. params[0] is the rating, params[1] is a URL that must pass
 * APIUtil.checkURLValid, and params[2] is a position. doInBackground returns an Exception, the
 * save call's result, or the bad-URL string, and onPostExecute picks a Crouton by that type and
 * value. On a result of "true" it starts a thread that waits one second and posts rating, position
 * and rated="true" to MyStars._handler.
 */
package com.tortalin.android.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.util.APIUtil;
import com.tortalin.capitastar.activity.MyStars;
import com.flurry.android.FlurryAgent;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class StarRatingAsync extends AsyncTask<String, Void, Object> {

	private Context context;
	ProgressDialog progressDialog;
	private String rating = null;
	private String position = null;
	public static final String rating_tag = "rating";
	public static final String rated_tag = "rated";
	public static final String position_tag = "position";
	/**
	 * A thread can be started only once, so each task instance posts at most one message. It reads
	 * the rating and position set in doInBackground.
	 */
	Thread background = new Thread(new Runnable() {
		public void run() {
			try {

				Thread.sleep(1000);

				Message msgObj = new Message();

				Bundle b = new Bundle();

				b.putString(rating_tag, rating);
				// Same key as position_tag.
				b.putString("position", position);
				b.putString( rated_tag, "true");
				
				msgObj.setData(b);


				MyStars._handler.sendMessage(msgObj);


			} catch (Exception e) {
				Log.v("Error", e.toString());
			}
		}
	});
	public StarRatingAsync(Context context) {
		this.context = context;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading));
    }

	@Override
	protected  Object doInBackground(String... params) {
		// Stays null unless the save call returns without throwing.
		rating = null;
		Object result;
		try {
			JsonRequest jsonRequest = new JsonRequest();
			if(APIUtil.checkURLValid(params[1])) {
				result = jsonRequest.jsonSaveRating(context, params[0], params[1]);
				rating = params[0];
				position = params[2];
			} else {
				result = context.getString(R.string.error_bad_url);
			}
		} catch (Exception e) {
			result = e;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		if (result instanceof Exception) {
			Crouton.makeText((Activity) context, context.getString(R.string.error_header)
					+((Throwable) result).getMessage(), Style.ALERT).show();
		}
		else if (result instanceof String) {
			if (result.equals("true")) {
				Crouton.makeText((Activity) context, context.getString(R.string.success_ratings), Style.CONFIRM).show();
				background.start();
				FlurryAgent.logEvent("Update transaction rating");
			}
			else if(result.equals(context.getString(R.string.error_bad_url))) {
				Crouton.makeText((Activity) context, context.getString(R.string.error_bad_url), Style.ALERT).show();
			}
			else {
				Crouton.makeText((Activity) context, context.getString(R.string.error_ratings_submission_failed), Style.ALERT).show();
			}
		}
	}
}
