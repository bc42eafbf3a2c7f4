/*
 * Switches between two modes, tracked by listMode. List mode shows the apps from
 * OpenPlatformUtils.loadAppInfos(false) in a RecyclerView. Detail mode shows an OpAppSwitch for
 * the tapped app. A click in the list calls showAppDetail, and goBack returns from detail to the
 * list, or posts message 7 when already in the list. Each mode switch posts message 8, and
 * getTitle shows the selected app's name while in detail mode.
 */
package com.bralerix.open.page;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.kikatech.ime.indian.R;
import com.bralerix.open.adapter.ThirdPartyAppAdapter;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.widgets.OpAppSwitch;

import java.util.List;

public class SettingsPage extends BaseAppView implements ThirdPartyAppAdapter.OnAppClickListener, AppClickListener {
    /**
     * True while the app list is shown. It is the start page for back handling.
     */
    private boolean listMode;
    private String selectedAppName = null;
    private RecyclerView recyclerView;
    private OpAppSwitch appSwitch;

    @Override
    public void refresh() {

    }

    public SettingsPage(Context context, ThirdPartyAppInfo appInfo, ParentCallback callback, Handler handler) {
        super(context, appInfo, callback, handler);
        initViews();
    }

    /**
     * Builds the page only for the id "native.settings" and returns null otherwise.
     */
    public static SettingsPage create(Context context, ThirdPartyAppInfo appInfo,
                                      ParentCallback callback, Handler handler) {
        if (appInfo != null && "native.settings".equals(appInfo.getId())) {
            return new SettingsPage(context, appInfo, callback, handler);
        }
        return null;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void goBack() {
        if (listMode) {
            handler.obtainMessage(7, 0, 0).sendToTarget();
        } else {
            showList();
        }
    }

    @Override
    public boolean isAtStartPage() {
        return listMode;
    }

    private void showAppDetail(ThirdPartyAppInfo appInfo) {
        listMode = false;
        recyclerView.setVisibility(GONE);
        appSwitch.setVisibility(VISIBLE);
        appSwitch.setAppInfo(appInfo);
        // Kept for getTitle until showList clears it.
        selectedAppName = appInfo.getAppName();
        if (handler != null) {
            // Posted after the mode and name are updated.
            handler.obtainMessage(8).sendToTarget();
        }
        setScene("appdetail");
    }

    private void showList() {
        listMode = true;
        recyclerView.setVisibility(VISIBLE);
        appSwitch.setVisibility(GONE);
        // Reloads the app list on every return, so the list is rebuilt.
        loadApps();
        selectedAppName = null;
        if (handler != null) {
            handler.obtainMessage(8).sendToTarget();
        }
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ff, this);
        recyclerView = (RecyclerView) findViewById(R.id.sh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        appSwitch = (OpAppSwitch) findViewById(R.id.si);
        appSwitch.setHandler(handler);

        listMode = true;
        loadApps();
    }

    @Override
    public void onAppClick(ThirdPartyAppInfo appInfo) {
        showAppDetail(appInfo);
    }

    public void loadApps() {
        List<ThirdPartyAppInfo> appInfos = OpenPlatformUtils.loadAppInfos(false);
        // A null result keeps whatever adapter was set before.
        if (appInfos != null) {
            ThirdPartyAppAdapter adapter = new ThirdPartyAppAdapter(appInfos, this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public String getTitle() {
        String title;
        // Falls back to the default title when the selected app has no name.
        if (listMode || TextUtils.isEmpty(selectedAppName)) {
            title = super.getTitle();
        } else {
            title = selectedAppName;
        }
        return title;
    }
}
