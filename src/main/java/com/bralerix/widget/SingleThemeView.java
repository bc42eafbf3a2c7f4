/*
 * Builds a theme card in code: a vertical column with a preview image whose height is its width
 * over a ratio, and below it a row with a one-line title and an image button. The setters pass
 * values straight to these child views. setImage loads a URL through Glide, while the drawable and
 * bitmap setters show images already in memory. A tap on the button goes to the listener set last,
 * or is dropped when none is set.
 */
package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralerix.model.app.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kikatech.ime.indian.R;

/**
 * One theme card: its preview image at a fixed ratio, its title and an action button (download
 * or apply) that reports to an {@link OnActionClickListener}.
 */
public class SingleThemeView extends FrameLayout {

    /**
     * Told when the card's action button is tapped.
     */
    public interface OnActionClickListener {
        void onActionClick(View view);
    }

    private final RatioImageView imageView;
    private final AppCompatTextView titleView;
    private final AppCompatImageButton actionButton;
    private OnActionClickListener actionClickListener;

    public SingleThemeView(Context context) {
        this(context, null);
    }

    public SingleThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        imageView = new RatioImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A starting ratio of 1.6 makes a card 320 pixels wide show a preview 200 pixels high;
        // setRatio can replace it.
        imageView.setRatio(1.6f);
        column.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new AppCompatTextView(context);
        titleView.setSingleLine(true);
        // A zero width with weight 1 gives the title whatever width the button leaves. A long
        // title is then cut on its single line instead of pushing the button out of the row.
        row.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionButton = new AppCompatImageButton(context);
        actionButton.setImageResource(R.drawable.ic_theme_action);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it can be set or replaced after the card is
                // built; with none set the tap does nothing.
                if (actionClickListener != null) {
                    actionClickListener.onActionClick(v);
                }
            }
        });
        row.addView(actionButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        column.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }


    public void setImage(String url) {
        // The placeholder colour shows until the load finishes; DiskCacheStrategy.ALL keeps both
        // the source image and the resized result on disk.
        Glide.with(getContext()).load(url).placeholder(R.color.theme_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Width divided by height of the preview image.
     */
    public void setRatio(float ratio) {
        imageView.setRatio(ratio);
    }

    /**
     * Shows a preview held on the device (a picture or a package's drawable).
     */
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setImageBitmap(android.graphics.Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * theme must not be null; its name and preview URL go through setTitle and setImage.
     */
    public void setTheme(Theme theme) {
        setTitle(theme.name);
        setImage(theme.preview);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        actionClickListener = listener;
    }
}
