/*
 * A horizontal search bar with an input field, a search icon, a search button and a clear button.
 * It inflates its layout, binds the child views, attaches itself as their listener and then
 * applies theme colours. Submitting trims the typed text, resets the keyboard panels through
 * KeyboardSwitcher and passes the query to an optional SearchCallback. closeSearch and
 * submitAndClose instead go through the static LatinIME.keyboardSwitcher, then detach every
 * listener. Nothing in the class attaches them again, so the bar stops reacting after either call.
 */
package com.android.inputmethod.latin.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.util.BitmapTinter;
import com.bralerix.util.DrawableUtils;
import com.bralerix.widget.SearchEditText;

public class EmojiSearchBarView extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener {

    private ImageView searchIcon;
    private SearchEditText searchInput;
    private AppCompatImageButton clearButton;
    private AppCompatImageButton searchButton;

    /**
     * Null until setSearchCallback is called; submissions made before then still reset panels but
     * deliver no query.
     */
    private SearchCallback callback;

    public EmojiSearchBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiSearchBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forces left-to-right order on API 17 and above, so the icon and buttons keep the
            // same positions in right-to-left locales.
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        setGravity(Gravity.CENTER_VERTICAL);
        // Runs inside the constructor, before any callback can be set.
        setUp();
    }

    public void setSearchCallback(SearchCallback callback) {
        this.callback = callback;
    }

    private void setUp() {
        // Inflates the layout into this view, so findViewById in bindViews searches its new
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.dd, this);
        bindViews();
        // Must follow bindViews. attachListeners skips missing views, but applyTheme uses all four
        // fields directly, so the layout must contain them.
        attachListeners();
        applyTheme();
    }

    private void bindViews() {
        searchIcon = (ImageView) findViewById(R.id.o7);
        searchInput = (SearchEditText) findViewById(R.id.o8);
        clearButton = (AppCompatImageButton) findViewById(R.id.o9);
        searchButton = (AppCompatImageButton) findViewById(R.id.gx);
    }

    private void applyTheme() {
        // With a custom theme the bar has no background drawable at all.
        if (SettingsManager.customTheme != null) {
            setBackgroundDrawable(null);
        } else {
            // In this branch only a theme holder can pass this test. It first clears the
            // background to transparent, then sets the holder's drawable 11 when that drawable
            // exists.
            if (SettingsManager.themeHolder != null || SettingsManager.customTheme != null) {
                setBackgroundColor(Color.TRANSPARENT);
            }
            if (SettingsManager.themeHolder != null) {
                Drawable drawable = SettingsManager.themeHolder.getDrawable(11);
                if (drawable != null && SettingsManager.customTheme == null) {
                    setBackgroundDrawable(drawable);
                }
            }
        }

        // Icons are tinted once, with the toolbar's shared text colour at construction time; a
        // later colour change does not retint them.
        Bitmap icon = BitmapTinter.tintedBitmap(getResources(), R.drawable.pz, KeyboardToolbarView.textColor);
        searchIcon.setImageBitmap(icon);

        Bitmap search = BitmapTinter.tintedBitmap(getResources(), R.drawable.wn, KeyboardToolbarView.textColor);
        searchButton.setImageBitmap(search);

        Bitmap cancel = BitmapTinter.tintedBitmap(getResources(), R.drawable.wm, KeyboardToolbarView.textColor);
        clearButton.setImageBitmap(cancel);

        searchInput.setTextColor(KeyboardToolbarView.textColor);
        // Hint uses the text colour with a fixed, reduced alpha.
        int hintColor = (KeyboardToolbarView.textColor & 0x00FFFFFF) | (117 << 24);
        searchInput.setHintTextColor(hintColor);

        // Pressed-state backgrounds are set only on API 21 and above; older versions keep the
        // backgrounds from the inflated layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            searchIcon.setBackground(
                    DrawableUtils.createPressedBackground(
                            0, 0, getResources().getColor(R.color.h8), Color.WHITE));
            searchButton.setBackground(
                    DrawableUtils.createPressedBackground(
                            0, 0, getResources().getColor(R.color.h8), Color.WHITE));
            clearButton.setBackground(
                    DrawableUtils.createPressedBackground(
                            0, 0, getResources().getColor(R.color.h8), Color.WHITE));
        }
    }

    private void attachListeners() {
        if (searchInput != null) {
            searchInput.setOnEditorActionListener(this);
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }
        if (searchIcon != null) {
            searchIcon.setOnClickListener(this);
        }
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
    }

    /**
     * Mirrors attachListeners. It is called by both close paths so the views stop sending events
     * to this bar.
     */
    private void detachListeners() {
        if (searchInput != null) {
            searchInput.setOnEditorActionListener(null);
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(null);
        }
        if (searchIcon != null) {
            searchIcon.setOnClickListener(null);
        }
        if (clearButton != null) {
            clearButton.setOnClickListener(null);
        }
    }

    /**
     * A null Editable skips everything, including the panel reset. Otherwise the trimmed text,
     * which may be empty, goes to the callback after panels are reset.
     */
    private void submitSearch() {
        if (searchInput.getText() != null) {
            String query = searchInput.getText().toString().trim();
            KeyboardSwitcher.getInstance().resetPanels();
            if (callback != null) {
                callback.onSubmit(query);
            }
        }
    }

    public void closeSearch() {
        if (LatinIME.keyboardSwitcher != null) {
            LatinIME.keyboardSwitcher.hideSearchBar();
        }
        // Listeners are detached even when no static switcher exists to hide the bar.
        detachListeners();
    }

    /**
     * Submission here goes through the keyboard switcher, not through this view's callback.
     */
    public void submitAndClose() {
        if (LatinIME.keyboardSwitcher != null) {
            LatinIME.keyboardSwitcher.submitSearch();
        }
        detachListeners();
    }

    @Override
    public void onClick(View v) {
        // The ids match the views bound in bindViews: gx is the search button, o7 the icon and o9
        // the clear button.
        switch (v.getId()) {
            case R.id.gx:
                submitSearch();
                break;
            case R.id.o7:
                KeyboardSwitcher.getInstance().resetPanels();
                break;
            case R.id.o9:
                // Clearing the text does not notify the callback.
                searchInput.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Other editor actions return false, so default handling still applies to them.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (searchInput.getText() != null) {
                // Unlike submitSearch, this path removes the search suggestion before reading and
                // submitting the text.
                KeyboardSwitcher.getInstance().removeSearchSuggestion();
                String query = searchInput.getText().toString().trim();
                KeyboardSwitcher.getInstance().resetPanels();
                if (callback != null) {
                    callback.onSubmit(query);
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Receives the trimmed query, which can be an empty string.
     */
    public interface SearchCallback {
        void onSubmit(String query);
    }
}
