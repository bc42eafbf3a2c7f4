/*
 * Holds the label, icon and divider views of one GifTag tab, looked up by id once at construction
 * so binding does not search the view tree again.
 */
package com.bralerix.widget.viewpagerindicator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kikatech.ime.indian.R;

public class GifTagViewHolder extends IndicatorAdapter.ItemViewHolder {

    TextView label;
    ImageView icon;
    View divider;
    public GifTagViewHolder(View itemView) {
        super(itemView);
        label = (TextView) itemView.findViewById(R.id.o_);
        icon = (ImageView) itemView.findViewById(R.id.op);
        divider = itemView.findViewById(R.id.oa);
    }


    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        // Passing false attaches nothing yet; the parent only supplies layout params, and
        // RecyclerView adds the view itself.
        return inflater.inflate(R.layout.dx, parent, false);
    }

    public static GifTagViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new GifTagViewHolder(inflate(inflater, parent));
    }

}
