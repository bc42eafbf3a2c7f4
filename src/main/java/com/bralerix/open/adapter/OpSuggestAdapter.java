/*
 * Shows search suggestions of two kinds, app entries and general search results, plus a
 * placeholder state for a non-app model that has no result. For results, the title and description
 * are bound through highlightText. highlightText uses findMatches to collect each casing of the
 * query that appears in the text, then wraps every occurrence in a colored font tag. Click
 * handlers pass only the holder's adapter position to the listener, for the row body and for the
 * action button separately. The query is fixed at construction and used for every bind.
 */
package com.bralerix.open.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.open.model.OpSuggestGeneralModel;
import com.bralerix.open.model.OpSuggestResult;

import java.util.ArrayList;
import java.util.List;

public class OpSuggestAdapter extends RecyclerView.Adapter<OpSuggestAdapter.SuggestViewHolder> {

    private List<OpSuggestGeneralModel> items;
    private Context context;
    /**
     * Set once in the constructor; every bind highlights against this same string.
     */
    private String query;
    private SuggestClickListener listener;

    // Collects each distinct case-insensitive occurrence of query in text, in the text's own casing.
    private static List<String> findMatches(String text, String query) {
        String lowerText = text.toLowerCase();
        String lowerQuery = query.toLowerCase();

        int matchIndex = lowerText.indexOf(lowerQuery);
        List<String> matches = null;
        // The search resumes after the end of each match, so overlapping occurrences are skipped:
        // in "aaa" with query "aa" only index 0 is found.
        for (; matchIndex >= 0;
             matchIndex = lowerText.indexOf(lowerQuery, matchIndex + lowerQuery.length())) {
            if (matches == null) {
                matches = new ArrayList<>();
            }
            // The substring keeps the text's own casing, so "Map" and "map" in the text become two
            // entries, while a second "map" is not added again.
            String sub = text.substring(matchIndex, matchIndex + lowerQuery.length());
            if (!matches.contains(sub)) {
                matches.add(sub);
            }
        }
        // Returns null, not an empty list, when the query does not occur; highlightText checks for
        // that.
        return matches;
    }

    /**
     * Example: text "Maps and map" with query "map" gives matches ["Map", "map"], and the text
     * becomes "<font color='#01acff'>Map</font>s and <font color='#01acff'>map</font>".
     */
    private static void highlightText(TextView textView, String text, String query) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(query)) {
            List<String> matches = findMatches(text, query);
            if (matches != null) {
                // A single pass over the text wraps every occurrence of each collected casing. The
                // whole text then goes through Html.fromHtml, so characters such as < and & in it
                // are read as markup.
                StringBuilder builder = new StringBuilder();
                int i = 0;
                while (i < text.length()) {
                    String found = null;
                    for (String match : matches) {
                        // Every collected match has the query's length, so taking the first one
                        // that starts at i does not change which span gets wrapped.
                        if (text.startsWith(match, i)) {
                            found = match;
                            break;
                        }
                    }
                    if (found != null) {
                        builder.append("<font color='#01acff'>").append(found).append("</font>");
                        i += found.length();
                    } else {
                        // Characters not at a match are copied one at a time.
                        builder.append(text.charAt(i++));
                    }
                }
                text = builder.toString();
            }
            // Text with no match is still parsed by Html.fromHtml; only an empty text or an empty
            // query takes the plain setText branch below.
            textView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
        } else {
            textView.setText(text);
        }
    }

    public OpSuggestAdapter(List<OpSuggestGeneralModel> items, Context context, String query) {
        this.items = items;
        this.query = query;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SuggestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.d5, parent, false);
        return new SuggestViewHolder(view);
    }

    public void setListener(SuggestClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final SuggestViewHolder holder, int position) {

        final OpSuggestGeneralModel model = items.get(position);

        // Visibilities are set again on each bind because a holder can be reused between app rows
        // and result rows.
        if (model.isApp()) {

            holder.secondaryView.setVisibility(View.INVISIBLE);
            holder.contentView.setVisibility(View.VISIBLE);

            holder.descriptionView.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            holder.appNameView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);

            holder.appNameView.setText(model.getAppInfo().getAppName());
            // App icons are scaled to fit inside the view, while result previews below are cropped
            // to fill it.
            holder.previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(context)
                    .load(model.getAppInfo().getAppIconUrl())
                    .fitCenter()
                    .placeholder(R.color.b1)
                    .error(R.color.b1)
                    .into(holder.previewImage);

        } else {

            holder.previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            OpSuggestResult.OpGeneralSearchResult searchResult = model.getSearchResult();
            // Without a search result only secondaryView shows; INVISIBLE rather than GONE keeps
            // contentView's space, so the row keeps its size.
            if (searchResult == null) {
                holder.secondaryView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.INVISIBLE);
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.secondaryView.setVisibility(View.INVISIBLE);
                holder.contentView.setVisibility(View.VISIBLE);

                holder.titleView.setVisibility(View.VISIBLE);
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.appNameView.setVisibility(View.GONE);

                Glide.with(context)
                        .load(searchResult.getPreviewUrl())
                        .centerCrop()
                        .placeholder(R.color.b1)
                        .error(R.color.b1)
                        .into(holder.previewImage);

                highlightText(holder.titleView, searchResult.getTitle(), query);
                holder.descriptionView.setVisibility(View.VISIBLE);
                highlightText(holder.descriptionView, searchResult.getDescription(), query);
            }
        }

        // Only the adapter position at click time is passed, not the model object.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClick(holder.getAdapterPosition());
                }
            }
        });
    }

    public interface SuggestClickListener {
        void onItemClick(int position);

        // button
        void onActionClick(int position);
    }

    /**
     * Child views are looked up once in the constructor; binding changes only their content and
     * visibility.
     */
    class SuggestViewHolder extends RecyclerView.ViewHolder {

        public View contentView;
        public View secondaryView;
        public ImageView previewImage;
        public TextView titleView;
        public TextView appNameView;
        public TextView descriptionView;
        public ImageButton actionButton;

        public SuggestViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.nm);
            secondaryView = itemView.findViewById(R.id.nt);
            previewImage = (ImageView) itemView.findViewById(R.id.nn);
            titleView = (TextView) itemView.findViewById(R.id.nq);
            appNameView = (TextView) itemView.findViewById(R.id.ns);
            descriptionView = (TextView) itemView.findViewById(R.id.nr);
            actionButton = (ImageButton) itemView.findViewById(R.id.np);
        }
    }
}
