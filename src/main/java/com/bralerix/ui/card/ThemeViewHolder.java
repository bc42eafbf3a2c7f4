/*
 * Binds a layout entry to a card with two theme slots. The first item fills the first slot, and a
 * second item, if present, fills the second; any further items are ignored. Clicks on either slot
 * go through notifyItemClick with the tag "card".
 */
package com.bralerix.ui.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.widget.SingleThemeView;

public class ThemeViewHolder extends BaseItemViewHolder {

    SingleThemeView firstTheme;
    SingleThemeView secondTheme;

    public ThemeViewHolder(View itemView) {
        super(itemView);
        firstTheme = (SingleThemeView) itemView.findViewById(R.id.mo);
        secondTheme = (SingleThemeView) itemView.findViewById(R.id.mp);
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.cc, parent, false);
    }

    public static ThemeViewHolder createHolder(
            LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ThemeViewHolder(inflateView(inflater, parent, viewType));
    }

    @Override
    public void bind(final LayoutItemEntry entry) {
        // A null entry leaves the previous content in place. An entry with an empty item list
        // throws at get(0) below.
        if (entry == null) {
            return;
        }
        final Item theme = entry.getItems().get(0);
        firstTheme.setTitle(theme.name);
        firstTheme.setImage(theme.image);
        firstTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick(v, entry, theme, "card");
            }
        });
        // With one item, the second slot is made INVISIBLE rather than GONE, so it keeps its space
        // in the layout and takes no touches.
        if (entry.getItems().size() < 2) {
            secondTheme.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is reset here because a recycled holder may have hidden this slot for an
            // earlier one-item entry.
            secondTheme.setVisibility(View.VISIBLE);
            final Item theme1 = entry.getItems().get(1);
            secondTheme.setTitle(theme1.name);
            secondTheme.setImage(theme1.image);
            secondTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClick(v, entry, theme1, "card");
                }
            });
        }
    }
}
