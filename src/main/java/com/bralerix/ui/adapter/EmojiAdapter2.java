/*
 * Supplies a RecyclerView emoji grid. getItemViewType sorts each EmojiKey into one of five view
 * types: text emoji, image emoji, spacer, promo or footer. onCreateViewHolder builds a holder for
 * that type, and onBindViewHolder fills text and image cells and hands them the current click
 * listener and interceptor. A tap goes from the cell's holder to the interceptor, which may
 * consume it, and otherwise to the click listener. getSpanSize lets a grid layout stretch spacer,
 * promo and footer rows across all spanCount columns. Text color, cell size and change listener
 * are read when a holder is created, so set them before the grid is first laid out.
 */
package com.bralerix.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.CodeUtils;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.android.inputmethod.latin.utils.KeyUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.keyboard.Key2;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.emoji.EmojiManager;
import com.bralerix.inputmethod.keyboard.emoji.EmojiPopups;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.IntentUtils;
import com.bralerix.util.ViewAnimations;
import com.bralerix.k.resource.StringResourceLoader;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never reassigned in the shown code; setItems clears and refills this same list.
     */
    private List<EmojiKey> items = new ArrayList<>();
    private OnEmojiClickListener clickListener;
    private ClickInterceptor clickInterceptor;
    private OnEmojiChangedListener changeListener;
    /**
     * Held only while setItems clears and refills the list, so two concurrent calls cannot
     * interleave their copies.
     */
    private final Object lock = new Object();
    /**
     * Column count of the grid, returned by getSpanSize for rows that fill the full width.
     */
    private int spanCount = 7;
    private int textColor = Color.WHITE;
    /**
     * Static, so it is shared by every adapter instance; the static nested TextEmojiHolder reads
     * it directly because it has no adapter reference.
     */
    private static boolean showText = false;
    private static boolean compactLayout = false;
    /**
     * Side of a square cell in pixels; also used as the footer's height.
     */
    private int emojiSize = 120;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmojiKey emojiKey = items.get(position);
        // Spacer, promo and footer holders are not rebound, because their content is fixed when
        // they are created.
        if (holder instanceof TextEmojiHolder) {
            ((TextEmojiHolder) holder).bind(emojiKey);
            ((TextEmojiHolder) holder).setClickListener(clickListener);
            ((TextEmojiHolder) holder).setClickInterceptor(clickInterceptor);
        } else if (holder instanceof ImageEmojiHolder) {
            ((ImageEmojiHolder) holder).bind(emojiKey);
            ((ImageEmojiHolder) holder).setClickListener(clickListener);
            ((ImageEmojiHolder) holder).setClickInterceptor(clickInterceptor);
        }
    }

    public void setClickListener(OnEmojiClickListener listener) {
        clickListener = listener;
    }

    public void setClickInterceptor(ClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    public void setChangeListener(OnEmojiChangedListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * A null list is ignored and keeps the current items without a refresh. Otherwise the elements
     * are copied into the adapter's own list, so later edits to the caller's list are not seen.
     */
    public void setItems(List<EmojiKey> list) {
        synchronized (lock) {
            if (list == null) {
                return;
            }
            items.clear();
            items.addAll(list);
        }
        // Called outside the lock; every visible cell is rebound.
        notifyDataSetChanged();
    }

    /**
     * Writes the static flag, which changes text cells in every adapter instance.
     */
    public void setShowText(boolean b) {
        showText = b;
    }

    // View types: 0 text emoji, 1 image emoji, 2 spacer, 3 promo, 4 footer
    @Override
    public int getItemViewType(int position) {
        EmojiKey emojiKey = items.get(position);
        // When the style package setting is "0", a pinned key with a valid popup index is shown as
        // text, whatever its kind or emoji code.
        if (TextUtils.equals(SettingsManager.emojiStylePackage,
                "0") && emojiKey.isPinned()) {
            int index = emojiKey.getIconId();
            if (index > -1 && index < EmojiPopups.emojiCodePoints.length) {
                return 0;
            }
        }
        // Kind 0 gives a spacer, kind 2 a promo and kind 4 a footer. Any other kind is text when
        // it has no emoji code and an empty label, and an image otherwise. For example, kind 1
        // with emoji code 0 and label "" gives 0 (text), and a non-zero code gives 1 (image).
        return emojiKey.kind == 0 ? 2
                : emojiKey.kind == 2 ? 3
                : emojiKey.kind == 4 ? 4
                : (emojiKey.getEmojiCode() == 0 && TextUtils.isEmpty(emojiKey.getLabel()) ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type outside 0 to 4.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                TextView textView = new TextView(parent.getContext());
                holder = new TextEmojiHolder(textView, textColor, emojiSize);
                break;
            case 1:
                ImageView imageView = new ImageView(parent.getContext());
                holder = new ImageEmojiHolder(imageView, emojiSize);
                break;
            case 2:
                holder = new SpacerHolder(new View(parent.getContext()));
                break;
            case 3:
                // The layout is chosen from the keyboard's orientation when the holder is created;
                // a recycled promo holder keeps that layout.
                int layoutId = LatinIME.instance.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? R.layout.em : R.layout.el;
                View promoView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                PromoHolder promoHolder = new PromoHolder(promoView);
                // The listener is captured now, so a later setChangeListener call does not reach
                // promo holders that already exist.
                promoHolder.setListener(changeListener);
                holder = promoHolder;
                break;
            case 4:
                AppCompatTextView footerTv = new AppCompatTextView(parent.getContext());
                // The footer is full width and one emoji cell tall.
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emojiSize);
                // A 4 dp gap separates the footer from the last emoji row.
                lp.topMargin = DensityUtils.dpToPx(parent.getContext(), 4.0F);
                footerTv.setLayoutParams(lp);
                footerTv.setGravity(Gravity.CENTER);
                footerTv.setTextColor(textColor);
                footerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                String text = parent.getContext().getString(R.string.dk);
                footerTv.setText(text);
                holder = new FooterHolder(footerTv);
                break;
                default:break;
        }
        return holder;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * The field is static, so this call changes the layout mode for all adapter instances.
     */
    public void setCompactLayout(boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    public void setEmojiSize(int emojiSize) {
        this.emojiSize = emojiSize;
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View v) {
            super(v);
        }
    }

    /**
     * Shared click plumbing and square sizing for the text and image cells. Only the click
     * listener is registered here; the subclasses attach a long-click listener in bind, and only
     * for keys with a valid popup index.
     */
    private static abstract class BaseEmojiHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        private OnEmojiClickListener clickListener;
        private ClickInterceptor clickInterceptor;
        private EmojiKey currentItem;
        int itemSize = 120;

        public BaseEmojiHolder(View v, int itemSize) {
            super(v);
            this.itemSize = itemSize;
            v.setOnClickListener(this);
        }

        public void bind(EmojiKey item) {
            currentItem = item;
            // Layout params are set again on every bind, so a recycled view takes the current
            // itemSize.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemSize, itemSize);
            itemView.setLayoutParams(layoutParams);
        }

        public void setClickListener(OnEmojiClickListener listener) {
            clickListener = listener;
        }

        public void setClickInterceptor(ClickInterceptor clickInterceptor) {
            this.clickInterceptor = clickInterceptor;
        }

        @Override
        public void onClick(View v) {
            // An interceptor that returns true consumes the tap, and onItemClick is skipped.
            if (clickInterceptor == null ||
                    !clickInterceptor.onInterceptClick(currentItem)) {
                clickListener.onItemClick(v, currentItem);
            }
            // The pulse runs whether or not the tap was intercepted.
            ViewAnimations.pulse(v);
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) {
                clickListener.onItemLongClick(v, currentItem);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    private static class TextEmojiHolder extends BaseEmojiHolder {

        private TextView textView;
        /**
         * Fixed when the holder is created; setTextColor on the adapter affects only holders
         * created later.
         */
        private int textColor = Color.WHITE;

        TextEmojiHolder(View v, int textColor, int itemSize) {
            super(v, itemSize);
            this.textColor = textColor;
            textView = (TextView) v;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bind(EmojiKey item) {
            if (item == null) {
                return;
            }
            super.bind(item);
            String emoji = EmojiManager.getKeyText((Key2) item);
            textView.setTextColor(textColor);
            textView.setText(emoji);
            // && binds tighter than ||, so this reads as (showText && compactLayout) || pinned.
            // For example, showText true, compactLayout false and an unpinned key skip the block.
            if (showText && compactLayout || item.isPinned()) {
                // The long-click listener and background are cleared first so that a recycled view
                // drops them from its previous key; they are set again only when the index is
                // valid.
                textView.setOnLongClickListener(null);
                textView.setBackground(null);
                int index = item.getIconId();
                if (index > -1 && index < EmojiPopups.emojiCodePoints.length) {
                    int key = SettingsManager.getEmojiMaskKey(EmojiPopups.emojiCodePoints[index]);
                    // Only a mask key above 0x1F3FA is added as an extra code point after the
                    // emoji text.
                    if (key > 0x1F3FA) {
                        String appendText = KeyUtils.codePointToString(key);
                        textView.setText(emoji + appendText);
                    }
                    textView.setOnLongClickListener(this);
                    textView.setBackgroundResource(R.drawable.more_emoji_background);
                }
            }
            textView.setGravity(Gravity.CENTER);
            // The font is 55% of the cell, so a 120 px cell gets 66 px text.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (itemSize * 0.55));
        }
    }

    private static class ImageEmojiHolder extends BaseEmojiHolder {

        private ImageView imageView;

        public ImageEmojiHolder(View v, int itemSize) {
            super(v, itemSize);
            imageView = (ImageView) v;
        }

        @Override
        public void bind(EmojiKey item) {
            if (item == null) {
                return;
            }
            super.bind(item);
            // With a style context, the drawable is loaded from the style package; without one, a
            // bundled asset PNG named by the label is loaded.
            if (SettingsManager.emojiStyleContext != null
                    && SettingsManager.emojiStyleContext.getResources() != null) {
                imageView.setBackground(null);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnLongClickListener(null);
                // Any exception during the lookup or the load is swallowed, so bind still reaches
                // the padding step.
                try {
                    // The emoji code is the default resource id; a mask-specific drawable may
                    // replace it below.
                    int resId = item.getEmojiCode();
                    int emojiPopupsIndex = item.getIconId();
                    if (emojiPopupsIndex > -1 && emojiPopupsIndex < EmojiPopups.emojiCodePoints.length) {
                        int emojiKey = SettingsManager.getEmojiMaskKey(EmojiPopups.emojiCodePoints[emojiPopupsIndex]);
                        if (emojiKey > 0x1F3FA) {
                            // The drawable name is the resource prefix, '_', and the mask key in
                            // lowercase hex with no 0x prefix.
                            String keyStr = CodeUtils.getResourcePrefix(item.getCode(),
                                    SettingsManager.emojiStylePackage)
                                    + '_' + Integer.toHexString(emojiKey);
                            int temp = SettingsManager.emojiStyleContext.getResources()
                                    .getIdentifier(keyStr,
                                            "drawable",
                                            SettingsManager.emojiStyleContext.getPackageName());
                            // getIdentifier returns 0 when no such drawable exists, and the base
                            // resource id is then kept.
                            if (temp != 0) {
                                resId = temp;
                            }
                        }
                        imageView.setOnLongClickListener(this);
                        imageView.setBackgroundResource(R.drawable.more_emoji_background);
                    }
                    // The resource id is passed as a string for StringResourceLoader to resolve
                    // against the style context, with disk caching off. Glide itself takes the
                    // view's context: another app's package context has no application context.
                    Glide.with(imageView.getContext())
                            .using(new StringResourceLoader(
                                    SettingsManager.emojiStyleContext))
                            .load(String.valueOf(resId))
                            .asBitmap()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imageView);
                } catch (Exception ignored) {
                }
            } else {
                // The old drawable is cleared before the asynchronous load, so a recycled cell
                // does not show its previous emoji while loading.
                imageView.setImageDrawable(null);
                String emojiUrl = "file:///android_asset/emojis/"
                        + item.getLabel()
                        + ".png";
                Log.d("EmojiRecycle", String.format("load emoji from image url %1$s", emojiUrl));
                Glide.with(imageView.getContext())
                        .load(emojiUrl)
                        .asBitmap()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            }
            // Each side gets 17.5% padding: a 120 px cell gets 21 px, which leaves a 78 px image.
            int padding = (int) (itemSize * 0.175f);
            imageView.setPadding(padding, padding, padding, padding);
        }
    }

    private static class SpacerHolder extends RecyclerView.ViewHolder {

        public SpacerHolder(View itemView) {
            super(itemView);

            // A square of the fh dimension; getSpanSize still gives it the full row.
            int width = (int) itemView.getResources().getDimension(R.dimen.fh);
            itemView.setBackgroundResource(R.color.jk);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(width, width));
        }
    }

    private static class PromoHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView promoText;
        private OnEmojiChangedListener listener;

        /**
         * Whether the emoji-style package is installed is checked once, here; the text and the
         * click action keep that result for the holder's lifetime.
         */
        public PromoHolder(final View v) {
            super(v);
            final Context context = v.getContext();
            promoText = (AppCompatTextView) v.findViewById(R.id.ex);
            final boolean bbq = EmojiUtils.isAppInstalled(context, "com.ikeyboard.emoji.BBQEmoji2");
            promoText.setText(bbq ? R.string.bf : R.string.d9);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the package is installed, the choice is saved and the style is
                    // switched. The emoji manager is reloaded only if it has already loaded, and
                    // the listener is told only after a reload.
                    if (bbq) {
                        SettingsManager.setEmojiStylePackage(context, "com.ikeyboard.emoji.BBQEmoji2");
                        // The in-memory field is set as well, so getItemViewType and the holders
                        // see the new package at once.
                        SettingsManager.emojiStylePackage = "com.ikeyboard.emoji.BBQEmoji2";
                        if (EmojiManager.getInstance().isLoaded()) {
                            EmojiManager.getInstance().reload(context.getResources());
                            if (listener != null) {
                                listener.onEmojiChanged();
                            }
                        }
                    } else {
                        // When the package is missing, its store page is opened and the download
                        // tap is logged.
                        IntentUtils.openStorePage(context,
                                "com.ikeyboard.emoji.BBQEmoji2");
                        StatsReporter.logEvent(context,
                                "keyboard_emoji", "bbq_emoji_download",
                                "item");
                    }
                }
            });
        }
        public void setListener(OnEmojiChangedListener listener) {
            this.listener = listener;
        }
    }

    public interface OnEmojiClickListener {

        void onItemClick(View v, EmojiKey emojiKey);

        void onItemLongClick(View v, EmojiKey emojiKey);
    }

    /**
     * Returning true suppresses onItemClick for that tap; the pulse animation still plays.
     */
    public interface ClickInterceptor {
        boolean onInterceptClick(EmojiKey emojiKey);
    }

    public interface OnEmojiChangedListener {
        /**
         * Called after a promo tap has switched the emoji style and the emoji manager has
         * reloaded.
         */
        void onEmojiChanged();
    }

    /**
     * Should match the grid layout's span count, so that full-width rows fill exactly one row.
     */
    public void setSpanCount(int count) {
        spanCount = count;
    }

    // Spacer, promo and footer rows take the full width of the grid
    public int getSpanSize(int position) {
        // Text and image cells take one column. Any other type takes spanCount, for example 7
        // columns for a footer at the default.
        return getItemViewType(position) != 2
                && getItemViewType(position) != 3
                && getItemViewType(position) != 4 ? 1 : spanCount;
    }
}
