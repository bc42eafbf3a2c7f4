/*
 * Shows one tappable text chip per goods group in a horizontal list and hands the chosen group's
 * products to the suggestion view. updateGoods replaces the groups, the selected index and the
 * search source, then rebinds every chip. A tap moves the bold selection to that chip, logs a
 * "tag_click" event with the chip text, and passes the group's products, the stored source and the
 * chip text to showProducts.
 */
package com.android.inputmethod.latin.navigation;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.keyboard.amazon.SearchDataWithTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of shopping tags over the goods: one chip per group of goods, named by its query words.
 * Tapping a chip selects it and shows its products in the goods list.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    /**
     * Receives the products of each tapped chip.
     */
    private final SearchSuggestionView suggestionView;
    private final List<SearchDataWithTag.Goods> goods = new ArrayList<>();
    /**
     * Index of the chip drawn in bold; set by updateGoods and by each tap, never checked against
     * the list size.
     */
    private int selected;
    private String searchSource = "";

    public TagAdapter(SearchSuggestionView suggestionView) {
        this.suggestionView = suggestionView;
    }

    /** The query words of a goods group as one chip text: "phone, mobile". */
    public static String joinTags(List<String> tags) {
        // A null list gives an empty chip text instead of failing.
        if (tags == null) {
            return "";
        }
        List<String> words = new ArrayList<>();
        for (String tag : tags) {
            // Null and empty entries are skipped, so ["phone", "", "mobile"] gives "phone, mobile"
            // with no stray separator.
            if (!TextUtils.isEmpty(tag)) {
                words.add(tag);
            }
        }
        return TextUtils.join(", ", words);
    }

    /** Shows these groups with the one at selectedItem chosen. */
    public void updateGoods(List<SearchDataWithTag.Goods> goodsList, int selectedItem, String source) {
        // The list is copied into the adapter's own list, so later changes to goodsList itself are
        // not seen.
        goods.clear();
        goods.addAll(goodsList);
        selected = selectedItem;
        searchSource = source;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 8 dp of side padding, turned into pixels for this screen's density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                parent.getResources().getDisplayMetrics());
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        // Width follows the text so chips differ in width, while height fills the row.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, final int position) {
        final SearchDataWithTag.Goods item = goods.get(position);
        holder.textView.setText(joinTags(item.query));
        holder.textView.setTypeface(null, position == selected ? Typeface.BOLD : Typeface.NORMAL);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped position becomes the selection, and every chip is rebound so the old
                // one loses its bold style.
                selected = position;
                notifyDataSetChanged();
                Analytics.Extra extra = Analytics.newExtra();
                NavigationManager.addCommonParams(extra);
                extra.putExtra("tag", joinTags(item.query));
                StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_browser_search",
                        "tag_click", "item", extra);
                // A group without products still opens the goods list, with an empty product list.
                suggestionView.showProducts(item.products == null
                                ? new ArrayList<com.bralerix.model.keyboard.amazon.SearchData.Product>()
                                : item.products, searchSource, joinTags(item.query));
            }
        });
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        TagViewHolder(TextView view) {
            super(view);
            textView = view;
        }
    }
}
