/*
 * Shows a horizontal strip in the keyboard's expand area that holds one of three lists: navigation
 * items, products grouped by tags from a tag search, or native ads loaded for a keyword.
 * onDataUpdate reads an ExpandInfo and starts one of these paths. Tag search responses go through
 * applyTag and showGoods. Ad loads go through filterAndShowResults and showResults. Both paths end
 * in refreshList, which chooses the adapter for the shared goods recycler and expands or
 * deactivates the strip. currentTag, selectedGoods and allResults keep the last responses so they
 * can be filtered again against newer input without a new request. inflateView creates the
 * adapters, so it must run before any update uses them.
 */
package com.android.inputmethod.latin.navigation;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.kika.pluto.ad.AdManager;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.drag.DragDeleteCallback;
import com.bralerix.inputmethod.keyboard.drag.DragDeleteManager;
import com.bralerix.inputmethod.keyboard.drag.base.DragDeleteView;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.amazon.SearchData;
import com.bralerix.model.keyboard.amazon.SearchDataWithTag;
import com.bralerix.request.RequestManager;
import com.android.inputmethod.latin.suggestions.expand.BaseExpandItem;
import com.android.inputmethod.latin.suggestions.expand.ExpandController;
import com.android.inputmethod.latin.suggestions.expand.ExpandInfo;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdLoader;
import com.xinmei.adsdk.nativeads.listener.NativeAdListener;
import com.xinmei365.fontsdk.util.PackageUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Forwards touches on the goods list to the drag parent, takes that parent's listener through
 * DragDeleteCallback, and receives tag search results as a Retrofit callback.
 */
public class SearchSuggestionView extends BaseExpandItem implements View.OnTouchListener,
        DragDeleteCallback, Callback<ResultData<SearchDataWithTag>> {

    private RecyclerView tagRecycler;
    private DomainNavigationAdapter domainAdapter;
    private TagAdapter tagAdapter;
    private ProductAdapter goodsAdapter;
    private AdNavigationAdapter adAdapter;

    private RecyclerView goodsRecycler;
    protected View.OnTouchListener touchDelegate;

    private long lastRequestTime = 0;
    /**
     * Last tag response received; it is kept even when it did not match, so a later re-apply can
     * check it against newer input.
     */
    private SearchDataWithTag currentTag;
    /**
     * Goods group the user is on; it is found again by equal query lists, so the selection
     * survives a new response or new filtering.
     */
    private SearchDataWithTag.Goods selectedGoods;
    /**
     * Only the most recent search call; it is cancelled before another is sent.
     */
    private Call<ResultData<SearchDataWithTag>> pendingRequest;
    private GoodsListener keyboardPanel;
    /**
     * Unfiltered ads from the last load, filtered again when the input changes.
     */
    private List<NativeAd> allResults = new ArrayList<>();

    public SearchSuggestionView() {
        setExpanded(false);
    }

    private void hideKeyboardInput() {
        LatinIME.instance.closeExpandView(true);
    }

    /**
     * Expands the strip if any of the three adapters has content; otherwise it deactivates the
     * expand area.
     */
    private void updateSuggestionView() {
        if (domainAdapter.items.size() > 0 || goodsAdapter.products.size() > 0 || adAdapter.ads.size() > 0) {
            refreshVisibility();
        } else {
            hideCandidates();
        }
    }

    /**
     * Passes an empty list with index 0; showGoods checks the size before it calls get, so there
     * is no out-of-range access.
     */
    private void clearCurrentTag() {
        currentTag = null;
        showGoods(new ArrayList<>(), "", 0);
    }

    /**
     * Matches on equal query lists. Example: for groups A with query [x] and B with query [y], an
     * item with query [y] gives 1. A null or empty item gives -1 without a scan.
     */
    private int indexOfGoods(List<SearchDataWithTag.Goods> goodsList, SearchDataWithTag.Goods goodsItem) {
        if(goodsItem == null || goodsItem.isEmpty()){
            return -1;
        }
        for (int i = 0; i < goodsList.size(); i++) {
            SearchDataWithTag.Goods listItem = goodsList.get(i);
            if (listItem != null && goodsItem.query.equals(listItem.query)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A comma follows every id, including the last one. Example: ids 3 and 7 give "3,7,", and an
     * empty list gives "".
     */
    protected static String joinProductIds(List<SearchData.Product> products) {
        String idsStr = "";
        for (int i = 0; i < products.size(); i++) {
            idsStr += products.get(i).id + ",";
        }
        return idsStr;
    }

    /**
     * Runs the query through the IME's query converter before matching, so matching uses the
     * converted text and not the raw input.
     */
    private List<NativeAd> filterResults(List<NativeAd> searchResults, String query) {
        query = LatinIME.instance.getQueryConverter().convert(query);
        List<NativeAd> filterResults = new ArrayList<>();
        for (int i = 0, length = searchResults.size(); i < length; i++) {
            NativeAd nativeAd = searchResults.get(i);
            if (nativeAd != null && resultMatchesKeyword(nativeAd, query)) {
                filterResults.add(nativeAd);
            }
        }
        return filterResults;
    }

    /**
     * Loads ads for the keyword and logs a show event only when at least one ad passes the filter.
     * The logged ids cover every non-null loaded ad, not only the ones shown. Errors change
     * nothing on screen.
     */
    private void requestKappiResults(String query) {
        AdManager.init();
        AdManager.loadNativeAd(NativeAdLoader.newBuilder("kw_kappi").setKeyword(query), new NativeAdListener() {

            @Override
            public void onAdsLoaded(List<NativeAd> list) {
                if (null != list && filterAndShowResults(list) > 0) {
                    Analytics.Extra extra = Analytics.newExtra();
                    NavigationManager.addCommonParams(extra);
                    StringBuilder idsBuilder = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        NativeAd nativeAd = list.get(i);
                        if (nativeAd != null) {
                            idsBuilder.append(nativeAd.getId()).append(",");
                        }
                    }
                    extra.putExtra("ids", idsBuilder.toString());
                    extra.putExtra("keyword", query);
                    StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_kappi", "show", "item", extra);
                }
            }

            @Override
            public void onError(String message, int code) {

            }
        });
    }

    /**
     * The tag row gets the full group list and the selected index. The product row gets only the
     * selected group's products, along with an intent query built from that group's query tags. A
     * null entry at the index gives an empty product list.
     */
    private void showGoods(List<SearchDataWithTag.Goods> goodsList, String searchSource, int selectedItem) {
        tagAdapter.updateGoods(goodsList, selectedItem, searchSource);
        List<SearchData.Product> products;
        String intentQuery = "";
        if (goodsList.size() == 0 || goodsList.get(selectedItem) == null) {
            products = new ArrayList<>();
        } else {
            SearchDataWithTag.Goods selectedGoods = goodsList.get(selectedItem);
            products = selectedGoods.products;
            intentQuery = TagAdapter.joinTags(selectedGoods.query);
        }
        goodsAdapter.setProducts(products, searchSource, intentQuery);
        refreshList();
    }

    private boolean hasTagData(SearchDataWithTag searchDataWithTag) {
        return null != searchDataWithTag && !searchDataWithTag.isEmpty();
    }

    /**
     * The input must contain the tag keyword, ignoring case. Example: input "red shoes" with
     * keyword "Shoes" gives true, but input "sho" gives false.
     */
    private boolean tagMatchesKeyword(SearchDataWithTag searchDataWithTag, String lowerCaseTagKeyword) {
        return searchDataWithTag != null && searchDataWithTag.keyword != null
                && lowerCaseTagKeyword.contains(searchDataWithTag.keyword.toLowerCase());
    }

    /**
     * Keeps the non-empty groups that have a query string containing the lower-cased input.
     */
    private List<SearchDataWithTag.Goods> filterGoods
            (SearchDataWithTag searchDataWithTag, String lowerCaseTagKeyword) {
        List<SearchDataWithTag.Goods> goods = new ArrayList<>();
        for (int i = 0; i < searchDataWithTag.goods.size(); i++) {
            SearchDataWithTag.Goods item = searchDataWithTag.goods.get(i);
            if (item != null && !item.isEmpty() && goodsMatchesKeyword(item, lowerCaseTagKeyword)) {
                goods.add(item);
            }
        }
        return goods;
    }

    /**
     * Runs for each usable response and on a re-apply request. It keeps the previous selection if
     * it is still in the filtered list; otherwise it picks index 0. Example: if the previous group
     * is now at index 2, 2 is shown; if it is gone, the first group is selected.
     */
    private void applyTag(SearchDataWithTag data) {
        currentTag = data;
        final String lowerCaseTagKeyword = currentInput().toLowerCase();
        if (!tagMatchesKeyword(currentTag, lowerCaseTagKeyword)) {
            clearCurrentTag();
            return;
        }
        List<SearchDataWithTag.Goods> goodsList = new ArrayList<>();
        List<SearchDataWithTag.Goods> filteredGood = filterGoods
                (data, lowerCaseTagKeyword);
        goodsList.addAll(filteredGood);
        int selected = indexOfGoods(goodsList, selectedGoods);
        if (selected < 0) {
            if (goodsList.size() > 0) {
                selected = 0;
                selectedGoods = goodsList.get(selected);
            } else {
                selectedGoods = null;
            }
        }
        // After the branch above, selected is negative only when the list is empty, so this clears
        // the tag exactly when no group survived.
        if (selected < 0 || goodsList.size() == 0) {
            clearCurrentTag();
            return;
        }
        showGoods(goodsList, currentTag.keyword, selected);
    }

    /**
     * The pending call is cancelled before the duplicate check. A query equal to the product row's
     * current search source therefore drops the in-flight request and sends nothing. No request is
     * sent without an EditorInfo.
     */
    private void requestSearch(String query) {
        lastRequestTime = SystemClock.uptimeMillis();
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        if (!TextUtils.isEmpty(goodsAdapter.searchSource) && goodsAdapter.searchSource.equals(query)) {
            return;
        }
        EditorInfo editorInfo = LatinIME.instance.getCurrentEditorInfo();
        if (editorInfo != null) {
            // Sends the host app's package name and its installed version along with the query.
            pendingRequest = RequestManager.getInstance().getSearchApi().searchWithTag
                    (query, PackageUtils.getAppVersion(IMEApplication.getInstance(), editorInfo.packageName), editorInfo.packageName);
            // The result arrives in onResponse or onFailure on this object.
            pendingRequest.enqueue(this);
        }
    }

    private void showResults(List<NativeAd> searchResults) {
        adAdapter.setAds(searchResults);
        refreshList();
    }

    /**
     * Replaces allResults with a copy of the given list before filtering. This is why passing
     * allResults itself, as the re-apply path does, is allowed. Returns the number of ads shown.
     */
    private int filterAndShowResults(List<NativeAd> searchResults) {
        String currentText = currentInput().toLowerCase();
        allResults = new ArrayList<>();
        allResults.addAll(searchResults);
        List<NativeAd> filterResults = new ArrayList<>();
        List<NativeAd> netFilter = filterResults(searchResults, currentText);
        filterResults.addAll(netFilter);
        showResults(filterResults);
        return filterResults.size();
    }

    @Override
    protected View inflateView(ViewGroup parent, boolean refresh) {
        keyboardPanel = LatinIME.instance.getGoodsListener();
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View expandItem = layoutInflater.inflate(R.layout.f4,
                parent, false);
        goodsRecycler = (RecyclerView) expandItem.findViewById(R.id.ri);
        goodsRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
        goodsRecycler.setLayoutManager(layoutManager);
        tagRecycler = (RecyclerView) expandItem.findViewById(R.id.rj);
        LinearLayoutManager newLayoutManager
                = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL,
                false);
        tagRecycler.setLayoutManager(newLayoutManager);
        if (domainAdapter == null || refresh) {
            domainAdapter = new DomainNavigationAdapter(keyboardPanel, this);
        }
        if (tagAdapter == null || refresh) {
            tagAdapter = new TagAdapter(this);
        }
        if (goodsAdapter == null || refresh) {
            goodsAdapter = new ProductAdapter(keyboardPanel, this);
        }
        if (adAdapter == null || refresh) {
            adAdapter = new AdNavigationAdapter(keyboardPanel, this);
        }
        // Touches on the goods list go to onTouch, which hands them to the drag parent.
        goodsRecycler.setOnTouchListener(this);
        // Reports the first scroll only, then unregisters itself.
        goodsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                goodsRecycler.removeOnScrollListener(this);
                Analytics.Extra scrollExtra = Analytics.newExtra();
                NavigationManager.addCommonParams(scrollExtra);
                StatsReporter.logEvent(IMEApplication.getInstance(),
                        "keyboard_browser_search", "scroll_action", "item", scrollExtra);
            }
        });

        tagRecycler.setAdapter(tagAdapter);
        // Like the goods list listener, this one reports only the first scroll of the tag row,
        // then removes itself.
        tagRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                tagRecycler.removeOnScrollListener(this);
                Analytics.Extra extra = Analytics.newExtra();
                NavigationManager.addCommonParams(extra);
                StatsReporter.logEvent(IMEApplication.getInstance(),
                        "keyboard_browser_search", "scroll_tag_action", "item", extra);
            }
        });

        Analytics.Extra initExp = Analytics.newExtra();
        NavigationManager.addCommonParams(initExp);
        // The init event is logged only when browser navigation is available; the view is returned
        // either way.
        if (NavigationManager.isBrowserNavigationAvailable()) {
            StatsReporter.logEvent(IMEApplication.getInstance(),
                    "keyboard_navigation",
                    "navigation_bar_init",
                    "item", initExp);
        }
        return expandItem;
    }

    /**
     * Affects only the tag row; the goods recycler stays visible.
     */
    public void setViewVisibility(int visibility) {
        tagRecycler.setVisibility(visibility);
    }

    @Override
    public void onDataUpdate(ExpandInfo expandInfo) {
        super.onDataUpdate(expandInfo);
        if (!isViewCreated()) {
            KeyboardSwitcher.getInstance().expandStrip();
        }
        DragDeleteManager.getInstance().hide();
        // Index 1: navigation items, 4: kappi keyword, 2: search query, 3: re-apply the current tag.
        Object tagsObject = expandInfo.get(1);
        if (tagsObject instanceof ArrayList) {
            ArrayList<NavigationItem> tags =
                    (ArrayList<NavigationItem>) tagsObject;
            domainAdapter.setItems(tags);
            refreshList();
            return;
        }
        Object kappi = expandInfo.get(4);
        if (kappi instanceof String) {
            String query = (String) kappi;
            if (!TextUtils.isEmpty(query)) {
                requestKappiResults(query);
            }
            return;
        }
        Object queryObject = expandInfo.get(2);
        if (queryObject instanceof String) {
            String query = (String) queryObject;
            if (!TextUtils.isEmpty(query)) {
                requestSearch(query);
            }
            return;
        }
        Object tagListenerObject = expandInfo.get(3);
        // Only true triggers the re-apply. It filters the stored tag and ads against the current
        // input without a network call. A null currentTag fails the keyword check and clears the
        // goods.
        if (tagListenerObject instanceof Boolean) {
            if ((Boolean) tagListenerObject) {
                applyTag(currentTag);
                filterAndShowResults(allResults);
            }
        }
    }

    @Override
    public void onAttach(final DragDeleteView parent) {
        // A null parent leaves the previous delegate in place.
        if (parent != null) {
            touchDelegate = parent.getTouchListener();
        }
    }

    @Override
    public void onResponse
            (Call<ResultData<SearchDataWithTag>> call, Response<ResultData<SearchDataWithTag>> response) {
        if (response != null && response.body() != null && response.body().data != null) {
            SearchDataWithTag searchDataWithTag = response.body().data;
            if (hasTagData(searchDataWithTag)) {
                applyTag(searchDataWithTag);
            }
        }
    }

    @Override
    public void onFailure
            (Call<ResultData<SearchDataWithTag>> call, Throwable t) {
    }

    /**
     * Replaces the product row directly and leaves the tag row as it is.
     */
    protected void showProducts
            (List<SearchData.Product> products, String query, String intentQuery) {
        goodsAdapter.setProducts(products, query, intentQuery);
        refreshList();
    }

    @Override
    public boolean canSlide() {
        hideKeyboardInput();
        setEnabled(false);
        return false;
    }

    /**
     * The caller passes a lower-cased query, and only the goods strings are lower-cased here.
     * Example: ["Red Shoes"] with "shoes" gives true.
     */
    public boolean goodsMatchesKeyword(SearchDataWithTag.Goods good, String query) {
        if(null == good || good.isEmpty()){
            return false;
        }
        for (String next : good.query) {
            if (!TextUtils.isEmpty(next)
                    && next.toLowerCase().contains(query)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two checks must pass. The lower-cased query must contain the trigger word, which is used as
     * given. Then some lower-cased tag must contain the query, which is used as given. Example:
     * trigger "pizza", tags ["pizza hut"]: "pizza" gives true, while "pizza near me" passes the
     * first check but no tag contains it.
     */
    public boolean resultMatchesKeyword(NativeAd ad, String query) {
        if (ad == null || ad.getTriggerWord() == null || ad.getTags() == null || ad.getTags().length == 0) {
            return false;
        }

        if (query != null && query.toLowerCase().contains(ad.getTriggerWord())) {
            for (String k : ad.getTags()) {
                if (!TextUtils.isEmpty(k) && k.toLowerCase().contains(query)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean canClick() {
        hideKeyboardInput();
        setEnabled(false);
        return false;
    }

    /**
     * Expands the strip only while this item is neither enabled nor shown. The search-show event
     * is logged only when the product row is the list on display.
     */
    protected void refreshVisibility() {
        if (KeyboardSwitcher.getInstance().getExpandState() == ExpandController.ExpandState.close) {
            KeyboardSwitcher.getInstance().collapseExpand();
        }
        if (!isEnabled() && !isShown()) {
            if (hasGoodsOnly()) {
                logSearchShow();
            }
            KeyboardSwitcher.getInstance().expandStrip();
        }
    }

    protected void hideCandidates(){
        KeyboardSwitcher.getInstance().setExpandActive(false);
    }

    protected void logSearchShow() {
        Analytics.Extra extra = Analytics.newExtra();
        NavigationManager.addCommonParams(extra);
        extra.putExtra("indexes", joinProductIds(goodsAdapter.products));
        extra.putExtra("keyword", goodsAdapter.searchSource);
        StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_browser_search",
                "search_show",
                "item", extra);
    }

    /**
     * Priority is products first, then navigation items, then ads. The tag row is visible only for
     * products. When the chosen adapter is empty, the recycler keeps its current adapter. The list
     * always scrolls back to the start.
     */
    protected void refreshList() {
        updateSuggestionView();
        if (hasGoodsOnly()) {
            setViewVisibility(View.VISIBLE);
            if (goodsAdapter.getItemCount() > 0) {
                goodsRecycler.setAdapter(goodsAdapter);
                goodsAdapter.notifyDataSetChanged();
            }
        } else if (hasTags()) {
            setViewVisibility(View.GONE);
            if (domainAdapter.getItemCount() > 0) {
                goodsRecycler.setAdapter(domainAdapter);
                domainAdapter.notifyDataSetChanged();
            }
        } else {
            setViewVisibility(View.GONE);
            if (adAdapter.getItemCount() > 0) {
                goodsRecycler.setAdapter(adAdapter);
                adAdapter.notifyDataSetChanged();
            }
        }
        goodsRecycler.scrollToPosition(0);
    }

    /**
     * Products take priority over navigation items when there are no items, no first item, or only
     * the default selection.
     */
    protected boolean hasGoodsOnly() {
        return (domainAdapter.items.size() == 0 || domainAdapter.firstItem == null ||
                domainAdapter.isDefaultSelection())
                && goodsAdapter.products.size() > 0;
    }

    protected boolean hasTags() {
        return domainAdapter.items.size() > 0;
    }

    protected boolean isDefaultMatch() {
        return !hasGoodsOnly() && domainAdapter.isDefaultSelection();
    }

    @Override
    public void onHide() {
        super.onHide();
        DragDeleteManager.getInstance().hide();
        Analytics.Extra extra = Analytics.newExtra();
        NavigationManager.addCommonParams(extra);
        if (!hasGoodsOnly() && hasTags()) {
            boolean isDefault = isDefaultMatch();
            extra.putExtra("view_type", isDefault ? "default" : "match");
            extra.putExtra("items", buildItemsJson());
            StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_navigation", "items_show",
                    "item", extra);
        }
        if (adAdapter != null) {
            adAdapter.release();
        }
    }

    @SuppressWarnings("ConstantConditions")
    protected String buildItemsJson() {
        String json = "";
        if (domainAdapter != null && domainAdapter.items.size() != 0 && goodsRecycler != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) goodsRecycler.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            List<NavigationItem> allItems = domainAdapter.items;
            if (!(last < first || first < 0 || last < 0 || first >= allItems.size() || last >= allItems.size())) {
                JSONArray jsonArray = new JSONArray();
                for (int i = first; i <= last; i++) {
                    NavigationItem item = allItems.get(i);
                    if (item != null && !TextUtils.isEmpty(item.name)) {
                        jsonArray.put(item.name);
                    }
                }
                json = jsonArray.toString();
            }
        }
        return json;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    protected String currentInput() {
        return LatinIME.instance.getCurrentInput();
    }

    @Override
    public void onDetach() {
        touchDelegate = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return touchDelegate != null && touchDelegate.onTouch(v, event);
    }

    /**
     * Taken from the IME in inflateView and given to the navigation, product and ad adapters.
     */
    public interface GoodsListener {
        void onGoodsSelected(NavigationItem goods);

        void onGoodsDeselected(NavigationItem product);
    }
}
