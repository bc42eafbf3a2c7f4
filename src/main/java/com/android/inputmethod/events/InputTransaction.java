/*
 * Carries one input event through its handling. The settings, event, time, space state and shift
 * state taken at its start stay fixed, while the handler records on it what follow-up work is
 * owed. Each flag setter only turns its flag on, so once any step asks for a suggestion update or
 * marks the contents changed, no later step can undo it.
 */
package com.android.inputmethod.events;

import com.android.inputmethod.latin.settings.SettingsValues;

/**
 * The result of handling one input event: what must be updated afterwards (shift state,
 * suggestions) and whether the text was changed or auto-corrected.
 */
public class InputTransaction {
    /**
     * The values are ordered so that a larger one is a stronger request, which requireShiftUpdate
     * depends on.
     */
    public static final int SHIFT_NO_UPDATE = 0;
    public static final int SHIFT_UPDATE_NOW = 1;
    public static final int SHIFT_UPDATE_LATER = 2;

    public final SettingsValues settingsValues;
    public final InputEvent event;
    public final long timestamp;
    public final int spaceState;
    public final int shiftState;

    private int requiredShiftUpdate = SHIFT_NO_UPDATE;
    private boolean requiresUpdateSuggestions;
    private boolean didAffectContents;
    private boolean didAutoCorrect;

    public InputTransaction(SettingsValues settingsValues, InputEvent event, long timestamp,
                            int spaceState, int shiftState) {
        this.settingsValues = settingsValues;
        this.event = event;
        this.timestamp = timestamp;
        this.spaceState = spaceState;
        this.shiftState = shiftState;
    }

    /** Keeps the strongest update asked for. */
    public void requireShiftUpdate(int updateType) {
        // Asking for UPDATE_LATER (2) and then UPDATE_NOW (1) leaves 2, because max keeps the
        // larger value.
        requiredShiftUpdate = Math.max(requiredShiftUpdate, updateType);
    }

    public int getRequiredShiftUpdate() {
        return requiredShiftUpdate;
    }

    public void setRequiresUpdateSuggestions() {
        requiresUpdateSuggestions = true;
    }

    public boolean requiresUpdateSuggestions() {
        return requiresUpdateSuggestions;
    }

    public void setDidAffectContents() {
        didAffectContents = true;
    }

    public boolean didAffectContents() {
        return didAffectContents;
    }

    public void setDidAutoCorrect() {
        didAutoCorrect = true;
    }

    public boolean didAutoCorrect() {
        return didAutoCorrect;
    }
}
