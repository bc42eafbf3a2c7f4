/*
 * Feeds a RecyclerView from a list of layout entries whose type value is used directly as the view
 * type, creating the matching card holder and wiring each holder's click callbacks to a single
 * ItemClickCallback. Slider cards are tracked through weak references so the hosting screen can
 * pause and restart their auto-cycling, and a recycled slider is dropped from that list and
 * stopped. View types 8 and 9 are created by the BaseAdAdapter parent, and any NativeAdViewHolder
 * gets an ad loaded when bound. DefaultItemClickListener turns clicks into activity launches,
 * downloads and analytics events, choosing the target from the item's URI scheme and first path
 * segment.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.modularization.Sound;
import com.bralerix.theme.ThemeManager;
import com.bralerix.ui.CategoryThemesActivity;
import com.bralerix.ui.EmojiDetailActivity;
import com.bralerix.ui.StickerOnlineDetailActivity;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.WebPageActivity;
import com.bralerix.ui.card.BannerViewHolder;
import com.bralerix.ui.card.BaseItemViewHolder;
import com.bralerix.ui.card.HorizontalListViewHolder;
import com.bralerix.ui.card.ItemCardViewHolder;
import com.bralerix.ui.card.NativeAdViewHolder;
import com.bralerix.ui.card.SingleThemeViewHolder;
import com.bralerix.ui.card.SliderViewHolder;
import com.bralerix.ui.card.TextPairViewHolder;
import com.bralerix.ui.card.ThemeViewHolder;
import com.bralerix.util.IntentUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.RegionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LayoutItemAdapter extends BaseAdAdapter {

    /**
     * Only setEntries synchronizes on this lock; getDataItemCount, bindItem, getItemViewType and
     * isWideItem read entries without it.
     */
    private final Object lock = new Object();
    private List<LayoutItemEntry> entries;
    /**
     * Weak references to the sliders of bound slider cards; every bind appends one, so a slider
     * bound more than once can appear several times, and cleared references are pruned only by
     * pauseSliders and onViewRecycled.
     */
    private List<WeakReference<SliderLayout>> sliders;
    private String pageName;
    private String statsSource;
    /**
     * Set by toAnalyticsType and only forwarded to loadAd; it stays null until that is called.
     */
    private String statsPage;
    /**
     * Passed to loadAd as the source of every native ad slot.
     */
    private String pageSource;

    private ItemClickCallback clickListener;

    /**
     * Both lists start empty, so the adapter reports zero items until setEntries runs;
     * statsSource, statsPage and the click listener stay null until their setters are called.
     */
    public LayoutItemAdapter(Context context, String pageName, String pageSource) {
        super(context);
        this.pageName = pageName;
        this.entries = new ArrayList<>();
        this.sliders = new ArrayList<>();
        this.pageSource = pageSource;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The view type is the entry's own type value (see getItemViewType), so each case must
        // match a type the data can hold; an unknown type falls to default and a null holder is
        // returned.
        switch (viewType) {
            case 1:
                holder = SliderViewHolder.create(inflater, parent, viewType);
                break;
            case 2:
                holder = TextPairViewHolder.create(inflater, parent, viewType);
                break;
            case 3:
                holder = SingleThemeViewHolder.create(inflater, parent, viewType);
                break;
            case 4:
                holder = SingleThemeViewHolder.create(inflater, parent, viewType);
                ((SingleThemeViewHolder) holder).applyRatio(2.048f);
                break;
            case 5:
                holder = ItemCardViewHolder.create(inflater, parent, viewType);
                break;
            case 6:
                holder = BannerViewHolder.createHolder(inflater, parent, viewType);
                break;
            case 7:
                holder = HorizontalListViewHolder.create(inflater, parent, viewType);
                break;
            case 8:
            case 9:
                // Types 8 and 9 are built by BaseAdAdapter rather than here.
                holder = super.onCreateViewHolder(inflater, parent, viewType);
                break;
            case 10:
                holder = ThemeViewHolder.createHolder(inflater, parent, viewType);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Scans from the end for the first reference that is either cleared or points at this
        // holder's slider and removes only that one, then stops the slider whether or not a match
        // was found.
        if (holder instanceof SliderViewHolder) {
            for (int i = sliders.size() - 1; i >= 0; --i) {
                WeakReference<SliderLayout> reference = sliders.get(i);
                if (reference != null) {
                    SliderLayout sliderLayout = reference.get();
                    if (sliderLayout == null || sliderLayout.equals(((SliderViewHolder) holder).slider)) {
                        sliders.remove(i);
                        break;
                    }
                }
            }
            ((SliderViewHolder) holder).stopSlider();
        }
    }

    public void setClickListener(ItemClickCallback listener) {
        this.clickListener = listener;
    }

    public void toAnalyticsType(String type) {
        this.statsPage = type;
    }

    /**
     * Replaces the contents in place under the lock and then redraws everything; later changes to
     * the caller's list are not seen, and a null list makes addAll throw.
     */
    public void setEntries(List<LayoutItemEntry> models) {
        synchronized (lock) {
            entries.clear();
            entries.addAll(models);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getDataItemCount() {
        return entries == null ? 0 : entries.size();
    }

    public void setStatsSource(String source) {
        this.statsSource = source;
    }

    public void pauseSliders() {
        if (sliders == null) {
            return;
        }
        // Iterates backwards so that removing a cleared reference at index i does not shift
        // elements still to be visited; null slots are skipped but kept, cleared ones are removed,
        // and each live slider has its auto-cycle stopped.
        for (int i = sliders.size() - 1; i >= 0; --i) {
            WeakReference<SliderLayout> reference = sliders.get(i);
            if (reference == null) {
                continue;
            }
            if (reference.get() == null) {
                sliders.remove(i);
                continue;
            }
            reference.get().stopAutoCycle();
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        // A position past the end of entries is ignored, and the holder keeps whatever it showed
        // before.
        if (holder == null || position >= entries.size()) {
            return;
        }

        LayoutItemEntry entry = entries.get(position);
        // The checks below are independent ifs, so a holder matching several of them gets every
        // matching step; each listener captures the final position parameter, so callbacks report
        // the position at bind time, not the adapter position at click time.
        if (holder instanceof NativeAdViewHolder) {
            loadAd((NativeAdViewHolder) holder, pageSource, position, statsPage, statsSource, -1);
        }
        if (holder instanceof BaseItemViewHolder) {
            ((BaseItemViewHolder) holder).bind(entry);
            ((BaseItemViewHolder) holder).setListener(new BaseItemViewHolder.OnItemActionListener() {
                @Override
                public void onItemClick(View view, LayoutItemEntry entry, Item item, String source) {
                    if (clickListener == null) {
                        return;
                    }
                    clickListener.onItemClickWithSource(LayoutItemAdapter.this, view, entry, item, source, position);
                }

                @Override
                public void onEntryClick(View view, LayoutItemEntry entry) {
                    if (clickListener == null) {
                        return;
                    }
                    clickListener.onMoreClick(LayoutItemAdapter.this, view, entry, position);
                }
            });
        }
        if (holder instanceof SliderViewHolder) {
            // Each bind appends a fresh weak reference and starts the slider; the matching removal
            // and stop happen in onViewRecycled.
            sliders.add(new WeakReference<>(((SliderViewHolder) holder).slider));
            ((SliderViewHolder) holder).startSlider();
        }
        if (holder instanceof SliderViewHolder) {
            ((SliderViewHolder) holder).setListener(new SliderViewHolder.OnSlideClickListener() {
                @Override
                public void onSlideClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider, LayoutItemEntry entry, Item item, int pos) {
                    if (clickListener == null) {
                        return;
                    }
                    clickListener.onSliderItemClick(LayoutItemAdapter.this, slider, entry, item, pos);
                }
            });
        }
        if (holder instanceof SingleThemeViewHolder) {
            ((SingleThemeViewHolder) holder).setListener(new SingleThemeViewHolder.OnThemeActionListener() {
                @Override
                public void onAction(View view, Item item) {
                    if (clickListener == null) {
                        return;
                    }
                    clickListener.onItemClick(LayoutItemAdapter.this, view, entry, item, position);
                }
            });
        }
        if (holder instanceof ItemCardViewHolder) {
            ((ItemCardViewHolder) holder).setListener(new ItemCardViewHolder.OnActionListener() {
                @Override
                public void onAction(View view, Item item) {
                    if (clickListener == null) {
                        return;
                    }
                    clickListener.onItemClick(LayoutItemAdapter.this, view, entry, item, position);
                }
            });
        }
    }

    /**
     * Types 3 (single theme card) and 9 (built by BaseAdAdapter) count as wide; there is no bounds
     * check, so a position outside entries throws IndexOutOfBoundsException.
     */
    public boolean isWideItem(int position) {
        return entries.get(position).getType() == 3 ||
                entries.get(position).getType() == 9;
    }

    @Override
    public int getItemViewType(int i) {
        // Returns the raw entry type for onCreateViewHolder to interpret; unlike bindItem, this
        // does not guard against an out-of-range position.
        return entries.get(i).getType();
    }

    @Override
    protected String getPlacementKey() {
        // The page name given to the constructor doubles as the ad placement key.
        return pageName;
    }

    @Override
    protected String getRequestKeyword() {
        return "YOUR_FACEBOOK_PLACEMENT_ID";
    }

    public void startSliders() {
        if (sliders == null) {
            return;
        }
        // Iterates forward without removing anything, skipping null and cleared references;
        // cleared entries are pruned only by pauseSliders or onViewRecycled.
        for (WeakReference<SliderLayout> sliderRef : sliders) {
            if (sliderRef == null || sliderRef.get() == null) {
                continue;
            }
            sliderRef.get().startAutoCycle();
        }
    }

    /**
     * Only onItemClickWithSource receives a source string chosen by the holder; onSliderItemClick
     * gets the pos value reported by the slider holder, while the other three get the card
     * position captured at bind time.
     */
    public interface ItemClickCallback {
        void onMoreClick(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, int position);

        void onItemClick(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, Item item, int position);

        void onItemClickWithSource(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, Item item, String source, int position);

        void onSliderItemClick(LayoutItemAdapter adapter, com.daimajia.slider.library.SliderTypes.BaseSliderView slider, LayoutItemEntry entry, Item item, int position);
    }

    /**
     * The constructor's source names the hosting page: it goes into the detail intents and is the
     * first page argument of every StatsReporter event, separate from the per-click source
     * parameter that openItem receives.
     */
    public static class DefaultItemClickListener implements ItemClickCallback {

        private String source;

        public DefaultItemClickListener(String source) {
            this.source = source;
        }

        /**
         * Returns before any stats are logged when the item has no URI, the URI has no scheme, an
         * app URI has no path segments, or the setup-wizard step-2 check intercepts a web link; in
         * every other case the click is reported, including an app link whose first segment
         * matches no branch and so leaves intent null.
         */
        private void openItem(Context context, LayoutItemEntry entry, Item item, String source, int position) {
            Uri uri = item.uri();
            Intent intent = null;
            if (uri == null) {
                return;
            }
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return;
            }
            String contentType = null;
            String btnTag = null;
            if (scheme.equals("app")) {
                // App内跳转
                List<String> parts = uri.getPathSegments();
                if (parts.size() == 0) {
                    return;
                }
                if (parts.get(0).equalsIgnoreCase("categories")) {
                    // 分类详情
                    contentType = "theme_category";
                    // Category clicks open the category screen in mode 2 with the item key and
                    // name, while onMoreClick uses mode 1 for the same screen; only this branch
                    // sets a button tag.
                    intent = CategoryThemesActivity.newIntent(context, item.key, item.name, 2);
                    btnTag = "buttonTag";
                } else if (parts.get(0).equalsIgnoreCase("themes")) {
                    // 主题详情
                    contentType = "theme";
                    intent = ThemeDetailActivity.createItemIntent(context, item, this.source);
                } else if (parts.get(0).equalsIgnoreCase("emojis")) {
                    // 表情详情
                    contentType = "emoji";
                    intent = EmojiDetailActivity.newItemIntent(context, item, this.source);
                } else if (Sound.isSupport() && parts.get(0).equalsIgnoreCase("sounds")) {
                    // 音乐详情
                    contentType = "sound";
                    // Sounds are matched only when Sound.isSupport() is true; otherwise a sounds
                    // link falls through and no intent is built.
                    intent = Sound.getInstance().newIntent(context, item, this.source);
                } else if (parts.get(0).equalsIgnoreCase("resource") && (parts.size() > 1 && parts.get(1).equalsIgnoreCase("sticker"))) {
                    // 贴纸详情
                    contentType = "sticker";
                    intent = StickerOnlineDetailActivity.createItemIntent(context, item, this.source);
                } else if (parts.get(0).equalsIgnoreCase("activity")) {
                    // The activity page loads item.downloadUrl rather than the URI, after passing
                    // it through RegionUtils.appendRegion with the region string given here.
                    String region = RegionUtils.appendRegion(item.downloadUrl, "indian");
                    intent = WebPageActivity.createIntent(context, region, item.name, "banner");
                    contentType = "activity";
                }
            } else {
                contentType = "web";
                // Any scheme other than app counts as web. When the setup wizard's step-2 check
                // reports true, its screen is shown instead and the method returns without
                // launching or logging.
                if (SetupWizardState.getInstance().checkStep2(context)) {
                    SetupWizardState.getInstance().showSetupStep2(context);
                    return;
                }
                // Targets are tried in the order url, downloadUrl, pkgName, stopping at the first
                // one for which IntentUtils.buildIntent returns non-null; only if all of them fail
                // is a plain ACTION_VIEW on the item URI used, so intent is never null after this
                // chain.
                intent = IntentUtils.buildIntent(item.url);
                if (intent == null && !TextUtils.isEmpty(item.downloadUrl)) {
                    intent = IntentUtils.buildIntent(item.downloadUrl);
                }
                if (intent == null && !TextUtils.isEmpty(item.pkgName)) {
                    intent = IntentUtils.buildIntent(item.pkgName);
                }
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
                // The wish-list event is logged only on this web path and before the launch is
                // attempted; contentType is always web at this point.
                Bundle bundle = new Bundle();
                bundle.putString("fb_content_type", TextUtils.isEmpty(contentType) ? "Unknown" : contentType);
                bundle.putString("fb_content_id", item.key);
                AnalyticsTracker.getInstance().logEvent("fb_mobile_add_to_wishlist", bundle);
            }

            // If the first launch throws, the same intent is retried with its action cleared; an
            // exception from the retry is logged and swallowed, and the stats below are reported
            // either way.
            if (intent != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    try {
                        intent.setAction(null);
                        context.startActivity(intent);
                    } catch (Exception e1) {
                        LogUtils.logException(e1);
                    }
                }
            }

            // 数据统计
            Analytics.Extra extra = Analytics.newExtra().putExtra("n", item.name);
            // Keys are n for the item name, c for the content type, s for the entry title, tag for
            // the button tag and i for the position; empty values are left out, except n and i.
            // The second page argument of the event is the per-click source parameter, not the
            // field.
            if (!TextUtils.isEmpty(contentType)) {
                extra.putExtra("c", contentType);
            }
            if (entry != null && !TextUtils.isEmpty(entry.getTitle())) {
                extra.putExtra("s", entry.getTitle());
            }
            if (!TextUtils.isEmpty(btnTag)) {
                extra.putExtra("tag", btnTag);
            }
            extra.putExtra("i", String.valueOf(position));
            StatsReporter.logEvent(context, this.source, source, "item", extra);
        }

        @Override
        public void onMoreClick(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, int position) {
            // Uses the entry's own URL rather than an item. Among app links, only a first path
            // segment of categories yields an intent, opening the category screen in mode 1 with
            // the entry key and title; other app links launch nothing but are still reported.
            String url = entry.getUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Context context = view.getContext();
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return;
            }
            String btnTag = null;
            Intent intent = null;
            if (scheme.equals("app")) {
                List<String> parts = uri.getPathSegments();
                if (parts.size() == 0) {
                    return;
                }
                if (parts.get(0).equalsIgnoreCase("categories")) {
                    // 分类详情
                    intent = CategoryThemesActivity.newIntent(context, entry.getKey(), entry.getTitle(), 1);
                    btnTag = "buttonMore";
                }
            } else {
                // Same step-2 interception as in openItem: the wizard screen is shown and nothing
                // is logged.
                if (SetupWizardState.getInstance().checkStep2(view.getContext())) {
                    SetupWizardState.getInstance().showSetupStep2(view.getContext());
                    return;
                }
                // Only the entry URL is tried with IntentUtils before the fallback to ACTION_VIEW
                // on the parsed URI.
                intent = IntentUtils.buildIntent(url);
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }
            if (intent != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    try {
                        intent.setAction(null);
                        context.startActivity(intent);
                    } catch (Exception e1) {
                        LogUtils.logException(e1);
                    }
                }
            }
            Analytics.Extra extra = Analytics.newExtra().putExtra("n", url);
            if (!TextUtils.isEmpty(entry.getTitle())) {
                extra.putExtra("s", entry.getTitle());
            }
            if (!TextUtils.isEmpty(btnTag)) {
                extra.putExtra("tag", btnTag);
            }
            extra.putExtra("i", String.valueOf(position));
            // Only entry types 2 and 6 produce a stats event, under more and banner respectively;
            // the launch above happens for every type.
            if (entry.getType() == 2) {
                StatsReporter.logEvent(view.getContext(), source, "more", "item", extra);
            } else if (entry.getType() == 6) {
                StatsReporter.logEvent(view.getContext(), source, "banner", "item", extra);
            }
        }

        @Override
        public void onItemClick(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, Item item, int position) {
            // Derives the content type as openItem does, but without the Sound.isSupport check and
            // without the activity branch; a null URI or an app link with no matching segment is
            // reported as Unknown.
            Uri uri = item.uri();
            String contentType = null;
            if (uri != null) {
                String scheme = uri.getScheme();
                if ("app".equals(scheme)) {
                    List<String> parts = uri.getPathSegments();
                    if (parts.size() > 0) {
                        if (parts.get(0).equalsIgnoreCase("categories")) {
                            contentType = "theme_category";
                        } else if (parts.get(0).equalsIgnoreCase("themes")) {
                            contentType = "theme";
                        } else if (parts.get(0).equalsIgnoreCase("emojis")) {
                            contentType = "emoji";
                        } else if (parts.get(0).equalsIgnoreCase("sounds")) {
                            contentType = "sound";
                        } else if (parts.get(0).equalsIgnoreCase("resource") && (parts.size() > 1 && parts.get(1).equalsIgnoreCase("sticker"))) {
                            contentType = "sticker";
                        }
                    }
                } else {
                    contentType = "web";
                }
            }

            Analytics.Extra extra = Analytics.newExtra()
                    .putExtra("n", item.name)
                    .putExtra("c", TextUtils.isEmpty(contentType) ? "Unknown" : contentType);


            String actionName;
            // A non-empty package name makes this a download: after the step-2 check, the
            // wish-list event is logged and the download starts from item.downloadUrl. Otherwise
            // it is a card click that opens a detail screen.
            if (!TextUtils.isEmpty(item.pkgName)) {
                actionName = "download";
                if (SetupWizardState.getInstance().checkStep2(view.getContext())) {
                    SetupWizardState.getInstance().showSetupStep2(view.getContext());
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("fb_content_type", TextUtils.isEmpty(contentType) ? "Unknown" : contentType);
                bundle.putString("fb_content_id", item.key);
                AnalyticsTracker.getInstance().logEvent("fb_mobile_add_to_wishlist", bundle);
                IntentUtils.openDownload(view.getContext(), item.downloadUrl, "DirectDownload");

                // Theme downloads are recorded only when the listener's source is home or
                // theme_online, which map to home and theme; any other source records nothing.
                if (!TextUtils.isEmpty(contentType) && contentType.equals("theme") && !TextUtils.isEmpty(source)) {
                    String sourceN = null;
                    if (source.equals("home")) {
                        sourceN = "home";
                    } else if (source.equals("theme_online")) {
                        sourceN = "theme";
                    }
                    if (!TextUtils.isEmpty(sourceN)) {
                        ThemeManager.recordDownload(view.getContext(), sourceN, item.key, item.name);
                    }
                }
            } else {
                actionName = "card";
                // Anything that is not a theme opens the online sticker detail screen, including
                // web links, categories and items with no URI; unlike openItem, this launch has no
                // exception handling.
                Intent intent = "theme".equals(contentType)
                        ? ThemeDetailActivity.createItemIntent(view.getContext(), item, source)
                        : StickerOnlineDetailActivity.createItemIntent(view.getContext(), item, source);
                view.getContext().startActivity(intent);
            }
            if (entry != null && !TextUtils.isEmpty(entry.getTitle())) {
                extra.putExtra("s", entry.getTitle());
            }
            extra.putExtra("i", String.valueOf(position));
            // The action name is download or card depending on the branch taken; an early return
            // on the step-2 check skips this event.
            StatsReporter.logEvent(view.getContext(), source, actionName, "item", extra);
        }

        @Override
        public void onItemClickWithSource(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, Item item, String source, int position) {
            // Passes the holder's source through as openItem's per-click source.
            openItem(view.getContext(), entry, item, source, position);
        }

        @Override
        public void onSliderItemClick(LayoutItemAdapter adapter, com.daimajia.slider.library.SliderTypes.BaseSliderView slider, LayoutItemEntry entry, Item item, int position) {
            // Slider clicks always use slider as the per-click source and launch from the slider
            // view's context.
            openItem(slider.getContext(), entry, item, "slider", position);
        }
    }

}
