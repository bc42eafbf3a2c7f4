package com.bralerix.inputmethod.keyboard;

/**
 * What a keyboard view reports: key presses and releases, typed codes and texts, repeated keys
 * and gestures.
 */
public interface KeyboardActionListener {
    void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer);

    void onReleaseKey(int primaryCode, boolean withSliding);

    void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat);

    void onTextInput(String text);

    /** A held key repeats (delete): count is the number of repeats to apply. */
    void onRepeatKey(int count);

    void onStartBatchInput();

    void onUpdateBatchInput(com.android.inputmethod.latin.BatchInputPoints points);

    void onEndBatchInput(com.android.inputmethod.latin.BatchInputPoints points);

    void onCancelInput();

    /** A listener that ignores everything. */
    KeyboardActionListener EMPTY_LISTENER = new Adapter();

    /** Base class with empty methods. */
    class Adapter implements KeyboardActionListener {
        @Override
        public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        }

        @Override
        public void onReleaseKey(int primaryCode, boolean withSliding) {
        }

        @Override
        public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        }

        @Override
        public void onTextInput(String text) {
        }

        @Override
        public void onRepeatKey(int count) {
        }

        @Override
        public void onStartBatchInput() {
        }

        @Override
        public void onUpdateBatchInput(com.android.inputmethod.latin.BatchInputPoints points) {
        }

        @Override
        public void onEndBatchInput(com.android.inputmethod.latin.BatchInputPoints points) {
        }

        @Override
        public void onCancelInput() {
        }
    }
}
