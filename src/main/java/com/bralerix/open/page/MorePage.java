/*
 * Shows one vertical list driven by a CategoryAppAdapter that shares this page's handler. Going
 * back posts message 7 (args 0, 0) to the handler instead of calling the callback, and create
 * builds the page only for the id "native.more".
 */
package com.bralerix.open.page;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bralerix.open.adapter.CategoryAppAdapter;
import com.bralerix.open.model.ThirdPartyAppInfo;

public class MorePage extends BaseAppView {
    public MorePage(Context context, ThirdPartyAppInfo appInfo, ParentCallback callback, Handler handler) {
        super(context, appInfo, callback, handler);
        RecyclerView recyclerView = new RecyclerView(context);
        addView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new CategoryAppAdapter(context, handler));
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void goBack() {
        handler.obtainMessage(7, 0, 0).sendToTarget();
    }

    @Override
    public boolean isAtStartPage() {
        return true;
    }

    /**
     * Returns null for a null appInfo or any other id, so callers must check the result.
     */
    public static MorePage create(Context context, ThirdPartyAppInfo appInfo,
                                  ParentCallback callback, Handler handler) {
        if (appInfo != null && "native.more".equals(appInfo.getId())) {
            return new MorePage(context, appInfo, callback, handler);
        }
        return null;
    }
}
