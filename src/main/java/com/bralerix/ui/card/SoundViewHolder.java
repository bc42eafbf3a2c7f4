/*
 * Shows one sound row: its name and a thumbnail drawable. For sounds from another package,
 * bindSound replaces sound.name with that package's application label and loads its ic_preview
 * drawable through a package context; for other sounds the drawable is looked up in this app by
 * the name in sound.icon. A missing or failed lookup falls back to the built-in sound_item_img
 * drawable.
 */
package com.bralerix.ui.card;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.kikatech.ime.indian.R;
import com.bralerix.model.app.Sound;
import com.bralerix.widget.RatioImageView;

public class SoundViewHolder extends RecyclerView.ViewHolder {

    public ImageView typeBadge;
    public RatioImageView thumbnail;
    public AppCompatTextView nameView;
    public AppCompatImageButton actionButton;

    public SoundViewHolder(View itemView) {
        super(itemView);
        thumbnail = (RatioImageView) itemView.findViewById(R.id.lk);
        nameView = (AppCompatTextView) itemView.findViewById(R.id.hz);
        actionButton = (AppCompatImageButton) itemView.findViewById(R.id.x4);
        typeBadge = (ImageView) itemView.findViewById(R.id.lo);
    }

    public void bindSound(final Sound sound) {
        // type 3: the sound comes from another installed package
        if (sound.type == 3) {
            PackageManager packageManager = nameView.getContext().getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = packageManager.getApplicationInfo(sound.pkgName, 0);
                String soundName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
                // This writes into the Sound object itself, so the label stays on it after the row
                // is recycled.
                sound.name = soundName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        nameView.setText(sound.name);
        int id = 0;
        Context output = thumbnail.getContext();
        Resources resources = output.getResources();
        if (sound.type == 3) {
            try {
                // CONTEXT_IGNORE_SECURITY lets resources load from the other package; the id found
                // is only valid with that context, which is why output travels with id.
                output = thumbnail.getContext().createPackageContext(sound.pkgName, Context.CONTEXT_IGNORE_SECURITY);
                id = output.getResources().getIdentifier("ic_preview", "drawable", sound
                        .pkgName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                id = 0;
            }
        } else {
            id = resources.getIdentifier(sound.icon, "drawable", output.getPackageName());
        }
        // getIdentifier returns 0 when nothing matches; output is switched back to this app's
        // context so the built-in id resolves in the right package.
        if (id == 0) {
            output = thumbnail.getContext();
            id = R.drawable.sound_item_img;
        }
        try {
            thumbnail.setImageDrawable(ContextCompat.getDrawable(output, id));
        } catch (Exception e) {
            e.printStackTrace();
            thumbnail.setImageResource(R.drawable.sound_item_img);
        }
    }
}
