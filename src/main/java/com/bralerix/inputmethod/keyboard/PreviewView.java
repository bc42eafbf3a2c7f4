/*
 * Contract for a preview popup that is attached to a view with its listeners, then shown, updated,
 * dismissed or hidden, and that reports its container view and row and column indices.
 * PreviewListener receives the shown, hidden and dismissed transitions.
 */
package com.bralerix.inputmethod.keyboard;

import android.view.View;

public interface PreviewView {
    void showPreview(int i, int i2, int i3, long j);
    void attachPreview(View view, PreviewListener listener, int i, int i2, KeyboardActionListener actionListener);
    void dismissPreview(int i, int i2, int i3, long j);
    int getRowIndex(int i);
    void updatePreview(int i, int i2, int i3, long j);
    int getColumnIndex(int i);
    void hidePreviews();
    boolean isShowing();
    View getContainerView();

    interface PreviewListener {
        void onShown(PreviewView previewView);

        void onHidden(PreviewView previewView);

        void onDismissed(PreviewView previewView);
    }

    /**
     * Listener whose callbacks all do nothing, for use where no notification is wanted.
     */
    PreviewListener EMPTY_LISTENER = new PreviewListener() {
        @Override
        public void onShown(PreviewView previewView) {
        }

        @Override
        public void onHidden(PreviewView previewView) {
        }

        @Override
        public void onDismissed(PreviewView previewView) {
        }
    };
}
