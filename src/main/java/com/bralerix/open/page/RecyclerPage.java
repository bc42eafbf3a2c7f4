/*
 * Shows one vertical list driven by a SelectableAppAdapter that shares this page's handler. Back
 * is always allowed and goes straight to callback.onBack; refresh and onShow do nothing.
 */
package com.bralerix.open.page;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bralerix.open.adapter.SelectableAppAdapter;
import com.bralerix.open.model.ThirdPartyAppInfo;

public class RecyclerPage extends BaseAppView {
    public RecyclerPage(Context context, ThirdPartyAppInfo appInfo, ParentCallback callback, Handler handler) {
        super(context, appInfo, callback, handler);
        RecyclerView recyclerView = new RecyclerView(context);
        addView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new SelectableAppAdapter(context, handler));
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void goBack() {
        // Closing is left to the parent through the callback.
        callback.onBack();
    }

    /**
     * Always true: this page has no inner page below its start page.
     */
    @Override
    public boolean isAtStartPage() {
        return true;
    }

    @Override
    protected void onShow() {

    }
}
