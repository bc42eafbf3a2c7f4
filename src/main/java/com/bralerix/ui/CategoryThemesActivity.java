/*
 * Lists the online themes of a category. onCreate reads the key, title and tag from the intent,
 * builds a two-column grid and starts loadThemes. loadThemes requests the list through createCall,
 * which a subclass can override to fetch a different list. It then fills the adapter, shows an
 * empty message, or shows a retry view whose tap runs loadThemes again. Each call is handed to
 * addRequest, so the base class cancels it if the page is destroyed first.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.ThemeList;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.ThemeCategoryAdapter;
import com.bralerix.widget.UltimateRecyclerView;
import com.kikatech.ime.indian.R;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The online themes of one category in a two-column grid: a tap opens a theme's detail page, its
 * action button downloads it. The tag tells where the category was opened from (1 a feed's "more"
 * button, 2 a tag link, 3 a push message) and goes with the reports of the taps.
 */
public class CategoryThemesActivity extends ToolBarActivity {

    /**
     * Package-visible so DesignerActivity can fill the same extras; the tag is an int and reads as
     * 0 when absent.
     */
    static final String EXTRA_KEY = "category_key";
    static final String EXTRA_TITLE = "category_title";
    static final String EXTRA_TAG = "category_tag";
    private static final int SPAN_COUNT = 2;
    /**
     * Only the first page is requested: offset 0 and at most 30 themes.
     */
    private static final int PAGE_SIZE = 30;

    private UltimateRecyclerView themeList;
    private ThemeCategoryAdapter adapter;
    private String categoryKey;

    public static Intent newIntent(Context context, String key, String title, int tag) {
        Intent intent = new Intent(context, CategoryThemesActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TAG, tag);
        return intent;
    }

    @Override
    public String getPageName() {
        return "CategoryThemes";
    }

    @Override
    public String getItemKey() {
        return categoryKey;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a6;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryKey = getIntent().getStringExtra(EXTRA_KEY);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        themeList = (UltimateRecyclerView) findViewById(R.id.hx);
        adapter = new ThemeCategoryAdapter(this, SPAN_COUNT);
        // The click handler gets the category key and the tag, so the reports of the taps carry
        // where the category was opened from.
        adapter.setOnThemeClickListener(new ThemeCategoryAdapter.ThemeClickHandler(this, categoryKey,
                getIntent().getIntExtra(EXTRA_TAG, 0)));
        GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        // The grid and the adapter are built with the same SPAN_COUNT, and the adapter decides
        // each item's span through this lookup.
        layoutManager.setSpanSizeLookup(adapter.createSpanSizeLookup());
        themeList.setLayoutManager(layoutManager);
        themeList.setAdapter(adapter);
        loadThemes();
    }

    private void loadThemes() {
        themeList.showProgress();
        Call<ResultData<ThemeList>> call = createCall(categoryKey);
        call.enqueue(new RequestManager.RequestCallback<ResultData<ThemeList>>() {
            @Override
            public void onSuccess(Response<ResultData<ThemeList>> response, ResultData<ThemeList> data) {
                // A missing body, data or list counts the same as an empty list: a plain message
                // with no retry.
                if (data == null || data.data == null || data.data.themeList == null || data.data.themeList.isEmpty()) {
                    themeList.showEmptyView(getString(R.string.g4), null);
                    return;
                }
                adapter.addThemes(data.data.themeList);
            }

            @Override
            public void onFailure(Response<ResultData<ThemeList>> response, String message) {
                // Server failures and network errors both show a retry view, each with its own
                // message; a tap on it starts a new request.
                showRetry(R.string.dn);
            }

            @Override
            public void onNetworkError(java.io.IOException e) {
                showRetry(R.string.ck);
            }
        });
        // Registered after enqueue so that onDestroy cancels it; every retry adds one more call to
        // the list.
        addRequest(call);
    }

    /**
     * The request for the themes listed: the first page of the category's themes.
     */
    protected Call<ResultData<ThemeList>> createCall(String key) {
        return RequestManager.getInstance().getApi().fetchCategoryThemes(key, 0, PAGE_SIZE);
    }

    private void showRetry(int messageId) {
        themeList.showEmptyView(getString(messageId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadThemes();
            }
        });
    }
}
