/*
 * Displays a receipt image whose URI arrives in the fragment arguments, and lets the user accept
 * it or go back and scan again. onCreate reads the arguments, and onCreateView builds the buttons,
 * configures the shared image loader and then loads the preview behind a progress dialog.
 * Accepting starts Base64StringFromBitmap, which re-encodes the image as JPEG under 2 MB in the
 * background, passes the Base64 text to ScanReceiptAsync and pops this fragment. If that last step
 * throws IllegalStateException, two flags record the outcome and onResume finishes the pop or
 * reports the failure later.
 */
package com.tortalin.capitastar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.image.ScanReceiptImageLoader;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.scan.ScanReceiptAsync;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.capitastar.util.CapitastarConst;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

/**
 * Fragment that previews a captured or chosen receipt image and handles the accept and retake
 * buttons.
 */
public class ScanReceiptPreview extends BaseFragment implements View.OnClickListener {

    private View view;
    private ImageView preview;
    private ProgressDialog progressDialog;
    private String selectedImagelib;
    private Uri selectedImage;
    private Button b_accept, b_cancel;
    private Uri imageUri;
    private ChosenImage chosenImage;
    /**
     * Both come from the arguments. isGalleryImage hides the cancel button, and isScannedImage
     * decides whether cancel is disabled while encoding runs.
     */
    private boolean isScannedImage, isGalleryImage;
    /**
     * Set by onPostExecute before it sends and pops; onResume reads it to choose between retrying
     * the pop and reporting a compression failure.
     */
    private boolean isImageCompressed = false;
    /**
     * Set only when onPostExecute throws IllegalStateException, so onResume can finish the
     * interrupted work.
     */
    private boolean isIllegalStateError = false;

    /**
     * Assigned in imageInit, which must run before the image is displayed.
     */
    private com.tortalin.android.image.ScanReceiptImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, both flags stay false and imageUri stays null.
        if (getArguments() != null) {
            isScannedImage = getArguments().getBoolean("is_scanned_image", false);
            isGalleryImage = getArguments().getBoolean("is_gallery_image", false);
            imageUri = getArguments().getParcelable("image_uri");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.android_gallery_preview, container, false);

        ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.menu_scan_receipt));
        Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.menu_scan_receipt),
                "fonts/HelvLight-Regular.ttf");
        initUI(view);
        // imageInit assigns imageLoader, so it has to run before displayImage below.
        imageInit();

        // Each loading callback that ends the load dismisses the dialog opened in
        // onLoadingStarted, so the non-cancellable dialog cannot stay on screen.
        imageLoader.displayImage(imageUri.toString(), preview, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The dialog cannot be cancelled by the user and is dismissed only when loading
                // fails, completes or is cancelled.
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
                progressDialog.setCancelable(false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The failure message stays in this fragment's root view, and the same message is
                // sent to the crash-logging task under the key image_load_fail.
                AlertUtil.persistCrouton(getActivity(), getString(R.string.image_load_fail),
                        (ViewGroup) ScanReceiptPreview.this.view);
                new CameraActivity.UploadReceiptCrashLoggingTask().execute(getActivity(), "image_load_fail",
                        getString(R.string.image_load_fail), null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        return view;
    }

    public void initUI(View view) {
        preview = (ImageView) view.findViewById(R.id.iv_gallery_preview);

        b_accept = (Button) view.findViewById(R.id.b_gallery_accept);
        b_accept.setOnClickListener(this);

        b_cancel = (Button) view.findViewById(R.id.b_gallery_cancel);
        b_cancel.setOnClickListener(this);

        // Gallery images get no retake button, leaving accept as the only action.
        if (isGalleryImage)
            b_cancel.setVisibility(View.GONE);

    }

    private void imageInit() {

        // cache
        File cacheDir = StorageUtils.getCacheDirectory(getActivity());

        // display image setting
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false)
                .resetViewBeforeLoading(true).build();

        // config
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCacheExtraOptions(480, 800)
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1).tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                .discCache(new UnlimitedDiscCache(cacheDir)).discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getActivity())).imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(displayOptions).writeDebugLogs().build();

        // The loader is configured again each time the view is created.
        imageLoader = com.tortalin.android.image.ScanReceiptImageLoader.getInstance_2();
        imageLoader.init(config);

    }

    @Override
    public void onResume() {
        super.onResume();

        checkForCrashes();

        // Finishes what onPostExecute could not finish when it threw IllegalStateException.
        if (isIllegalStateError) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A compressed image has already been sent, so only the failed pop is retried.
            // Otherwise the compression failure is shown and logged, and the flag is cleared.
            if (isImageCompressed) {
                getFragmentManager().popBackStackImmediate();
            } else {
                AlertUtil.persistCrouton(getActivity(), getString(R.string.image_compress_fail),
                        (ViewGroup) view);
                new CameraActivity.UploadReceiptCrashLoggingTask().execute(getActivity(), "image_compress_fail",
                        getString(R.string.image_compress_fail), null);
                isIllegalStateError = false;
            }
        }
    }

    private void checkForCrashes() {
        // Registered on every resume, with pending crash reports uploaded without asking the user.
        CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing Capitastar activity and finishes the
            // activities above it, instead of stacking a new one.
            Intent intent = new Intent(getActivity(), Capitastar.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.b_gallery_cancel:

            // Retake needs a connection. It pops this preview, then asks the fragment tagged
            // ScanReceiptFragment to start a new scan, so that fragment must be on the stack under
            // that tag.
            if (NetworkManager.isConnected(getActivity())) {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStackImmediate();
                ((ScanReceipt) fragmentManager.findFragmentByTag("ScanReceiptFragment")).scanReceipt();
            } else {
                AlertUtil.persistCrouton(getActivity(),
                        getActivity().getResources().getString(R.string.receipt_warningMessage), (ViewGroup) view);
            }

            break;

        case R.id.b_gallery_accept:

            if (NetworkManager.isConnected(getActivity())) {
                // Any visible message, such as an earlier offline warning, is cleared before
                // encoding starts.
                Crouton.cancelAllCroutons();
                new Base64StringFromBitmap().execute(imageUri);
            } else {
                AlertUtil.persistCrouton(getActivity(),
                        getActivity().getResources().getString(R.string.receipt_warningMessage), (ViewGroup) view);
            }

            break;

        default:
            break;
        }
    }

    @SuppressWarnings("unused")
    private int getBitmapByteCount(Bitmap bm) {
        int bytes = 0;

        bytes = bm.getRowBytes() * bm.getHeight();

        int bytesPerPixel = 0;
        {
            switch (bm.getConfig()) {
            case ALPHA_8:
                bytesPerPixel = 1;

                break;
            case ARGB_4444:
                bytesPerPixel = 2;

                break;
            case ARGB_8888:
                bytesPerPixel = 4;

                break;
            case RGB_565:
                bytesPerPixel = 2;

                break;

            default:
                break;
            }
        }
        bytes = bytes / bytesPerPixel;

        System.out.println("File Size: " + bytes);
        return bytes;

    }

    /**
     * Runs inside doInBackground. It returns an empty string after it has already shown and logged
     * a load or stream error, null when no bitmap was decoded, and the Base64 JPEG text otherwise.
     */
    private String returnBase64StringFromBitmap(Uri uri) {
        String base64String = null;
        Bitmap bitmap = null;
        byte[] ba = null;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            AlertUtil.persistCrouton(getActivity(), getString(R.string.unable_to_retrieve_file),
                    (ViewGroup) view);
            new CameraActivity.UploadReceiptCrashLoggingTask().execute(getActivity(), "unable_to_retrieve_file",
                    getString(R.string.unable_to_retrieve_file), null);
            return "";
        } catch (IOException e) {
            AlertUtil.persistCrouton(getActivity(), getString(R.string.file_corrupted), (ViewGroup) view);

            new CameraActivity.UploadReceiptCrashLoggingTask().execute(getActivity(), "file_corrupted", getString(R.string.file_corrupted), null);
            e.printStackTrace();
            return "";
        }

        if (bitmap != null) {

            // lower the JPEG quality step by step until the result is under the size limit
            int MAX_POST_PROCESSED_BYTE_SIZE = 1024 * 1024 * 2;
            // Starting at the limit makes the loop run at least once.
            int byteLength = MAX_POST_PROCESSED_BYTE_SIZE;
            // Quality drops by 20 before each compression, so the attempts are 100, 80, 60, 40 and
            // 20, and the loop ends after 20 even if the size is still over the limit. For
            // example, 3 MB at 100 and then 1.5 MB at 80 stops at 80.
            int quality = 120;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            while (byteLength >= MAX_POST_PROCESSED_BYTE_SIZE && quality > 20) {
                try {
                    // The reset removes the previous attempt, so toByteArray holds only the
                    // current quality's bytes.
                    baos.flush();
                    baos.reset();
                } catch (IOException e) {

                    new CameraActivity.UploadReceiptCrashLoggingTask().execute(getActivity(), "image_compress_fail",
                            getString(R.string.image_compress_fail), null);
                    e.printStackTrace();
                    return "";
                }

                quality -= 20;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                ba = baos.toByteArray();
                byteLength = ba.length;

                Log.d("Image Upload", "Quality: " + quality);
                Log.d("Image Upload", "Size: " + byteLength);
            }

            // The bytes from the last attempt are encoded, even if the loop stopped at quality 20
            // while still over 2 MB.
            if (ba != null) base64String = Base64.encodeToString(ba, Base64.DEFAULT);

        }

        return base64String;
    }

    /**
     * Reads the whole file in 8 KB chunks and Base64-encodes it. It returns null if the file
     * cannot be opened, and after a read error it encodes only the bytes read so far.
     */
    private String returnBase64String(File fileName) {
        String resultBase64StringValue = null;
        byte[] ba = null;

        InputStream is = null;
        try {
            is = new FileInputStream(fileName);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        if (is != null) {
            int nRead;
            byte[] data = new byte[8192];

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                while ((nRead = is.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] decodedBytes = buffer.toByteArray();
            resultBase64StringValue = Base64.encodeToString(decodedBytes, Base64.DEFAULT);

            close(is);

        } else {
            close(is);
        }
        
        return resultBase64StringValue;
    }

    /**
     * Accepts null and only logs a failure to close, so callers need no checks.
     */
    public static void close(InputStream inputStream) {
        try {
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute locks the buttons and shows a dialog, doInBackground encodes the image, and
     * onPostExecute unlocks the buttons and either sends the result or reports a failure.
     */
    private class Base64StringFromBitmap extends AsyncTask<Uri, Void, String> {

        Bitmap bitmap = null;
        String encodedString = null;

        @Override
        protected void onPreExecute() {
            // Cancel is only toggled for scanned images. For gallery images it is hidden anyway.
            if (isScannedImage)
                b_cancel.setEnabled(false);
            b_accept.setEnabled(false);

            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.preparing_image));
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(Uri... params) {
            Uri uri = params[0];
            return returnBase64StringFromBitmap(uri);
        }

        @Override
        protected void onPostExecute(String encodedString) {
            try {
                if (isScannedImage)
                    b_cancel.setEnabled(true);
                b_accept.setEnabled(true);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // There are three outcomes. Text is sent; null means no bitmap was decoded and is
                // reported here; an empty string was already reported inside
                // returnBase64StringFromBitmap, so only the flag is cleared.
                if (encodedString != null && encodedString != "") {
                    // The flag is set before the pop, so if the pop throws, onResume knows the
                    // image was already sent and retries only the pop.
                    isImageCompressed = true;

                    new ScanReceiptAsync(getActivity()).execute(encodedString);
                    getFragmentManager().popBackStackImmediate();
                } else if(encodedString == null) {
                    isImageCompressed = false;
                    AlertUtil.persistCrouton(getActivity(), getString(R.string.image_compress_fail),
                            (ViewGroup) view);
                    new CameraActivity.UploadReceiptCrashLoggingTask().execute(getActivity(), "image_compress_fail",
                            getString(R.string.image_compress_fail), null);
                } else {
                    isImageCompressed = false;
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
                isIllegalStateError = true;
            }
        }

    }
}
