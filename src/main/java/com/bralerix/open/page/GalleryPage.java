/*
 * Shows a GalleryView of device images and returns the picked one to whoever opened the page. If
 * READ_EXTERNAL_STORAGE is already granted, the constructor loads the images. Otherwise it posts
 * message 15 with a JSON body naming the permission and a prompt text, for the host to act on. A
 * picked or captured image goes to the parent app, after which the page closes. With no parent
 * app, the image is shared into the app currently being typed in and the gallery is reloaded.
 */
package com.bralerix.open.page;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.gif.GifUtils;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.widgets.GalleryView;
import com.bralerix.util.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPage extends BaseAppView implements GalleryView.GalleryCameraListener {
    private GalleryView gallery;

    public GalleryPage(Context context, ThirdPartyAppInfo appInfo, ParentCallback callback, Handler handler) {
        super(context, appInfo, callback, handler);
        LayoutInflater.from(context).inflate(R.layout.f0, this, true);
        gallery = (GalleryView) findViewById(R.id.qw);
        gallery.setGalleryCameraListener(this);
        // granted read external permission, just load gallery.
        if (PermissionUtils.hasPermission(IMEApplication.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadGallery();
        } else {
            // ask the host to request the storage permission.
            JSONObject data = new JSONObject();
            try {
                data.put("permissions", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                // The prompt is string gq formatted with string m8 as its argument.
                data.put("content", getContext().getString(R.string.gq, getContext().getString(R.string.m8)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.obtainMessage(15, data).sendToTarget();
        }
    }

    /**
     * Reloads the images, then posts message 3 when a handler is present.
     */
    private void loadGallery() {
        gallery.loadImages();
        if (handler != null) {
            handler.obtainMessage(3).sendToTarget();
        }
    }

    @Override
    public void refresh() {

    }

    private void shareImage(String filePath) {
        String file = filePath.replace("file://", "");
        // The target package is the one the keyboard is currently attached to.
        GifUtils.shareFile(getContext(), LatinIME.instance.getCurrentPackageName(), file, null, 2, "image/*");
        loadGallery();
        reportEvent();
    }

    @Override
    public void onImageSelected(String filePath) {
        if (getParentApp() != null) {
            getParentApp().onImageSelected(filePath);
            callback.onBack();
        } else {
            shareImage(filePath);
        }
    }

    @Override
    public void onCameraClick() {
        // Without a parent app, the scene is switched to "appdetail" before home is requested.
        if (getParentApp() == null) {
            setScene("appdetail");
        }
        callback.onHomeRequested();
    }

    @Override
    public void onAction(String text) {
        if (getParentApp() != null) {
            getParentApp().onAction(text);
            callback.onBack();
        } else {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNotice(String filePath) {
        if (getParentApp() != null) {
            getParentApp().onNotice(filePath);
            callback.onBack();
        } else {
            shareImage(filePath);
        }
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    /**
     * Going back reloads the gallery instead of leaving the page.
     */
    @Override
    public void goBack() {
        loadGallery();
    }

    @Override
    protected void onDestroy() {
        // Releases the gallery's cursor when the page is destroyed.
        if (gallery != null) {
            gallery.releaseCursor();
        }
    }

    @Override
    public boolean isAtStartPage() {
        return true;
    }
}
