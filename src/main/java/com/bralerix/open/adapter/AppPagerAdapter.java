/*
 * Feeds a ViewPager with one page per app. Each page's view comes from AppViewCache through an
 * AppClickListener, and that same object is returned from instantiateItem as the page key.
 * isViewFromObject and destroyItem map the key back to its view, and page titles are the app
 * names.
 */
package com.bralerix.open.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.open.AppViewCache;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.page.AppClickListener;

import java.util.List;

/**
 * A simple {@link PagerAdapter} that returns {@link AppClickListener}
 * for applications.
 */
public class AppPagerAdapter extends PagerAdapter {
    private List<ThirdPartyAppInfo> apps;
    
    public AppPagerAdapter(List<ThirdPartyAppInfo> apps) {
        // Keeps the caller's list by reference, so count and titles follow later changes to it.
        this.apps = apps;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ThirdPartyAppInfo info = apps.get(position);
        AppClickListener appViewBridge = AppViewCache.getInstance().getAppView(info);
        View appView = appViewBridge.getView();
        container.addView(appView);

        return appViewBridge;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view from the pager; the AppClickListener itself is left to
        // AppViewCache.
        container.removeView(((AppClickListener)object).getView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((AppClickListener)object).getView();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return apps.get(position).getAppName();
    }
}
