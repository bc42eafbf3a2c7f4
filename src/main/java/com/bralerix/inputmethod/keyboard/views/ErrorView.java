package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kikatech.ime.indian.R;

/**
 * Shown in place of content that could not be loaded or is empty: an optional icon and title, a
 * message, and a tap anywhere on it tells the listener (retry, or go to the store).
 */
public class ErrorView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private ErrorListener errorListener;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(R.string.error_view_retry);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorListener != null) {
                    errorListener.onRetryClick(ErrorView.this);
                }
            }
        });
    }

    /** Colour of the title and the message. */
    public void setColor(int color) {
        titleView.setTextColor(color);
        messageView.setTextColor(color);
    }

    /** Shows the view with the given icon, title and message resources. */
    public void show(int iconRes, int titleRes, int messageRes, ErrorListener listener) {
        iconView.setImageResource(iconRes);
        iconView.setVisibility(VISIBLE);
        titleView.setText(titleRes);
        titleView.setVisibility(VISIBLE);
        messageView.setText(messageRes);
        errorListener = listener;
        setVisibility(VISIBLE);
    }

    /** The icon, tinted with the given colour. */
    public void setIcon(Drawable icon, int color) {
        icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        iconView.setImageDrawable(icon);
        iconView.setVisibility(VISIBLE);
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public interface ErrorListener {
        void onRetryClick(ErrorView view);
    }
}
