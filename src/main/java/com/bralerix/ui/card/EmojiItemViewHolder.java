/*
 * Shows one emoji package in a list row. bind marks whether the package matches the selection held
 * in EmojiFragment.selectedPackageName, then picks a title and a preview drawable by the package
 * type. It loads that drawable through Glide with an IdResourceLoader, so the id can be resolved
 * against another package's Resources. Type 1 named "System" shows a text sample instead of an
 * image. Type 3 reads its label and preview from the installed package. Other types look up their
 * icon among this app's drawables. A preview that cannot be found falls back to a local default
 * drawable.
 */
package com.bralerix.ui.card;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kikatech.ime.indian.R;
import com.bralerix.model.app.Emoji;
import com.bralerix.ui.fragment.EmojiFragment;
import com.bralerix.k.resource.IdResourceLoader;
import com.bralerix.widget.RatioImageView;

public class EmojiItemViewHolder extends RecyclerView.ViewHolder {
    public AppCompatTextView titleText;
    public RatioImageView previewImage;
    public AppCompatImageButton actionButton;
    public View container;
    public AppCompatTextView emojiText;
    public ImageView selectedIcon;

    public EmojiItemViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.h9);
        previewImage = (RatioImageView) itemView.findViewById(R.id.lk);
        titleText = (AppCompatTextView) itemView.findViewById(R.id.hz);
        actionButton = (AppCompatImageButton) itemView.findViewById(R.id.ln);
        emojiText = (AppCompatTextView) itemView.findViewById(R.id.lm);
        selectedIcon = (ImageView) itemView.findViewById(R.id.lo);
    }

    public void bind(Emoji emoji) {
        // With no selection recorded, the row is left as it was; the title and preview are not
        // rebound either.
        if (EmojiFragment.selectedPackageName == null) {
            return;
        }
        selectedIcon.setVisibility(View.VISIBLE);
        // The match uses endsWith, so a pkgName matches when the selected name is its suffix. For
        // example, a selected "x.emoji" matches pkgName "com.x.emoji".
        selectedIcon.setSelected(emoji.pkgName.endsWith(EmojiFragment.selectedPackageName));
        boolean system = false;
        // The built-in set has no drawable. The three-line text sample takes the image's place,
        // and system makes the icon lookup below skip.
        if (emoji.type == 1 && "System".equals(emoji.name)) {
            previewImage.setVisibility(View.GONE);
            emojiText.setVisibility(View.VISIBLE);
            emojiText.setText("\uD83D\uDE00 \uD83D\uDE03 \uD83D\uDE0A ☺\n" +
                    "\uD83D\uDE1A \uD83D\uDE1C \uD83D\uDE1D \uD83D\uDE33\n" +
                    "\uD83D\uDE12 \uD83D\uDE1E \uD83D\uDE23 \uD83D\uDE02");
            system = true;
        } else {
            previewImage.setVisibility(View.VISIBLE);
            emojiText.setVisibility(View.GONE);
        }
        actionButton.setVisibility(View.GONE);
        // A type 3 entry without a name gets the installed app's label. The label is written back
        // into emoji.name, so later binds skip this lookup. If the lookup throws, the name stays
        // empty.
        if (TextUtils.isEmpty(emoji.name) && emoji.type == 3) {
            String appName = "";
            PackageManager manager = titleText.getContext().getPackageManager();
            try {
                ApplicationInfo applicationInfo = manager.getApplicationInfo(emoji.pkgName,
                        0);
                appName = String.valueOf(manager.getApplicationLabel(applicationInfo));
                emoji.name = appName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        titleText.setText(emoji.name);
        // resources and resId start out pointing at this app. The type 3 branch swaps in the other
        // package's Resources, so an id found there is decoded with the matching Resources.
        Resources resources = previewImage.getContext().getResources();
        int resId = 0;
        if (emoji.type == 3) {
            // Preview drawable comes from the installed emoji package itself
            try {
                Context context = previewImage.getContext()
                        .createPackageContext(emoji.pkgName, Context.CONTEXT_IGNORE_SECURITY);
                resources = context.getResources();
                // The banner-style preview is preferred. getIdentifier returns 0 when the name is
                // missing, and that triggers the second name.
                resId = resources.getIdentifier(
                        "keyboard_preview_banner", "drawable", emoji.pkgName);
                if (resId == 0) {
                    try {
                        resId = resources.getIdentifier(
                                "keyboard_preview", "drawable", emoji.pkgName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // When the package context cannot be created, resources is still this app's. This
                // second lookup therefore searches this app's resources under the other package
                // name.
                e.printStackTrace();
                try {
                    resId = resources.getIdentifier(
                            "keyboard_preview", "drawable", emoji.pkgName);
                } catch (Exception e1) {
                    e.printStackTrace();
                }
            }
        } else if (!system) {
            resId = resources.getIdentifier(
                    emoji.icon, "drawable", previewImage.getContext().getPackageName());
        }
        // Zero means no preview was found, or the entry is the System one. The default drawable is
        // paired with this app's Resources again, because resources may still point at the other
        // package.
        if (resId == 0) {
            resId = R.drawable.is;
            resources = previewImage.getContext().getResources();
        }
        // Disk caching is turned off, so each bind decodes the drawable from the Resources rather
        // than from a cached copy.
        Glide.with(previewImage.getContext())
                .using(new IdResourceLoader(resources))
                .load(Integer.valueOf(resId))
                .placeholder(R.color.cj)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(previewImage);
    }
}
