/*
 * Lists the fonts handed to setFonts that are not yet downloaded, optionally with one native ad
 * row, and drives their downloads through FontCenter. setFonts fills two parallel lists, the Font
 * objects and FontItem wrappers, and getItem maps an adapter position to a wrapper, skipping the
 * ad slot. Each row holder is itself the FontCenter callback for preview typefaces and download
 * progress, and a successful download removes the font from both lists so it leaves the list. If a
 * row is recycled mid-download, a replacement callback is registered and kept in downloadCallbacks
 * until the download ends. clearPending drops a font opened in the detail screen once FontCenter
 * lists it as downloaded.
 */
package com.bralerix.font.ui.list;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.font.ui.FontDetailActivity;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AdsManager;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.ui.adapter.BaseAdAdapter;
import com.bralerix.ui.card.NativeAdViewHolder;
import com.bralerix.util.RegionUtils;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.CloudFontCallBack;
import com.xinmei365.fontsdk.callback.FontDownloadCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineFontAdapter extends BaseAdAdapter {
    private final Object lock = new Object();
    /**
     * fonts and items stay in the same order with one FontItem per Font; every removal touches
     * both lists.
     */
    private List<Font> fonts;
    private List<FontItem> items;

    /**
     * When true, one ad row sits at adPosition and getItemCount is one more than the number of
     * fonts.
     */
    private boolean hasAdItem = false;
    /**
     * Never changed from 0, so the ad row, when present, is the first row.
     */
    private int adPosition = 0;
    /**
     * The font whose detail screen was last opened from a row; clearPending checks it against the
     * downloaded set.
     */
    private Font pendingFont;
    /**
     * Snapshot of FontCenter's downloaded fonts, refreshed on each download success and in
     * removeDownloadedFont; read on bind to hide the download button.
     */
    private List<Font> downloadedFonts;
    /**
     * Callbacks for downloads whose rows were recycled, keyed by font key and removed when the
     * download succeeds, fails or is canceled; set to null by clearCallbacks.
     */
    private Map<String, FontDownloadCallBack> downloadCallbacks = new HashMap<>();

    public OnlineFontAdapter(Context context) {
        super(context);
        fonts = new ArrayList<>();
        items = new ArrayList<>();
        downloadedFonts = FontCenter.getInstance().getDownloadedFonts();
    }

    /**
     * Refreshes the snapshot and removes the font from both lists only if FontCenter now lists it
     * as downloaded; otherwise nothing changes. The loop breaks right after removing, so it never
     * continues iterating a list it has just changed.
     */
    private synchronized void removeDownloadedFont(Font font) {
        if (font == null) {
            return;
        }
        downloadedFonts = FontCenter.getInstance().getDownloadedFonts();
        boolean contain = downloadedFonts.contains(font);
        if (contain) {
            fonts.remove(font);
            for (FontItem fontItem : items) {
                if (fontItem.font.equals(font)) {
                    items.remove(fontItem);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Forgets the stored callback for a download that has ended; once clearCallbacks has run the
     * map is null and this does nothing.
     */
    private void toAnalyticsType(String fontKey) {
        if (downloadCallbacks == null) {
            return;
        }
        downloadCallbacks.remove(fontKey);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 1 is a font row and type 2 the ad row taken from the base adapter; any other type
        // yields a null holder.
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(R.layout.cd, parent, false);
                holder = new OnlineFontViewHolder(view);
            }
            break;
            case 2: {
                holder = super.onCreateViewHolder(inflater, parent, viewType);
            }
            break;
        }
        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof OnlineFontViewHolder) {
            OnlineFontViewHolder viewHolder = (OnlineFontViewHolder) holder;
            // The recycled holder stops receiving events, so a standalone callback takes over to
            // still remove the font from the list when its download succeeds.
            if (downloadCallbacks != null && viewHolder.downloadingFont != null) {
                // Keeps tracking a download whose view has been recycled
                FontDownloadCallBack downloadCallBack = new FontDownloadCallBack() {
                    @Override
                    public void onStart(String fontKey) {
                    }

                    @Override
                    public void onUpgrade(String fontKey, long sizeDownloadedNow, long sizeTotal) {
                    }

                    @Override
                    public void onSucceed(String fontKey, String path) {
                        Font downloadedFont = FontCenter.getInstance().getFontById(fontKey);
                        removeDownloadedFont(downloadedFont);
                        toAnalyticsType(fontKey);
                    }

                    @Override
                    public void onFailed(String fontKey, int errorCode, String msg) {
                        toAnalyticsType(fontKey);
                    }

                    @Override
                    public void paused(String fontKey) {
                    }

                    @Override
                    public void canceled(String fontKey) {
                        toAnalyticsType(fontKey);
                    }

                    @Override
                    public void waited(String fontKey) {
                    }
                };
                FontCenter.getInstance().addFontDownloadCallBack(downloadCallBack, viewHolder.downloadingFont);
                downloadCallbacks.put(viewHolder.downloadingFont.getFontKey(), downloadCallBack);
            }
            // Clearing these makes the holder's own callbacks ignore late events for the old font,
            // because each one checks downloadingFont against boundFont.
            viewHolder.boundFont = null;
            viewHolder.downloadingFont = null;
            viewHolder.boundItem = null;
        }
        super.onViewRecycled(holder);
    }

    /**
     * Rebuilds both lists with every FontItem marked not downloaded; hasAdItem is only ever set
     * true here and stays true on later calls.
     */
    public void setFonts(List<Font> fontList) {
        synchronized (lock) {
            fonts.clear();
            items.clear();
            fonts.addAll(fontList);
            for (Font font : fontList) {
                FontItem item = new FontItem(font, false);
                items.add(item);
            }
            if (!AdsManager.getInstance(getContext().getApplicationContext()).isAdsSupported()) {
                hasAdItem = true;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int count = fonts == null ? 0 : fonts.size();
        // For example, 5 fonts with the ad row give a count of 6.
        return hasAdItem ? count + 1 : count;
    }

    @Override
    public RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        return super.createAdViewHolder(parent, viewType);
    }

    /**
     * With the ad row at 0, position 3 maps to items index 2; without the ad row, it maps to index
     * 3.
     */
    public FontItem getItem(int position) {
        if (position >= adPosition && hasAdItem) {
            return items.get(position - 1);
        } else {
            return items.get(position);
        }
    }

    /**
     * Drops pendingFont from the list if it has been downloaded since its detail screen opened,
     * then forgets it either way.
     */
    public void clearPending() {
        if (pendingFont != null) {
            removeDownloadedFont(pendingFont);
            pendingFont = null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof OnlineFontViewHolder) {
            final OnlineFontViewHolder holder = (OnlineFontViewHolder) viewHolder;
            holder.boundItem = getItem(position);
            final Font font = holder.boundItem.font;
            holder.boundFont = font;
            holder.nameText.setText(font.getFontName());
            final Context context = holder.sampleText.getContext();
            holder.sampleText.setText(RegionUtils.getPreviewText(context, R.string.e6, R.string.e7));
            // The typeface arrives later through the holder's onSuccess, which applies it only if
            // the key still matches boundFont, so a recycled row never shows another font's
            // preview.
            FontCenter.getInstance().getTypeface(font, RegionUtils.getPreviewText(context, R.string.e6, R.string.e7), holder);
            // Removes this holder's registration for the font before the download check below may
            // add it again.
            FontCenter.getInstance().removeFontDownloadCallBack(holder, font);
            // A download already in progress shows the progress text instead of the button, and
            // the holder re-attaches to that download's events.
            if (FontCenter.getInstance().isDownloading(font)) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.downloadingFont = font;
                FontCenter.getInstance().addFontDownloadCallBack(holder, font);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.GONE);
            }
            // The downloaded states override the in-progress state set above: the progress text
            // goes INVISIBLE, keeping its space, and the button is hidden.
            if (holder.boundItem.downloaded) {
                holder.progressText.setVisibility(View.INVISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
            }
            if (downloadedFonts != null && downloadedFonts.contains(holder.boundFont)) {
                holder.progressText.setVisibility(View.INVISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
            }
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While checkStep2 returns true, a tap shows that setup step instead of
                    // downloading.
                    if (SetupWizardState.getInstance().checkStep2(v.getContext())) {
                        SetupWizardState.getInstance().showSetupStep2(v.getContext());
                    } else {
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.downloadButton.setVisibility(View.GONE);
                        // The holder is passed as the download callback, and setting
                        // downloadingFont lets its progress checks pass.
                        FontCenter.getInstance().downloadFont(holder, font);
                        holder.downloadingFont = font;
                        // The logged index is the adapter position, which counts the ad row.
                        StatsReporter.logEvent(holder.downloadButton.getContext(), "font_online",
                                "font_online_downloaded", "item", Analytics.newExtra()
                                        .putExtra("n", font.getFontName()).putExtra("i", String.valueOf(position)));
                    }
                }
            });
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SetupWizardState.getInstance().checkStep2(v.getContext())) {
                        SetupWizardState.getInstance().showSetupStep2(v.getContext());
                    } else {
                        // Kept so clearPending can drop this font from the list after the detail
                        // screen.
                        pendingFont = font;
                        v.getContext().startActivity(FontDetailActivity.createIntent(v.getContext(),
                                pendingFont, "font"));
                    }
                }
            });
        } else if (viewHolder instanceof NativeAdViewHolder) {
            bindAd((NativeAdViewHolder) viewHolder, "kika_font_native_ad", position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the ad slot reports type 2, and only when an ad row exists.
        return hasAdItem && position == adPosition ? 2 : 1;
    }

    @Override
    protected String getPlacementKey() {
        return "font_online";
    }

    @Override
    protected String getRequestKeyword() {
        return "YOUR_NATIVE_AD_PLACEMENT_ID";
    }

    @Override
    protected int getViewType() {
        return 2;
    }

    public void clearCallbacks() {
        if (downloadCallbacks != null) {
            downloadCallbacks.clear();
            downloadCallbacks = null;
        }
    }

    /**
     * Bound to one row at a time: boundFont is the font the row shows and downloadingFont the one
     * it started or found downloading, and the download callbacks change the row only while the
     * two are equal.
     */
    class OnlineFontViewHolder extends RecyclerView.ViewHolder implements CloudFontCallBack, FontDownloadCallBack {
        public View container;
        public AppCompatTextView nameText;
        public AppCompatTextView sampleText;
        public AppCompatImageButton downloadButton;
        public AppCompatTextView progressText;
        public Font boundFont;
        public FontItem boundItem;
        public Font downloadingFont;

        public OnlineFontViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.h9);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.mq);
            sampleText = (AppCompatTextView) itemView.findViewById(R.id.hm);
            downloadButton = (AppCompatImageButton) itemView.findViewById(R.id.mr);
            progressText = (AppCompatTextView) itemView.findViewById(R.id.jn);
        }

        @Override
        public void onFailure(FailureInfo failure) {
        }

        @Override
        public void onSuccess(String fontFamilyKey, Typeface typeface) {
            // Ignores empty keys, failed loads and holders cleared by recycling.
            if (TextUtils.isEmpty(fontFamilyKey) || boundFont == null || typeface == null) {
                return;
            }
            if (fontFamilyKey.equals(boundFont.getFontKey())) {
                sampleText.setTypeface(typeface);
            }
        }

        @Override
        public void onStart(String fontKey) {
            if (downloadingFont != null && downloadingFont.equals(boundFont)) {
                downloadButton.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText("0%");
            }
        }

        @Override
        public void onUpgrade(String fontKey, long sizeDownloadedNow, long sizeTotal) {
            if (downloadingFont != null && downloadingFont.equals(boundFont)) {
                downloadButton.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                // Multiplies before dividing so integer division keeps precision; for example, 300
                // of 1200 bytes gives 100*300/1200 = 25, shown as "25%".
                long progress = 100L * sizeDownloadedNow / sizeTotal;
                progressText.setText(progress + "%");
            }
        }

        @Override
        public void onSucceed(String fontKey, String path) {
            if (downloadingFont != null && downloadingFont.equals(boundFont)) {
                downloadButton.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                // Flags the item and removes the row from both lists; the downloadedFonts refresh
                // below happens even when the row now shows another font.
                boundItem.downloaded = true;
                items.remove(boundItem);
                fonts.remove(boundFont);
                OnlineFontAdapter.this.notifyDataSetChanged();
            }
            downloadedFonts = FontCenter.getInstance().getDownloadedFonts();
        }

        @Override
        public void onFailed(String fontKey, int errorCode, String msg) {
            if (downloadingFont != null && downloadingFont.equals(boundFont)) {
                downloadButton.setVisibility(View.VISIBLE);
                // Shows the download button again with a different image so the font can be tapped
                // for another try.
                downloadButton.setImageResource(R.drawable.lh);
                progressText.setVisibility(View.GONE);
            }
        }

        @Override
        public void paused(String fontKey) {
        }

        @Override
        public void canceled(String fontKey) {
        }

        @Override
        public void waited(String fontKey) {
        }
    }

    /**
     * Pairs a Font with its downloaded flag; setFonts creates every item with false, and onSucceed
     * sets it true just before removing the item.
     */
    private class FontItem {
        Font font;
        boolean downloaded;

        public FontItem(Font font, boolean downloaded) {
            this.font = font;
            this.downloaded = downloaded;
        }
    }
}
