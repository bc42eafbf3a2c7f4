/*
 * Builds an overlay for resizing the keyboard by dragging a DragScaleLayout placed over the
 * keyboard area. At the end of a drag, the new height, and the one-hand width when that mode is
 * on, are saved to SettingsManager. The input view is then restarted and the KeyboardSwitcher
 * panels refreshed, so the size applies immediately. A reset restores the default sizes. A touch
 * on the surrounding area, a cancel or a reset closes the overlay. Construct it once with the IME
 * and an anchor view, then call show.
 */
package com.bralerix.popup;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.LayoutUtils;
import com.bralerix.widget.DragScaleLayout;

/**
 * KeyboardResize Popup
 */
public class KeyboardResizePopup {
    private PopupWindow popupWindow;
    /**
     * Kept from the IME so that getResources can compute default sizes inside the listeners.
     */
    private Resources resources;

    public KeyboardResizePopup(final LatinIME ime, View StickerView) {
        this.resources = ime.getResources();
        LayoutInflater inflater = LayoutInflater.from(ime);
        RelativeLayout contentView = (RelativeLayout) inflater.inflate(R.layout.h_, null);
        View touchArea = contentView.findViewById(R.id.w0);
        final DragScaleLayout dragScaleLayout = (DragScaleLayout) contentView.findViewById(R.id.w1);
        final RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) dragScaleLayout.getLayoutParams();
        dragScaleLayout.setLatinIme(ime);
        // Applied once at build time and again at each scale start, so the frame follows one-hand
        // side changes made between gestures.
        applyLayoutRule(params);
        dragScaleLayout.setOnScaleViewEventListener(
                new DragScaleLayout.OnScaleViewEventListener() {
                    @Override
                    public void onScaleStart() {
                        applyLayoutRule(params);
                    }

                    @Override
                    public void onScaleEnd() {
                        if (LayoutUtils.isSplitScreen()) {
                            if (ime.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                // In split screen, the suggestion strip height for the current
                                // orientation becomes its base height plus the dragged keyboard
                                // height.
                                SuggestionStripView.portraitHeight = SuggestionStripView.getBaseHeight(ime) + dragScaleLayout.getKeyboardHeight();
                            } else {
                                SuggestionStripView.landscapeHeight = SuggestionStripView.getBaseHeight(ime) + dragScaleLayout.getKeyboardHeight();
                            }
                        }
                        SettingsManager.setKeyboardHeight(dragScaleLayout.getKeyboardHeight() + 1, ime);
                        if (SettingsManager.isOneHandMode()) {
                            SettingsManager.setOneHandWidth(dragScaleLayout.getKeyboardWidth());
                        }

                        // Resize the inputView so don't have to restart the soft input
                        ime.onStartInputView(ime.getCurrentInputEditorInfo(), false);
                        KeyboardSwitcher.getInstance().updateKeyboardLayout();
                        KeyboardSwitcher.getInstance().updateOneHandedPanels();
                        KeyboardSwitcher.getInstance().hideMenu();
                    }

                    @Override
                    public void onScaleCancel() {
                        dismiss();
                    }

                    @Override
                    public void onScaleReset() {
                        final int defaultHeight =
                                SettingsManager.computeKeyboardHeight(getResources());
                        // resetKeyboardSize runs only when the clamped stored height differs from
                        // the computed default, for example a default of 800 against a stored 950.
                        if (defaultHeight != SettingsManager.getClampedKeyboardHeight(ime)) {
                            // reset size if size not default height
                            dragScaleLayout.resetKeyboardSize();
                        }
                        if (ime != null) {
                            if (LayoutUtils.isSplitScreen()) {
                                KeyboardSwitcher.getInstance().firstLaunch = true;
                                if (ime.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                    SuggestionStripView.portraitHeight = SuggestionStripView.defaultPortraitHeight;
                                } else {
                                    SuggestionStripView.landscapeHeight = SuggestionStripView.defaultLandscapeHeight;
                                }
                            }
                            SettingsManager.setKeyboardHeight(defaultHeight, ime);
                            final int defaultKeyboardHeight =
                                    SettingsManager.computeKeyboardHeight(getResources());
                            // getFraction multiplies fraction a8 by defaultKeyboardHeight; both
                            // bases are that height, so % and %p agree. The cast truncates, so a
                            // fraction of 0.5 with a height of 801 gives 400.
                            SettingsManager.setOneHandWidth(
                                    (int)
                                            getResources()
                                                    .getFraction(
                                                            R.fraction.a8,
                                                            defaultKeyboardHeight,
                                                            defaultKeyboardHeight));
                            // Resize the inputView so don't have to restart the soft input
                            ime.onStartInputView(ime.getCurrentInputEditorInfo(), false);

                            // Dismissed before the panels refresh, whereas onScaleEnd leaves the
                            // overlay open for further adjustment.
                            dismiss();
                            KeyboardSwitcher.getInstance().updateKeyboardLayout();
                            KeyboardSwitcher.getInstance().updateOneHandedPanels();
                            KeyboardSwitcher.getInstance().hideMenu();
                        }
                    }
                });

        touchArea.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch on the surrounding area closes the overlay; returning false
                        // leaves the event unconsumed.
                        dismiss();
                        return false;
                    }
                });
        int[] location = new int[2];
        StickerView.getLocationOnScreen(location);
        int keyboardTitleMarginTop = location[1];
        float menuBarHeight = 60.0F;
        int topOffset = EmojiUtils.getTopOffset(StickerView);
        int keyboardMenuHeight = DensityUtils.dpToPx(ime, menuBarHeight) / 2;
        // The frame's top is placed above the anchor's screen y by the top offset plus half the
        // menu bar height. For example, an anchor at y 1000, a topOffset of 40 and a 60 dp bar
        // converting to 120 px (halved to 60) give a topMargin of 900.
        params.topMargin = keyboardTitleMarginTop - (topOffset + keyboardMenuHeight);
        dragScaleLayout.setLayoutParams(params);
        // The same subtracted amount, 100 in the example above, is also passed to the layout.
        dragScaleLayout.setCompateMargTop(topOffset + keyboardMenuHeight);
        popupWindow = new PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                EmojiUtils.getScreenHeight(ime) * 6 / 5);
        // Alpha 00 makes the background fully transparent while still giving the window a
        // drawable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popupWindow.setOutsideTouchable(true);
    }

    private void applyLayoutRule(RelativeLayout.LayoutParams params) {
        // A subject of 0 removes the rule, so both sides are cleared before one is added back.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        if (SettingsManager.isOneHandMode()) {
            final int oneHandOption = SettingsManager.getOneHandOption();
            // Option 2 aligns the frame to the right and every other option aligns it left;
            // outside one-hand mode neither rule is set.
            if (oneHandOption == 2) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }
    }

    private Resources getResources() {
        return resources;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(View StickerView) {
        // The overlay is shown only when not already visible, anchored at the bottom of the given
        // view's window, which may differ from the view passed to the constructor.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(StickerView, Gravity.BOTTOM, 0, 0);
        }
    }
}
