/*
 * Shows a live camera preview and saves one photo per tap. onShow and refresh call startPreview,
 * which enables the orientation tracker and opens the camera through openPreview. openPreview
 * wraps the camera in a CameraPreview, and its first measurement resizes the page to the preview
 * through applyLayoutSize. The capture button writes the JPEG to the picture directory, reports
 * its file URI or an error string to the parent app, and then closes the page. The camera and
 * captureEnabled are shared state: stopPreview, run on hide, destroy, onVisible and after each
 * capture, releases and clears them, and the flip button stops the preview and reopens it.
 */
package com.bralerix.open.page;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.kikatech.ime.indian.R;
import com.bralerix.open.data.CameraUtils;
import com.bralerix.open.data.OrientationTracker;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.widgets.CameraPreview;
import com.bralerix.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Captures a photo with the device camera.
 */
public class CameraPage extends BaseAppView {
    private CameraPreview cameraPreview;
    private ImageView captureButton;
    private ImageView flipButton;
    private FrameLayout rootLayout;
    private FrameLayout previewContainer;

    /**
     * Null whenever no camera is held. openPreview sets it, and stopPreview and showCameraError
     * release it and set it back to null.
     */
    private Camera camera;
    private boolean useFrontCamera;
    private OrientationTracker orientationHelper;
    private boolean captureEnabled;
    /**
     * Set when a new preview is attached, so that only the preview's first onMeasured call resizes
     * the page.
     */
    private boolean pendingResize;

    public CameraPage(Context context, ThirdPartyAppInfo appInfo,
                      ParentCallback callback, Handler handler) {
        super(context, appInfo, callback, handler);
        initViews();
    }

    /**
     * Shrinks this page to the preview's size and centres it, then shows the flip and capture
     * buttons.
     */
    private void applyLayoutSize(int previewWidth, int previewHeight) {
        // The cast needs this page to sit in a FrameLayout parent; any other parent type throws
        // ClassCastException.
        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) getLayoutParams());
        lp.height = previewHeight;
        lp.width = previewWidth;
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);
        requestLayout();

        flipButton.setVisibility(VISIBLE);
        captureButton.setVisibility(VISIBLE);
    }

    /**
     * Any exception is swallowed. A failure at or before Camera.open returns null. A failure after
     * it returns the opened camera with only the settings applied up to that point.
     */
    private Camera openCamera(boolean preferFront) {
        Camera camera = null;
        try {
            int cameraId = CameraUtils.findCameraId(preferFront);
            camera = Camera.open(cameraId);
            CameraUtils.setDisplayOrientation(getContext(), cameraId, camera);
            // Uses the tracker's current reading, which is why startPreview enables the tracker
            // before openPreview runs.
            CameraUtils.setCameraRotation(orientationHelper.getOrientation(), cameraId, camera);
            Camera.Parameters params = camera.getParameters();
            // The preferred size is chosen against the product 640 * 750 = 480000.
            Camera.Size previewSize = CameraUtils.findBestPreviewSize(params.getSupportedPreviewSizes(), 640 * 750);
            params.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(params);
        } catch (Exception e) {
        }
        return camera;
    }

    /**
     * Init the basic layout of the app ( container )
     */
    private void initViews() {
        rootLayout = new FrameLayout(getContext());
        addView(rootLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Stays false until openPreview obtains a camera, so taps on capture before that do
        // nothing.
        captureEnabled = false;
        LayoutInflater.from(getContext()).inflate(R.layout.ed, rootLayout);
        captureButton = (ImageView) findViewById(R.id.q1);
        flipButton = (ImageView) findViewById(R.id.q2);
        previewContainer = (FrameLayout) findViewById(R.id.q0);

        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // captureEnabled is set only after a camera was opened and is cleared by
                // showCameraError and stopPreview. The button stays disabled until openPreview enables it again,
                // so one tap takes one picture.
                if (captureEnabled) {
                    captureButton.setEnabled(false);
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            // The name has one-second resolution. A second capture within the same
                            // second gets the same name, and the old file is deleted so the new
                            // one replaces it.
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            File pictureFile = new File(FileUtils.getPictureDir(getContext()), String.format("%s.jpeg", timeStamp));
                            if (pictureFile.exists()) {
                                //noinspection ResultOfMethodCallIgnored
                                pictureFile.delete();
                            }
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(pictureFile);
                                fos.write(data);
                                if (getParentApp() != null) {
                                    Uri imageUri = Uri.fromFile(pictureFile);
                                    getParentApp().onNotice(imageUri.toString());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (getParentApp() != null) {
                                    getParentApp().onAction(getContext().getString(R.string.gh));
                                }
                            } finally {
                                try {
                                    if (fos != null) {
                                        fos.close();
                                    }
                                    // Runs after both success and failure, but it is skipped when
                                    // close itself throws.
                                    callback.onBack();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Releases the camera once the picture has been handled, which also
                            // clears captureEnabled.
                            stopPreview();
                        }
                    });
                }
            }
        });

        flipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCamera();
            }
        });

        // A tap on the preview starts autofocus, and when focusing finishes the page is resized to
        // the preview's current size. With no camera open, camera is null and the resulting
        // NullPointerException is a RuntimeException, so it is swallowed as well.
        previewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            applyLayoutSize(cameraPreview.getWidth(), cameraPreview.getHeight());
                        }
                    });
                } catch (RuntimeException e) {
                    // noop
                }
            }
        });

        // The first preview asks CameraUtils for a camera with preferFront false; each flip
        // inverts this flag.
        useFrontCamera = false;
        orientationHelper = new OrientationTracker(getContext());
    }

    /**
     * Changes the current layout params object in place without calling setLayoutParams, so the
     * full-size values take effect on the next layout pass.
     */
    private void openPreview() {
        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) getLayoutParams());
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        // Re-enables the button that a capture disabled, even if the camera later fails to open.
        captureButton.setEnabled(true);
        // Does nothing more while a camera is held, so repeated calls from refresh or onShow keep
        // the open camera.
        if (camera == null) {
            camera = openCamera(useFrontCamera);
            if (camera != null) {
                captureEnabled = true;
                cameraPreview = new CameraPreview(getContext(), camera);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
                // Drops any preview left from an earlier camera before adding the new one.
                previewContainer.removeAllViews();
                previewContainer.addView(cameraPreview, params);
                pendingResize = true;
                cameraPreview.setVisibility(VISIBLE);
                cameraPreview.setOnMeasureListener(new CameraPreview.OnMeasureListener() {
                    @Override
                    public void onMeasured(int width, int height) {
                        if (pendingResize) {
                            pendingResize = false;
                            applyLayoutSize(width, height);
                        }
                    }
                });
                // Errors reported by the preview go through the same teardown as a failed open.
                cameraPreview.setOpCameraPreviewListener(new CameraPreview.CameraErrorListener() {
                    @Override
                    public void onCameraError() {
                        showCameraError();
                    }
                });
            } else {
                showCameraError();
            }
        }
    }

    /**
     * Hides the preview, releases the camera and shows a toast. Unlike stopPreview, it leaves the
     * orientation tracker enabled.
     */
    private void showCameraError() {
        if (cameraPreview != null) cameraPreview.setVisibility(GONE);
        captureEnabled = false;
        if (camera != null) camera.release();
        camera = null;
        Toast.makeText(getContext(), getResources().getString(R.string.gd), Toast.LENGTH_SHORT).show();
    }

    /**
     * The order matters: openPreview does nothing while camera is non-null, so the old camera must
     * be released before the flag flips and the preview reopens.
     */
    private void toggleCamera() {
        stopPreview();
        useFrontCamera = !useFrontCamera;
        openPreview();
    }

    @Override
    public boolean isAtStartPage() {
        return true;
    }

    @Override
    public void onVisible() {
        stopPreview();
    }

    /**
     * When openPreview keeps an already open camera, this still calls startPreview on it again.
     */
    public void startPreview() {
        orientationHelper.enable();
        openPreview();
        // the camera stays null when it could not be opened
        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * With no camera held, this only clears captureEnabled and disables the tracker, so calling it
     * repeatedly is harmless.
     */
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewContainer.removeAllViews();
        }
        captureEnabled = false;
        orientationHelper.disable();
    }

    @Override
    public void onShow() {
        startPreview();
    }

    @Override
    public void onHide() {
        stopPreview();
    }

    @Override
    public void goBack() {
    }

    @Override
    public void onDestroy() {
        stopPreview();
    }

    @Override
    public void refresh() {
        // Does nothing while the page is hidden. When shown, it swaps the button icons for
        // landscape or portrait and then resumes the preview.
        if (shown) {
            if (getWindowSize().isLandscape()) {
                flipButton.setImageResource(R.mipmap.h);
                captureButton.setImageResource(R.drawable.ai);
            } else {
                flipButton.setImageResource(R.mipmap.i);
                captureButton.setImageResource(R.drawable.ah);
            }
            startPreview();
        }
    }

    @Override
    public boolean canGoBack() {
        return false;
    }
}
