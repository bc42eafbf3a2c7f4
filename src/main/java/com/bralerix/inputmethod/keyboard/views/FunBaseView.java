package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.inputmethod.keyboard.KeyboardContainer;

/**
 * Base of the local panels of the fun container (emoji, emoticons): a panel inflated from XML
 * that finds its views once inflated (initViews) and knows the keyboard's width when shown.
 */
public class FunBaseView extends KeyboardContainer {
    /** The page shown in the panel's pager. */
    protected int currentItem;
    /** The tab selected in the panel's tab strip. */
    protected int selectedIndex;
    /** The width the panel gets: the keyboard's width, taken when the panel is shown. */
    protected int viewWidth;
    protected Context context;

    public FunBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FunBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /** Finds the panel's views; runs once, when the layout is inflated. */
    protected void initViews() {
    }

    @Override
    public void onShow() {
        viewWidth = getWidth() > 0 ? getWidth()
                : SettingsManager.getKeyboardWidth(getResources(), getContext());
    }

    @Override
    public void onHide() {
    }
}
