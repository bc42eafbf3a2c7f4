/*
 * Tab strip for sticker categories on top of IndicatorAdapter. Custom items show an upper-case
 * text label sized to its content; other items show a 44dp-wide preview image loaded with Glide
 * from a URL or from a drawable in another installed package, and the item whose name matches a
 * string resource shows a tinted built-in icon. A check mark flags items found in the list given
 * to setItemsWithSelection. setColor also builds the tinted placeholder used by image loads, so it
 * stays null until setColor runs.
 */
package com.bralerix.widget.viewpagerindicator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.sticker.StickerView;
import com.bralerix.k.resource.IdResourceLoader;
import com.bralerix.util.BitmapTinter;
import com.bralerix.util.DensityUtils;

import java.util.List;

public class StickerAdapter extends IndicatorAdapter<StickerView.StickerTabItem> {

    /**
     * Items that get the check mark; matched with List.contains, so matching relies on the items'
     * equals.
     */
    private List<StickerView.StickerTabItem> selectedStickers;
    private Drawable placeholder;

    private void bindSticker(StickerViewHolder holder, StickerView.StickerTabItem item) {
        // Nameless items are skipped entirely, including the check mark and divider color.
        if (item == null || TextUtils.isEmpty(item.name)) {
            return;
        }
        if (item.isCustom) {
            holder.image.setVisibility(View.INVISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(item.name.toUpperCase());
            if (textSize > 0) {
                holder.label.setTextSize(textSize);
            }
            holder.label.setTextColor(color);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.label.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            // Glide.clear cancels any load still aimed at this recycled view so it cannot later
            // overwrite the local icon.
            if (TextUtils.equals(IMEApplication.getInstance().getResources()
                    .getString(R.string.ef), item.name)) {
                Drawable drawable = BitmapTinter.getTintedDrawable(IMEApplication.getInstance(),
                        R.drawable.wk, color);
                Glide.clear(holder.image);
                holder.image.setImageDrawable(drawable);
            } else {
                // For itemType 2 with channelType 5, previewUrl holds a drawable name inside the
                // package named by packageName, resolved through that package's Resources instead
                // of being fetched.
                if ((item.itemType == 2) && (item.channelType == 5)) {
                    Context context = null;
                    try {
                        // If the package is missing, the error is printed and no load starts, and
                        // the image view shows the placeholder.
                        context = IMEApplication.getInstance().createPackageContext(item.packageName, Context.CONTEXT_IGNORE_SECURITY);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Glide.clear(holder.image);
                        holder.image.setImageDrawable(placeholder);
                    }
                    if (context != null && context.getResources() != null) {
                        int id = context.getResources().getIdentifier(item.previewUrl, "drawable", item.packageName);
                        // IdResourceLoader is given the other package's Resources and serves as
                        // Glide's loader for the int id; disk caching is off for these loads.
                        Glide.with(IMEApplication.getInstance()).using(new IdResourceLoader(context.getResources()))
                                .load(Integer.valueOf(id))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(placeholder).error(placeholder).into(holder.image);
                    }
                } else {
                    // All other items load previewUrl directly, with the placeholder shown while
                    // loading and on failure.
                    Glide.with(IMEApplication.getInstance()).load(item.previewUrl)
                            .placeholder(placeholder).error(placeholder).into(holder.image);
                }
            }
        }

        // This check is membership in selectedStickers, separate from the adapter's selected tab;
        // only custom labels change alpha, 1.0 when listed and 0.4 otherwise.
        if (selectedStickers != null && selectedStickers.contains(item)) {
            holder.checkMark.setVisibility(View.VISIBLE);
            if (item.isCustom) {
                holder.label.setAlpha(1.0f);
            }
        } else {
            holder.checkMark.setVisibility(View.INVISIBLE);
            if (item.isCustom) {
                holder.label.setAlpha(0.4f);
            }
        }
        holder.divider.setBackgroundColor(color);
    }

    /**
     * Widths are reset on every bind because a holder can move between custom and image items:
     * custom tabs wrap their label and stretch the divider across the label's left and right
     * edges, image tabs use 44dp for both. Passing 0 as the anchor removes a previously added
     * alignment rule.
     */
    private void updateItemLayout(ItemViewHolder holder, StickerView.StickerTabItem item) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (item.isCustom) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.width = DensityUtils.dpToPx(holder.itemView.getContext(), 44.0f);
        }
        holder.itemView.setLayoutParams(params);
        // The cast to RelativeLayout.LayoutParams below requires the divider to sit directly
        // inside a RelativeLayout.
        params = holder.itemView.findViewById(R.id.oa).getLayoutParams();

        if (item.isCustom) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_LEFT, R.id.oo);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_RIGHT, R.id.oo);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_LEFT, 0);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_RIGHT, 0);
            params.width = DensityUtils.dpToPx(holder.itemView.getContext(), 44.0f);
        }
        holder.itemView.findViewById(R.id.oa).setLayoutParams(params);

    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return StickerViewHolder.create(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void bindUnselectedItem(ItemViewHolder holder, int position) {
        final StickerView.StickerTabItem item = getSticker(position);
        if (item != null) {
            updateItemLayout(holder, item);

            final StickerViewHolder gifTagViewHolder = (StickerViewHolder) holder;
            bindSticker(gifTagViewHolder, item);
            // Hidden after bindSticker, which makes custom dividers visible, so only the selected
            // tab shows one.
            gifTagViewHolder.divider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The selection list is stored first so the rebind that setItems requests uses it; a null or
     * empty items list still replaces the selection but keeps the old tabs.
     */
    public void setItemsWithSelection(List<StickerView.StickerTabItem> items,
                                      List<StickerView.StickerTabItem> selectedStickers) {
        this.selectedStickers = selectedStickers;
        super.setItems(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    protected void bindSelectedItem(ItemViewHolder holder, int position) {
        final StickerView.StickerTabItem item = getSticker(position);
        if (item != null) {
            updateItemLayout(holder, item);
            final StickerViewHolder gifTagViewHolder = (StickerViewHolder) holder;
            bindSticker(gifTagViewHolder, item);
            // Replaces the icon bindSticker set for this item with its selected variant, tinted
            // the same way.
            if (TextUtils.equals(IMEApplication.getInstance().getResources()
                    .getString(R.string.ef), item.name)) {
                Drawable drawable = BitmapTinter.getTintedDrawable(IMEApplication.getInstance(),
                        R.drawable.wj, color);
                gifTagViewHolder.image.setImageDrawable(drawable);
            }
            // Undoes the 0.4 dimming bindSticker gives custom labels missing from
            // selectedStickers.
            gifTagViewHolder.label.setAlpha(1.0f);
            gifTagViewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    public StickerView.StickerTabItem getSticker(int position) {
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }

    @Override
    protected void onPageSelected(int position) {

    }


    @Override
    public StickerView.StickerTabItem getItem(int position) {
        return getSticker(position);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // Rebuilt on each color change so images bound afterwards fall back to a placeholder in
        // the current color.
        placeholder = ContextCompat.getDrawable(IMEApplication.getInstance(), R.drawable.x5);
        placeholder = BitmapTinter.tint(placeholder, color);
    }
}
