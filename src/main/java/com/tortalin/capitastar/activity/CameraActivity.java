package com.tortalin.capitastar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tortalin.android.util.DeviceUtil;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Capture image or video from camera.
 */
public class CameraActivity extends Activity {

	public static int MEDIA_TYPE_IMAGE = 1;
	public static int MEDIA_TYPE_VIDEO = 2;
	private Camera camera;
	private Camera.Parameters cameraParameters;
	/*
	 * start preview in this activity
	 */
	private CameraPreview preview;
	/*
	 * capture button
	 */
	private Button captureButton;
	/*
	 * retake button on preview
	 */
	private Button retakeButton;
	/*
	 * continue button on preview after capture image
	 */
	private Button continueButton;
	/*
	 * flag to check preview capture image, after that preview user confirm action
	 */
	private boolean isPreviewing = true;
	/*
	 * layout to contain post-capture buttons
	 */
	private LinearLayout postCaptureActionsWrapper;
	private FrameLayout cameraPreview;
	/*
	 * flag to start the camera on resume
	 */
	private boolean startCamera = true;
	private List<Camera.Size> supportedPreviewSizes;
	private List<String> focusModes;
	private Camera.Size previewSize;
	private static int AUTO_FOCUS_DELAY = 5000; 
	private Handler autoFocusHandler;
	private ProgressDialog progressDialog;
	private byte[] pictureData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		
		captureButton = (Button)findViewById(R.id.capture_button);
		captureButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(camera != null){
					progressDialog = ProgressDialog.show((Activity)v.getContext(), null, getString(R.string.saving_image));
					progressDialog.setCancelable(false);	// prevent bugs closed dialog
					// The button is enabled again only once the capture ends (ProcessImage.onPostExecute
					// or an empty picture), so a capture in progress blocks another one.
					isPreviewing = false;
					captureButton.setEnabled(false);		// prevent user tap multiply to bugs save photo
					// get an image from the camera
					camera.takePicture(null, null, pictureCallback);
				} else {
					try {
						Crouton.makeText(CameraActivity.this, getString(R.string.camera_scan_no_camera),
								Style.ALERT).show();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
	    });
		
		postCaptureActionsWrapper = (LinearLayout)findViewById(R.id.post_capture_actions_wrapper);
		
		retakeButton = (Button)findViewById(R.id.retake_button);
		retakeButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				postCaptureActionsWrapper.setVisibility(View.INVISIBLE);
				captureButton.setVisibility(View.VISIBLE);
				// Retake opens the camera if needed and rebuilds the preview view from scratch.
				getCameraAndStartPreview();
			}
			
		});
		
		continueButton = (Button)findViewById(R.id.continue_button);
		continueButton.setOnClickListener(new View.OnClickListener(){

			// Saves whatever bytes the most recent capture left in pictureData.
			public void onClick(View v) {
				/*
				 * continue then get Uri image, async task to do not block UI
				 */
				new ProcessImage().execute();
			}
			
		});
	}

	
	@Override
	public void onBackPressed() {
		
		// 0 equals RESULT_CANCELED, so the caller receives no image.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releasing on every pause frees the camera for other applications. onResume opens it
		// again because camera is set back to null.
		releaseCameraAndStopPreview();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The camera is opened only when camera is null, so a resume without a prior pause does
		// not open a second instance.
		if(startCamera){
			try {
				// Open the default i.e. the first rear facing camera.
				if(camera == null){
					getCameraAndStartPreview();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Crouton.cancelAllCroutons();
	}

	/**
	 * Returns null when the camera is in use or absent; the exception is swallowed.
	 */
	public Camera getCameraInstance(){
	    Camera c = null;
	    try {
	        c = Camera.open(); // attempt to get a Camera instance
	    }
	    catch (Exception e){
	        // Camera is not available (in use or does not exist)
	    }
	    return c; // returns null if camera is unavailable
	}
	
	/**
	 * Create preview camera surface
	 */
	private void getCameraAndStartPreview(){
		if(camera == null)
			camera = getCameraInstance();
		// Order matters here. The preview size and focus mode are set before setParameters, and
		// both happen before the preview view is attached, because its surface callbacks start the
		// preview.
		cameraParameters = this.camera.getParameters();
		focusModes = cameraParameters.getSupportedFocusModes();
		supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
		cameraPreview = (FrameLayout) findViewById(R.id.camera_preview);
		// Old preview views are removed so that retakes do not stack surfaces.
		cameraPreview.removeAllViews();
		getOptimalPreviewSize(supportedPreviewSizes, DeviceUtil.getScreenWidth(this), DeviceUtil.getScreenHeight(this));
		cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
		// Continuous picture focus is preferred and auto is the fallback. If neither is supported,
		// the camera keeps its default mode.
		if(focusModes!= null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
			cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes!=null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
			cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(cameraParameters);
		preview = new CameraPreview(this, camera);
		cameraPreview.addView(preview);
		cameraPreview.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				boolean touched = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// A tap triggers a single focus pass only when auto focus is listed as
					// supported.
					if (focusModes!=null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
						camera.autoFocus(null);
					}
					touched = true;
				}
				return touched;
			}
			
		});
	}
	
	/**
	 * Release camera reference and stop the preview
	 * 
	 */
	private void releaseCameraAndStopPreview(){
		// The surface callback is removed before release so surface events cannot reach a released
		// camera. camera is nulled last so the next onResume opens a new instance.
		if (camera != null){
			camera.cancelAutoFocus();
			this.preview.getHolder().removeCallback(this.preview);
			camera.setPreviewCallback(null);
	        camera.stopPreview();
	        camera.release();        // release the camera for other applications
	        this.camera = null;
		}
	}
	
	/**
	 * Do this when user capture image
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		// Null or empty data is reported and logged instead of being saved.
		public void onPictureTaken(byte[] data, Camera camera) {
			pictureData = data;
			if(data != null && data.length > 0){
				new ProcessImage().execute();
			} else {
				if(progressDialog != null)
					progressDialog.dismiss();
				captureButton.setEnabled(true);
				Crouton.makeText(CameraActivity.this, getString(R.string.camera_scan_fail), Style.ALERT).show();
				//invoke logging error
				new UploadReceiptCrashLoggingTask().execute(getBaseContext(),
						"camera_scan_fail", getString(R.string.camera_scan_fail), null);
			}
		}
	};

	/**
	 * Saves off the UI thread. A non-null Uri is returned to the caller with RESULT_OK and the
	 * activity finishes. A null Uri leaves the activity open.
	 */
	private class ProcessImage extends AsyncTask<Void, Void, Uri>{

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Uri doInBackground(Void... params) {
			Uri uri = previewPhotoAccepted();
			return uri;
		}
		
			@Override
		protected void onPostExecute(Uri uri) {
			if(progressDialog != null)
				progressDialog.dismiss();
			
			captureButton.setEnabled(true);
			if(uri != null){
				Intent intent = new Intent();
				intent.setData(uri);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * Surface that starts the camera preview once the surface exists. The two-argument constructor
	 * sets no auto focus callback, so the delayed focus call is skipped.
	 */
	public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	    private SurfaceHolder mHolder;
	    private Camera mCamera;
	    private Camera.AutoFocusCallback mAutoFocusCallback;

	    public CameraPreview(Context context, Camera camera, Camera.AutoFocusCallback autoFocusCallback) {
	        super(context);
	        mCamera = camera;
	        mAutoFocusCallback = autoFocusCallback;
	        
	        // Install a SurfaceHolder.Callback so we get notified when the
	        // underlying surface is created and destroyed.
	        mHolder = getHolder();
	        
	        mHolder.addCallback(this);
	        // deprecated setting, but required on Android versions prior to 3.0
	        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    }
	    
	    public CameraPreview(Context context, Camera camera) {
	        super(context);
	        mCamera = camera;
	        mAutoFocusCallback = null;
	        
	        // Install a SurfaceHolder.Callback so we get notified when the
	        // underlying surface is created and destroyed.
	        mHolder = getHolder();
	        
	        mHolder.addCallback(this);
	        // deprecated setting, but required on Android versions prior to 3.0
	        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    }

	    public void surfaceCreated(SurfaceHolder holder) {
	        // The Surface has been created, now tell the camera where to draw the preview.
	        try {
	        	mCamera.setPreviewDisplay(holder);
	        	// 90 degrees turns the landscape sensor preview upright on a portrait screen.
	        	// savePhoto rotates the saved image by the same amount.
	        	mCamera.setDisplayOrientation(90);
	        	mCamera.startPreview();
	        	Handler h = new Handler();
	        	// Focus is requested 200 ms after the preview starts, and only when a callback was
	        	// supplied.
	        	h.postDelayed(new Runnable(){
					@Override
					public void run() {
						if(mAutoFocusCallback!= null)
							mCamera.autoFocus(mAutoFocusCallback);
					}	        		
	        	}, 200);
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (RuntimeException e){
	        	// ignore
	        } catch (Exception e) {
	        	
	        }
	    }

	    public void surfaceDestroyed(SurfaceHolder holder) {
	        // empty. Take care of releasing the Camera preview in your activity.
	    }

	    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	        // If your preview can change or rotate, take care of those events here.
	        // Make sure to stop the preview before resizing or reformatting it.

	        if (mHolder.getSurface() == null){
	          // preview surface does not exist
	          return;
	        }

	        // stop preview before making changes
	        try {
	            mCamera.stopPreview();
	        } catch (Exception e){
	          // ignore: tried to stop a non-existent preview
	        	e.printStackTrace();
	        }

	        // start preview with new settings
	        try {
				mCamera.setDisplayOrientation(90);
	            mCamera.setPreviewDisplay(mHolder);
	            mCamera.startPreview();
	            Handler handler = new Handler();
	        	handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						if(mAutoFocusCallback!= null)
							mCamera.autoFocus(mAutoFocusCallback);
					}	        		
	        	}, 200);

	        } catch (RuntimeException e){
	        	// ignore
	        } catch (Exception e){
	            e.printStackTrace();
	        }
	    }
	}
	
	private Uri previewPhotoAccepted(){
		return savePhoto(pictureData);
	}
	
	private void previewPhotoRejected(){
	}
	
	/**
	 * Decodes, rotates and recompresses the captured JPEG, then writes it to a new timestamped
	 * file. Returns the file Uri, or null when no file could be made or any step failed.
	 */
	private Uri savePhoto(byte[] imageData){
		File pictureFile = getOutputMediaFile(getBaseContext(), MEDIA_TYPE_IMAGE);
		Uri uri = null;
		if (pictureFile == null){
	        Log.d("", "Error creating media file, check storage permissions");
			showAlert(R.string.image_save_fail);
			//invoke logging error
			new UploadReceiptCrashLoggingTask().execute(getBaseContext(),
					"image_save_fail", getString(R.string.image_save_fail), null);
	        return null;
	    }
		
	    try {
	    	System.out.println("image size: "+imageData.length);
	    	Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
	    	bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

			// 2 * 1024 * 1024 = 2,097,152 bytes. streamLength starts at this limit, so the loop
			// runs at least once and array is non-null after it.
			int MAX_POST_PROCESSED_BYTE_SIZE = 2 * 1024 * 1024;
			int streamLength = MAX_POST_PROCESSED_BYTE_SIZE;
			byte[] array = null;
			// Starts at 120 because each pass subtracts 20 before compressing, so the qualities
			// tried are 100, 80, 60, 40 and 20. The loop ends after the quality-20 pass even if
			// the output is still 2 MiB or more, and that output is written.
			int compressQuality = 120; 
	    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    	// lower the JPEG quality step by step until the image fits the size limit
	    	while (streamLength >= MAX_POST_PROCESSED_BYTE_SIZE && compressQuality > 20){
	    		try {
					// reset discards the previous attempt so each pass measures only its own
					// output.
					bos.flush();
					bos.reset();
				} catch (IOException e) {
					e.printStackTrace();
				}

	    		compressQuality -= 20;
		    	bmp.compress(Bitmap.CompressFormat.JPEG, compressQuality, bos);
		    	array = bos.toByteArray();
		    	streamLength = array.length;
		    	Log.d("Image Upload", "Quality: "+compressQuality);
		    	Log.d("Image Upload", "Size: "+streamLength);
	    	}
	    	
	    	// getting the file and saving it
	        FileOutputStream fos = new FileOutputStream(pictureFile);
	        fos.write(array);
	        fos.close();
	        uri = Uri.fromFile(pictureFile);
	        return uri;
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
			showAlert(R.string.image_save_fail);
			//invoke logging error
			new UploadReceiptCrashLoggingTask().execute(getBaseContext(),
					"image_save_fail", getString(R.string.image_save_fail), null);
	    } catch(IOException e){
	    	e.printStackTrace();
			showAlert(R.string.image_save_fail);
			//invoke logging error
			new UploadReceiptCrashLoggingTask().execute(getBaseContext(),
					"image_save_fail", getString(R.string.image_save_fail), null);
		} catch (Exception e) {
			e.printStackTrace();
			showAlert(R.string.image_compress_fail);
			//invoke logging error
			new UploadReceiptCrashLoggingTask().execute(getBaseContext(),
					"image_compress_fail", getString(R.string.image_compress_fail), null);
		}
	    return uri;
	}
	
	/** Shows an alert on the UI thread; savePhoto runs in ProcessImage's background thread. */
	private void showAlert(final int messageId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Crouton.makeText(CameraActivity.this, getString(messageId), Style.ALERT).show();
			}
		});
	}
	
	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(Context context, int type){
	      return Uri.fromFile(getOutputMediaFile(context, type));
	}

	/** Create a File for saving an image or video */
	public static File getOutputMediaFile(Context context, int type){
	    File mediaStorageDir;
	    // External storage is used when it is mounted. Otherwise the app-private directory from
	    // getDir is used.
	    if(isExternalStorageWritable()){
	    	mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
		              + File.separator + "Capitastar");
		    // This location works best if you want the created images to be shared
		    // between applications and persist after your app has been uninstalled.

		    // Create the storage directory if it does not exist
		    if (!mediaStorageDir.exists()){
		        mediaStorageDir.mkdirs();
		    }
	    } else {
	    	mediaStorageDir = context.getDir("Capitastar", Context.MODE_PRIVATE);
	    }
	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    File mediaFile;
	    if (type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "IMG_"+ timeStamp + ".jpg");
	    } else if(type == MEDIA_TYPE_VIDEO) {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "VID_"+ timeStamp + ".mp4");
	    } else {
	        // Any type other than image or video gives null.
	        return null;
	    }
	    return mediaFile;
	}
	
	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	private void getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
	    // Screen height/width is compared with size width/height, which fits a portrait screen
	    // against landscape sensor sizes. For example, a 1080x1920 screen gives 1.78, which
	    // matches a 1920x1080 size. Among sizes within 0.1 of the ratio, the one whose height is
	    // closest to h wins.
	    final double ASPECT_TOLERANCE = 0.1;
	    Log.i("", "width: "+w+" height: "+h);
	    double targetRatio = (double) h / w;
	    if (sizes == null)
	        return;

	    double minDiff = Double.MAX_VALUE;

	    int targetHeight = h;

	    // Try to find an size match aspect ratio and size
	    for (Camera.Size size : sizes) {
	        double ratio = (double) size.width / size.height;
	        if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
	            continue;
	        if (Math.abs(size.height - targetHeight) < minDiff) {
	            previewSize = size;
	            minDiff = Math.abs(size.height - targetHeight);
	        }
	    }

	    // Cannot find the one match the aspect ratio, ignore the requirement
	    if (previewSize == null) {
	        minDiff = Double.MAX_VALUE;
	        for (Camera.Size size : sizes) {
	            if (Math.abs(size.height - targetHeight) < minDiff) {
	                previewSize = size;
	                minDiff = Math.abs(size.height - targetHeight);
	            }
	        }
	    }
	    Log.i("", "width: "+previewSize.width+" height: "+previewSize.height);
	}


	/**
	 * params must hold four entries: Context, exception type, description and custom data. Null
	 * strings are sent as empty strings. Returns true only on HTTP 200.
	 */
	public static class UploadReceiptCrashLoggingTask extends AsyncTask<Object, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			HttpURLConnection conn =null;
			try{
				final Context context = (Context) params[0];
				final String
						exType = (String) (params[1] == null ? "" : params[1]),
						exDesc = (String) (params[2] == null ? "" : params[2]),
						cData = (String) (params[3] == null ? "" : params[3]);
				String response = "";
				URL url = null;
				// ENVIRON_FLAG 1 selects the production host. Any other value selects the
				// development host.
				if(CapitastarConst.ENVIRON_FLAG == 1)
					url = new URL("https://api.example/v3/error_stats/exception");
				else
					url = new URL("https://api-dev.example/v3/error_stats/exception");
			
				conn = (HttpURLConnection) url.openConnection();
				// The read timeout is 10 s and the connect timeout is 15 s.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				List<Pair<String, String>> forms = new ArrayList<Pair<String, String>>();
				forms.add(new Pair<String, String>("bid", DeviceUtil.getDeviceId(context)));
				forms.add(new Pair<String, String>("mid", CapitastarConfig.getMemberNo(context)));
				forms.add(new Pair<String, String>("country", CapitastarConst.getCapitastarCountryString()));
				forms.add(new Pair<String, String>("platform", "android"));
				forms.add(new Pair<String, String>("app_ver", DeviceUtil.getAppVersionName(context)));
				forms.add(new Pair<String, String>("os_ver", ""+Build.VERSION.RELEASE));
				forms.add(new Pair<String, String>("ex_type", exType));
				forms.add(new Pair<String, String>("ex_desc", exDesc));
				forms.add(new Pair<String, String>("cdata", cData));
			
				// Send form data
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(getQuery(forms));
				writer.flush();
				writer.close();
				os.close();
			
				// Any status other than 200 counts as failure, and the body is read only on 200.
				if(conn.getResponseCode()== 200){
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line;
					while ((line = br.readLine()) != null) {
						response += line;
					}
					System.out.println("url: "+url);
					System.out.println("form: "+getQuery(forms));
					System.out.println("Upload receipt error exception response: "+response);
					return true;
				}
				System.out.println("url: "+url);
				System.out.println("form: "+getQuery(forms));
				System.out.println("Upload receipt error exception response: "+response);
				return false;
			
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	
		@Override
		protected void onPostExecute(Boolean result){
			if(result){
				System.out.println("Exception upload success");
			} else {
				System.out.println("Exception upload fail");
			}
		}
	}	

	/**
	 * Builds an application/x-www-form-urlencoded body. Each key and value is UTF-8 URL-encoded,
	 * and pairs are joined with "&" in list order. For example, ("platform","android") and
	 * ("ex_type","image save") give "platform=android&ex_type=image+save". An empty list gives "".
	 */
	private static String getQuery(List<Pair<String, String>> forms) throws UnsupportedEncodingException
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;
	 
	    for (Pair<String, String> pair : forms)
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");
	        result.append(URLEncoder.encode(pair.first, "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.second, "UTF-8"));
	    }
	    return result.toString();
	}

}
