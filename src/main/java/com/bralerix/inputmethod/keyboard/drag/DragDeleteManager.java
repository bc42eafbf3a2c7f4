/*
 * Singleton that shows at most one delete overlay at a time in the keyboard's overlay container
 * and relays its events. showWith builds the overlay class through its no-argument constructor,
 * tags and adds its view, binds the view provider, then tells the owner callback it is attached.
 * The overlay reports back to this manager, which forwards pause, resume and dismiss to the
 * caller's listener; dismiss and resume both tear the overlay down and notify the owner.
 */
package com.bralerix.inputmethod.keyboard.drag;

import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.drag.base.DragDeleteListener;
import com.bralerix.inputmethod.keyboard.drag.base.DragDeleteView;
import com.bralerix.inputmethod.keyboard.drag.base.ViewProvider;

public class DragDeleteManager implements DragDeleteListener {
    private static DragDeleteManager instance;

    /**
     * True from a successful showWith until dismiss or onResume, and blocks a second overlay
     * meanwhile.
     */
    private boolean attached = false;
    private DragDeleteListener callback;
    private DragDeleteCallback ownerCallback;
    private ViewProvider viewProvider;

    private DragDeleteManager() {
    }

    public static synchronized DragDeleteManager getInstance() {
        if (instance == null) {
            instance = new DragDeleteManager();
        }
        return instance;
    }

    private void removeDeleteView(ViewGroup container) {
        if (container == null) {
            return;
        }

        for (int i = 0; i < container.getChildCount(); ++i) {
            View child = container.getChildAt(i);
            // Removing at i shifts later children down, so i is decremented to recheck that index:
            // with children A, tagged, B, the tagged view is removed at i=1 and B is then checked
            // at i=1.
            if ("delete_manager".equals(child.getTag())) {
                container.removeViewAt(i);
                --i;
            }
        }
        // Relies on ownerCallback being set, which showWith does on every show that gets this far.
        ownerCallback.onDetach();
        ownerCallback = null;
        viewProvider = null;
    }

    private void addDeleteView(ViewGroup container, View view) {
        if (container == null) {
            return;
        }

        view.setTag("delete_manager");
        container.addView(view);
    }

    private void dismiss() {
        if (!attached) {
            return;
        }

        // Cleared before notifying, so a nested call back into dismiss returns early.
        attached = false;
        if (callback != null) {
            callback.onDismiss();
        }
        viewProvider.onHide();
        removeDeleteView(KeyboardSwitcher.getInstance().getOverlayContainer());
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    public void show(DragBitmapView providerView, DragDeleteListener listener, DragDeleteCallback ownerCallback) {
        // Uses DraggableView as the overlay class.
        showWith(DraggableView.class, providerView, listener, ownerCallback);
    }

    public void showWith(Class<? extends DragDeleteView> clazz, ViewProvider provider, DragDeleteListener listener, DragDeleteCallback ownerCallback) {
        if (attached) {
            return;
        }
        // The provider is stored before the checks below, so it is replaced even when showing
        // stops early.
        viewProvider = provider;
        DragDeleteView deleteView = null;
        try {
            deleteView = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A class that cannot be instantiated, a null provider or a missing overlay container
        // leaves nothing shown and attached false.
        if (deleteView == null || viewProvider == null) {
            return;
        }

        ViewGroup parent = KeyboardSwitcher.getInstance().getOverlayContainer();
        if (parent == null) {
            return;
        }
        attached = true;
        callback = listener;
        // The overlay reports to this manager, not directly to the caller's listener.
        deleteView.setListener(this);

        View view = deleteView.buildView(parent);
        addDeleteView(parent, view);
        deleteView.bindProvider(parent, viewProvider);
        // ownerCallback must be non-null here, and it is called again on removal.
        this.ownerCallback = ownerCallback;
        this.ownerCallback.onAttach(deleteView);
    }

    @Override
    public void onPause() {
        // Pause only forwards; the overlay stays attached.
        if (callback != null) {
            callback.onPause();
        }
    }

    @Override
    public void onResume() {
        if (!attached) {
            return;
        }

        attached = false;
        if (callback != null) {
            callback.onResume();
        }
        // Same teardown as dismiss, except the listener gets onResume and the provider gets onShow
        // instead of onHide.
        viewProvider.onShow();
        removeDeleteView(KeyboardSwitcher.getInstance().getOverlayContainer());
    }

    public void hide() {
        dismiss();
    }
}
