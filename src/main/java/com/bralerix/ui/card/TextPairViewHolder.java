/*
 * Shows a LayoutItemEntry as a title with a second text view that acts as a link; a tap on the
 * link goes to notifyClick with the entry.
 */
package com.bralerix.ui.card;

import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;
import com.bralerix.model.LayoutItemEntry;

public class TextPairViewHolder extends BaseItemViewHolder {

    AppCompatTextView titleView;
    AppCompatTextView urlView;

    public TextPairViewHolder(View itemView) {
        super(itemView);
        titleView = (AppCompatTextView) itemView.findViewById(R.id.hz);
        urlView = (AppCompatTextView) itemView.findViewById(R.id.mw);
    }

    public static View inflate(LayoutInflater inflater, ViewGroup parent, int layoutType) {
        return inflater.inflate(R.layout.ck, parent, false);
    }

    public static TextPairViewHolder create(LayoutInflater inflater, ViewGroup parent, int layoutType) {
        View v = inflate(inflater, parent, layoutType);
        return new TextPairViewHolder(v);
    }

    @Override
    public void bind(final LayoutItemEntry entry) {
        if (entry == null) return;
        titleView.setText(entry.getTitle());
        // INVISIBLE rather than GONE keeps the link's space, so rows with and without a URL keep
        // the same layout; bind sets no text on urlView.
        if (TextUtils.isEmpty(entry.getUrl())) {
            urlView.setVisibility(View.INVISIBLE);
        } else {
            urlView.setVisibility(View.VISIBLE);
            urlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClick(v, entry);
                }
            });
        }
    }
}
