/*
 * Panel parameters passed to an item's updateData, plus a type that defaults to Null.
 */
package com.android.inputmethod.latin.suggestions.expand;

import com.bralerix.inputmethod.keyboard.popup.KeyboardPanelParams;

public class ExpandInfo extends KeyboardPanelParams {
    public enum ExpandType {
        Navigation,
        Im,
        Null,
    }

    public ExpandType type = ExpandType.Null;
}
