/*
 * Registers the device for push messages with Baidu Push or Google Cloud Messaging and posts the
 * resulting token to the app backend. One shared instance keeps the latest context and the current
 * token in regid, which background AsyncTasks read to post it and, on success, save it with the
 * app version in a per-service SharedPreferences file. A saved token is ignored once the app
 * version changes, which forces a new registration. Baidu registration is asynchronous: startWork
 * is called and the result arrives through onBindCallback, which then posts it.
 */
package com.tortalin.android.util;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.tortalin.android.api.HTTPHandler;
import com.tortalin.android.baidupush.Utils;
import com.tortalin.capitastar.util.CapitastarConst;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PushServiceAgent {
	private static PushServiceAgent m_instance;
	/**
	 * Replaced on every getInstance call; the error paths cast it to Activity, so it must be one
	 * when a post fails.
	 */
	private Context m_context;
	
	public final static String PROPERTY_REG_ID = "registration_id";	//store in SharedPreferences
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	//GCM variable
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private GoogleCloudMessaging gcm;
    /**
     * Holds either a Baidu "userId;channelId" pair or a GCM token; set on the main thread or in
     * GCMInBackground and read by the tasks.
     */
    private String regid;
    
    public static PushServiceAgent getInstance(Context context)
	{
		if(m_instance == null)
		{
			m_instance = new PushServiceAgent();
		}
		// Runs for an existing instance too, so tasks started later use the most recent caller's
		// context.
		m_instance.initContext(context);
		return m_instance;
	}
    
    private PushServiceAgent() {
    	
    }

    public void initContext(Context context){
    	m_context = context;
    }
    
    /** Baidu push service **/
    public void initBaiduPush(boolean auto_register){
    	LogUtil.L("Init baidu push service!!!");
    	initWithApiKey(auto_register);
    	initBaiduPushCustomNotificationBuilder();
    }
    
    /**
     * With no valid saved id, startWork is called whatever app_start is; with one, it is re-posted
     * only when app_start is true.
     */
    private void initWithApiKey(boolean app_start){
		regid = getRegistrationIdBaidu(m_context);

		if (regid.equals("")) {	//first register
			LogUtil.L("Baidu Push initWithApiKey");
			PushManager.startWork(
					m_context.getApplicationContext(),
	                0,
	                Utils.getMetaValue(m_context,  "api_key"));	
		} else {
			if(app_start){
				registerInBackgroundBaidu();
			}
		}
		
	}
	
	/**
	 * Resources are looked up by name at runtime; getIdentifier returns 0 for a name not found in
	 * the package.
	 */
	private void initBaiduPushCustomNotificationBuilder() {
	    /*
	     * Notification Control
	     */
	    // Get Remote Resources
	    Resources resource = m_context.getResources();
	    String pkgName = m_context.getPackageName();
	
	    // CustomPushNotificationBuilder
	    CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
	            m_context.getApplicationContext(),
	            resource.getIdentifier("notification_custom_builder", "layout", pkgName),
	            resource.getIdentifier("notification_icon", "id", pkgName),
	            resource.getIdentifier("notification_title", "id", pkgName),
	            resource.getIdentifier("notification_text", "id", pkgName));
	    cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
	    cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
	            | Notification.DEFAULT_VIBRATE);
	    
	    cBuilder.setStatusbarIcon(m_context.getApplicationInfo().icon);
	    cBuilder.setLayoutDrawable(resource.getIdentifier(
	            "ic_launcher", "drawable", pkgName));
	
	    // Set Notification Style
	    PushManager.setNotificationBuilder(m_context, 1, cBuilder);
	}
	
	/**
	 * Only userId and channelId are used; for userId u1 and channelId c2, regid becomes "u1;c2",
	 * and that semicolon is how initGcmPush tells a Baidu id apart.
	 */
	public void onBindCallback(int errorCode, String appid, String userId, String channelId, String requestId){
		regid = String.format("%s;%s", userId, channelId); 
		registerInBackgroundBaidu();
	}

	private SharedPreferences getBaiduPreferences(Context context) {
			// Reads through m_context rather than the context argument.
			return m_context.getSharedPreferences("CapitastarBAIDU", 0);
	}
	
	private String getRegistrationIdBaidu(Context context) {
		final SharedPreferences prefs = getBaiduPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) return "";
		
		// Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = DeviceUtil.getAppVersion(context);
	    // A missing version reads as Integer.MIN_VALUE; any mismatch returns "" without deleting
	    // the stored id.
	    if (registeredVersion != currentVersion) return "";
			
		return registrationId;
	}
	
	private void storeRegistrationIdBaidu(Context context, String regId){
		final SharedPreferences prefs = getBaiduPreferences(context);
		int appVersion = DeviceUtil.getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously on the calling thread, here the UI thread inside
		// onPostExecute.
		editor.commit();
	}
	
	/**
	 * Posts regid off the main thread and returns null on success or the exception message;
	 * onPostExecute then either shows that message in a Crouton or saves regid, so a failed post
	 * leaves nothing saved and the next start registers again.
	 */
	private class BaiduInBackground extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			String msg = null;
			try {
				sendRegistrationIdToBackend(regid, m_context);
			} catch (Exception ex) {
				ex.printStackTrace();
				msg = ex.getMessage();
			}
			return msg;
		}
		
		@Override
		protected void onPostExecute(String msg) {
			super.onPostExecute(msg);
			if(msg != null){
				Crouton.makeText((Activity) m_context, m_context.getString(R.string.error_header) + Util.humanizeString(msg), Style.ALERT).show();
			}else{
				storeRegistrationIdBaidu(m_context, regid);
			}
		}
	}
	
	private void registerInBackgroundBaidu() {
		 new BaiduInBackground().execute();
	}
	
	public void initGcmPush(boolean auto_register){
		// Does nothing when Google Play services is unavailable.
		if (checkPlayServices()) {
	        gcm = GoogleCloudMessaging.getInstance(m_context);
	        regid = getRegistrationId(m_context);
	        // A semicolon marks an id stored in Baidu's "userId;channelId" form, which is dropped
	        // so GCM registers afresh.
	        if(regid.indexOf(";") >= 0){	//duplicate baidu regid
	    		regid = "";
	    	}
	        
	        LogUtil.L("GCM regid : " + regid);
	        
	        // An empty id requests a new token; a saved one is re-posted only when auto_register
	        // is true.
	        if (regid.isEmpty()) {
	        	registerInBackground(true);	//first time register
	        }else{
	        	if(auto_register){
		        	registerInBackground(false);	//app start -> re-post regid
	        	}
	        }
	    }
	}
	
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) return "";
		
		// Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = DeviceUtil.getAppVersion(context);
	    if (registeredVersion != currentVersion) return "";
			
		return registrationId;
	}
	
	private SharedPreferences getGCMPreferences(Context context) {
		return m_context.getSharedPreferences("CapitastarGCM", 0);
	}
	
	private class GCMInBackground extends AsyncTask<Boolean, Void, String>{
		@Override
		protected String doInBackground(Boolean... params) {
			String msg = null;
			try {
				// When true, gcm.register blocks on this worker thread to get a new token into
				// regid before it is posted; when false, the saved regid is posted as is.
				if(params[0]){
					if (gcm == null) {
			            gcm = GoogleCloudMessaging.getInstance(m_context);
			        }
		            regid = gcm.register(SENDER_ID);
				}
				sendRegistrationIdToBackend(regid, m_context);
			} catch (IOException ex) {
				ex.printStackTrace();
				msg = ex.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return msg;
		}
		
		@Override
		protected void onPostExecute(String msg) {
			super.onPostExecute(msg);
			// An exception from the error display or the save is printed here rather than thrown
			// out of the callback.
			try{
				if(msg != null){
					Crouton.makeText((Activity) m_context, m_context.getString(R.string.error_header) + Util.humanizeString(msg), Style.ALERT).show();
				}else{
					storeRegistrationId(m_context, regid);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void registerInBackground(boolean request_id){
		new GCMInBackground().execute(request_id);
	}
	
	public void refreshToken(String new_regid){
		new refreshToken().execute(new_regid);
	}
	
	/**
	 * Posts the given id without saving it locally; an error message is returned, but no
	 * onPostExecute uses it.
	 */
	private class refreshToken extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String msg = null;
			try {
				sendRegistrationIdToBackend(params[0], m_context);
			} catch (IOException ex) {
				ex.printStackTrace();
				msg = ex.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return msg;
		}
	}
	
	/**
	 * Sends the token with device, carrier, network and model details via HTTPHandler.HTTPRequest
	 * to CapitastarConst.URL_token; any exception propagates to the calling task, which turns it
	 * into an error message.
	 */
	private void sendRegistrationIdToBackend(String regid, Context mContext) throws Exception{
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", regid));
		params.add(new BasicNameValuePair("buuukid", DeviceUtil.getDeviceId(mContext)));
		params.add(new BasicNameValuePair("carrier", DeviceUtil.getCarrier(mContext)));
		params.add(new BasicNameValuePair("network_code", DeviceUtil.getMobileNetworkCode(mContext)));
		params.add(new BasicNameValuePair("country_code", DeviceUtil.getMobileCountryCode(mContext)));
		params.add(new BasicNameValuePair("device", "Android," + DeviceUtil.getDeviceModel(mContext)));
		
		HTTPHandler.HTTPRequest(mContext, CapitastarConst.URL_token,params);
    }
	
	private void storeRegistrationId(Context context, String regId){
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = DeviceUtil.getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
	
	/**
	 * Saves an empty id with the current version, so getRegistrationId then returns "" and the
	 * next GCM init registers again.
	 */
	private void removeRegistrationInLocal(){
		storeRegistrationId(m_context, "");
	}
	
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_context);
	    // Returns true only for ConnectionResult.SUCCESS.
	    if (resultCode != ConnectionResult.SUCCESS) {
	        GooglePlayServicesUtil.isUserRecoverableError(resultCode);
	        return false;
	    }
	    return true;
	}

}
