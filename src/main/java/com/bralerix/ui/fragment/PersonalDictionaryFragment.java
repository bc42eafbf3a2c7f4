package com.bralerix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.bralerix.ui.BaseFragment;

/**
 * The personal dictionary: the words the user added. newIntent opens the list of those words in
 * the system's user dictionary settings, where the keyboard's added words are kept.
 */
public class PersonalDictionaryFragment extends BaseFragment {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_USER_DICTIONARY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
