/*
 * Process-wide singleton that keeps at most one current keyboard popup. show dismisses the current
 * popup, then reuses the last dismissed instance if it is still reachable and of the same class,
 * or creates a new one through its no-arg constructor. It hands the popup to KeyboardSwitcher,
 * using the overlay or the keyboard container depending on isReusable, and then notifies
 * listeners. dismissCurrent dismisses the popup, keeps it in the weak cache, notifies listeners
 * and clears current. Every query returns false or null when there is no current popup.
 */
package com.bralerix.inputmethod.keyboard.popup;

import android.content.res.Configuration;

import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PopupManager {

    /**
     * The weak reference lets the cached popup be collected; once it is cleared, show builds a
     * fresh instance.
     */
    private WeakReference<KeyboardPop> lastPopup;
    private KeyboardPop current;
    private List<PopupListener> listeners;

    private static PopupManager instance;

    public static synchronized PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (current != null) {
            current.onConfigurationChanged(newConfig);
            // The popup is dismissed directly, not through dismissCurrent, so current stays set
            // and listeners get no dismissal notice.
            current.dismiss();
        }
    }

    /**
     * The list is created lazily; duplicates are kept, and null entries are skipped during
     * notification.
     */
    public void addListener(PopupListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void show(Class popupClass, KeyboardPanelParams params) {
        // If the same class is already current, this puts it into lastPopup, so the next step
        // reuses it; BasePopup.show then completes any hide animation still pending.
        dismissCurrent();

        // Reuse the previously shown popup when it is of the requested class.
        Object pop;
        // Matching uses exact class equality, so a subclass instance is never reused for its
        // parent class.
        if (lastPopup != null && lastPopup.get() != null && lastPopup.get().getClass() == popupClass) {
            pop = lastPopup.get();
        } else {
            try {
                // Any failure, such as a missing public no-arg constructor, is logged and the show
                // is dropped, with current already null.
                pop = popupClass.newInstance();
            } catch (Exception e) {
                LogUtils.logException(e);
                return;
            }
        }
        if (!(pop instanceof KeyboardPop)) {
            throw new RuntimeException("class must be KeyboardPop");
        }

        KeyboardPop kp = current = (KeyboardPop) pop;

        if (current.isReusable()) {
            KeyboardSwitcher.getInstance().applyToOverlay(kp, params);
        } else {
            KeyboardSwitcher.getInstance().applyToKeyboardContainer(kp, params);
        }

        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (PopupListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onPopupShown(popupClass);
        }
    }

    public boolean isShowing(Class popupClass) {
        return hasActivePopup() && popupClass == current.getClass();
    }

    /** The popup showing now, or null. */
    public KeyboardPop getCurrent() {
        return hasActivePopup() ? current : null;
    }

    public boolean hasActivePopup() {
        return current != null && current.isShowing();
    }

    /**
     * current is cleared at once even if the popup is still playing a hide animation, so queries
     * report no popup during that time. Listeners are notified before it is cleared.
     */
    public void dismissCurrent() {
        if (current != null) {
            current.dismiss();
            lastPopup = new WeakReference<>(current);
            if (listeners != null && !listeners.isEmpty()) {
                for (PopupListener listener : listeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onPopupDismissed(current.getClass());
                }
            }
            current = null;
        }
    }

    /**
     * onDestroy is called without dismissing the popup or clearing current.
     */
    public void destroyCurrent() {
        if (current != null) {
            current.onDestroy();
        }
    }

    public boolean isCurrentDismissible() {
        return current != null && current.isDismissible();
    }

    public boolean isCurrentOutsideTouchable() {
        return current != null && current.isOutsideTouchable();
    }

    public boolean isCurrentFocusable() {
        return current != null && current.isFocusable();
    }

    public interface PopupListener {
        void onPopupShown(Class clz);

        void onPopupDismissed(Class clz);
    }

}
