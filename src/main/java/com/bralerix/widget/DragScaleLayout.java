package com.bralerix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.kikatech.ime.indian.R;

/**
 * The frame of the keyboard in the resize overlay: dragging its top edge changes the keyboard's
 * height (within the settings' bounds); its buttons reset the size or close the overlay.
 */
public class DragScaleLayout extends RelativeLayout {
    private LatinIME ime;
    private OnScaleViewEventListener listener;
    private int keyboardHeight;
    private int keyboardWidth;
    private int marginTop;
    private float downY;
    private int downHeight;

    public DragScaleLayout(Context context) {
        this(context, null);
    }

    public DragScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x552196F3);
        addButton(context, R.string.resize_reset, ALIGN_PARENT_LEFT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScaleReset();
                }
            }
        });
        addButton(context, R.string.resize_close, ALIGN_PARENT_RIGHT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScaleCancel();
                }
            }
        });
    }

    private void addButton(Context context, int text, int rule, OnClickListener click) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding(24, 24, 24, 24);
        button.setOnClickListener(click);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        params.addRule(CENTER_VERTICAL);
        addView(button, params);
    }

    /** Takes the keyboard's present size. */
    public void setLatinIme(LatinIME ime) {
        this.ime = ime;
        keyboardHeight = SettingsManager.getClampedKeyboardHeight(ime);
        keyboardWidth = SettingsManager.getKeyboardWidth(ime.getResources(), ime);
        applySize();
    }

    public void setOnScaleViewEventListener(OnScaleViewEventListener listener) {
        this.listener = listener;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public int getKeyboardWidth() {
        return keyboardWidth;
    }

    /** Back to the default height. */
    public void resetKeyboardSize() {
        keyboardHeight = SettingsManager.computeKeyboardHeight(getResources());
        applySize();
    }

    /** The offset of the overlay's top from the screen's, which the frame is placed against. */
    public void setCompateMargTop(int marginTop) {
        this.marginTop = marginTop;
    }

    private void applySize() {
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (params != null) {
            params.height = keyboardHeight;
            params.width = keyboardWidth;
            setLayoutParams(params);
        }
    }

    /** Sets the height as a drag to newHeight would, within the settings' bounds. */
    private void setHeightWithinBounds(int newHeight) {
        if (ime == null) {
            return;
        }
        int height = Math.max(SettingsManager.getMinKeyboardHeight(ime),
                Math.min(SettingsManager.getMaxKeyboardHeight(ime), newHeight));
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (params != null) {
            // The bottom stays where it is: the top edge moves by the change of height.
            params.topMargin += keyboardHeight - height;
        }
        keyboardHeight = height;
        applySize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                downHeight = keyboardHeight;
                if (listener != null) {
                    listener.onScaleStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setHeightWithinBounds(downHeight + (int) (downY - event.getRawY()));
                return true;
            case MotionEvent.ACTION_UP:
                setHeightWithinBounds(downHeight + (int) (downY - event.getRawY()));
                if (listener != null) {
                    listener.onScaleEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnScaleViewEventListener {
        void onScaleStart();

        void onScaleEnd();

        void onScaleCancel();

        void onScaleReset();
    }
}
