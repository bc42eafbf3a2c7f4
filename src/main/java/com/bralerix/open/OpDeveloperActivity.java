/*
 * Presents a developer form for defining a debug third-party app: name, URL, package name, and an
 * icon image and a show image. On creation the form is filled from the stored debug app info. Both
 * image buttons open an embedded gallery, and the pickingIcon flag, set by the button that was
 * tapped, decides which slot the next selection fills. Submitting builds a ThirdPartyAppInfo under
 * the fixed debugAppId, stores it through OpenPlatformUtils and closes the activity; the clear
 * button blanks the form.
 */
package com.bralerix.open;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kikatech.ime.indian.R;
import com.bralerix.open.data.OpPlatformPrefs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.widgets.GalleryView;

public class OpDeveloperActivity extends Activity implements View.OnClickListener, GalleryView.GalleryCameraListener {
    private EditText appNameInput;
    private EditText urlInput;
    private EditText packageInput;
    private ImageView pickIconButton;
    private ImageView pickShowButton;
    private ImageView iconPreview;
    private ImageView showPreview;

    private TextView titleView;
    private TextView subtitleView;

    private GalleryView gallery;
    private ImageView clearButton;
    private ImageView submitButton;

    /**
     * Holds the most recent gallery pick; only onImageSelected uses it.
     */
    private String selectedImageUrl;
    /**
     * Holds the icon and show URLs that submit uses, kept apart from the preview images. They are
     * null when no debug app was stored, and "" after clearForm.
     */
    private String iconUrl;
    private String showUrl;

    /**
     * Written by whichever pick button opened the gallery and read when an image is chosen; true
     * sends the pick to the icon, false to the show image.
     */
    private boolean pickingIcon;

    /**
     * Every submitted app gets this same id.
     */
    public static String debugAppId = "com.app.debug.id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);

        appNameInput = (EditText) findViewById(R.id.iv);
        titleView = (TextView) findViewById(R.id.iw);
        subtitleView = (TextView) findViewById(R.id.iz);
        urlInput = (EditText) findViewById(R.id.j2);
        packageInput = (EditText) findViewById(R.id.j3);

        pickIconButton = (ImageView) findViewById(R.id.ix);
        pickShowButton = (ImageView) findViewById(R.id.j0);
        pickIconButton.setOnClickListener(this);
        pickShowButton.setOnClickListener(this);

        gallery = (GalleryView) findViewById(R.id.j6);
        gallery.setGalleryCameraListener(this);
        iconPreview = (ImageView) findViewById(R.id.iy);
        showPreview = (ImageView) findViewById(R.id.j1);

        // Must run after the inputs and previews are looked up above, because it writes into them.
        fillFromAppInfo();

        clearButton = (ImageView) findViewById(R.id.j4);
        clearButton.setOnClickListener(this);
        submitButton = (ImageView) findViewById(R.id.j5);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read at click time, so edits made after prefill are included; the
                // images come from iconUrl and showUrl, not from the previews.
                String appName = appNameInput.getText().toString();
                String icon = iconUrl;
                String show = showUrl;
                String url = urlInput.getText().toString();
                String packageName = packageInput.getText().toString();
                ThirdPartyAppInfo appInfo = new ThirdPartyAppInfo(debugAppId,
                        appName, icon, show, url, packageName, 0);
                OpenPlatformUtils.storeAppInfo(appInfo);
                finish();
            }
        });
    }


    private void fillFromAppInfo() {
        OpPlatformPrefs prefs = OpPlatformPrefs.getInstance();
        ThirdPartyAppInfo appInfo = prefs.getDebugAppInfo();
        // With no stored debug app the form stays blank and iconUrl and showUrl stay null.
        if (appInfo == null)
            return;
        appNameInput.setText(appInfo.getAppName());
        urlInput.setText(appInfo.getUrl());
        packageInput.setText(appInfo.getPackageName());

        iconUrl = appInfo.getAppIconUrl();
        // A preview is set only for a non-empty URL, so a stored "" leaves that preview blank.
        if (!TextUtils.isEmpty(iconUrl))
            iconPreview.setImageURI(Uri.parse(iconUrl));

        showUrl = appInfo.getAppShowUrl();
        if (!TextUtils.isEmpty(showUrl))
            showPreview.setImageURI(Uri.parse(showUrl));
    }

    @Override
    public void onClick(View view) {
        // Both pick buttons show the gallery and reload its images and differ only in the flag
        // they set; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.ix:
                gallery.setVisibility(View.VISIBLE);
                gallery.loadImages();
                pickingIcon = true;
                break;
            case R.id.j0:
                gallery.setVisibility(View.VISIBLE);
                gallery.loadImages();
                pickingIcon = false;
                break;
            case R.id.j4:
                clearForm();
                break;
        }
    }

    @Override
    public void onImageSelected(String url) {
        selectedImageUrl = url;
        // Hides the gallery after each pick, so another image needs another button tap.
        gallery.setVisibility(View.GONE);
        if (pickingIcon) {
            iconUrl = selectedImageUrl;
            iconPreview.setImageURI(Uri.parse(selectedImageUrl));
        } else {
            showUrl = selectedImageUrl;
            showPreview.setImageURI(Uri.parse(selectedImageUrl));
        }
    }

    @Override
    public void onCameraClick() {

    }

    /**
     * Resets every input, both labels and both previews. The URLs become "" rather than null, so a
     * submit after clearing passes empty strings.
     */
    public void clearForm() {
        appNameInput.setText("");
        titleView.setText("");
        subtitleView.setText("");
        urlInput.setText("");
        packageInput.setText("");

        iconPreview.setImageURI(null);
        showPreview.setImageURI(null);

        iconUrl = "";
        showUrl = "";
    }

}
