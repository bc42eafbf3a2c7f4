/*
 * Holds the views of one selectable list row with a title, radio button and summary; the radio and
 * summary fields come from CheckableItemViewHolder and are filled here, while checkView is not
 * looked up.
 */
package com.bralerix.ui.card;

import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.ime.indian.R;

public class RadioItemViewHolder extends CheckableItemViewHolder {

    public static View inflate(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.hk, parent, false);
    }

    public AppCompatTextView titleView;

    public RadioItemViewHolder(View itemView) {
        super(itemView);
        titleView = (AppCompatTextView) itemView.findViewById(R.id.wf);
        radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.u6);
        summaryView = (AppCompatTextView) itemView.findViewById(R.id.u5);
    }

    public static RadioItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View v = inflate(inflater, parent);
        return new RadioItemViewHolder(v);
    }
}
