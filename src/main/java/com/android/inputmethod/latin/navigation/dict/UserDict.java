package com.android.inputmethod.latin.navigation.dict;

import android.content.Context;

import com.bralerix.util.FileUtils;

import java.io.File;

/**
 * The user's own navigation addresses, in the file "navigation_user_1" of the app's data folder.
 */
public class UserDict extends UserDictBase {
    public UserDict() {
        super("navigation_user");
    }

    @Override
    protected File getFile(Context context) {
        return new File(FileUtils.getDataDir(context), "navigation_user_1");
    }
}
