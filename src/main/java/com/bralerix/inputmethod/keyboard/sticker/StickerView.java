/*
 * Sticker panel of the keyboard: a row of category tabs over a pager of sticker grids, where
 * picking a sticker shares it into the app currently being edited. onShow rebuilds the tab list (a
 * recent tab, then installed local packs) into displayedItems and hands it to the pager.
 * fetchCategories loads server categories and support-app tabs on a background thread, then on the
 * main thread merges them into that same list, marks newly seen tabs and restores the selected tab
 * by name. StickerPagerAdapter turns each tab into a page view by itemType and wires one of three
 * send listeners, which share online stickers, support-app content or local files and log
 * analytics. Recently sent online stickers live in a capped deque that is saved through
 * StickerRepository on every send, and showSearch cancels any pending fetch so its result cannot
 * overwrite the search tabs.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.inputmethod.latin.InputSettings;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.inputmethod.keyboard.ScrollableGridView;
import com.bralerix.inputmethod.keyboard.gif.GifUtils;
import com.bralerix.inputmethod.keyboard.gif.ResourceAsyncTask;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.launch.MauiManager;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sticker;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.model.keyboard.SupportAppContent;
import com.bralerix.model.keyboard.SupportAppItem;
import com.bralerix.model.keyboard.sticker.BaseCategory;
import com.bralerix.model.keyboard.sticker.StickerCategory;
import com.bralerix.push.PushRedDots;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.util.AppInfoUtils;
import com.bralerix.util.FileNameUtils;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PackageUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.RegionUtils;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class StickerView extends OnlineView<StickerView.StickerTabItem> implements ErrorView.ErrorListener {

    /**
     * One tab in both the indicator and the pager; itemType picks the page view in
     * instantiateItem: 1 recent, 2 local pack, 3 online category or search, 4 support app.
     */
    public static class StickerTabItem extends BaseCategory {
        public int itemType;
        /**
         * Filled from the first file of a local pack directory, the first entry of another
         * package's sticker_res array, or the server preview URL.
         */
        public String previewUrl;
        public String title;
        /**
         * Set to true only for the search tabs built in showSearch.
         */
        public boolean isCustom;
        public String localPath;
        /**
         * Holds the pack's jumpTarget for local packs and this app's own package for the recent
         * tab.
         */
        public String packageName;
        /**
         * Copied from Sticker: -1 to 4 are directory packs read from localPath, and 5 reads its
         * resources from the installed package in jumpTarget.
         */
        public int channelType;
        /**
         * Holds the SupportAppItem for itemType 4 tabs; instantiateItem casts it back for
         * SupportAppStickerView.
         */
        public Object supportItem;
        /**
         * Set from the support app's provider in isUpdatable; filterNewItems treats a flagged tab
         * as new even if it was seen before.
         */
        public boolean hasUpdate = false;

        /**
         * Tabs match when itemType, name and title all match, which is what contains, indexOf and
         * remove rely on in the tab lists. When this tab's name or title is null, it matches only
         * itself. A server category and a search tab with the same name and title are equal,
         * because both use itemType 3.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            StickerTabItem tabItem = (StickerTabItem) obj;
            boolean ret;
            if (itemType == tabItem.itemType) {
                if (name != null && title != null) {
                    ret = name.equals(tabItem.name) && title.equals(tabItem.title);
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
            return ret;
        }

        @Override
        public int hashCode() {
            return itemType * 31 + title.hashCode() + name.hashCode();
        }
    }

    /**
     * The full tab list, with recent at index 0 and local packs after it. buildCategories replaces
     * it, and onPostExecute appends to it, so buildCategories must have run before a fetch result
     * arrives.
     */
    private List<StickerTabItem> displayedItems;
    /**
     * elapsedRealtime of the last fetch that added highlighted tabs, and the point from which the
     * one-day expiry is measured.
     */
    public long lastMergeTime = 0;
    /**
     * Online and support tabs from the previous non-empty fetch, used as the baseline for
     * filterNewItems. It stays null until the first such fetch, so that fetch highlights nothing.
     */
    private List<StickerTabItem> previousItems;
    /**
     * Tabs shown as new in the indicator. onItemSelected removes a tab once it is picked.
     */
    private List<StickerTabItem> newItems = new ArrayList<>();
    /**
     * Kept so cancelFetch can stop the running fetch.
     */
    private AsyncTask<ContentResolver, Void, Pair<List<StickerTabItem>, List<StickerTabItem>>> fetchTask;
    /**
     * Most recent first, with no duplicates and at most 16 entries; guarded by this and saved on
     * every change.
     */
    private final ArrayDeque<OnlineStickerObject> recentStickers = CollectionUtils.newArrayDeque();
    /**
     * Name of the last selected tab, used after each rebuild or fetch to find the same tab again
     * by name.
     */
    protected String selectedCategoryName;
    /**
     * Sent as the "from" analytics value. showSearch overwrites it with the caller's tag.
     */
    private String sourceTag = "sticker_cg";
    //控制key press # switch event
    private boolean skipNextSwitchEvent = false;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns, in their order, the tabs of newItems that have hasUpdate set or have no equal in
     * oldItems. Example: old [A, B] and new [A with hasUpdate, B, C] give [A, C].
     */
    private List<StickerTabItem> filterNewItems(List<StickerTabItem> oldItems, List<StickerTabItem> newItems) {
        List<StickerTabItem> newItemList = new ArrayList<>();
        for (int i = 0; i < newItems.size(); i++) {
            StickerTabItem tabItem = newItems.get(i);
            if (tabItem.hasUpdate || !oldItems.contains(tabItem)) {
                newItemList.add(tabItem);
            }
        }
        return newItemList;
    }

    /**
     * Moves a sent sticker to the front of the recent deque and persists it; null stickers are
     * ignored.
     */
    private void addRecentSticker(OnlineStickerObject sticker) {
        if (sticker != null) {
            synchronized (this) {
                // remove drops only the first equal entry, so the loop keeps going until every
                // copy is gone.
                while (recentStickers.remove(sticker)) {
                    // Remove duplicated entries.
                }
                recentStickers.addFirst(sticker);
                // Trims the oldest entries from the tail: 16 stickers plus one new one leaves 16,
                // with the former last one dropped.
                while (recentStickers.size() > 16) {
                    recentStickers.removeLast();
                }
                // Saving inside the lock keeps the stored list in step with the deque.
                saveRecentStickers();
            }
        }
    }

    /**
     * Uses a fixed messaging package when there is no IME instance or the view sits inside
     * MessageShareActivity; otherwise it targets the app the keyboard is currently typing into.
     */
    private String getSharePackageName() {
        String packageName = "com.facebook.orca";
        if (LatinIME.instance != null && !(hostContext instanceof MessageShareActivity)) {
            packageName = LatinIME.instance.getCurrentPackageName();
        }
        return packageName;
    }

    /**
     * Sends an online sticker by downloading its large image and then sharing the file. Nothing
     * happens without a large URL or a share cache directory.
     */
    private StickerAdapter.StickerClickListener<OnlineStickerObject> stickerSendListener = new StickerAdapter.StickerClickListener<OnlineStickerObject>() {
        @Override
        public void onSelected(String from, StickerTabItem tabItem, final OnlineStickerObject onlineStickerObject, final int position) {
            if (onlineStickerObject != null && onlineStickerObject.large != null && !TextUtils.isEmpty(onlineStickerObject.large.url)) {
                final String targetPackageName = getSharePackageName();
                String dirPath = FileUtils.getShareCacheDir(hostContext);
                if (dirPath != null) {
                    // The share cache directory is cleaned before each download, so the new file
                    // is written into an emptied folder.
                    FileUtils.cleanDirectory(new File(dirPath));

                    // The file name comes from the URL plus ".png", so the same sticker always
                    // maps to the same path.
                    String largeStickerPath = new File(dirPath, FileNameUtils.toFileName(onlineStickerObject.large.url) + ".png").getAbsolutePath();
                    final String finalGifPngPath = largeStickerPath;
                    // Sharing waits for the download to finish; a failed download shares nothing
                    // and shows nothing.
                    ResourceAsyncTask.download(hostContext, onlineStickerObject.large.url, largeStickerPath, new ResourceAsyncTask.Callback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            GifUtils.shareMedia(hostContext, finalGifPngPath, targetPackageName, onlineStickerObject.large.url, onlineStickerObject.preview);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                    // The sticker enters the recent list at once, whatever the outcome of the
                    // download.
                    addRecentSticker(onlineStickerObject);

                    String locale = InputSettings.getInstance().getCurrentSubtype().getLocale().toLowerCase();
                    // Fire-and-forget report with an empty callback. The timestamp is the current
                    // time in milliseconds, sent as a string.
                    RequestManager.getInstance().getApi().reportStickerEvent(onlineStickerObject.id, targetPackageName, locale, onlineStickerObject.index, from, "online_send", String.valueOf(System.currentTimeMillis()))
                            .enqueue(RequestManager.emptyCallback());

                    // Both "input" and "tag" carry the from value given by the page.
                    Analytics.Extra extra = Analytics.newExtra();
                    extra.putExtra("from", sourceTag);
                    extra.putExtra("input", from);
                    extra.putExtra("i", String.valueOf(position));
                    extra.putExtra("tag", from);
                    StatsReporter.logEvent(hostContext, "keyboard_sticker", "online_send", "item", extra);
                    AnalyticsTracker.getInstance().logEventTargets("keyboard_sticker_online_send", extra.getBundle(), 2);
                }
            }
        }
    };

    /**
     * Shares content offered by a support app, choosing the path from the content type (video,
     * gif, image) and the URI scheme. Any scheme containing "http" counts as remote, so both http
     * and https match.
     */
    private StickerAdapter.StickerClickListener<SupportAppContent> supportAppSendListener = new StickerAdapter.StickerClickListener<SupportAppContent>() {
        @Override
        public void onSelected(String from, StickerTabItem tabItem, SupportAppContent supportAppContent, final int position) {
            if (supportAppContent != null && !TextUtils.isEmpty(supportAppContent.openUrl)) {
                final String targetPackageName = getSharePackageName();
                Uri uri = Uri.parse(supportAppContent.openUrl);
                // Only the file-scheme branches use this local path.
                final String path = uri.getPath();

                if (TextUtils.equals(supportAppContent.type, "video")) {
                    if (uri.getScheme().contains("http")) {
                        GifUtils.shareVideoUrl(getContext(), supportAppContent.openUrl);
                    } else if (uri.getScheme().equals("file")) {
                        // A local video is shared only into apps listed in videoShareApps; any
                        // other target gets an error toast.
                        if (GifUtils.videoShareApps.contains(targetPackageName)) {
                            if (!TextUtils.isEmpty(path)) {
                                GifUtils.shareVideoFile(getContext(), targetPackageName, path);
                            } else {
                                Toast.makeText(getContext(), getContext().getString(R.string.l8), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.dr), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (TextUtils.equals(supportAppContent.type, "gif")) {
                    if (uri.getScheme().equals("file")) {
                        // The error toast shows unless every check passes: the target is in
                        // messagingApps, the path is non-empty, and the file is valid.
                        boolean showErrorToast = true;
                        if (GifUtils.messagingApps.contains(targetPackageName)) {
                            if (!TextUtils.isEmpty(path)) {
                                File gifFile = new File(path);
                                if (FileUtils.isValidFile(gifFile)) {
                                    String gifPath = gifFile.getAbsolutePath();
                                    GifUtils.shareFile(getContext(), targetPackageName, gifPath, null, 1, "image/gif");
                                    showErrorToast = false;
                                }
                            }
                        }
                        if (showErrorToast) {
                            Toast.makeText(getContext(), getContext().getString(R.string.eo), Toast.LENGTH_SHORT).show();
                        }
                    } else if (uri.getScheme().contains("http")) {
                        //检查Gif本地是否有缓存，如果有直接读取Gif文件分享，否则先下载缓存
                        File gifFile = LocalGif.getGifCacheFile4Share(IMEApplication.getInstance(), supportAppContent.openUrl);
                        // The path is computed before the existence check so the download writes
                        // to the same place, and the next send of that URL finds it already
                        // cached.
                        final String gifPath = gifFile.getAbsolutePath();
                        if (gifFile.exists()) {
                            GifUtils.shareFile(getContext(), targetPackageName, gifPath, null, 1, "image/gif");
                        } else {
                            ResourceAsyncTask.download(getContext(), supportAppContent.openUrl, gifPath, new ResourceAsyncTask.Callback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess() {
                                    GifUtils.shareFile(getContext(), targetPackageName, gifPath, null, 1, "image/gif");
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        }
                    }
                } else if (TextUtils.equals(supportAppContent.type, "image")) {
                    // Remote images are shared as a URL; local ones go through shareMedia without
                    // a URL or preview.
                    if (uri.getScheme().contains("http")) {
                        GifUtils.shareImageUrl(getContext(), uri.toString());
                    } else if (uri.getScheme().equals("file")) {
                        if (!TextUtils.isEmpty(path)) {
                            GifUtils.shareMedia(hostContext, path, targetPackageName, null, null);
                        }
                    }
                }

                // Analytics are logged whenever openUrl is non-empty, even if no branch matched
                // the type or scheme.
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("from", sourceTag);
                extra.putExtra("input", from);
                extra.putExtra("i", String.valueOf(position));
                extra.putExtra("tag", from);
                // supported_app records whether the support app's own package is installed on the
                // device.
                if (tabItem.supportItem instanceof SupportAppItem) {
                    extra.putExtra("supported_app", String.valueOf(PackageUtils.isInstalled(getContext(), ((SupportAppItem) tabItem.supportItem).packageName)));
                }
                StatsReporter.logEvent(hostContext, "keyboard_sticker", "app_send", "item", extra);
                AnalyticsTracker.getInstance().logEventTargets("keyboard_sticker_app_send", extra.getBundle(), 2);
            }
        }
    };

    /**
     * Shares a local pack item by its path. Unlike the online listener, it does not add to recents
     * or call logEventTargets.
     */
    private StickerAdapter.StickerClickListener<String> stringSendListener = new StickerAdapter.StickerClickListener<String>() {
        @Override
        public void onSelected(String from, StickerTabItem tabItem, String path, final int position) {
            if (!TextUtils.isEmpty(path)) {
                String targetPackageName = getSharePackageName();
                GifUtils.shareMedia(hostContext, path, targetPackageName, null, null);
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("from", sourceTag);
                extra.putExtra("input", from);
                extra.putExtra("i", String.valueOf(position));
                extra.putExtra("tag", from);
                StatsReporter.logEvent(hostContext, "keyboard_sticker", "send", "item", extra);
            }
        }
    };

    /**
     * Rebuilds the tab list from local data only (recent plus local packs), picks the current
     * position and feeds the indicator. The pager receives the list from onShow.
     */
    private void buildCategories() {
        displayedItems = new ArrayList<>();
        // The in-memory deque is replaced only when the repository returns a non-empty list;
        // otherwise the existing entries are kept.
        List<OnlineStickerObject> recentItems = StickerRepository.getInstance().getRecentStickers();
        if (recentItems != null && !recentItems.isEmpty()) {
            recentStickers.clear();
            recentStickers.addAll(recentItems);
        }

        // The recent tab is always first, so index 0 means "recent" in the position logic below.
        StickerTabItem recentTabItem = new StickerTabItem();
        recentTabItem.name = getResources().getString(R.string.ef);
        recentTabItem.title = recentTabItem.name;
        recentTabItem.itemType = 1;
        recentTabItem.channelType = 0;
        recentTabItem.packageName = "com.kikatech.ime.indian";
        displayedItems.add(recentTabItem);

        List<Sticker> localStickers = StickerRepository.getInstance().getStickers();
        for (Sticker localSticker : localStickers) {
            // Channel 5 packs and packs without a name take the app label of jumpTarget, with
            // "sticker" as the fallback. This changes the repository's Sticker objects in place.
            if (localSticker.channelType == 5 || TextUtils.isEmpty(localSticker.name)) {
                localSticker.name = AppInfoUtils.getAppName(getContext(), localSticker.jumpTarget);
                localSticker.stickerKey = localSticker.name;
                if (TextUtils.isEmpty(localSticker.name)) {
                    localSticker.name = "sticker";
                    localSticker.stickerKey = "sticker";
                }
            }
            StickerTabItem tabItem = new StickerTabItem();
            // A continue inside this switch skips to the next pack in the loop, so that pack gets
            // no tab. Channel types not listed here fall through and get a tab without a preview.
            switch (localSticker.channelType) {
                case -1:
                case 1:
                case 2:
                case 3:
                case 4:
                    // A directory pack needs a valid directory with at least one file; the first
                    // listed file becomes the preview.
                    File previewFile = new File(localSticker.localPath);
                    if (!FileUtils.isValidDirectory(previewFile)) {
                        continue;
                    }
                    File[] previewFiles = previewFile.listFiles();
                    if (previewFiles == null || previewFiles.length == 0) {
                        continue;
                    }
                    tabItem.previewUrl = Uri.fromFile(previewFiles[0]).toString();
                    break;
                case 5:
                    Context pkgCtx;
                    try {
                        // A package that is not installed throws NameNotFoundException, and that
                        // pack is skipped.
                        pkgCtx = getContext().createPackageContext(localSticker.jumpTarget, Context.CONTEXT_IGNORE_SECURITY);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // A null context or resources only leaves the switch, so the pack is still
                    // added, without a preview.
                    if (pkgCtx == null || pkgCtx.getResources() == null) {
                        break;
                    }
                    // getIdentifier returns 0 when the other package has no sticker_res array.
                    // getStringArray(0) then throws, the catch below skips the pack, and an empty
                    // array is skipped as well.
                    int arrayResId = pkgCtx.getResources().getIdentifier("sticker_res", "array", localSticker.jumpTarget);
                    try {
                        final String[] gifList = pkgCtx.getResources().getStringArray(arrayResId);
                        if (gifList == null || gifList.length == 0) {
                            continue;
                        }
                        tabItem.previewUrl = gifList[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    break;
            }

            tabItem.name = localSticker.name;
            tabItem.title = localSticker.name;
            tabItem.itemType = 2;
            tabItem.localPath = localSticker.localPath;
            tabItem.packageName = localSticker.jumpTarget;
            tabItem.channelType = localSticker.channelType;
            displayedItems.add(tabItem);
        }
        // The position counter walks the list until it finds the saved name. Example: with
        // [Recent, A, B], a saved "B" gives 2, while a saved "Z" runs to 3, which is out of range
        // and so falls back to 1, the first local pack. With no saved name the position is 1, and
        // with no local packs it is 0, the recent tab.
        if (localStickers.size() > 0) {
            if (!TextUtils.isEmpty(selectedCategoryName)) {
                setCurrentPosition(0);
                for (StickerTabItem item : displayedItems) {
                    if (item != null && !TextUtils.isEmpty(item.name) && item.name.equals(selectedCategoryName)) {
                        break;
                    }
                    setCurrentPosition(getCurrentPosition() + 1);
                }
                if (getCurrentPosition() >= displayedItems.size()) {
                    setCurrentPosition(1);
                }
            } else {
                setCurrentPosition(1);
            }
        } else {
            setCurrentPosition(0);
        }
        ((com.bralerix.widget.viewpagerindicator.StickerAdapter) getIndicatorAdapter()).setItemsWithSelection(displayedItems, null);
        // Marks the list as rebuilt now, on the elapsedRealtime clock.
        lastUpdateTime = SystemClock.elapsedRealtime();
    }

    /**
     * Copies the deque front to back, newest first, into a list for the repository. It is called
     * while holding the lock in addRecentSticker.
     */
    private void saveRecentStickers() {
        ArrayList<OnlineStickerObject> tmp = CollectionUtils.newArrayList();
        for (OnlineStickerObject sticker : recentStickers) {
            tmp.add(sticker);
        }
        StickerRepository.getInstance().saveRecent(hostContext, tmp);
    }

    /**
     * Handles a tab change from a click or a pager slide: logs it, remembers the tab name, moves
     * the pager and clears the tab's new highlight.
     */
    @Override
    public void onItemSelected(IndicatorItem item, int position, boolean isClick) {
        StickerTabItem tabItem = (StickerTabItem) item;
        if (isClick) {
            // Page views carry their position as tag (set in instantiateItem), which is how the
            // clicked tab's grid is found here.
            ScrollableGridView scrollableGridView = (ScrollableGridView) viewPager.findViewWithTag(position);
            if (scrollableGridView != null) {
                scrollableGridView.setScrollToLast(false);
            }
            Analytics.Extra extra = Analytics.newExtra();
            extra.putExtra("i", String.valueOf(position));
            extra.putExtra("tag", tabItem.name);
            // "push" is read before the remove at the end, so it still reports whether the tab was
            // highlighted.
            extra.putExtra("push", String.valueOf(newItems.contains(item) ? 1 : 0));
            StatsReporter.logEvent(getContext(), "keyboard_sticker", "category", "item", extra);
        }
        // After onShow, the first selection is not logged as switch_tag; the flag is then cleared,
        // so later ones are logged.
        if (skipNextSwitchEvent) {
            skipNextSwitchEvent = false;
        } else {
            StatsReporter.logEvent(getContext(), getKAELayout(), "switch_tag", "item", "type", isClick ? "click" : "slide");
        }
        selectedCategoryName = tabItem.name;
        viewPager.setCurrentItem(position);
        newItems.remove(item);
    }

    @Override
    public void showSearch(String query, String sourceTag) {
        // A fetch finishing later would append server tabs to displayedItems and move the
        // indicator; cancelling stops onPostExecute from running.
        cancelFetch();
        searchMode = true;
        hideLoading();
        List<StickerTabItem> tabItems = new ArrayList<>();
        StickerTabItem tabItem = new StickerTabItem();
        tabItem.name = query;
        tabItem.title = query;
        tabItem.itemType = 3;
        tabItem.isCustom = true;
        tabItems.add(tabItem);
        this.sourceTag = sourceTag;
        for (String search : searchHistory) {
            StickerTabItem subTab = new StickerTabItem();
            subTab.name = search;
            subTab.itemType = 3;
            subTab.title = search;
            subTab.isCustom = true;
            tabItems.add(subTab);
        }

        // Search tabs use a fixed dimension for text size; onShow resets it with -1.
        getIndicatorAdapter().setTextSize((int) getResources().getDimension(R.dimen.b));
        getViewPagerAdapter().setItems(tabItems);
        ((com.bralerix.widget.viewpagerindicator.StickerAdapter) getIndicatorAdapter()).setItemsWithSelection(tabItems, null);
        // The query tab at index 0 becomes current.
        setCurrentPosition(0);
        getIndicator().setCurrentItem(getCurrentPosition());
        backView.setVisibility(VISIBLE);
    }

    @Override
    protected IndicatorAdapter createIndicatorAdapter() {
        return new com.bralerix.widget.viewpagerindicator.StickerAdapter();
    }

    @Override
    protected OnlineItemAdapter<StickerTabItem> createViewPagerAdapter() {
        return new StickerPagerAdapter(getContext(), sourceTag, stickerSendListener, stringSendListener);
    }

    @Override
    public void onShow() {
        super.onShow();
        skipNextSwitchEvent = true;
        StatsReporter.logEvent(getContext(), "keyboard_sticker", "show", "item");
        AnalyticsTracker.getInstance().logEventTargets("keyboard_sticker_show", (Bundle) null, 2);
        getIndicatorAdapter().setTextSize(-1);
        backView.setVisibility(GONE);
        buildCategories();
        getViewPagerAdapter().setItems(displayedItems);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Clears the skip so nothing stays armed while the panel is hidden.
        skipNextSwitchEvent = false;
    }

    /**
     * Creates one page view per tab; the view class and listener depend on itemType. Unknown types
     * return null and add nothing to the container.
     */
    private class StickerPagerAdapter extends OnlineItemAdapter<StickerTabItem> {

        private String sourceTag;
        private Context hostContext;
        private StickerAdapter.StickerClickListener<OnlineStickerObject> stickerListener;
        private StickerAdapter.StickerClickListener<String> textListener;

        StickerPagerAdapter(Context hostContext, String sourceTag, StickerAdapter.StickerClickListener<OnlineStickerObject> stickerListener, StickerAdapter.StickerClickListener<String> textListener) {
            this.sourceTag = sourceTag;
            this.hostContext = hostContext;
            this.stickerListener = stickerListener;
            this.textListener = textListener;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // items is the list last given to setItems, which is displayedItems or the search
            // tabs.
            StickerTabItem localTabItem = this.items.get(position);
            StickerBaseView stickerBaseView = null;
            if (localTabItem.itemType == 1) {
                stickerBaseView = new OnlineStickerView(this.hostContext, localTabItem, this.sourceTag);
                stickerBaseView.setListener(this.stickerListener);
            } else if (localTabItem.itemType == 3) {
                stickerBaseView = new OnlineSearchStickerView(this.hostContext, localTabItem, this.sourceTag);
                stickerBaseView.setListener(this.stickerListener);
            } else if (localTabItem.itemType == 2) {
                stickerBaseView = new LocalStickerView(this.hostContext, localTabItem, this.sourceTag);
                stickerBaseView.setListener(this.textListener);
            } else if (localTabItem.itemType == 4) {
                stickerBaseView = new SupportAppStickerView(this.hostContext, localTabItem, this.sourceTag, (SupportAppItem) localTabItem.supportItem);
                // Support-app pages take the outer class's listener directly rather than one
                // passed to the constructor.
                stickerBaseView.setListener(supportAppSendListener);
            }
            if (stickerBaseView != null) {
                stickerBaseView.setColor(this.color);
                // The grid has 4 columns in portrait and 5 otherwise, with orientation read from
                // the IME instance when there is one. Cell side is pageWidth divided by columns,
                // for example 1080 / 4 = 270.
                int spanCount;
                if (LatinIME.instance == null) {
                    Configuration configuration = StickerView.this.getResources().getConfiguration();
                    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        spanCount = 4;
                    } else {
                        spanCount = 5;
                    }
                } else if (LatinIME.instance.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    spanCount = 4;
                } else {
                    spanCount = 5;
                }
                stickerBaseView.setSpanCount(spanCount);
                stickerBaseView.setSide(this.pageWidth / spanCount);
                // The tag lets onItemSelected find this page with findViewWithTag(position).
                stickerBaseView.setTag(position);
                // Only the page at the current position is told it is shown when it is created.
                if (position == getCurrentPosition()) {
                    stickerBaseView.onShow();
                }
                container.addView(stickerBaseView);
            }
            return stickerBaseView;
        }
    }

    @Override
    protected void bindViews() {
        backView = findViewById(R.id.ol);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = KeyboardSwitcher.getInstance().getActiveView();
                if (view instanceof FunContainerLayout) {
                    ((FunContainerLayout) view).showEmojiView();
                }
                StatsReporter.logEvent(getContext(), "keyboard_sticker", "sticker_search_back", "item");
            }
        });
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_sticker";
    }

    @Override
    protected void fetchCategories() {
        fetchTask = new AsyncTask<ContentResolver, Void, Pair<List<StickerTabItem>, List<StickerTabItem>>>() {
            // The calls are kept so onCancelled can abort requests that are still blocking in
            // doInBackground.
            private Call<ResultData<StickerCategory.CategoriesList>> categoriesCall;
            private Call<ResultData<SupportAppItem.Items>> supportAppsCall;

            // Asks the support app's content provider, on the "updatable" path, whether it has an
            // update: true only when the first row's "result" column is 1. A missing provider,
            // null cursor handling or an empty cursor (getInt then throws) all give false, and the
            // cursor is always closed.
            private boolean isUpdatable(ContentResolver contentResolver, SupportAppItem supportAppItem) {
                boolean isUpdatable = false;
                Cursor cursor = null;

                try {
                    cursor = contentResolver.query(RegionUtils.buildUri(supportAppItem.providerAuthority, "updatable"), null, null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        isUpdatable = cursor.getInt(cursor.getColumnIndex("result")) == 1;
                    }

                } catch (Exception e) {
                    Log.e("SupportApps", e.getMessage(), e);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                return isUpdatable;
            }

            @Override
            protected Pair<List<StickerTabItem>, List<StickerTabItem>> doInBackground(ContentResolver... params) {
                long st = SystemClock.elapsedRealtime();

                List<StickerTabItem> onlineStickers = new ArrayList<>();
                List<StickerTabItem> supportAppStickers = new ArrayList<>();
                String host = "";
                if (LatinIME.instance != null) {
                    host = LatinIME.instance.getCurrentPackageName();
                }
                String locale = Locale.getDefault().toString();
                // With the sticker red-dot flag at 1 the general category request is used;
                // otherwise the per-package one, which passes the Maui package only when Maui mode
                // is active and null otherwise.
                if (1 == PushRedDots.getFlag(PushRedDots.RedDotType.RD_KB_STICKER)) {
                    categoriesCall = RequestManager.getInstance().getApi().fetchStickerCategories(host, locale);
                } else {
                    String packageName = null;
                    if (MauiManager.getInstance().isMauiModeActive()) {
                        packageName = MauiManager.getInstance().pkgName;
                    }
                    categoriesCall = RequestManager.getInstance().getApi().fetchStickerCategoriesForPackage(host, locale, packageName);
                }
                try {
                    // A null body, null data or network error throws here and is caught, leaving
                    // the online list empty.
                    StickerCategory.CategoriesList categoriesList = categoriesCall.execute().body().data;
                    List<StickerCategory> fetchedCategories = categoriesList.categories;
                    if (fetchedCategories != null) {
                        for (StickerCategory category : fetchedCategories) {
                            StickerTabItem tabItem = new StickerTabItem();
                            tabItem.name = category.name;
                            // Server categories are itemType 3, the same as search tabs, so they
                            // open as OnlineSearchStickerView pages.
                            tabItem.itemType = 3;
                            tabItem.title = category.title;
                            tabItem.previewUrl = category.preview;
                            onlineStickers.add(tabItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String cacheControl = null;
                    if (1 == PushRedDots.getFlag(PushRedDots.RedDotType.RD_KB_STICKER)) {
                        // max-age=0 asks HTTP caches to revalidate, so a pending red dot gets a
                        // fresh support-app list.
                        cacheControl = "max-age=0";
                    }
                    supportAppsCall = RequestManager.getInstance().getApi().fetchSupportApps(cacheControl);
                    Response<ResultData<SupportAppItem.Items>> res = supportAppsCall.execute();
                    // Responses with status below 300 are read; anything else leaves the support
                    // list empty.
                    if (res.code() < 300) {
                        ResultData<SupportAppItem.Items> itemsResultData = res.body();
                        if (itemsResultData.data != null && itemsResultData.data.items != null) {
                            for (SupportAppItem appItem : itemsResultData.data.items) {
                                StickerTabItem tabItem = new StickerTabItem();
                                tabItem.name = appItem.fullName;
                                tabItem.title = appItem.shortName;
                                tabItem.itemType = 4;
                                tabItem.supportItem = appItem;
                                tabItem.previewUrl = appItem.preview;
                                // One provider query is made per support app, on this background
                                // thread.
                                tabItem.hasUpdate = isUpdatable(params[0], appItem);
                                supportAppStickers.add(tabItem);
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e("SupportApps", e.getMessage(), e);
                }

                // Time spent on both requests, logged and sent with the result sizes.
                long delta = SystemClock.elapsedRealtime() - st;
                if (LogUtils.isLoggable("HorizontalStickerView")) {
                    Log.v("HorizontalStickerView", "fetch categories from server cost " + delta + " ms");
                }
                Bundle bundle = new Bundle();
                bundle.putLong("time", delta);
                bundle.putString("online_size", String.valueOf(onlineStickers.size()));
                bundle.putString("support_size", String.valueOf(supportAppStickers.size()));
                AnalyticsTracker.getInstance().logEventTargets("fetch_categories", bundle, 4);
                return new Pair<>(onlineStickers, supportAppStickers);
            }

            @Override
            protected void onCancelled() {
                if (supportAppsCall != null && !supportAppsCall.isCanceled()) {
                    supportAppsCall.cancel();
                }
                if (categoriesCall != null && !categoriesCall.isCanceled()) {
                    categoriesCall.cancel();
                }
                super.onCancelled();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background work starts.
                showLoading();
            }

            @Override
            protected void onPostExecute(Pair<List<StickerTabItem>, List<StickerTabItem>> result) {
                super.onPostExecute(result);
                List<StickerTabItem> onlineItems = result.first;
                ListIterator<StickerTabItem> it = onlineItems.listIterator();

                while (it.hasNext()) {
                    StickerTabItem onlineTabItem = it.next();
                    for (StickerTabItem tabItem : displayedItems) {
                        if (tabItem.itemType == 2 && tabItem.title.equalsIgnoreCase(onlineTabItem.title)) {
                            it.remove();
                            break;
                        }
                    }
                }

                List<StickerTabItem> supportAppItems = result.second;
                // A fetch that returns nothing leaves the tabs as they are and goes to the else
                // branch.
                if (onlineItems.size() > 0 || supportAppItems.size() > 0) {
                    if (previousItems == null) {
                        previousItems = new ArrayList<>();
                        previousItems.addAll(onlineItems);
                        previousItems.addAll(supportAppItems);
                    } else {
                        // Example: a baseline of [X, Y] and a fetch of [Y, Z] add Z to newItems
                        // and set lastMergeTime, and the baseline becomes [Y, Z].
                        List<StickerTabItem> newItemList = new ArrayList<>();
                        newItemList.addAll(onlineItems);
                        newItemList.addAll(supportAppItems);
                        List<StickerTabItem> tabItemList = filterNewItems(previousItems, newItemList);

                        // New-item highlights are dropped once they are older than a day.
                        if (SystemClock.elapsedRealtime() - lastMergeTime > DateUtils.DAY_IN_MILLIS) {
                            newItems.clear();
                        }
                        if (tabItemList.size() > 0) {
                            newItems.addAll(tabItemList);
                            lastMergeTime = SystemClock.elapsedRealtime();
                        }

                        previousItems.clear();
                        previousItems.addAll(onlineItems);
                        previousItems.addAll(supportAppItems);
                    }

                    // Online tabs go to the end, and support tabs are inserted at index min(2,
                    // size). Example: [Recent, A, B] plus online [O] and support [S1, S2] gives
                    // [Recent, A, S1, S2, B, O]; with only [Recent], the support tabs go to index
                    // 1.
                    displayedItems.addAll(onlineItems);
                    displayedItems.addAll(displayedItems.size() > 2 ? 2 : displayedItems.size(), supportAppItems);
                    ((com.bralerix.widget.viewpagerindicator.StickerAdapter) getIndicatorAdapter()).setItemsWithSelection(displayedItems, newItems);
                    getViewPagerAdapter().setItems(displayedItems);

                    lastUpdateTime = SystemClock.elapsedRealtime();
                    // Same name search as in buildCategories, with a fallback to 1 when the saved
                    // name is gone.
                    if (!TextUtils.isEmpty(selectedCategoryName)) {
                        setCurrentPosition(0);
                        for (StickerTabItem item : displayedItems) {
                            if (item != null && !TextUtils.isEmpty(item.name) && item.name.equals(selectedCategoryName)) {
                                break;
                            }
                            setCurrentPosition(getCurrentPosition() + 1);
                        }
                        if (getCurrentPosition() >= displayedItems.size()) {
                            setCurrentPosition(1);
                        }
                    } else if (onlineItems.size() > 0) {
                        // Without a saved name, the first online category becomes current, found
                        // by equals, and a preference flag records that the panel showed online
                        // stickers.
                        int index = displayedItems.indexOf(onlineItems.get(0));
                        setCurrentPosition(index);
                        PrefUtils.putBoolean(IMEApplication.getInstance(), "pref_show_net_star_sticker", true);
                    } else {
                        setCurrentPosition(1);
                    }
                    hideLoading();
                    getIndicator().setCurrentItem(getCurrentPosition());
                } else {
                    // An empty fetch still hides loading if there is more than the recent tab;
                    // otherwise, outside search mode, it shows the hint for the recent tab.
                    if (displayedItems.size() > 1) {
                        hideLoading();
                        getIndicator().setCurrentItem(getCurrentPosition());
                    } else if (!searchMode) {
                        showRecentHint();
                    }
                }

            }
        };
        // The thread pool lets this task run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor; the content resolver is passed for the
        // provider queries.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext().getContentResolver());
    }

    @Override
    protected void cancelFetch() {
        if (fetchTask != null && !fetchTask.isCancelled()) {
            fetchTask.cancel(true);
        }
    }
}
