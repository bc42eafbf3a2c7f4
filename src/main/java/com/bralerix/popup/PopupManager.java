/*
 * Keeps a process-wide list of popups that have been built and shown, creating each popup on its
 * first show and reusing it while it stays registered. BasePopup.dismissPopup removes entries, so
 * a dismissed popup is rebuilt on its next show.
 */
package com.bralerix.popup;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PopupManager {
    private static PopupManager instance = new PopupManager();
    private List<BasePopup> popups;

    private PopupManager() {
        popups = new ArrayList<>();
    }

    public static PopupManager getInstance() {
        return instance;
    }

    public void show(View anchor, BasePopup popup) {
        if (anchor == null || popup == null) {
            return;
        }
        // A registered popup is only shown again; its window is not rebuilt.
        if (popups.contains(popup)) {
            if (!popup.isShowing()) {
                popup.showPopup(anchor);
            }
        } else {
            Context context = anchor.getContext();
            popup.createPopup(context);
            popup.showPopup(anchor);
            popups.add(popup);
        }
    }

    public void dismiss(BasePopup popup) {
        if (popup != null) {
            popup.dismissPopup();
        }
    }

    public void dismissAll() {
        if (popups == null) {
            return;
        }

        if (popups.size() <= 0) {
            return;
        }

        // The loop runs over a copy because each dismissPopup calls remove on popups, which would
        // break iteration over the live list.
        List<BasePopup> temp = new ArrayList<>();
        temp.addAll(popups);
        for (BasePopup popup : temp) {
            if (popup != null) {
                popup.dismissPopup();
            }
        }
        temp.clear();
        popups.clear();
    }

    public void remove(BasePopup popup) {
        if (popup != null) {
            popups.remove(popup);
        }
    }
}
