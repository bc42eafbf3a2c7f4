/*
 * Runs in one of two modes, chosen by whether the fragment has arguments. With arguments it lays
 * the list out as a two-column grid whose span sizes come from the adapter, then requests the
 * first 30 online themes. On success it adds them or shows an empty view; on failure or network
 * error it shows a message with a retry tap. Without arguments it prepares ThemeManager, builds
 * the expandable local adapter over its theme provider, expands every section and refreshes the
 * adapter on each resume. onDestroyView cancels the online call and releases the expandable
 * manager.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.ThemeList;
import com.bralerix.request.RequestManager;
import com.bralerix.theme.ThemeManager;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.adapter.LocalThemeAdapter;
import com.bralerix.ui.adapter.ThemeCategoryAdapter;
import com.bralerix.widget.UltimateRecyclerView;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.kikatech.ime.indian.R;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The theme tab of the main screen (newInstance, with the theme key, position and count a push
 * hands in): the online themes in a grid, a tap opens a theme's page and its button downloads it.
 * The local theme page of CategoryLocalActivity (no-argument constructor): the custom, downloaded
 * and built-in themes in expandable sections (LocalThemeAdapter), a tap applies one. Both lists
 * are in layout ef, id hx.
 */
public class ThemeFragment extends BaseFragment {

    /**
     * The adapter gets the same count as the grid, so its span lookup matches the layout.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * A single request fetches offset 0 with this many themes.
     */
    private static final int PAGE_SIZE = 30;

    private UltimateRecyclerView listView;
    private LocalThemeAdapter localAdapter;
    private ThemeCategoryAdapter onlineAdapter;
    private RecyclerViewExpandableItemManager expandableManager;
    private Call<ResultData<ThemeList>> call;

    public static ThemeFragment newInstance(String themeKey, String position, int count) {
        ThemeFragment fragment = new ThemeFragment();
        Bundle args = new Bundle();
        args.putString("theme_key", themeKey);
        args.putString("position", position);
        args.putInt("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        // Each mode has its own tag, e.g. "theme_online" for a fragment from newInstance("k", "p",
        // 1).
        return isOnlineTab() ? "theme_online" : "theme_local";
    }

    /** The main screen's tab lists the online themes; the local page has no arguments. */
    private boolean isOnlineTab() {
        // An empty Bundle still counts as online; only null arguments mean the local page.
        return getArguments() != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ef, container, false);
        listView = (UltimateRecyclerView) view.findViewById(R.id.hx);
        if (isOnlineTab()) {
            onlineAdapter = new ThemeCategoryAdapter(getActivity(), SPAN_COUNT);
            onlineAdapter.setOnThemeClickListener(new ThemeCategoryAdapter.ThemeClickHandler(getActivity(), "all", 0));
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
            layoutManager.setSpanSizeLookup(onlineAdapter.createSpanSizeLookup());
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(onlineAdapter);
            loadOnlineThemes();
        } else {
            // Prepared before getThemeProvider is read for the adapter.
            ThemeManager.getInstance().prepare();
            // Built with no saved state; expandAll below opens every section anyway.
            expandableManager = new RecyclerViewExpandableItemManager(null);
            localAdapter = new LocalThemeAdapter(getResources().getStringArray(R.array.themes_local_sections),
                    ThemeManager.getInstance().getThemeProvider(), expandableManager);
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The list gets the wrapper the manager builds, and the manager is attached only after
            // that.
            listView.setAdapter(expandableManager.createWrappedAdapter(localAdapter));
            expandableManager.attachRecyclerView(listView.getRecyclerView());
            expandableManager.expandAll();
        }
        return view;
    }

    private void loadOnlineThemes() {
        // Also shown on each retry, since the retry tap calls back here.
        listView.showProgress();
        // Each retry replaces the call field, so onDestroyView cancels the latest request.
        call = RequestManager.getInstance().getApi().fetchCategoryThemes(null, 0, PAGE_SIZE);
        call.enqueue(new RequestManager.RequestCallback<ResultData<ThemeList>>() {
            @Override
            public void onSuccess(Response<ResultData<ThemeList>> response, ResultData<ThemeList> data) {
                // A missing body, missing data, a null list or an empty list shows g4, with no
                // retry listener.
                if (data == null || data.data == null || data.data.themeList == null || data.data.themeList.isEmpty()) {
                    listView.showEmptyView(getString(R.string.g4), null);
                } else {
                    // The themes are appended to the adapter.
                    onlineAdapter.addThemes(data.data.themeList);
                }
            }

            @Override
            public void onFailure(Response<ResultData<ThemeList>> response, String message) {
                // Failure and network error show different messages but offer the same retry.
                showRetry(R.string.dn);
            }

            @Override
            public void onNetworkError(java.io.IOException e) {
                showRetry(R.string.ck);
            }
        });
    }

    private void showRetry(int messageId) {
        // Skips the update once the fragment has no activity, where getString can't be used.
        if (getActivity() == null) {
            return;
        }
        listView.showEmptyView(getString(messageId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOnlineThemes();
            }
        });
    }

    /** The local lists are read again on every return, as themes come and go meanwhile. */
    @Override
    public void onResume() {
        super.onResume();
        // localAdapter is null in the online mode, so only the local page reloads here.
        if (localAdapter != null) {
            ThemeManager.getInstance().refreshThemes();
            localAdapter.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        if (call != null) {
            call.cancel();
        }
        // Only the local mode creates a manager.
        if (expandableManager != null) {
            expandableManager.release();
            expandableManager = null;
        }
        super.onDestroyView();
    }
}
