package com.android.inputmethod.latin;

import android.text.TextUtils;

/**
 * The last word committed: what was typed, what was committed in its place and the separator
 * after it. While active and different from the typed word, a backspace can revert the commit.
 */
public final class CorrectionState {
    public static final int COMMIT_TYPE_USER_TYPED_WORD = 0;
    public static final int COMMIT_TYPE_MANUAL_PICK = 1;
    public static final int COMMIT_TYPE_DECIDED_WORD = 2;

    public static final CorrectionState NONE = new CorrectionState(null, null, "", null);

    public final String typedWord;
    public final String committedWord;
    public final String separatorString;
    public final String previousWord;
    private boolean active;

    public CorrectionState(String typedWord, String committedWord, String separatorString,
                           String previousWord) {
        this.typedWord = typedWord;
        this.committedWord = committedWord;
        this.separatorString = separatorString == null ? "" : separatorString;
        this.previousWord = previousWord;
        this.active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean canRevertCommit() {
        return active && !TextUtils.isEmpty(committedWord) && !TextUtils.isEmpty(typedWord)
                && !TextUtils.equals(typedWord, committedWord);
    }
}
