/*
 * Wraps one system input-method subtype and reads its locale, layout name and ASCII capability
 * through it. A null subtype is allowed: the getters then return null or false. equals and
 * hashCode use only the locale, so two layouts of the same language collide in sets and maps.
 */
package com.bralerix.dictdownload;

import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.SubtypeLayoutUtils;
import com.bralerix.inputmethod.util.SubtypeFactory;

/**
 * One keyboard language as SubtypeManager keeps it: the system subtype with its locale and
 * keyboard layout. Two entries are equal when their locales are; callers compare layouts apart.
 */
public class SubtypeData {
    private final InputMethodSubtype subtype;

    public SubtypeData(InputMethodSubtype subtype) {
        this.subtype = subtype;
    }

    public InputMethodSubtype getSubtype() {
        return subtype;
    }

    public String getLocale() {
        return subtype == null ? null : subtype.getLocale();
    }

    public String getLayoutName() {
        return subtype == null ? null : SubtypeLayoutUtils.getKeyboardLayoutName(subtype);
    }

    public boolean isAsciiCapable() {
        return subtype != null && SubtypeFactory.isAsciiCapable(subtype);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SubtypeData)) {
            return false;
        }
        // An entry with a null locale equals only itself, by identity, even when compared with
        // another entry whose locale is also null.
        String locale = getLocale();
        return locale != null && locale.equals(((SubtypeData) o).getLocale());
    }

    @Override
    public int hashCode() {
        String locale = getLocale();
        // Matches equals: the same locale gives the same hash, and a null locale gives 0.
        return locale == null ? 0 : locale.hashCode();
    }

    @Override
    public String toString() {
        // A null subtype prints as "null:null".
        return getLocale() + ":" + getLayoutName();
    }
}
