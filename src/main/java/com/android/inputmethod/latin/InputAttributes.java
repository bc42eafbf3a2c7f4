/*
 * Turns an editor's EditorInfo into fixed flags that decide suggestions, auto-correction, app
 * completions and automatic spaces. The constructor splits inputType into class, variation and
 * flags with the InputType masks and sets every final field once. Non-text classes return early
 * with all four features off, while text fields weigh their variation and flags.
 */
package com.android.inputmethod.latin;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * What the current editor allows, read from its EditorInfo: suggestions, auto-correction,
 * automatic spaces, and whether it is a password or a raw (null input type) field.
 */
public final class InputAttributes {
    public final String targetPackageName;
    public final int inputType;
    public final boolean isPasswordField;
    public final boolean shouldShowSuggestions;
    public final boolean applicationSpecifiedCompletionOn;
    public final boolean shouldInsertSpacesAutomatically;
    public final boolean inputTypeNoAutoCorrect;

    public InputAttributes(EditorInfo editorInfo, boolean isFullscreenMode) {
        targetPackageName = editorInfo != null ? editorInfo.packageName : null;
        // A null EditorInfo counts as TYPE_NULL, so it takes the non-text path and isTypeNull
        // returns true.
        inputType = editorInfo != null ? editorInfo.inputType : InputType.TYPE_NULL;
        final int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        final int flags = inputType & InputType.TYPE_MASK_FLAGS;
        // This is computed before the early return, so a numeric password field is still flagged
        // even though its other features are off.
        isPasswordField = isPassword(inputClass, variation);
        if (inputClass != InputType.TYPE_CLASS_TEXT) {
            // Numbers, phones, dates and null input types get neither suggestions nor
            // auto-correction.
            shouldShowSuggestions = false;
            inputTypeNoAutoCorrect = true;
            applicationSpecifiedCompletionOn = false;
            shouldInsertSpacesAutomatically = false;
            return;
        }
        final boolean flagNoSuggestions = 0 != (flags & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        final boolean flagAutoCorrect = 0 != (flags & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        final boolean flagAutoComplete = 0 != (flags & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        shouldShowSuggestions = !(isPasswordField
                || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI
                || variation == InputType.TYPE_TEXT_VARIATION_FILTER
                || flagNoSuggestions);
        // For example, a web edit text without AUTO_CORRECT gets no auto-correction, and neither
        // does AUTO_COMPLETE without AUTO_CORRECT.
        inputTypeNoAutoCorrect = (variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT && !flagAutoCorrect)
                || flagNoSuggestions
                || (!flagAutoCorrect && flagAutoComplete);
        // App-supplied completions count only in fullscreen mode, even when the editor sets
        // AUTO_COMPLETE.
        applicationSpecifiedCompletionOn = flagAutoComplete && isFullscreenMode;
        shouldInsertSpacesAutomatically = !(variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI
                || isPasswordField);
    }

    private static boolean isPassword(int inputClass, int variation) {
        // The class is checked first because variation values overlap across classes: the number
        // password variation has the same bits as the text URI variation.
        if (inputClass == InputType.TYPE_CLASS_TEXT) {
            return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        }
        return inputClass == InputType.TYPE_CLASS_NUMBER
                && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }

    public boolean isTypeNull() {
        return InputType.TYPE_NULL == inputType;
    }
}
