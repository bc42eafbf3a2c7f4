/*
 * Shows a list of products, each as one centered text cell holding the product id. setProducts
 * replaces the list together with the search text and query, then redraws every cell. A tap on a
 * cell logs a browser-search click event that carries the navigation parameters shared by every
 * navigation event, plus the product id, search text and query. When the base class's keyboard is
 * set, the tap also highlights a position. The static helpers fill views outside the cells: HTML
 * text, and images loaded through Glide.
 */
package com.android.inputmethod.latin.navigation;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.keyboard.amazon.SearchData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods found for the text typed in a browser's search field. Tapping one runs the search.
 */
public class ProductAdapter extends BaseNavigationAdapter<ProductAdapter.ProductViewHolder> {
    /** The text the goods were found for. */
    public String searchSource = "";
    /**
     * Never null after setProducts, which swaps a null list for an empty one, so getItemCount can
     * call size() directly.
     */
    public List<SearchData.Product> products = new ArrayList<>();
    /**
     * The query given to setProducts, reported with every click.
     */
    private String intentQuery = "";

    public ProductAdapter(SearchSuggestionView.GoodsListener itemListener,
                          SearchSuggestionView navigationListener) {
        super(itemListener, navigationListener);
    }

    /** Shows text that may hold HTML markup; empty text hides the view. */
    public static void setHtmlText(String text, TextView view) {
        if (view == null) {
            return;
        }
        // Empty or null text hides the view rather than showing an empty line.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(Html.fromHtml(text));
        }
    }

    /**
     * Loads the image at url into the view, cached on disk; with fade the image fades in, and a
     * non-zero placeholder shows until it is loaded. An empty url hides the view.
     */
    public static void loadImage(String url, ImageView view, boolean fade, int placeholder) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        // DiskCacheStrategy.SOURCE caches the downloaded source data, so showing the same url
        // again can skip the network.
        com.bumptech.glide.DrawableRequestBuilder<String> request = Glide.with(view.getContext())
                .load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE);
        // Zero stands for no placeholder resource.
        if (placeholder != 0) {
            request = request.placeholder(placeholder);
        }
        if (fade) {
            request = request.crossFade();
        } else {
            request = request.dontAnimate();
        }
        request.into(view);
    }

    public void setProducts(List<SearchData.Product> products, String source, String query) {
        // The given list is held rather than copied, so the cells follow it only after another
        // notify.
        this.products = products == null ? new ArrayList<SearchData.Product>() : products;
        searchSource = source;
        intentQuery = query;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Eight dp converted to pixels, for example 16 px at a display density of 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                parent.getResources().getDisplayMetrics());
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        // The cell is as wide as its text and as tall as the parent.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // Final so the click listener keeps the product bound to this position at bind time.
        final SearchData.Product product = products.get(position);
        holder.textView.setText(product.id);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.Extra extra = Analytics.newExtra();
                // The shared fields go in first, and the per-click fields are added after them.
                NavigationManager.addCommonParams(extra);
                extra.putExtra("id", product.id);
                extra.putExtra("keyword", searchSource);
                extra.putExtra("query", intentQuery);
                StatsReporter.logEvent(IMEApplication.getInstance(), "keyboard_browser_search",
                        "search_click", "item", extra);
                // The keyboard field and highlightPosition come from the base class, and the
                // highlight runs only when the keyboard is set.
                if (keyboard != null) {
                    highlightPosition(10);
                }
            }
        });
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        /**
         * The holder's whole item view, created in onCreateViewHolder.
         */
        final TextView textView;

        ProductViewHolder(TextView view) {
            super(view);
            textView = view;
        }
    }
}
