/*
 * Shows the detail page of a theme on top of BaseDetailActivity, which supplies the shared views
 * and binding helpers. The theme comes as an extra or, for item and push intents, only its key
 * does; onCreate always calls loadDetail with the key, so a theme passed in is shown at once and
 * then replaced by the server copy. Tapping download, once setup is done and a download URL
 * exists, logs the event, opens the URL and closes the page. Pages opened from a notification
 * first extend the URL with a referrer naming the push.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.model.app.Designer;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Theme;
import com.bralerix.request.RequestManager;
import com.bralerix.theme.ThemeManager;

import retrofit2.Response;

import java.net.URLEncoder;

public class ThemeDetailActivity extends BaseDetailActivity<Theme> implements View.OnClickListener {

    private Theme theme;
    private Designer designer;

    private String itemKey;

    public static Intent createItemIntent(Context context, Item item, String source) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        return intent;
    }

    /**
     * Same as createItemIntent but also carries pushId under key_push.
     */
    public static Intent createPushIntent(Context context, Item item, String source, int pushId) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        intent.putExtra("key_push", pushId);
        return intent;
    }

    public static Intent createThemeDesignerIntent(Context context, Theme theme, Designer designer, String source) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_theme", theme);
        intent.putExtra("key_designer", designer);
        intent.putExtra("key_source", source);
        return intent;
    }

    public static Intent createThemeIntent(Context context, Theme theme, String source) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_theme", theme);
        intent.putExtra("key_source", source);
        return intent;
    }

    /**
     * Fills the shared detail views with the theme's name, preview, package and author.
     */
    protected void showThemeInfo(Theme theme) {
        bindDetail(getApplicationContext(), theme.name, theme.preview, theme.pkgName, theme.author);
    }

    /**
     * Replaces theme and redraws when the server returns one; a null result leaves the current
     * theme and views in place.
     */
    @Override
    protected void loadDetail(String key) {
        retrofit2.Call<ResultData<Theme>> call = RequestManager.getInstance().getApi().getTheme(key);
        call.enqueue(new RequestManager.RequestCallback<ResultData<Theme>>() {
            @Override
            public void onSuccess(Response<ResultData<Theme>> response, ResultData<Theme> result) {
                theme = result.data;
                if (theme != null) {
                    showThemeInfo(theme);
                }
            }
        });
        addRequest(call);
    }

    @Override
    public String getItemKey() {
        return this.itemKey;
    }

    @Override
    public String getPageName() {
        return "ThemeDetail";
    }

    @Override
    protected String getAdPlacement() {
        return "YOUR_ADMOB_AD_UNIT_ID";
    }

    /**
     * Download only proceeds when setup step 2 is not required and the theme has a download URL;
     * it then logs the event, tracks the wishlist, checks the URL, opens it, records the download
     * and closes the page.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(downloadButton)) {
            if (SetupWizardState.getInstance().checkStep2(this)) {
                SetupWizardState.getInstance().showSetupStep2(this);
            } else if (theme == null || TextUtils.isEmpty(theme.downloadUrl)) {
                return;
            } else {
                // Modifies theme.downloadUrl itself; for example, with pushId 12, ref is
                // utm_source=indian&utm_campaign=12, and "&referrer=" followed by its URL-encoded
                // form is appended.
                if ("notify".equalsIgnoreCase(source)) {
                    String ref = "utm_source=" + "indian" + "&utm_campaign=" + pushId;
                    String referrer = URLEncoder.encode(ref);
                    theme.downloadUrl += "&referrer=" + referrer;
                }
                if ("notify".equalsIgnoreCase(source)) {
                    StatsReporter.logEvent(this,
                            getEventName(),
                            "download",
                            "item",
                            Analytics.newExtra()
                                    .putExtra("n", itemName)
                                    .putExtra("from", source)
                                    .putExtra("push_id", String.valueOf(pushId)));
                } else {
                    // Non-push downloads are logged through logRealtime and include the author's
                    // name when the theme has an author.
                    Analytics.Extra extra = Analytics.newExtra();
                    extra.putExtra("n", itemName);
                    extra.putExtra("from", source);
                    if (theme.author != null) {
                        extra.putExtra("author", theme.author.name);
                    }
                    StatsReporter.logRealtime(this, getEventName(), "download", "item", extra);
                }
                trackWishlist();

                // The check runs after logging and wishlist tracking, so an invalid URL still
                // produces the download event before the toast.
                if (!isValidUrl(theme.downloadUrl)) {
                    showToast(R.string.dz);
                    return;
                }

                openUrl(theme.downloadUrl);
                ThemeManager.recordDownload(this, "detail", theme.key, theme.name);
                closePage();
            }
        } else if (hasDesigner() && view.equals(wishlistView)) {
            if (designer != null && theme != null && theme.author != null && TextUtils.equals(designer.key, theme.author.key)) {
                hideContent();
            } else if (theme != null && theme.author != null) {
                StatsReporter.logEvent(this,
                        "theme_detail",
                        "designer",
                        "item",
                        Analytics.newExtra()
                                .putExtra("n", theme.author.name)
                                .putExtra("from", source));
                startActivity(DesignerActivity.createIntent(this, theme.author));
            }
        }
    }

    /**
     * A theme extra sets the key and is shown at once; otherwise the Item extra is bound and
     * supplies the key. In both cases the full theme is then fetched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = getIntent().getParcelableExtra("key_theme");
        designer = getIntent().getParcelableExtra("key_designer");
        if (theme == null) {
            Item item = getIntent().getParcelableExtra("key_item");
            bindItem(getApplicationContext(), item);
            itemKey = item.key;
        } else {
            itemKey = theme.key;
            showThemeInfo(theme);
        }
        loadDetail(itemKey);
    }

    @Override
    protected String getFbPlacement() {
        return "YOUR_FACEBOOK_PLACEMENT_ID";
    }

    @Override
    protected String getEventName() {
        return "theme_detail";
    }

    /**
     * Returning true enables the designer branch of onClick.
     */
    @Override
    protected boolean hasDesigner() {
        return true;
    }
}
