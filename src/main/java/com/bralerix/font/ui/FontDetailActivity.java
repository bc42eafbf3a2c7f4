/*
 * Shows one cloud font from FontCenter, passed in the "key_font" intent extra, with a preview and
 * a button that first downloads the font and then applies it. The activity registers itself with
 * the SDK for the preview typeface. Download callbacks swap the progress bar back for the button,
 * and on success they turn it into an apply button. Applying checks the setup state and the custom
 * theme, writes the font settings that Font.initFontType reads, sets the keyboard typeface and
 * hands over to ThemeTryActivity.
 */
package com.bralerix.font.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.font.FontInfo;
import com.bralerix.modularization.Theme;
import com.bralerix.ui.BaseDetailActivity;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.ThemeTryActivity;
import com.bralerix.widget.RatioTextView;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.CloudFontCallBack;
import com.xinmei365.fontsdk.callback.FontDownloadCallBack;

public class FontDetailActivity extends BaseDetailActivity<Font> implements CloudFontCallBack, FontDownloadCallBack {

    private Font font;
    private RatioTextView previewText;
    private ProgressBar progressBar;

    public static Intent createIntent(Context context, Font item, String source) {
        Intent intent = new Intent(context, FontDetailActivity.class);
        // The SDK Font travels as a Serializable extra, and onCreate reads it back with
        // getSerializableExtra and finishes at once if it is missing.
        intent.putExtra("key_font", item);
        intent.putExtra("key_source", source);
        return intent;
    }

    protected void bindFont(Font item) {
        itemName = item.getFontName();
        // Passes this activity as the CloudFontCallBack, so onSuccess puts the returned typeface
        // on previewText. A font already in the downloaded list gets the apply label and action
        // straight away, and any other font gets the download action.
        FontCenter.getInstance().getTypeface(item,
                getString(R.string.e6), this);

        if (FontCenter.getInstance().getDownloadedFonts().contains(item)) {
            downloadButton.setText(getString(R.string.br));
            downloadButton.setOnClickListener(new ApplyFontListener());
        } else {
            downloadButton.setOnClickListener(new DownloadFontListener());
        }
    }

    @Override
    protected void loadDetail(String itemId) {

    }

    @Override
    public void canceled(String fontKey) {
        // canceled, onFailed and onSucceed each hide the progress bar and show the button again,
        // undoing the swap DownloadFontListener makes before it starts a download.
        progressBar.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public String getItemKey() {
        return font != null ? font.getFontName() : null;
    }

    @Override
    public String getPageName() {
        return "FontDetail";
    }

    @Override
    protected String getAdPlacement() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    @Override
    protected String getEventName() {
        return "font_detail";
    }

    @Override
    protected String getFbPlacement() {
        return "YOUR_FB_PLACEMENT_ID";
    }

    @Override
    protected boolean hasDesigner() {
        return false;
    }

    @Override
    protected boolean showCover() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        font = (Font) getIntent().getSerializableExtra("key_font");
        previewText = (RatioTextView) findViewById(R.id.hm);
        previewText.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.hu);
        // mutate gives this progress bar its own drawable instance, so the color filter is not
        // shared with other views using the same drawable.
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(
                ContextCompat.getColor(this, R.color.jm), PorterDuff.Mode.SRC_ATOP);

        if (font != null) {
            bindFont(font);
        } else {
            finish();
        }

    }

    @Override
    public void onFailed(String fontKey, int errorCode, String msg) {
        progressBar.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(FailureInfo info) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes this activity as download callback for its font each time it pauses.
        FontCenter.getInstance().removeFontDownloadCallBack(this, font);
    }

    @Override
    public void onStart(String fontKey) {

    }

    @Override
    public void onSucceed(String fontKey, String path) {
        progressBar.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setText(getString(R.string.br));
        downloadButton.setOnClickListener(new ApplyFontListener());
    }

    @Override
    public void onSuccess(String fontFamilyKey, Typeface typeface) {
        if (typeface != null) {
            previewText.setTypeface(typeface);
        }
    }

    @Override
    public void onUpgrade(String fontKey, long sizeDownloadedNow, long sizeTotal) {

    }

    @Override
    public void paused(String fontKey) {

    }

    @Override
    public void waited(String fontKey) {

    }

    private class DownloadFontListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // When checkStep2 returns true, the setup wizard step is shown and nothing is
            // downloaded. Otherwise the download is logged and trackWishlist runs before the
            // button is swapped for the progress bar.
            if (SetupWizardState.getInstance().checkStep2(FontDetailActivity.this)) {
                SetupWizardState.getInstance().showSetupStep2(FontDetailActivity.this);
            } else {
                StatsReporter.logEvent(FontDetailActivity.this, getEventName(),
                        "download", "item", Analytics.newExtra().putExtra("n", itemName)
                                .putExtra("from", source));
                trackWishlist();
                downloadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                FontCenter.getInstance().downloadFont(FontDetailActivity.this, font);
            }
        }
    }

    private class ApplyFontListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // While the keyboard is not enabled or not current, setup step 3 is shown and nothing is applied.
            if (SetupWizardState.isImeNotReady(FontDetailActivity.this)) {
                SetupWizardState.getInstance().showSetupStep3(FontDetailActivity.this);
            } else if (SettingsManager.customTheme != null
                    && SettingsManager.customTheme.canChangeFont()) {
                // A custom theme that allows font changes gets this dialog instead of the font.
                // Its positive action opens CategoryLocalActivity at index 0, and its negative
                // action only dismisses the dialog.
                MaterialDialog dialog = new MaterialDialog.Builder(v.getContext())
                        .content(R.string.fp)
                        .positiveText(R.string.bd)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction action) {
                                Intent intent = CategoryLocalActivity.newIntent(v.getContext()
                                                .getApplicationContext(), 0,
                                        getString(R.string.fa, getString(R.string.k6)));
                                startActivity(intent);
                            }
                        })
                        .negativeText(R.string.be)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction action)
                                {
                                    materialDialog.dismiss();
                                }
                        })
                        .build();
                showDialog(dialog);

            } else {
                // Type 3 with source "hiFont" and this app's package, the same form FontScanTask
                // builds for downloaded fonts.
                FontInfo fontInfo = new FontInfo(font.getFontName(), font.getEnLocalPath(), "hiFont",
                        getPackageName(), false, 3);
                fontInfo.cloudFont = font;

                // While the theme module holds a font, that font is cleared and the APK-theme flag
                // is set. Font.initFontType then gives its loaded font to the theme and clears the
                // flag the next time it loads.
                if (Theme.isSupport() && Theme.getInstance().getThemeFontType() != null) { //如果是皮肤中字体，则重置代码中设置的字体
                    com.bralerix.font.Font.writeFontSettingWithApkTheme(getApplicationContext(), true);
                    Theme.getInstance().setThemeFontType(null);
                }
                if (SettingsManager.customTheme != null
                        && SettingsManager.customTheme.version == 1) {
                    // Reapplying the font that a version 1 custom theme already has returns here,
                    // before any setting is written or the activity closes.
                    if (SettingsManager.customTheme.font != null
                            && SettingsManager.customTheme.font.equals(fontInfo)) {
                        return;
                    }
                    SettingsManager.customTheme.font = fontInfo;
                    com.bralerix.font.Font.writeFontSettingWithCustomTheme(getApplicationContext(), true);
                }

                com.bralerix.font.Font.writeFontSettingPackageName(getApplicationContext(), getPackageName());
                com.bralerix.font.Font.writeFontSettingName(getApplicationContext(), font.getFontName());
                com.bralerix.font.Font.writeFontSettingPath(getApplicationContext(), font.getEnLocalPath());
                // ID FONTLIST.length + 1 is just past the bundled range, so Font.initFontType
                // takes its package branch. Because the saved package is this app's own, it loads
                // the typeface from the saved path.
                com.bralerix.font.Font.writeFontSettingID(getApplicationContext(), com.bralerix.font.Font.FONTLIST.length + 1);
                SettingsManager.themeApplied = true;

                Typeface typeFace = fontInfo.getTypeface(getApplicationContext());
                // Stores the typeface without giving it to the theme module. While the field is
                // set, initFontType returns early, so the flags written above wait for a run that
                // starts with it null.
                com.bralerix.font.Font.setFontTypeWithoutChangeThemeFont(typeFace);
                finish();
                startActivity(ThemeTryActivity.newIntent(FontDetailActivity.this,
                        "font", fontInfo.fontPath, -1));

            }
        }
    }
}
