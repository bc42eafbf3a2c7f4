package com.android.inputmethod.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.AdditionalSubtypeHelper;
import com.bralerix.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtypes the system knows of this keyboard: those the user enabled in the system settings
 * (enabledSubtypes, read again by getAdditionalSubtypes) and the additional ones the app saved.
 */
public class ImeSubtypeRegistry {
    private static final ImeSubtypeRegistry INSTANCE = new ImeSubtypeRegistry();

    /** The subtypes of this keyboard the system lists as enabled; never null after a read. */
    public static List<InputMethodSubtype> enabledSubtypes = new ArrayList<>();

    private ImeSubtypeRegistry() {
    }

    public static ImeSubtypeRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * The saved additional subtypes. Reads the system's enabled subtypes of this keyboard into
     * enabledSubtypes first.
     */
    public InputMethodSubtype[] getAdditionalSubtypes(Context context) {
        enabledSubtypes = readEnabledSubtypes(context);
        return AdditionalSubtypeHelper.fromPrefString(
                PrefUtils.getString(context, "custom_input_styles", ""));
    }

    private static List<InputMethodSubtype> readEnabledSubtypes(Context context) {
        List<InputMethodSubtype> result = new ArrayList<>();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return result;
        }
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())) {
                List<InputMethodSubtype> subtypes = imm.getEnabledInputMethodSubtypeList(info, true);
                if (subtypes != null) {
                    result.addAll(subtypes);
                }
            }
        }
        return result;
    }
}
