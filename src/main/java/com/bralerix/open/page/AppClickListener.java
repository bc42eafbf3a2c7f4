package com.bralerix.open.page;

import android.view.View;

import com.bralerix.open.PageConfig;
import com.bralerix.open.model.ThirdPartyAppInfo;

/**
 * A page of the open platform panel (web app, native page or suggestion view) as the panel
 * drives it: shown and hidden in a window, navigated back inside itself, and given results from
 * the pages it opened (camera, gallery).
 */
public interface AppClickListener {
    ThirdPartyAppInfo getAppInfo();

    String getTitle();

    View getView();

    void show(PageConfig pageConfig);

    void hide();

    void destroy();

    /** The window changed size; the page refreshes when it differs from the last one. */
    void updateWindowSize(PageConfig pageConfig);

    /** The panel starts to change size. */
    void onVisible();

    AppClickListener getParentApp();

    void setParentApp(AppClickListener parentApp);

    void setFrom(String from);

    void onImageSelected(String uri);

    void onAction(String action);

    void onNotice(String action);

    /** @return true when the page has an inner page to go back from */
    boolean canGoBack();

    /** Goes back one inner page. */
    void goBack();

    /** @return true while the page shows its start (list) page */
    boolean isAtStartPage();
}
