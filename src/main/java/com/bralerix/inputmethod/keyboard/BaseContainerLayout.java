/*
 * Hosts a tabbed panel above a bottom bar that holds a back button and a delete button that
 * repeats while held; the tab contents are KeyboardContainer views that image buttons switch
 * between. The constructor resolves colors and icons from style attributes,
 * SettingsManager.themeHolder and SettingsManager.customTheme. onFinishInflate then finds the bar
 * and the frame, wires the two buttons, and calls the subclass hooks initViews, initContent and
 * onViewsReady in that order. switchView saves the outgoing view's state into a Bundle kept for
 * each view and restores the incoming view's state. Clicks, touches and the repeater all send keys
 * to one KeyboardActionListener, which setKeyboardActionListener sets.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.keyboard.res.StyleableAttrs;
import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.util.BitmapTinter;
import com.bralerix.util.DrawableUtils;
import com.bralerix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the tabs through initViews and initContent. Both run from onFinishInflate
 * after the constructor has resolved the colors, so they can already call setupButtonDrawables
 * with the final icon and pressed colors.
 */
public abstract class BaseContainerLayout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    private RelativeLayout bottomBar;
    private FrameLayout contentFrame;
    /**
     * Button of the tab now shown. switchView compares its argument against this, so a second tap
     * on the same button does nothing.
     */
    protected ImageButton selectedButton;
    private ImageButton deleteButton;
    private ImageButton backButton;
    /**
     * Tab now shown, or null before the first switchView with a non-null view.
     */
    protected KeyboardContainer currentView;
    private int barColor;
    int iconColor;
    int pressedColor;
    /**
     * Saved state for each tab, keyed by the view's hashCode. A Bundle is created on first use and
     * then reused on every later switch, so a tab's state carries across switches.
     */
    private Map<Integer, Bundle> stateBundles;
    protected int tabLabelColor;
    private KeyboardActionListener actionListener;
    /**
     * Read from the KeyboardView style. altKeyBackgroundResId falls back to this value when its
     * own attribute resolves to 0.
     */
    private int keyBackgroundResId;
    private int altKeyBackgroundResId;
    private Drawable backIcon;
    /**
     * Fallback for iconColor when neither themeHolder nor the style gives a nonzero color.
     */
    private final int defaultIconColor;
    /**
     * Touch listener for the delete button. setKeyboardActionListener gives it the same action
     * listener as the rest of the layout.
     */
    private final TouchRepeater touchRepeater;

    /** Keeps sending key events while the delete button is held down. */
    private static class TouchRepeater implements View.OnTouchListener {
        /**
         * Both values come from integer resources and are used as milliseconds, since the run loop
         * adds repeatInterval to its elapsed count and sleeps for that long.
         */
        private final long startDelay;
        private final long repeatInterval;
        /**
         * Thread for the current hold, or null when none runs. It is only replaced inside the
         * synchronized startRepeat and stopRepeat.
         */
        private RepeatThread repeatThread;
        /**
         * Starts as EMPTY_LISTENER, so sendRepeat always has a listener to call even before
         * setListener runs.
         */
        private KeyboardActionListener listener = KeyboardActionListener.EMPTY_LISTENER;

        private class RepeatThread extends Thread {
            /**
             * volatile, so a cancel made on the UI thread is seen by the loop at its next check.
             * The thread can still sleep for up to one interval after the cancel.
             */
            public volatile boolean cancelled = false;

            public void cancel() {
                this.cancelled = true;
            }

            @Override
            public void run() {
                int elapsed = 0;
                // elapsed adds repeatInterval each tick, so it tracks elapsed sleep in
                // milliseconds. With startDelay 400 and interval 50, the first repeat fires at
                // elapsed = 450 on the tenth tick, and the loop ends after 600 ticks.
                for (int ticks = 1; elapsed < 30000 && !this.cancelled; ticks++) {
                    if (elapsed > TouchRepeater.this.startDelay) {
                        TouchRepeater.this.sendRepeat();
                    }
                    elapsed = (int) (elapsed + TouchRepeater.this.repeatInterval);
                    // An interrupt is only printed. The loop carries on until it is cancelled or
                    // 30000 ms of sleep have been counted.
                    try {
                        Thread.sleep(TouchRepeater.this.repeatInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public TouchRepeater(Context context) {
            Resources resources = context.getResources();
            this.startDelay = resources.getInteger(R.integer.a8);
            this.repeatInterval = resources.getInteger(R.integer.a7);
        }

        /**
         * Cancels the thread of an earlier hold before starting a new one, so a second down does
         * not leave an older loop running.
         */
        private synchronized void startRepeat() {
            if (this.repeatThread != null) {
                stopRepeat();
            }
            this.repeatThread = new RepeatThread();
            this.repeatThread.start();
        }

        /**
         * Cancel only sets a flag, so the thread ends at its next loop check rather than at once.
         */
        private synchronized void stopRepeat() {
            this.repeatThread.cancel();
            this.repeatThread = null;
        }

        /**
         * Runs on the UI thread for the first press and on the repeat thread afterwards, so
         * onRepeatKey is called from both threads.
         */
        public void sendRepeat() {
            this.listener.onRepeatKey(1);
        }

        public void setListener(KeyboardActionListener actionListener) {
            this.listener = actionListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN sends one repeat at once and then starts the thread for the held
            // repeats. ACTION_UP and ACTION_CANCEL cancel it, and other actions are not consumed.
            boolean ret = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendRepeat();
                    startRepeat();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopRepeat();
                    break;
                default:
                    ret = false;
                    break;
            }
            return ret;
        }
    }

    /**
     * Called from onFinishInflate with the content frame so subclasses can add their tab views.
     * Each KeyboardContainer child in the frame is then shown.
     */
    public abstract void initContent(FrameLayout frameLayout);

    /**
     * Runs before initContent, once the bottom bar and its buttons are set up.
     */
    public abstract void initViews();

    /**
     * Hook called from setKeyboardActionListener with the listener this layout keeps, so
     * subclasses can pass it on to their tabs, for example through bindActionListener.
     */
    protected void setChildViewActionListener(KeyboardActionListener keyboardActionListener) {
    }

    public BaseContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.j1);
    }

    /**
     * Colors resolve in layers: hard-coded defaults, then SettingsManager.themeHolder values or
     * the style attributes, then zero fallbacks. SettingsManager.customTheme overrides last.
     */
    public BaseContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These bar, icon and pressed colors are always overwritten further down, either from
        // themeHolder or from the style.
        this.barColor = Color.parseColor("#55ff0000");
        this.iconColor = -16711936;
        this.pressedColor = -256;
        this.stateBundles = new HashMap<>();
        this.tabLabelColor = -1;
        this.actionListener = KeyboardActionListener.EMPTY_LISTENER;
        setBackgroundColor(0);
        // Style index 0 gives the key background and index 4 the alternate one. The alternate one
        // copies index 0 when it resolves to 0.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SuggestionStripStyles.KeyboardView, defStyle, R.style.gn);
        this.keyBackgroundResId = a.getResourceId(0, 0);
        this.altKeyBackgroundResId = a.getResourceId(4, 0);
        if (this.altKeyBackgroundResId == 0) {
            this.altKeyBackgroundResId = this.keyBackgroundResId;
        }
        // Each TypedArray is recycled before the next obtainStyledAttributes call reuses the
        // variable.
        a.recycle();
        a = context.obtainStyledAttributes(attrs, StyleableAttrs.SuggestionStripStyles.EmojiPalettesView, defStyle, R.style.f0);
        // When themeHolder is set, it wins over the EmojiPalettesView style for the default icon
        // color. Both sources use -1 as the fallback.
        if (SettingsManager.themeHolder != null) {
            this.defaultIconColor = SettingsManager.themeHolder.getColor(1, -1);
        } else {
            this.defaultIconColor = a.getColor(1, -1);
        }
        // A flat customTheme supplies the tab label color directly. Otherwise themeHolder index 37
        // wins, with the style's color list default as its fallback.
        if (SettingsManager.customTheme == null || !SettingsManager.customTheme.isFlatResource()) {
            ColorStateList tabLabelColorList;
            if (SettingsManager.themeHolder != null) {
                tabLabelColorList = SettingsManager.themeHolder.getColorStateList(2);
                // When themeHolder gives no list, the style attribute is used instead and the gap is
                // logged.
                if (tabLabelColorList == null) {
                    tabLabelColorList = a.getColorStateList(0);
                    LogUtils.logException(new Exception("tabLabelColorList is null in EmojiBaseView.<init>" + String.format("%nPackageName is %1$s", SettingsManager.themeHolder.getPackageName())));
                }
                // themeHolder index 37 wins here. The color list, taken from themeHolder index 2
                // or from the style, only supplies the default that index 37 falls back to.
                this.tabLabelColor = SettingsManager.themeHolder.getColor(37, tabLabelColorList.getDefaultColor());
            } else if (a != null) {
                this.tabLabelColor = a.getColorStateList(0).getDefaultColor();
            } else {
                this.tabLabelColor = R.color.kd;
                LogUtils.logException(new Exception("emojiPalettesViewAttr is null in EmojiBaseView.<init>" + String.format("%ndefStyle is %1$s", Integer.valueOf(defStyle))));
            }
        } else {
            this.tabLabelColor = SettingsManager.customTheme.textColor;
        }
        // Zero from either source counts as unset. Below, zero is replaced for the icon and
        // pressed colors but not for the bar color.
        if (SettingsManager.themeHolder != null) {
            this.barColor = SettingsManager.themeHolder.getColor(39, 0);
            this.iconColor = SettingsManager.themeHolder.getColor(40, 0);
            this.pressedColor = SettingsManager.themeHolder.getColor(41, 0);
        } else {
            this.barColor = a.getColor(4, 0);
            this.iconColor = a.getColor(5, 0);
            this.pressedColor = a.getColor(6, 0);
        }
        a.recycle();
        if (this.iconColor == 0) {
            this.iconColor = this.defaultIconColor;
        }
        if (this.pressedColor == 0) {
            this.pressedColor = -583847117;
        }
        // The back icon comes from themeHolder drawable index 7 when present, otherwise from
        // attribute 35 of the Keyboard style.
        a = context.obtainStyledAttributes(attrs, StyleableAttrs.SuggestionStripStyles.Keyboard, R.attr.iy, R.style.ff);
        if (SettingsManager.themeHolder != null) {
            this.backIcon = SettingsManager.themeHolder.getDrawable(7);
        }
        if (this.backIcon == null) {
            this.backIcon = a.getDrawable(35);
        }
        a.recycle();
        // This runs after the zero checks, so a non-flat customTheme leaves pressedColor at 0 and
        // the pressed background shows no color.
        if (SettingsManager.customTheme != null) {
            if (SettingsManager.customTheme.isFlatResource()) {
                this.iconColor = SettingsManager.customTheme.textColor;
                // Custom themes below version 4 give the bar a fixed alpha of 48. From version 4
                // on, the theme's keyBorderOpacity sets the alpha.
                if (SettingsManager.customTheme.version < 4) {
                    this.barColor = BitmapTinter.applyAlpha(48, SettingsManager.customTheme.dividerColor);
                } else {
                    this.barColor = BitmapTinter.applyAlpha(SettingsManager.customTheme.keyBorderOpacity, SettingsManager.customTheme.dividerColor);
                }
                this.pressedColor = BitmapTinter.applyAlpha(48, SettingsManager.customTheme.textColor);
            } else {
                this.iconColor = SettingsManager.customTheme.textColor;
                this.barColor = 1431655765;
                this.pressedColor = 0;
            }
        }
        this.touchRepeater = new TouchRepeater(context);
    }

    /**
     * Sends a press, then a code input with -1 for both middle arguments, then a release, all for
     * the same code and in that order.
     */
    protected void sendKey(int which) {
        this.actionListener.onPressKey(which, 0, true);
        this.actionListener.onCodeInput(which, -1, -1, false);
        this.actionListener.onReleaseKey(which, false);
    }

    /**
     * Both icons are tinted with iconColor. The selected and pressed states share the resSelect
     * bitmap. The empty state set is added last because a StateListDrawable picks the first entry
     * that matches, which makes it the default.
     */
    public void setupButtonDrawables(Context context, ImageButton button, int resNormal, int resSelect) {
        Resources res = context.getResources();
        BitmapDrawable bitmapDraUnselected = new BitmapDrawable(res, BitmapTinter.tintedBitmap(res, resNormal, this.iconColor));
        BitmapDrawable bitmapDraSelected = new BitmapDrawable(res, BitmapTinter.tintedBitmap(res, resSelect, this.iconColor));
        StateListDrawable stateListDra = new StateListDrawable();
        stateListDra.addState(new int[]{android.R.attr.state_selected}, bitmapDraSelected);
        stateListDra.addState(new int[]{android.R.attr.state_pressed}, bitmapDraSelected);
        stateListDra.addState(new int[0], bitmapDraUnselected);
        button.setImageDrawable(stateListDra);
        // From Lollipop on, DrawableUtils builds the background from pressedColor and the h8
        // color. Older versions fill with pressedColor when selected or pressed and use
        // transparent otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setBackground(DrawableUtils.createPressedBackground(0, this.pressedColor, getResources().getColor(R.color.h8), -1));
        } else {
            stateListDra = new StateListDrawable();
            ColorDrawable color = new ColorDrawable(this.pressedColor);
            stateListDra.addState(new int[]{android.R.attr.state_selected}, color);
            stateListDra.addState(new int[]{android.R.attr.state_pressed}, color);
            stateListDra.addState(new int[0], res.getDrawable(android.R.color.transparent));
            button.setBackgroundDrawable(stateListDra);
        }
    }

    /**
     * Does nothing when given the same button again. Otherwise it hides the outgoing view, saves
     * its state and calls onHide, then the incoming view restores its state, gets onShow and is
     * made visible. Either argument may be null.
     */
    public void switchView(KeyboardContainer newView, ImageButton imageButton) {
        if (this.selectedButton != imageButton) {
            if (this.currentView != null) {
                this.currentView.setVisibility(View.GONE);
                // Because bundles are keyed by hashCode, the same view object finds its saved
                // state again on a later switch.
                Bundle oldBundle = this.stateBundles.get(Integer.valueOf(this.currentView.hashCode()));
                if (oldBundle == null) {
                    oldBundle = new Bundle();
                    this.stateBundles.put(Integer.valueOf(this.currentView.hashCode()), oldBundle);
                }
                this.currentView.saveState(oldBundle);
                this.currentView.onHide();
            }
            if (this.selectedButton != null) {
                this.selectedButton.setSelected(false);
            }
            this.currentView = newView;
            this.selectedButton = imageButton;
            if (this.currentView != null) {
                Bundle bundle = this.stateBundles.get(Integer.valueOf(this.currentView.hashCode()));
                if (bundle == null) {
                    bundle = new Bundle();
                    this.stateBundles.put(Integer.valueOf(this.currentView.hashCode()), bundle);
                }
                this.currentView.restoreState(bundle);
                this.currentView.onShow();
                this.currentView.setVisibility(View.VISIBLE);
            }
            if (this.selectedButton != null) {
                this.selectedButton.setSelected(true);
            }
        }
    }

    /**
     * A null subView is ignored.
     */
    public void bindActionListener(KeyboardContainer subView, KeyboardActionListener actionListener) {
        if (subView != null) {
            subView.setKeyboardActionListener(actionListener);
        }
    }

    /**
     * Hook called last in onFinishInflate, after every KeyboardContainer child of the frame has
     * had showView called.
     */
    public void onViewsReady() {
    }

    /**
     * Shows the current tab again and reselects its button without restoring saved state, so the
     * view resumes as it was left.
     */
    public void showView() {
        if (this.currentView != null) {
            this.currentView.setVisibility(View.VISIBLE);
            this.currentView.onShow();
        }
        if (this.selectedButton != null) {
            this.selectedButton.setSelected(true);
        }
    }

    /**
     * Hides the current tab without saving its state. Only switchView saves state.
     */
    public void hideView() {
        if (this.currentView != null) {
            this.currentView.setVisibility(View.GONE);
            this.currentView.onHide();
        }
        if (this.selectedButton != null) {
            this.selectedButton.setSelected(false);
        }
    }

    /**
     * Within this class only the back button is registered for clicks. Any clicked view with an
     * Integer tag sends that tag as a key, and views without one are ignored. Tag -3 also hides
     * the current tab, deselects its button and records a stats event.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null && (v.getTag() instanceof Integer)) {
            int k = (Integer) v.getTag();
            switch (k) {
                case -3:
                    sendKey(k);
                    if (this.currentView != null) {
                        this.currentView.setVisibility(View.GONE);
                        this.currentView.onHide();
                    }
                    if (this.selectedButton != null) {
                        this.selectedButton.setSelected(false);
                    }
                    StatsReporter.trackEvent(getContext(), "keyboard_emoji", "abc", "item");
                    return;
                default:
                    sendKey(k);
                    return;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Sends this layout's own touches to onTouch below. They only produce a key if the layout
        // itself is given an Integer tag.
        setOnTouchListener(this);
        this.contentFrame = (FrameLayout) findViewById(R.id.ik);
        this.backButton = (ImageButton) findViewById(R.id.pg);
        this.deleteButton = (ImageButton) findViewById(R.id.ph);
        this.bottomBar = (RelativeLayout) findViewById(R.id.af);
        this.bottomBar.setBackgroundColor(this.barColor);
        // These tags are the codes that sendKey sends. The back button sends its code on click,
        // while the delete button is driven by the repeater instead of onClick.
        this.backButton.setTag(Integer.valueOf(-3));
        this.deleteButton.setTag(Integer.valueOf(-5));
        this.backButton.setOnClickListener(this);
        // The delete button sends one repeat on down and more while held, all through onRepeatKey
        // rather than sendKey.
        this.deleteButton.setOnTouchListener(this.touchRepeater);
        // With a custom theme, both icons are redrawn in its text color. Otherwise the back button
        // uses backIcon and the delete button uses themeHolder drawable 6, or the r0 drawable when
        // that is missing.
        if (SettingsManager.customTheme != null) {
            this.backButton.setImageBitmap(BitmapTinter.tintedBitmap(getResources(), R.drawable.qz, SettingsManager.customTheme.textColor));
        } else {
            this.backButton.setImageDrawable(this.backIcon);
        }
        this.backButton.setBackgroundResource(R.drawable.fr);
        if (SettingsManager.customTheme != null) {
            this.deleteButton.setImageBitmap(BitmapTinter.tintedBitmap(getResources(), R.drawable.r0, SettingsManager.customTheme.textColor));
        } else {
            Drawable iconImage = null;
            if (SettingsManager.themeHolder != null) {
                iconImage = SettingsManager.themeHolder.getDrawable(6);
            }
            if (iconImage == null) {
                iconImage = getResources().getDrawable(R.drawable.r0);
            }
            this.deleteButton.setImageDrawable(iconImage);
        }
        this.deleteButton.setBackgroundResource(R.drawable.fr);
        initViews();
        initContent(this.contentFrame);
        // Every KeyboardContainer the subclass placed in the frame gets showView before
        // onViewsReady runs.
        int n = this.contentFrame.getChildCount();
        for (int i = 0; i < n; i++) {
            View child = this.contentFrame.getChildAt(i);
            if (child instanceof KeyboardContainer) {
                ((KeyboardContainer) child).showView();
            }
        }
        onViewsReady();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Resources res = getContext().getResources();
        // Replaces the parent's measurement and ignores the specs. E.g. getKeyboardWidth of 720 with
        // 8 px padding each side gives 736 wide. getClampedKeyboardHeight of 500 plus a 96 px
        // dimension and no vertical padding gives 596 high.
        setMeasuredDimension(SettingsManager.getKeyboardWidth(res, getContext()) + (getPaddingLeft() + getPaddingRight()), (getPaddingTop() + (SettingsManager.getClampedKeyboardHeight(getContext()) + res.getDimensionPixelSize(R.dimen.a4))) + getPaddingBottom());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reacts only to ACTION_DOWN on views with Integer tags, and consumes it. Tag -3 first
        // hides the search bar.
        if (v.getTag() == null || !(v.getTag() instanceof Integer) || event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        int k = (Integer) v.getTag();
        if (k == -3) {
            KeyboardSwitcher.getInstance().hideSearchBar();
        }
        sendKey(k);
        return true;
    }

    /**
     * A null argument keeps the listener already held, but still passes that listener to the
     * repeater and to the child views again.
     */
    public void setKeyboardActionListener(KeyboardActionListener actionListener) {
        if (actionListener != null) {
            this.actionListener = actionListener;
        }
        this.touchRepeater.setListener(this.actionListener);
        setChildViewActionListener(this.actionListener);
    }
}
