package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.LayoutList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.adapter.LayoutItemAdapter;
import com.bralerix.widget.UltimateRecyclerView;
import com.kikatech.ime.indian.R;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The home tab: the feed of cards (slider, titles, themes, banners, tags ...) that the server
 * lays out, one card a row, shown through {@link LayoutItemAdapter}. A theme key handed in (from a push) scrolls the feed to the card of that theme.
 */
public class HomeFragment extends BaseFragment {

    private static final String ARG_SHOW_HEADER = "show_header";
    private static final String ARG_THEME_KEY = "theme_key";
    private static final String ARG_POSITION = "position";
    private static final String ARG_COUNT = "count";

    private UltimateRecyclerView recyclerView;
    private LayoutItemAdapter adapter;
    private Call<ResultData<LayoutList>> call;

    public static HomeFragment newInstance(boolean showHeader, String themeKey, String position, int count) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_HEADER, showHeader);
        args.putString(ARG_THEME_KEY, themeKey);
        args.putString(ARG_POSITION, position);
        args.putInt(ARG_COUNT, count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ef, container, false);
        recyclerView = (UltimateRecyclerView) root.findViewById(R.id.hx);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new LayoutItemAdapter(getActivity(), "home", "home");
        adapter.toAnalyticsType("home");
        adapter.setStatsSource(getArguments() != null && getArguments().getString(ARG_THEME_KEY) != null ? "push" : "home");
        adapter.setClickListener(new LayoutItemAdapter.DefaultItemClickListener("home"));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.showProgress();
        loadFeed();
    }

    private void loadFeed() {
        call = RequestManager.getInstance().getApi().fetchHomeLayout();
        call.enqueue(new RequestManager.RequestCallback<ResultData<LayoutList>>() {
            @Override
            public void onSuccess(Response<ResultData<LayoutList>> response, ResultData<LayoutList> data) {
                if (adapter == null) {
                    return;
                }
                if (data == null || data.data == null || data.data.layoutList == null
                        || data.data.layoutList.isEmpty()) {
                    showError(getString(R.string.home_feed_empty));
                    return;
                }
                adapter.setEntries(data.data.layoutList);
                scrollToTheme(data.data.layoutList);
            }

            @Override
            public void onFailure(Response<ResultData<LayoutList>> response, String message) {
                showError(message);
            }

            @Override
            public void onNetworkError(IOException e) {
                showError(getString(R.string.no_network));
            }
        });
    }

    private void showError(String message) {
        if (recyclerView == null || !isAdded()) {
            return;
        }
        recyclerView.showEmptyView(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.showProgress();
                loadFeed();
            }
        });
    }

    private void scrollToTheme(List<LayoutItemEntry> entries) {
        String themeKey = getArguments() == null ? null : getArguments().getString(ARG_THEME_KEY);
        if (TextUtils.isEmpty(themeKey)) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            LayoutItemEntry entry = entries.get(i);
            if (entry.getItems() == null) {
                continue;
            }
            for (int j = 0; j < entry.getItems().size(); j++) {
                if (themeKey.equals(entry.getItems().get(j).key)) {
                    recyclerView.getLayoutManager().scrollToPosition(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.startSliders();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseSliders();
        }
    }

    @Override
    public void onDestroyView() {
        if (call != null) {
            call.cancel();
        }
        adapter = null;
        super.onDestroyView();
    }
}
