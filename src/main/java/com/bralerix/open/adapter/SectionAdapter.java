package com.bralerix.open.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A component wrapper that is meant to be used by {@link RecyclerView.Adapter} to manage
 * sectioned content. Note: this is not a recycler adapter.
 *
 * @param <T> The class of section item.
 */
public abstract class SectionAdapter<T> {
    public interface Section<T> {
        List<T> getItems();
    }

    private Context context;

    /**
     * Rows are flattened, with each section object followed directly by its items, for example [A,
     * a1, a2, B, b1]. Items of type T must not implement Section, or they would be typed as
     * headers.
     */
    private List<Object> items;

    public SectionAdapter(Context context) {
        this.context = context;
    }

    protected abstract RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    protected abstract void bindHeader(RecyclerView.ViewHolder holder, Section<T> section);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, Section<T> section, T item);

    // 0 marks a section header, 1 an item of a section.
    public int getItemViewType(int position) {
        return items.get(position) instanceof Section ? 0 : 1;
    }

    public Context getContext() {
        return context;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ?
                createHeaderHolder(parent, viewType) :
                createItemHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindHeader(holder, (Section<T>) items.get(position));
        } else {
            // Walk back to the header of the section this item belongs to.
            Section<T> section = null;
            // With rows [A, a1, a2, B, b1], position 4 walks back to 3 and binds b1 with section
            // B. The cost grows with the distance from the header.
            for (int i = position; i >= 0; i--) {
                if (getItemViewType(i) == 0) {
                    section = (Section<T>) getItem(i);
                    break;
                }
            }
            bindItem(holder, section, (T) items.get(position));
        }
    }

    /**
     * Updates data sets.
     *
     * @param sections The list of sections to be bound.
     */
    public void setSections(List<Section<T>> sections) {
        // A null list keeps the current rows, while an empty list clears them. A section with no
        // items still yields its header row.
        if (sections != null) {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }

            for (Section<T> section : sections) {
                items.add(section);
                items.addAll(section.getItems());
            }
        }
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null for out-of-range positions and before any sections have been set.
     */
    public Object getItem(int position) {
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }
}
