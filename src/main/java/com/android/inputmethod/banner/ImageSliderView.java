package com.android.inputmethod.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.kikatech.ime.indian.R;
import com.bralerix.glide.ImeGlideModule;
import com.bralerix.widget.RatioImageView;

/**
 * 图片轮播的每一个item的view
 */
public class ImageSliderView extends BaseSliderView {
    private String imageUrl;

    public ImageSliderView(Context context) {
        super(context);
    }

    /**
     * Builds a new RatioImageView on every call and loads imageUrl into it, so setImageUrl must be
     * called before this runs.
     */
    @Override
    public View getView() {
        RatioImageView target = (RatioImageView)LayoutInflater.from(getContext()).inflate(R.layout.hl, null);
        bindEventAndShow(target, target);
        Glide.with(target.getContext()).load(imageUrl).asBitmap().placeholder(R.color.cj).listener(new ImeGlideModule.RequestOption()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(target);
        return target;
    }

    /**
     * Only affects views built after this call.
     */
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }
}
