/*
 * Wraps a SingleThemeView found inside the inflated layout and hands it a whole Theme through
 * bindTheme; unlike SingleThemeViewHolder, it sets no click listeners, and the theme view is a
 * child of the item view rather than the item view itself.
 */
package com.bralerix.ui.card;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;
import com.bralerix.model.app.Theme;
import com.bralerix.widget.SingleThemeView;

public class ThemeViewHolder2 extends RecyclerView.ViewHolder {

    public SingleThemeView themeView;

    public ThemeViewHolder2(View itemView) {
        super(itemView);
        themeView = (SingleThemeView) itemView.findViewById(R.id.mu);
    }

    public static ThemeViewHolder2 create(LayoutInflater inflater, ViewGroup parent, int layoutType) {
        return new ThemeViewHolder2(inflater.inflate(R.layout.d6, parent, false));
    }

    public void bindTheme(Theme theme) {
        themeView.setTheme(theme);
    }
}
