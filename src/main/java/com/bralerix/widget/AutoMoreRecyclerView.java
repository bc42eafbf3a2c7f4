package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A list whose adapters build their rows from a LayoutInflater and describe their data through
 * {@link Adapter#getDataItemCount()}, {@link Adapter#bindItem} and
 * {@link Adapter#getContentItemViewType(int)}.
 */
public class AutoMoreRecyclerView extends RecyclerView {

    public AutoMoreRecyclerView(Context context) {
        super(context);
    }

    public AutoMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter of the app's lists. Subclasses give the rows' holders and data; the plain
     * RecyclerView calls are routed to those hooks.
     */
    public static abstract class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public abstract RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Binds the data row at position.
         */
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
        }

        /**
         * The number of data rows.
         */
        public int getDataItemCount() {
            return 0;
        }

        @Override
        public int getItemCount() {
            return getDataItemCount();
        }

        /**
         * The view type of the data row at position.
         */
        public int getContentItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return getContentItemViewType(position);
        }

        /**
         * Redraws every row.
         */
        public void refresh() {
            notifyDataSetChanged();
        }
    }
}
