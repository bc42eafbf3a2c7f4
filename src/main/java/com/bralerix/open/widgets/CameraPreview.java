/*
 * Shows a live preview from a Camera given at construction on a SurfaceView. The preview starts
 * when the surface is created and is stopped and restarted on each surface change. onMeasure
 * shrinks one side so the view keeps the aspect ratio of the camera's preview size, then reports
 * the final size to an optional measure listener. Camera exceptions go to handleCameraError, which
 * drops the camera reference and notifies the error listener, but only when an error listener is
 * set.
 */
package com.bralerix.open.widgets;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;
    private OnMeasureListener measureListener;
    private CameraErrorListener errorListener;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;

        holder = getHolder();
        holder.addCallback(this);
        // The push-buffers type is needed for camera preview on older Android releases; newer
        // releases set it automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch(Exception e) {
            handleCameraError();
            Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Without a listener the camera reference is kept. After it is nulled, later callbacks fail
     * inside their try blocks and report the error again.
     */
    private void handleCameraError() {
        if(errorListener != null) {
            this.camera = null;
            errorListener.onCameraError();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if(this.holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // A failure here is reported, but the restart below is still attempted.
            camera.stopPreview();
        } catch(Exception e) {
            handleCameraError();
        }

        // start preview again
        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();
        } catch(Exception e) {
            handleCameraError();
            Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Ratio of preview height to width; a 1280x720 preview gives 720/1280 = 0.5625.
            float aspectRatio = 1.0f * size.height / size.width;

            // With ratio 0.5625 and 1080x1500 available: 1080/0.5625 = 1920 exceeds 1500, so width
            // becomes 1500*0.5625 = 843. With 1080x2000, height becomes 1920 instead.
            if (width / aspectRatio > height) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
        } catch(Exception e) {
            // If the camera cannot be read, the resolved sizes are used unchanged.
            handleCameraError();
            e.printStackTrace();
        }

        setMeasuredDimension(width, height);

        // The listener receives the size after the aspect-ratio adjustment.
        if (measureListener != null) {
            measureListener.onMeasured(width, height);
        }
    }

    public void setOnMeasureListener(OnMeasureListener l) {
        measureListener = l;
    }

    public void setOpCameraPreviewListener(CameraErrorListener l) {
        errorListener = l;
    }

    public interface OnMeasureListener {
        void onMeasured(int width, int height);
    }

    public interface CameraErrorListener {
        void onCameraError();
    }
}
