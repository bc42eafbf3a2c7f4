/*
 * Loads one news list from the server when the view is created and hands it to a NewsAdapter shown
 * in an UltimateRecyclerView. Progress is shown first; the Retrofit callback then either fills the
 * adapter or, through showError, replaces the list with an empty view whose tap shows progress and
 * requests again. The pending call is kept in a field so onDestroyView can cancel it, and adapter
 * is nulled there, which the success callback checks before touching it.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.adapter.NewsAdapter;
import com.bralerix.widget.UltimateRecyclerView;
import com.kikatech.ime.indian.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The hot word tab: the news list from the server, shown through {@link NewsAdapter}; a tap opens
 * the news in NewsDetailActivity. setShowHeader tells whether the page stands alone (true) or is
 * a tab of the main screen (false).
 */
public class HotWordFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the source string that onViewCreated passes to the
     * adapter as its from-page.
     */
    private static final String ARG_SOURCE = "key_source";

    private UltimateRecyclerView recyclerView;
    private NewsAdapter adapter;
    /**
     * Holds the latest request; each loadNews replaces it, so onDestroyView cancels the most
     * recent one.
     */
    private Call<ResultData<NewsList>> call;
    private boolean showHeader = true;

    public static HotWordFragment newInstance(String source) {
        HotWordFragment fragment = new HotWordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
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
        adapter = new NewsAdapter(getActivity());
        adapter.toAnalyticsType("hot_word_layout");
        // A fragment built without newInstance has no arguments, so its from-page is null.
        adapter.setFromPage(getArguments() == null ? null : getArguments().getString(ARG_SOURCE));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Progress stays up until a callback replaces it with items or an empty view.
        recyclerView.showProgress();
        loadNews();
    }

    private void loadNews() {
        call = RequestManager.getInstance().getApi().fetchNewsList();
        call.enqueue(new RequestManager.RequestCallback<ResultData<NewsList>>() {
            @Override
            public void onSuccess(Response<ResultData<NewsList>> response, ResultData<NewsList> data) {
                // Null after onDestroyView, so a response arriving for a destroyed view is dropped
                // here.
                if (adapter == null) {
                    return;
                }
                // A missing body, missing data, a null list and an empty list all count as empty
                // and show the news_empty message.
                if (data == null || data.data == null || data.data.newsList == null
                        || data.data.newsList.isEmpty()) {
                    showError(getString(R.string.news_empty));
                    return;
                }
                adapter.setNews(data.data.newsList);
            }

            @Override
            public void onFailure(Response<ResultData<NewsList>> response, String message) {
                // The message the callback hands over is shown as it is.
                showError(message);
            }

            @Override
            public void onNetworkError(IOException e) {
                showError(getString(R.string.no_network));
            }
        });
    }

    private void showError(String message) {
        // Guards callbacks that arrive after the view is gone or the fragment is detached, when
        // the list can't be updated.
        if (recyclerView == null || !isAdded()) {
            return;
        }
        recyclerView.showEmptyView(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry puts progress back and sends a fresh request down the same path.
                recyclerView.showProgress();
                loadNews();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the pending request so its callback doesn't run against the torn-down view.
        if (call != null) {
            call.cancel();
        }
        adapter = null;
        super.onDestroyView();
    }
}
