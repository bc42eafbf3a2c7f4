/*
 * Shows online stickers in a RecyclerView, optionally preceded by a header row of up to four
 * tappable emoji. setStickerData loads the stickers together with the session context: the
 * semicolon-separated source emoji, session id, entrance, class number and popup start time. A
 * non-empty source emoji turns the header on, which shifts every sticker row down by one in
 * getItemCount, getItemViewType and onBindViewHolder alike. Tapping a sticker shares its large
 * image with the app being typed into, downloading it first when needed, then logs analytics and
 * reports the event to the server. Tapping a header emoji commits it as text through
 * commitSticker.
 */
package com.bralerix.inputmethod.keyboard.dango;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.gif.GifUtils;
import com.bralerix.inputmethod.keyboard.gif.ResourceAsyncTask;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.ui.KikShareActivity;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.FileNameUtils;
import com.bralerix.util.FileUtils;
import com.bralerix.util.ViewAnimations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DangoStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list; replaceStickers clears it and copies the caller's elements in, so
     * later changes to the caller's list are not seen.
     */
    protected List<OnlineStickerObject> stickers = new ArrayList<>();
    private String sessionId;

    /**
     * Semicolon-separated emoji. When non-empty it turns on the header row, and it is also sent as
     * source_emoji with every analytics event.
     */
    protected String sourceEmoji = null;
    /**
     * Starts as the entrance passed to setStickerData. A click while DangoManager has a pending
     * send overwrites it with aftersendshow, which then stays until the next setStickerData call.
     */
    protected String sourceType = DangoManager.InputState.Default.name();
    protected int classNum = 0;
    /**
     * Incremented each time a non-null sticker row is bound, not on taps; cleared with
     * resetClickCount.
     */
    public int clickCount=0;

    /**
     * Stays -1 until setStickerData supplies a value; logged as pop_start_time.
     */
    protected long popStartTime=-1;

    /**
     * Falls back to a fixed package name when there is no IME instance or the context is
     * MessageShareActivity; otherwise uses the package of the app currently being typed into.
     */
    private String getShareTarget(final Context context) {
        String shareTarget = (LatinIME.instance == null || context instanceof MessageShareActivity) ?
                "com.facebook.orca" :
                LatinIME.instance.getCurrentPackageName();
        return shareTarget;
    }

    @Override
    public int getItemCount() {
        // The header takes one extra row, e.g. 5 stickers with a non-empty sourceEmoji give 6
        // rows.
        return hasHeader() ? stickers.size() + 1 : stickers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type numbers match getItemViewType: 0 is the header, 1 a sticker with a preview, 2 a
        // sticker without one; any other type returns null.
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.eh, parent, false);
                viewHolder = new ChoiceViewHolder(headerView);
                break;
            case 1:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ej, parent, false);
                viewHolder = new StickerViewHolder(itemView);
                break;
            case 2:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ek, parent, false);
                viewHolder = new EmptyViewHolder(emptyView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Converts the adapter position to a sticker index the same way getItemViewType does, e.g.
        // with a header, row 1 maps to stickers[0].
        if (hasHeader()) {
            position--;
        }

        if (holder instanceof StickerViewHolder) {
            final OnlineStickerObject sticker = stickers.get(position);
            if (sticker != null) {
                clickCount++;
                final StickerViewHolder stickerHolder = (StickerViewHolder) holder;
                stickerHolder.stickerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // SOURCE disk caching keeps the downloaded original. Both listener methods return
                // false, so Glide still applies the placeholder, error image and loaded drawable
                // itself.
                Glide.with(stickerHolder.stickerImage.getContext())
                        .load(sticker.preview)
                        .placeholder(R.drawable.pb)
                        .error(R.drawable.pa)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .fitCenter()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromCache, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(stickerHolder.stickerImage);
                stickerHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A sticker without a large URL ignores the tap entirely, including
                        // analytics and the server report.
                        if (sticker.large == null || TextUtils.isEmpty(sticker.large.url)) {
                            return;
                        }
                        final Context context = stickerHolder.stickerImage.getContext();
                        final String shareTarget = getShareTarget(context);
                        // This one package receives a URL share intent directly, with no download
                        // step.
                        if (!TextUtils.isEmpty(shareTarget)&&shareTarget.equals("kik.android")) {
                            context.startActivity(KikShareActivity.newUrlShareIntent(context, sticker.large.url, sticker.preview));
                        } else {
                            String gifCacheDirPath = FileUtils.getShareCacheDir(context);
                            // Without a share cache directory the whole click is abandoned, so no
                            // analytics event or server report is sent either.
                            if (gifCacheDirPath == null) {
                                return;
                            }
                            File gifCacheDir = new File(gifCacheDirPath);
                            FileUtils.ensureDir(gifCacheDir);
                            // The file name is derived from the large URL, so repeated taps on the
                            // same sticker write to the same path.
                            final String gifCachePath = new File(gifCacheDir,
                                    FileNameUtils.toFileName(sticker.large.url) + ".png").getAbsolutePath();
                            // Sharing happens only in onSuccess, after the file is on disk; start
                            // and failure are ignored, and the analytics below run without waiting
                            // for the download.
                            ResourceAsyncTask.download(context, sticker.large.url, gifCachePath, new ResourceAsyncTask.Callback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess() {
                                    GifUtils.shareMedia(context, gifCachePath, shareTarget, sticker.large.url,sticker.preview);
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        }
                        if (DangoManager.getInstance().pendingSend) {
                            sourceType = "aftersendshow";
                        }
                        final Analytics.Extra extra = Analytics.newExtra();
                        extra.putExtra("from", "dango");
                        extra.putExtra("id", sticker.id);
                        extra.putExtra("start_time", LatinIME.instance == null ? "" : String.valueOf(LatinIME.instance.getStartInputTime()));
                        extra.putExtra("source_emoji", sourceEmoji);
                        extra.putExtra("source_type", sourceType);
                        extra.putExtra("class_num", String.valueOf(classNum));
                        // This is the adapter position at click time, so it includes the header
                        // offset: the first sticker logs 1 when the header is shown.
                        extra.putExtra("i", String.valueOf(holder.getAdapterPosition()));
                        extra.putExtra("dict_version", DangoManager.getInstance().dictVersion);
                        extra.putExtra("engine_version", DangoManager.getInstance().engineVersion);
                        extra.putExtra("pop_start_time", String.valueOf(popStartTime));
                        DangoManager.putLocalEmojiInfo(extra);
                        StatsReporter.logEvent(context, "keyboard_dango", "dango_pop_sticker_click", "item", extra);

                        // Fire-and-forget: the empty callback discards the response.
                        RequestManager.getInstance().getApi().reportStickerEvent(
                                String.valueOf(sticker.id), LatinIME.instance == null ? "" : LatinIME.instance.getCurrentPackageName(),
                                sessionId, sticker.index, sourceEmoji, "dango", String.valueOf(System.currentTimeMillis()))
                                .enqueue(RequestManager.emptyCallback());
                    }
                });
            }
        } else if (holder instanceof ChoiceViewHolder) {
            // This check also guarantees sourceEmoji is non-null before it is split.
            if (hasHeader()) {
                final ChoiceViewHolder choiceHolder = (ChoiceViewHolder) holder;
                final String[] emojis = sourceEmoji.split(";");
                int index = 0;
                // i walks the split entries, while index counts filled slots and only advances on
                // a shown emoji. The loop stops at four slots or at the last entry. For example,
                // "a;;b" fills slot 0 with a and slot 1 with b.
                for (int i=0;index < choiceHolder.textViews.length && i < emojis.length;i++) {
                    if (!TextUtils.isEmpty(emojis[i])) {
                        // Holds the index into the split array, not the slot index, so in "a;;b"
                        // the emoji b logs i=2 even though it sits in slot 1.
                        final int emojiPos = i;

                        int drawableId = EmojiCodes.getEmojiDrawableId(IMEApplication.getAppContext(), emojis[i]);
                        // A drawable id of 0 means no bundled image. The entry falls back to text
                        // only if EmojiUtils accepts it as an emoji; otherwise it is skipped
                        // without using a slot.
                        if (drawableId == 0) {
                            if (!EmojiUtils.isEmoji(emojis[i])) {
                                continue;
                            }
                            choiceHolder.textViews[index].setText(emojis[i]);
                            choiceHolder.textViews[index].setVisibility(View.VISIBLE);
                            choiceHolder.imageViews[index].setVisibility(View.GONE);
                            choiceHolder.textViews[index].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    commitSticker(choiceHolder.root.getContext(),emojis[emojiPos], v, emojiPos);
                                }
                            });
                            choiceHolder.textViews[index].setTag(choiceHolder);
                        } else {
                            choiceHolder.imageViews[index].setImageResource(drawableId);
                            choiceHolder.textViews[index].setVisibility(View.GONE);
                            choiceHolder.imageViews[index].setVisibility(View.VISIBLE);
                            choiceHolder.imageViews[index].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    commitSticker(choiceHolder.root.getContext(),emojis[emojiPos], v, emojiPos);
                                }
                            });
                            choiceHolder.imageViews[index].setTag(choiceHolder);
                        }

                        index++;
                    }
                }
                // Hides slots that no entry filled, so a recycled header shows no leftover emoji
                // from an earlier bind.
                for (; index < choiceHolder.textViews.length; index++) {
                    choiceHolder.textViews[index].setVisibility(View.GONE);
                    choiceHolder.imageViews[index].setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof EmptyViewHolder) {
        }
    }

    /**
     * Does nothing without a live IME instance. Otherwise it commits the emoji as text, pulses the
     * tapped view and records the emoji with the cursor position after the commit in DangoManager.
     * It then logs a click event whose i is the emoji's index in the split sourceEmoji.
     */
    protected void commitSticker(Context context, String emoji, View view, int index) {
        if (LatinIME.instance == null) {
            return;
        }
        LatinIME.instance.commitText(emoji);
        ViewAnimations.pulse(view);
        DangoManager.getInstance().addEmojiPosition(new DangoManager.EmojiPosition(emoji, LatinIME.instance.getCursorPosition()));
        if (DangoManager.getInstance().pendingSend) {
            sourceType = "aftersendshow";
        }
        final Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("from", "dango");
        extra.putExtra("out_text", emoji);
        extra.putExtra("source_emoji", sourceEmoji);
        extra.putExtra("source_type", sourceType);
        extra.putExtra("start_time", String.valueOf(LatinIME.instance.getStartInputTime()));
        extra.putExtra("class_num", String.valueOf(classNum));
        extra.putExtra("i", String.valueOf(index));
        extra.putExtra("dict_version", DangoManager.getInstance().dictVersion);
        extra.putExtra("engine_version", DangoManager.getInstance().engineVersion);
        extra.putExtra("pop_start_time", String.valueOf(popStartTime));
        // similar_sentence is added only when DangoManager holds a non-empty local sentence.
        if (!TextUtils.isEmpty(DangoManager.getInstance().localSentence)) {
            extra.putExtra("similar_sentence", DangoManager.getInstance().localSentence);
        }
        DangoManager.putLocalEmojiInfo(extra);
        StatsReporter.logEvent(context, "keyboard_dango", "dango_pop_sticker_emoji_click", "item", extra);
    }

    /**
     * Replaces the stickers and resets the session fields; entrance overwrites any earlier
     * aftersendshow source type.
     */
    public void setStickerData(List<OnlineStickerObject> list, String symbol, String sessionId,
                               String entrance, int classNum, long popStartTime) {
        replaceStickers(list);
        this.sourceEmoji = symbol;
        this.sessionId = sessionId;
        this.sourceType = entrance;
        this.classNum = classNum;
        this.popStartTime = popStartTime;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader()&&position == 0) {
            return 0;
        } else {
            if (hasHeader()) {
                position--;
            }
            // A sticker with an empty preview gets type 2, whose holder binds nothing and sets no
            // click listener.
            return TextUtils.isEmpty(stickers.get(position).preview)
                    ? 2
                    : 1;
        }
    }

    private void replaceStickers(final List<OnlineStickerObject> stickers) {
        this.stickers.clear();
        this.stickers.addAll(stickers);
        notifyDataSetChanged();
    }

    /**
     * Drives the one-row offset used by the count, view type and bind methods.
     */
    public boolean hasHeader() {
        return !TextUtils.isEmpty(sourceEmoji);
    }

    /**
     * Holds four slots, each an index-aligned pair of a text view and an image view; bind shows at
     * most one view of each pair.
     */
    private static class ChoiceViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView[] textViews;
        public ImageView[] imageViews;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            textViews = new TextView[4];
            textViews[0] = (TextView) itemView.findViewById(R.id.q9);
            textViews[1] = (TextView) itemView.findViewById(R.id.q_);
            textViews[2] = (TextView) itemView.findViewById(R.id.qa);
            textViews[3] = (TextView) itemView.findViewById(R.id.qb);
            imageViews = new ImageView[4];
            imageViews[0] = (ImageView) itemView.findViewById(R.id.qc);
            imageViews[1] = (ImageView) itemView.findViewById(R.id.qd);
            imageViews[2] = (ImageView) itemView.findViewById(R.id.qe);
            imageViews[3] = (ImageView) itemView.findViewById(R.id.qf);
        }
    }

    private static class StickerViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView stickerImage;

        public StickerViewHolder(final View itemView) {
            super(itemView);
            root = itemView;
            stickerImage = (ImageView) itemView.findViewById(R.id.qg);
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Pairs with getClickCount so a caller can read the bind count for a period.
     */
    public void resetClickCount(){
        clickCount = 0;
    }
    public int getClickCount(){

        return clickCount;
    }
}
