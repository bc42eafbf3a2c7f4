/*
 * Shows the items of a LayoutItemEntry as an image carousel in a SliderLayout, one ImageSliderView
 * per item. bind stores the entry and rebuilds all slides; a tap on a slide reports the slide, the
 * stored entry, the item and its index to the OnSlideClickListener. Auto cycling is started and
 * stopped from outside through startSlider and stopSlider, and stopSlider also removes the slides,
 * so another bind is needed to show them again.
 */
package com.bralerix.ui.card;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.banner.ImageSliderView;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.kikatech.ime.indian.R;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;

import java.util.List;

public class SliderViewHolder extends BaseItemViewHolder {

    public static View inflate(LayoutInflater inflater, ViewGroup parent, int layoutType) {
        return inflater.inflate(R.layout.cj, parent, false);
    }

    public SliderLayout slider;
    private LayoutItemEntry item;
    private OnSlideClickListener slideClickListener;

    public interface OnSlideClickListener {
        void onSlideClick(BaseSliderView slider, LayoutItemEntry entry, Item item, int position);
    }

    public SliderViewHolder(View itemView) {
        super(itemView);
        slider = (SliderLayout) itemView.findViewById(R.id.mv);
    }

    private void bindSlides(final List<Item> list) {
        // A null or empty item list leaves the existing slides and visibility as they were.
        if (slider != null && list != null && list.size() != 0) {
            slider.removeAllSliders();
            slider.setVisibility(View.VISIBLE);
            PagerIndicator indicator = slider.getPagerIndicator();
            indicator.setDefaultIndicatorSize(10f, 10f, PagerIndicator.Unit.DP);
            indicator.setDefaultIndicatorColor(Color.rgb(255, 255, 255), Color.rgb(255, 255, 255));
            for (int i = 0; i < list.size(); i++) {
                final ImageSliderView view = new ImageSliderView(this.itemView.getContext());
                final Item item = list.get(i);
                view.setImageUrl(item.image);
                // The index is copied into a final local so each anonymous listener keeps its own
                // value; the third slide reports position 2.
                final int position = i;
                view.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        if (slideClickListener != null) {
                            // The entry is read from the field at tap time, so a slide tapped
                            // after a rebind reports the newest entry.
                            slideClickListener.onSlideClick(view, SliderViewHolder.this.item, item, position);
                        }
                    }
                });
                slider.addSlider(view);
            }
        }
    }

    public static SliderViewHolder create(LayoutInflater inflater, ViewGroup parent, int layoutType) {
        View v = inflate(inflater, parent, layoutType);
        return new SliderViewHolder(v);
    }

    public void startSlider() {
        slider.startAutoCycle();
    }

    public void stopSlider() {
        if (slider != null) {
            slider.stopAutoCycle();
            slider.removeAllSliders();
        }
    }

    @Override
    public void bind(LayoutItemEntry data) {
        if (data == null) return;
        item = data;
        bindSlides(data.getItems());
    }

    public void setListener(OnSlideClickListener listener) {
        this.slideClickListener = listener;
    }
}
