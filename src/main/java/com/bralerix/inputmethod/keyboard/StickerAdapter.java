/*
 * Feeds a RecyclerView with one sticker group's stickers as image cells loaded through Glide;
 * tapping a cell passes the group and sticker to a StickerClickListener. StickerSender is one such
 * listener: it shares the sticker either as a video URL or as a downloaded image file, then logs a
 * send event. setStickers and clear swap the list under a lock and refresh the whole view. In an
 * English locale cells are inflated with an image and a label, otherwise they are bare square
 * images.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.gif.GifUtils;
import com.bralerix.inputmethod.keyboard.gif.ResourceAsyncTask;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.Sticker2;
import com.bralerix.util.BitmapTinter;
import com.bralerix.util.FileNameUtils;
import com.bralerix.util.FileUtils;
import com.bralerix.widget.RatioImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Guards the list swap in setStickers and clear; getSticker and getItemCount read without it.
     */
    private final Object lock = new Object();
    private List<Sticker2> stickers = new ArrayList<>();
    Sticker2.StickerGroup group;
    StickerClickListener listener;
    int color;
    /**
     * Read once in the constructor; any language code containing "en" counts.
     */
    private boolean isEnglish;
    /**
     * Tinted placeholder, built lazily on the first bind.
     */
    Drawable placeholder;

    public StickerAdapter(int color, StickerClickListener listener) {
        this.listener = listener;
        this.color = color;
        this.isEnglish = Locale.getDefault().getLanguage().contains("en");
    }

    public StickerAdapter(int color, Sticker2.StickerGroup group, StickerClickListener stickerClickListener) {
        this.group = group;
        this.color = color;
        this.listener = stickerClickListener;
        this.isEnglish = Locale.getDefault().getLanguage().contains("en");
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the passed collection
     * are not shown.
     */
    public void setStickers(Collection<Sticker2> stickers) {
        synchronized (lock) {
            this.stickers.clear();
            this.stickers.addAll(stickers);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the view; the new group reaches holders on their next bind.
     */
    public void setGroup(Sticker2.StickerGroup group) {
        this.group = group;
    }

    static class StickerSender implements StickerClickListener {

        private Context context;
        private String packageName;
        private String source;

        StickerSender(Context context, String packageName, String source) {
            this.context = context;
            this.packageName = packageName;
            this.source = source;
        }

        @Override
        public void onStickerSelected(Sticker2.StickerGroup group, final Sticker2 sticker) {
            // Without an image URL nothing happens, and no event is logged either.
            if (sticker != null && sticker.image != null && !TextUtils.isEmpty(sticker.image.url)) {
                final String pkg = packageName;
                // Apps in GifUtils.videoShareApps get the mp4 URL when the sticker has one; every
                // other case downloads the image.
                if (GifUtils.videoShareApps.contains(pkg)
                        && sticker.mp4 != null && !TextUtils.isEmpty(sticker.mp4.url)) {
                    GifUtils.shareVideoUrl(context, sticker.mp4.url);

                } else {
                    // A missing share cache directory ends the call before the stats event.
                    String downloadPath = FileUtils.getShareCacheDir(context);
                    if (downloadPath == null) {
                        return;
                    }
                    File saveFile = new File(downloadPath);
                    FileUtils.ensureDir(saveFile);
                    Uri uri = Uri.parse(sticker.image.url);
                    String name = FileNameUtils.toFileName(sticker.image.url);
                    // The file name joins FileNameUtils.toFileName of the URL and the URL's last
                    // path segment with a hyphen.
                    File output = new File(downloadPath, name + "-" + uri.getLastPathSegment());
                    final String targetPath = output.getAbsolutePath();
                    // The download runs asynchronously; the file is shared only on success, and
                    // start and failure do nothing.
                    ResourceAsyncTask.download(context, sticker.image.url, targetPath, new ResourceAsyncTask.Callback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            GifUtils.shareMedia(context, targetPath, pkg, sticker.image.url, sticker.image.url, false);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
                // Logged as soon as the share or download starts, not after it succeeds; group
                // must not be null here.
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("item_id", sticker.key);
                extra.putExtra("group_id", group.key);
                if (sticker.tags != null) {
                    // Tags are joined with commas: ["cat", "happy"] gives "cat,happy".
                    StringBuilder tagsBuilder = new StringBuilder();
                    int i = 0;
                    for (String tag : sticker.tags) {
                        if (i != 0) {
                            tagsBuilder.append(",");
                        }
                        tagsBuilder.append(tag);
                        i++;
                    }
                    extra.putExtra("tags", tagsBuilder.toString());
                }
                StatsReporter.logEvent(context, source, "send", "item", extra);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StickerViewHolder) {
            Sticker2 sticker = getSticker(position);
            // Built once in the colour current on first bind; a later setColor does not rebuild it.
            if (placeholder == null) {
                placeholder = BitmapTinter.getTintedDrawable(holder.itemView.getContext(), R.drawable.ut, color);
            }
            ((StickerViewHolder) holder).bind(group, sticker, placeholder, listener);
        }
    }

    /**
     * Every position uses view type 1.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StickerViewHolder viewHolder = null;
        if (viewType == 1) {
            // Only the inflated layout has a label view; placeholder-built cells have just the
            // image.
            if (isEnglish) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.d7, parent, false);
                viewHolder = new StickerViewHolder(v);
            } else {
                viewHolder = StickerViewHolder.createPlaceholder(parent.getContext());
            }
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public Sticker2.StickerGroup getGroup() {
        return group;
    }

    public void clear() {
        synchronized (lock) {
            stickers.clear();
            group = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the colour; it is used when the placeholder has not been built yet.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public Sticker2 getSticker(int position) {
        return this.stickers.get(position);
    }

    public interface StickerClickListener {
        void onStickerSelected(Sticker2.StickerGroup group, Sticker2 sticker);
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RatioImageView imageView;
        Sticker2 sticker;
        Sticker2.StickerGroup stickerGroup;
        AppCompatTextView labelView;
        StickerClickListener clickListener;

        /**
         * A bare RatioImageView root comes from createPlaceholder; any other root is the inflated
         * layout with an image and a label.
         */
        public StickerViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof  RatioImageView) {
                imageView = (RatioImageView) itemView;
            } else {
                imageView = (RatioImageView) itemView.findViewById(R.id.fz);
                labelView = (AppCompatTextView) itemView.findViewById(R.id.bo);
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onStickerSelected(stickerGroup, sticker);
            }
        }

        /**
         * Stores the data onClick needs; the image load is deferred until RatioImageView calls the
         * load callback with its size.
         */
        private void bind(Sticker2.StickerGroup group, Sticker2 sticker, final Drawable placeholder, StickerClickListener listener) {
            this.sticker = sticker;
            this.stickerGroup = group;
            clickListener = listener;
            // clear old image
            imageView.setImageDrawable(null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageLoadCallback(new RatioImageView.ImageLoadCallback() {
                @Override
                public void onLoadImage(final RatioImageView imageView, int width, int height) {
                    // A sticker without image data loads an empty source, with the placeholder
                    // also used as the error drawable.
                    final String src = (sticker.image == null) ? "" : sticker.image.url;
                    final DrawableTypeRequest<String> request = Glide.with(imageView.getContext()).load(src);
                    // The smaller image side sets a square override: 200 by 150 gives 150 by 150
                    // with fitCenter. With no size the request uses centerCrop and no override.
                    int widthHeight = (sticker.image == null) ? 0 : Math.min(sticker.image.height, sticker.image.width);
                    GenericRequestBuilder<String, ?, ?, ?> typedRequest;
                    // Type 0 loads as an animated GIF, every other type as a still bitmap.
                    if (sticker.type == 0) {
                        typedRequest = (widthHeight > 0) ? request.asGif().fitCenter() : request.asGif().centerCrop();
                    } else {
                        typedRequest = (widthHeight > 0) ? request.asBitmap().fitCenter() : request.asBitmap().centerCrop();
                    }
                    GenericRequestBuilder<String, ?, ?, ?> drawableTypeRequest = typedRequest
                            .dontAnimate()
                            .placeholder(placeholder)
                            .error(placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    if (widthHeight > 0) {
                        drawableTypeRequest = drawableTypeRequest.override(widthHeight, widthHeight);
                    }
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    drawableTypeRequest.into(imageView);
                }
            });
            if (labelView != null) {
                String labelText = null;
                // The label shows the first tag when it is non-empty; otherwise setText(null)
                // clears the text left by an earlier sticker.
                if (this.sticker.tags != null &&
                        this.sticker.tags.size() > 0
                        && !TextUtils.isEmpty(this.sticker.tags.get(0))) {
                    labelText = this.sticker.tags.get(0);
                }
                labelView.setText(labelText);
            }
            this.itemView.setOnClickListener(this);
        }

        /**
         * A full-width square cell (ratio 1); the foreground is set only on API 24 and later,
         * where View.setForeground exists.
         */
        static StickerViewHolder createPlaceholder(Context context) {
            RatioImageView imageView = new RatioImageView(context);
            imageView.setRatio(1);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageView.setForeground(context.getResources().getDrawable(R.drawable.fr));
            }
            return new StickerViewHolder(imageView);
        }

    }
}
