/*
 * Shows locally available fonts in a list where each row previews sample text in that font, marks
 * the active font and can delete the font. The caller supplies rows through setFonts and a
 * FontListener, which both receives row taps and reports the selected font name. Every tap,
 * selectItem call or delete rebinds all rows, so the marks are worked out again from
 * SettingsManager.customTheme, Theme and the listener. A long press swaps a row's check mark for a
 * delete button unless the font's type is 1. Deleting a type 2 font opens the system uninstall
 * screen for its package, deleting a type 3 font asks FontCenter to delete the cloud font, and any
 * other type is only removed from the list.
 */
package com.bralerix.font.ui.list;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.kikatech.ime.indian.R;
import com.bralerix.font.Font;
import com.bralerix.font.FontInfo;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.modularization.Theme;
import com.bralerix.util.RegionUtils;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.xinmei365.fontsdk.FontCenter;

import java.util.ArrayList;
import java.util.List;

public class LocalFontAdapter extends AutoMoreRecyclerView.Adapter {
    /**
     * Guards replacing the list in setFonts; the bind and delete paths read and change fonts
     * without taking it.
     */
    private final Object lock = new Object();
    private List<FontInfo> fonts;
    private FontListener listener;

    public LocalFontAdapter(FontListener listener) {
        this.listener = listener;
        fonts = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ce, parent, false);
        return new LocalFontViewHolder(view);
    }

    /**
     * Copies the caller's entries into the adapter's own list, so later changes to fontList don't
     * reach the rows; addAll throws on a null fontList.
     */
    public void setFonts(List<FontInfo> fontList) {
        synchronized (lock) {
            fonts.clear();
            fonts.addAll(fontList);
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the font at position as the chosen one: the marks follow the listener's selected
     * font name, so every row is bound again.
     */
    public void selectItem(int position) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fonts == null ? 0 : fonts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Skips binds for positions past the end, such as after a delete has shrunk the list but
        // before the rebind runs.
        if (fonts == null || position >= fonts.size()) {
            return;
        }
        final FontInfo info = fonts.get(position);
        final LocalFontViewHolder holder = (LocalFontViewHolder) viewHolder;
        holder.nameText.setText(info.fontName);
        holder.sampleText.setText(RegionUtils.getPreviewText(holder.sampleText.getContext(), R.string.e6, R.string.e7));
        holder.sampleText.setTypeface(info.getTypeface(holder.sampleText.getContext()));
        // Every bind resets the row to its normal state, which hides a delete button that a long
        // press showed on a recycled view.
        holder.deleteButton.setVisibility(View.GONE);
        holder.selectedIcon.setVisibility(View.VISIBLE);
        // Marks are chosen by precedence: a version-1 custom theme compares the whole FontInfo
        // with the theme's font, a font-changeable custom theme marks nothing, and otherwise the
        // listener's selected name decides.
        if (SettingsManager.customTheme != null && SettingsManager.customTheme.version == 1) {
            boolean selected = info.equals(SettingsManager.customTheme.font);
            holder.selectedIcon.setSelected(selected);
        } else if (SettingsManager.customTheme != null && SettingsManager.customTheme.canChangeFont()) {
            holder.selectedIcon.setSelected(false);
        } else {
            // With no selected name, only the default entry (empty name) is marked, and only when
            // Theme is supported and has no theme font type; for example, name "" with a null font
            // type gives true, and name "A" gives false.
            if (listener.getSelectedFontName() == null) {
                boolean selected = TextUtils.isEmpty(info.fontName);
                if (selected && Theme.isSupport()
                        && Theme.getInstance().getThemeFontType() == null) {
                    selected = true;
                } else {
                    selected = false;
                }
                holder.selectedIcon.setSelected(selected);
            } else {
                // Reaching here with a non-null customTheme means its version is not 1 and it
                // can't change font; if the theme then has a font type, a name match counts only
                // while Font.isUsingThemeFont() is false.
                if (SettingsManager.customTheme != null) {
                    if (Theme.getInstance().getThemeFontType() == null) {
                        boolean selected = listener.getSelectedFontName().equals(info.fontName);
                        holder.selectedIcon.setSelected(selected);
                    } else {
                        boolean selected = !Font.isUsingThemeFont()
                                && listener.getSelectedFontName().equals(info.fontName);
                        holder.selectedIcon.setSelected(selected);
                    }
                } else {
                    boolean selected = listener.getSelectedFontName().equals(info.fontName);
                    holder.selectedIcon.setSelected(selected);
                }
            }
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Type 1 fonts can't be deleted, so the long press only shows a toast; returning
                // true consumes the press so no click follows it.
                if (info.type == 1) {
                    Toast.makeText(v.getContext(), R.string.cb, Toast.LENGTH_SHORT).show();
                } else {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.selectedIcon.setVisibility(View.GONE);
                }
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time; the full rebind afterwards clears the
                // old mark and sets the new one.
                listener.onFontClick(info, position);
                notifyDataSetChanged();
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (info.type) {
                    case 2:
                        Uri uri = Uri.parse("package:" + info.packageName);
                        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                        v.getContext().startActivity(intent);
                        break;
                    case 3:
                        FontCenter.getInstance().deleteFont(info.cloudFont);
                        break;
                    default:
                        break;
                }
                // The row is dropped as soon as the uninstall screen is started, without waiting
                // for that screen's result.
                fonts.remove(info);
                notifyDataSetChanged();
                StatsReporter.logEvent(v.getContext(), "font_local",
                        "font_delete", "item");
            }
        });
    }


    /**
     * Looks up the four child views once per inflated row so binds can reuse them.
     */
    static class LocalFontViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView sampleText;
        public AppCompatTextView nameText;
        public AppCompatImageButton deleteButton;
        public ImageView selectedIcon;

        public LocalFontViewHolder(View itemView) {
            super(itemView);
            sampleText = (AppCompatTextView) itemView.findViewById(R.id.hm);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.ms);
            deleteButton = (AppCompatImageButton) itemView.findViewById(R.id.mt);
            selectedIcon = (ImageView) itemView.findViewById(R.id.lo);
        }
    }

    /**
     * Implemented by the host: onFontClick receives each row tap with its bound position, and
     * getSelectedFontName is read on every bind, where null means no named selection.
     */
    public interface FontListener {
        void onFontClick(FontInfo font, int position);

        String getSelectedFontName();
    }
}
