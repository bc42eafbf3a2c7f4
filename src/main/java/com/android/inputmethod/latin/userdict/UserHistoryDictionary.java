package com.android.inputmethod.latin.userdict;

import android.content.Context;

public class UserHistoryDictionary extends DecayingExpBinDictBase {
    /**
     * The constructor for user history dictionary.
     *
     * @param context    the context used to open the dictionary file.
     * @param locale     the locale for the user history dictionary.
     */
    UserHistoryDictionary(final Context context, final String locale) {
        super(context, locale, "history",
                getDictName(locale));
    }

    private static String getDictName(String locale) {
        // For locale "en_US" this gives "UserHistoryDictionary.en_US.dict".
        return "UserHistoryDictionary" + "." + locale + ".dict";
    }
}
