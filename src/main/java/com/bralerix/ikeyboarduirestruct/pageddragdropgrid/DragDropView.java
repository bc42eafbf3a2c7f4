/*
 * The panel base: a subclass builds its GridView through buildGrid, and each tap reaches that
 * subclass's onItemClick as the tapped cell's index into the labels list it passed in. Subclasses
 * therefore keep their own list in the same order as the labels, and getView returns null until
 * buildGrid has run.
 */
package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

/**
 * A grid panel of the keyboard menu's pop container: one labelled cell per choice, and a tap acts
 * on that choice.
 */
public abstract class DragDropView {
    protected GridView gridView;

    public View getView() {
        return gridView;
    }

    /** Called with the position of the tapped cell. */
    protected abstract void onItemClick(int position);

    protected void buildGrid(Context context, List<String> labels, int columns) {
        gridView = new GridView(context);
        gridView.setNumColumns(columns);
        gridView.setGravity(Gravity.CENTER);
        // Each cell, new or recycled, gets centered white text over the platform's simple one-line
        // list item.
        gridView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(0xFFFFFFFF);
                return view;
            }
        });
        // Only the position is forwarded; the view and row id are dropped.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DragDropView.this.onItemClick(position);
            }
        });
    }
}
