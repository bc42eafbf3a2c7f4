package com.android.inputmethod.latin;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.bralerix.application.IMEApplication;
import com.bralerix.dictdownload.SubtypeData;
import com.bralerix.dictdownload.SubtypeManager;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.inputmethod.keyboard.voice.VoiceInputView;
import com.bralerix.inputmethod.util.SubtypeFactory;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The keyboard's language state: the current subtype (the language list's current one, else the
 * system's, else English) and its locale, and the switch to the shortcut input method (voice
 * input of another IME).
 */
public final class InputSettings {
    private static final InputSettings INSTANCE = new InputSettings();
    static final String DEFAULT_LOCALE = "en_US";
    /** The language used when no other matches: English (US), QWERTY. */
    public static final SubtypeData defaultSubtype = new SubtypeData(SubtypeFactory.createSubtype(0, 0,
            DEFAULT_LOCALE, "keyboard", "KeyboardLayoutSet=qwerty,AsciiCapable", false, false, 0));

    private InputMethodSubtype currentSubtype;

    private InputSettings() {
    }

    public static InputSettings getInstance() {
        return INSTANCE;
    }

    public synchronized InputMethodSubtype getCurrentSubtype() {
        if (currentSubtype == null) {
            InputMethodSubtype subtype = null;
            final InputMethodManager imm = getInputMethodManager();
            if (SubtypeManager.isInitialized()) {
                // The language that the language key chose last, kept across processes.
                subtype = SubtypeManager.getInstance(null).getCurrentSubtype().getSubtype();
            } else if (imm != null) {
                subtype = imm.getCurrentInputMethodSubtype();
            }
            if (subtype == null || TextUtils.isEmpty(subtype.getLocale())) {
                subtype = SubtypeFactory.createSubtype(0, 0, DEFAULT_LOCALE, "keyboard",
                        "KeyboardLayoutSet=qwerty,AsciiCapable", false, false, 0);
            }
            currentSubtype = subtype;
        }
        return currentSubtype;
    }

    /** Called when the system reports a new subtype. */
    public synchronized void onSubtypeChanged(InputMethodSubtype subtype) {
        currentSubtype = subtype;
    }

    public Locale getCurrentLocale() {
        return toLocale(getCurrentSubtype().getLocale());
    }

    static Locale toLocale(String localeString) {
        if (TextUtils.isEmpty(localeString)) {
            return Locale.US;
        }
        final String[] parts = localeString.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * The voice key: opens the keyboard's own voice panel (VoiceInputView) where it is offered;
     * else switches to the first shortcut input method the system lists (a voice input method);
     * nothing happens when there is none.
     */
    public void switchToShortcutIme(LatinIME ime) {
        if (VoiceInputView.isAvailable(ime)) {
            PopupManager.getInstance().show(VoiceInputView.class, null);
            return;
        }
        final InputMethodManager imm = getInputMethodManager();
        if (imm == null) {
            return;
        }
        final Map<InputMethodInfo, List<InputMethodSubtype>> shortcuts =
                imm.getShortcutInputMethodsAndSubtypes();
        for (Map.Entry<InputMethodInfo, List<InputMethodSubtype>> entry : shortcuts.entrySet()) {
            final List<InputMethodSubtype> subtypes = entry.getValue();
            final InputMethodSubtype subtype = subtypes == null || subtypes.isEmpty() ? null : subtypes.get(0);
            final IBinder token = ime.getWindow() != null && ime.getWindow().getWindow() != null
                    ? ime.getWindow().getWindow().getAttributes().token : null;
            if (token != null) {
                imm.setInputMethodAndSubtype(token, entry.getKey().getId(), subtype);
            }
            return;
        }
    }

    private static InputMethodManager getInputMethodManager() {
        final Context context = IMEApplication.getAppContext();
        return context == null ? null
                : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
