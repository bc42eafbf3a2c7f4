/*
 * Loads the image named by the intent's data URI, lets the user crop it in a CropView, and returns
 * the crop as a FileProvider content URI in the result intent. Decoding and downscaling run in a
 * background CropTask. The task reports start, success and failure through a BitmapLoadListener,
 * which the activity uses to show or dismiss a progress dialog, fill the crop view, or finish. The
 * save button crops, writes the bitmap to a file and finishes with RESULT_OK, and destroying the
 * activity cancels a task that is still running.
 */
package com.bralerix.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.Toast;

import com.kikatech.ime.indian.R;
import com.lyft.android.scissors.CropView;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;

import java.io.File;
import java.io.IOException;

public class ImageScissorActivity extends BaseActivity {
    private AppCompatButton saveButton;
    private CropView cropView;
    private Uri sourceUri;
    private CropTask cropTask;

    /**
     * The source image travels as the intent data, and onCreate finishes at once if it is missing.
     */
    public static Intent createIntent(Context context, Uri sourceUri) {
        Intent intent = new Intent(context, ImageScissorActivity.class);
        intent.setData(sourceUri);
        return intent;
    }

    @Override
    public String getPageName() {
        return "ImageCrop";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without a source URI the activity finishes before setContentView, so no views are bound
        // and no task starts.
        if (null == intent || null == intent.getData()) {
            finish();
            return;
        }

        sourceUri = intent.getData();

        setContentView(R.layout.a_);

        cropView = (CropView) findViewById(R.id.i6);
        saveButton = (AppCompatButton) findViewById(R.id.i7);

        // Sets the crop viewport's aspect ratio to the constant shown, so every crop keeps the
        // same width-to-height proportion.
        cropView.setViewportRatio(1.3636364F);

        if (cropTask != null) {
            cropTask.cancel(true);
            cropTask = null;
        }

        // The listener runs on the main thread: onLoadStart is called from onPreExecute, and
        // success or failure from onPostExecute. The progress dialog cannot be cancelled, so the
        // user waits until loading ends.
        cropTask = new CropTask(getContentResolver(), sourceUri, new ThemeCreatorActivity.BitmapLoadListener() {
            @Override
            public void onLoadStart(AsyncTask task) {
                ProgressDialog dialog = new ProgressDialog(ImageScissorActivity.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                showDialog(dialog);
            }

            @Override
            public void onLoadSuccess(AsyncTask task, Bitmap bitmap, int rotateDegree) {
                cropView.setImageBitmap(bitmap);
                dismissDialog();
            }

            @Override
            public void onLoadFailed(AsyncTask task) {
                dismissDialog();
                finish();
            }
        });
        // THREAD_POOL_EXECUTOR lets the decode run alongside other AsyncTasks instead of queuing
        // on the default serial executor.
        cropTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null crop result does nothing. If saving throws, or getUriForFile throws
                // because the authority or the file location does not match a declared
                // FileProvider, the error is logged and a toast shows. In that case contentUri
                // stays null and the screen stays open.
                Bitmap resultBmp = cropView.crop();
                Uri contentUri = null;
                if (null != resultBmp) {
                    try {
                        File file = FileUtils.saveBitmap(getApplicationContext(), resultBmp);
                        contentUri = FileProvider.getUriForFile(v.getContext().getApplicationContext(),
                                "com.kikatech.ime.indian.provider.files", file);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        Toast.makeText(v.getContext(), R.string.dv, Toast.LENGTH_LONG).show();

                    }

                    if (null != contentUri) {
                        Intent resultIntent = new Intent();
                        resultIntent.setData(contentUri);
                        setResult(RESULT_OK, resultIntent);
                        closePage();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so the listener does not touch a destroyed
        // activity.
        if (cropTask != null && !cropTask.isCancelled()) {
            cropTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Being a static nested class, it holds no implicit reference to the activity, only the
     * resolver, URI and listener passed in.
     */
    private static class CropTask extends AsyncTask<Void, Void, Bitmap> {
        private ContentResolver resolver;
        private Uri sourceUri;
        private ThemeCreatorActivity.BitmapLoadListener callback;

        CropTask(ContentResolver resolver, Uri sourceUri, ThemeCreatorActivity.BitmapLoadListener callback) {
            this.resolver = resolver;
            this.sourceUri = sourceUri;
            this.callback = callback;
        }

        /**
         * Opens the URI read-only, decodes the full-size image and closes the descriptor. It
         * returns null when the resolver gives no descriptor or the data cannot be decoded.
         */
        private Bitmap decodeBitmap(Uri uri) throws IOException {
            Bitmap bitmap = null;
            ParcelFileDescriptor fileDescriptor = resolver.openFileDescriptor(uri, "r");
            if (null != fileDescriptor) {
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor());
                fileDescriptor.close();
            }
            return bitmap;
        }

        protected Bitmap decodeScaled(Void... params) {
            long start = SystemClock.elapsedRealtime();
            Bitmap result = null;
            try {
                Bitmap decoded = decodeBitmap(sourceUri);
                if (null != decoded) {
                    int maxSize = 1920;
                    // Downscale so that the longer side is at most maxSize
                    if (decoded.getWidth() > maxSize || decoded.getHeight() > maxSize) {
                        // With maxSize 1920, a 4000x3000 image gives a ratio of 4000/1920 ≈ 2.083
                        // and a height of 3000/2.083 = 1440, so it becomes 1920x1440. A 3000x4000
                        // image becomes 1440x1920, a square 2500x2500 becomes 1920x1920, and a
                        // 1000x800 image is returned unscaled.
                        int width = decoded.getWidth();
                        int height = decoded.getHeight();
                        if (width > height) {
                            float rawWidth = (float) width;
                            float ratio = rawWidth / maxSize;
                            height = (int) (height / ratio);
                            width = maxSize;
                        } else if (height > width) {
                            float rawHeight = (float) height;
                            float ratio = rawHeight / maxSize;
                            width = (int) (width / ratio);
                            height = maxSize;
                        } else {
                            width = maxSize;
                            height = maxSize;
                        }
                        result = Bitmap.createScaledBitmap(decoded, width, height, true);
                    } else {
                        result = decoded;
                    }

                    // The timing and the analytics event happen only for a successful decode,
                    // cover both decoding and scaling, and carry the source URI string.
                    long decodeTime = SystemClock.elapsedRealtime() - start;
                    Bundle logBundle = new Bundle();
                    logBundle.putString("url", sourceUri.toString());
                    AnalyticsTracker.getInstance().logEventWithTime("image_scissor_job", logBundle, decodeTime);
                }
            } catch (Exception e) {
                // Any exception, including an IOException from opening the URI, is swallowed and
                // leaves the result null, which later leads to onLoadFailed.
                e.printStackTrace();
            }
            return result;
        }

        /**
         * A non-null bitmap goes to onLoadSuccess with -1 as the rotation argument. A null result
         * goes to onLoadFailed, which makes the activity finish.
         */
        protected void deliverResult(Bitmap result) {
            super.onPostExecute(result);

            if (null != result) {
                callback.onLoadSuccess(this, result, -1);
            } else {
                callback.onLoadFailed(this);
            }
        }

        /**
         * doInBackground and onPostExecute only delegate, so the work lives in decodeScaled and
         * the delivery in deliverResult.
         */
        @Override
        protected Bitmap doInBackground(Void[] params) {
            return decodeScaled(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.onLoadStart(this);
        }
    }
}
