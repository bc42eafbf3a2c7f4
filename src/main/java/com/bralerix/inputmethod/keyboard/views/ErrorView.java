package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kikatech.ime.indian.R;

/**
 * Shown in place of content that could not be loaded: a message, and a tap anywhere on it asks
 * the listener to retry.
 */
public class ErrorView extends LinearLayout {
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

    /** Colour of the message. */
    public void setColor(int color) {
        messageView.setTextColor(color);
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public interface ErrorListener {
        void onRetryClick(ErrorView view);
    }
}
