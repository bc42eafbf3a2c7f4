package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.plugin.KeyboardToolbarView;

import java.util.List;

/**
 * The strip above the keys: up to three suggestions to pick, a one-line hint (the
 * add-to-dictionary hint), or a tip of entries to tap (the theme shortcut's recommendations).
 */
public class SuggestionStripView extends LinearLayout {
    public static final int MAX_SUGGESTIONS = 3;
    private static final int BASE_HEIGHT_DP = 44;

    /** Heights of the whole input area (strip plus keys) per orientation, 0 until known. */
    public static int portraitHeight;
    public static int landscapeHeight;
    public static int defaultPortraitHeight;
    public static int defaultLandscapeHeight;

    /** Told when the user picks a suggestion or the word of the add-to-dictionary hint. */
    public interface Listener {
        void pickSuggestionManually(int index, SuggestionResult.Suggestion suggestion);

        void addWordToUserDictionary(String word);
    }

    /** Told which entry of a tip was tapped. */
    public interface TipListener {
        void onTipClicked(int index);
    }

    /** The toolbar (menu, hide and other buttons), shown while there is nothing to suggest. */
    public KeyboardToolbarView toolbarView;
    private final TextView[] wordViews = new TextView[MAX_SUGGESTIONS];
    private final TextView hintView;
    private final LinearLayout tipRow;
    private Listener listener;
    private SuggestionResult suggestions = SuggestionResult.EMPTY;
    private String hintWord;

    public SuggestionStripView(Context context) {
        this(context, null);
    }

    public SuggestionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xFF262626);
        for (int i = 0; i < MAX_SUGGESTIONS; i++) {
            final TextView view = newCell(context);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onWordClicked(index);
                }
            });
            wordViews[i] = view;
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        hintView = newCell(context);
        hintView.setVisibility(GONE);
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hintWord != null && listener != null) {
                    listener.addWordToUserDictionary(hintWord);
                }
                clear();
            }
        });
        addView(hintView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 3f));
        tipRow = new LinearLayout(context);
        addView(tipRow, new LayoutParams(0, LayoutParams.MATCH_PARENT, 3f));
        toolbarView = new KeyboardToolbarView(context, attrs, 0, this);
        addView(toolbarView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 3f));
        clear();
    }

    private static TextView newCell(Context context) {
        final TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /** Height of the strip alone. */
    public static int getBaseHeight(Context context) {
        return (int) (BASE_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(getBaseHeight(getContext()), MeasureSpec.EXACTLY));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSuggestions(SuggestionResult result) {
        suggestions = result == null ? SuggestionResult.EMPTY : result;
        hintWord = null;
        hintView.setVisibility(GONE);
        tipRow.setVisibility(GONE);
        // With nothing to suggest, the toolbar takes the strip's place.
        toolbarView.setVisibility(suggestions.size() == 0 ? VISIBLE : GONE);
        for (int i = 0; i < MAX_SUGGESTIONS; i++) {
            final TextView view = wordViews[i];
            view.setVisibility(suggestions.size() == 0 ? GONE : VISIBLE);
            view.setText(i < suggestions.size() ? suggestions.getWord(i) : "");
            // The auto-correction, when there is one, is shown in bold.
            view.setTypeface(null, i == 0 && suggestions.willAutoCorrect && suggestions.size() > 1
                    ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
    }

    public SuggestionResult getSuggestions() {
        return suggestions;
    }

    public void clear() {
        setSuggestions(SuggestionResult.EMPTY);
    }

    private void onWordClicked(int index) {
        if (listener != null && index < suggestions.size()) {
            listener.pickSuggestionManually(index, suggestions.getInfo(index));
        }
    }

    /** Shows "word" with the hint; a tap on it adds the word to the user dictionary. */
    public void showAddToDictionaryHint(String word, CharSequence hint) {
        hintWord = word;
        showLine(word + "  " + hint);
    }

    /** Shows the entries side by side in cells like the suggestions'; a tap on one closes the tip. */
    public void showTip(List<String> entries, final TipListener tipListener) {
        tipRow.removeAllViews();
        for (int i = 0; i < entries.size(); i++) {
            final int index = i;
            TextView cell = newCell(getContext());
            cell.setText(entries.get(i));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clear();
                    tipListener.onTipClicked(index);
                }
            });
            tipRow.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        showOnly(tipRow);
    }

    private void showLine(CharSequence text) {
        hintView.setText(text);
        showOnly(hintView);
    }

    /** The hint line or the tip's row in place of the suggestions and the toolbar. */
    private void showOnly(View shown) {
        for (TextView view : wordViews) {
            view.setVisibility(GONE);
        }
        toolbarView.setVisibility(GONE);
        tipRow.setVisibility(shown == tipRow ? VISIBLE : GONE);
        hintView.setVisibility(shown == hintView ? VISIBLE : GONE);
    }

    public boolean isStripShown() {
        return getVisibility() == VISIBLE && isShown();
    }

    /** A panel over the strip was closed: the strip shows again. */
    public void onPanelDismissed() {
        setVisibility(VISIBLE);
    }

}
