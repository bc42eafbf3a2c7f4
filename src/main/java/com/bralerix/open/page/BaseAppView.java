/*
 * Abstract full-size page that tracks its own show, hide and destroy cycle and reports how long it
 * stayed on screen. show starts a timer once per visible span and always applies the window size.
 * hide and destroy each send one timing EventLog through the handler as message 13 when the page
 * was shown. After destroy, hide does nothing and size changes no longer refresh. Subclasses hook
 * onShow, onHide, onDestroy and refresh, and button taps are relayed to the owner through
 * ParentCallback.
 */
package com.bralerix.open.page;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.bralerix.open.EventLog;
import com.bralerix.open.PageConfig;
import com.bralerix.open.data.Logger;
import com.bralerix.open.model.ThirdPartyAppInfo;

public abstract class BaseAppView extends FrameLayout implements AppClickListener {
    protected ThirdPartyAppInfo appInfo;
    private AppClickListener parentApp;
    protected long startTime;
    /**
     * Reason attached to the next timing event; setEndType changes it for one event only.
     */
    protected String endType = "back";
    private String scene = "applist";
    /**
     * Where the page was opened from; "suggest" makes reportEvent file its timing under
     * contentTime instead of itemTime.
     */
    protected String from = "other";
    /**
     * Null until the first updateWindowSize call, which builds its own PageConfig from the
     * argument instead of holding the caller's object.
     */
    private PageConfig windowSize;

    protected ParentCallback callback;
    protected Handler handler;
    protected boolean destroyed;
    protected boolean shown;

    public BaseAppView(Context context,
                       ThirdPartyAppInfo info,
                       ParentCallback callback,
                       Handler handler) {
        super(context, null);
        appInfo = info;
        this.callback = callback;
        this.handler = handler;
        destroyed = false;
        shown = false;
    }

    @Override
    public void onImageSelected(String uriStr) {

    }

    @Override
    public void onAction(String action) {

    }

    @Override
    public void show(PageConfig pageConfig) {
        // Only the first show of a visible span sets startTime, so repeated show calls keep the
        // original start; the window size is still applied every time.
        if (!shown) {
            shown = true;
            startTime = System.currentTimeMillis();
            onShow();
            Logger.logError("onShow : " + getTitle());
        }
        updateWindowSize(pageConfig);
    }

    protected void onShow() {

    }

    @Override
    public void hide() {
        // Skipped when already hidden or destroyed, so a span never sends its timing event twice.
        if (shown && !destroyed) {
            shown = false;

            reportEvent();

            Logger.logError("onHide : " + getTitle());
            onHide();
            // Clearing the parent makes getTitle fall back to the app's own name.
            setParentApp(null);
        }
    }

    protected void onHide() {

    }

    @Override
    public void updateWindowSize(PageConfig pageConfig) {
        // The first config is only stored, with no refresh. Later ones call refresh only when they
        // differ from the stored one and the page is alive; for example, a height change after
        // destroy is recorded but not drawn.
        if (windowSize == null) {
            windowSize = new PageConfig(pageConfig);
        } else {
            if (!windowSize.equals(pageConfig)) {
                windowSize.copyFrom(pageConfig);
                if (!destroyed)
                    refresh();
            } else {
                windowSize.copyFrom(pageConfig);
            }
        }
    }

    public abstract void refresh();

    @Override
    public ThirdPartyAppInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public String getTitle() {
        // A parent's title takes precedence; the result is null when neither a parent nor appInfo
        // is set.
        return parentApp != null ? parentApp.getTitle() :
                (appInfo != null ? appInfo.getAppName() : null);
    }

    @Override
    public void destroy() {
        if (!destroyed) {
            Logger.logError("onDestory : " + getTitle());
            // A page destroyed while visible still reports its time; one already hidden reported
            // it in hide.
            if (shown) {
                reportEvent();
            }
            shown = false;
            destroyed = true;
            onDestroy();
        }
    }

    protected void onDestroy() {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public AppClickListener getParentApp() {
        return parentApp;
    }

    public interface ParentCallback {
        void onCloseRequested();

        void onHomeRequested();

        void onBack();

        void setLoading(boolean show);

        void onItemOpened(String mediaType, String content);

        void setSuggestVisible(boolean visible);

        void onSuggestEmpty();
    }

    @Override
    public void setParentApp(AppClickListener parentApp) {
        this.parentApp = parentApp;
    }

    protected String getReportContent() {
        return appInfo.getAppName();
    }

    protected String getScene() {
        return scene;
    }

    public PageConfig getWindowSize() {
        return windowSize;
    }

    @Override
    public void onVisible() {

    }

    /**
     * Duration is end minus start, e.g. start 1000 and end 4500 give "3500". appInfo is read
     * without a check, so it must be set whenever a shown page is hidden or destroyed. The start
     * content id prefers the app URL and falls back to its name, while the end content id comes
     * from the overridable getReportContent.
     */
    protected void reportEvent() {
        long endTime = System.currentTimeMillis();
        EventLog eventLog = new EventLog(
                "suggest".equals(from) ? "contentTime" : "itemTime",
                "time")
                .setStartTime(String.valueOf(startTime))
                .setEndTime(String.valueOf(endTime))
                .setDuration(String.valueOf(endTime - startTime))
                .setFrom(from)
                .setEventType(endType)
                .setStartContentId(appInfo.getUrl() == null ?
                        appInfo.getAppName() : appInfo.getUrl())
                .setEndContentId(getReportContent())
                .setScene(getScene())
                .setAppId(appInfo.getId());
        // Reset before sending so a one-off type such as "send" does not carry into the next span.
        endType = "back";
        handler.sendMessage(handler.obtainMessage(13, eventLog));
    }

    public void onBackClicked() {
        // works as 'close' button
        callback.onCloseRequested();
    }

    public void onCloseClicked() {
        // works as 'home' button
        callback.onHomeRequested();
    }

    /**
     * Unlike the other buttons, this tells the owner the suggestion page is empty.
     */
    public void onHomeClicked() {
        callback.onSuggestEmpty();
    }

    @Override
    public void onNotice(String action) {

    }

    public void setEndType(String endType) {
        this.endType = endType;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void notifyParent(boolean show) {
        callback.setSuggestVisible(show);
    }

    @Override
    public void setFrom(String from) {
        this.from = from;
    }
}
