/*
 * Runs one ping in the background to tell a server error apart from lost connectivity. If the host
 * answers, the caller's error text is shown after the error header; otherwise the
 * internet-connection message is shown.
 */
package com.tortalin.android.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class NetworkPingAsync extends AsyncTask<Void, Void, Boolean>{
	
	private String error;
    private ProgressDialog progressDialog;
	private Context context;
	
	public NetworkPingAsync(Context context, String error){
		this.context = context;
		this.error   = error;
	}
	
	@Override
	protected Boolean doInBackground(Void ...params) {

		Boolean isReachable = false;
		Process process = null;
		
        try{
        	process = Runtime.getRuntime().exec("ping -c 1 www.google.com");
    	    // Blocks until ping exits. Only exit code 0 counts as reachable, and any exception
    	    // leaves the result false.
    	    int returnVal = process.waitFor();
    	    isReachable = (returnVal==0);
        } catch (Exception e) {
	       	e.printStackTrace();
	    } finally {
	    	if (process != null) {
	    		// Runs on every path so the child process is released.
	    		process.destroy();
	    	}
	    }
        
       return isReachable;
	}

	@Override
	protected void onPostExecute(Boolean isReachable) {
      
		if(isReachable){
			Crouton.makeText((Activity) context,context.getString(R.string.error_header)+error, Style.ALERT).show();
			
		}
		else{
			Crouton.makeText((Activity) context,context.getString(R.string.error_internetconnection), Style.ALERT).show();	
		}
    }

}
