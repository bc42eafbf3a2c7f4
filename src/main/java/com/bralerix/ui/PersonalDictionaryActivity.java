package com.bralerix.ui;

import android.os.Bundle;

import com.bralerix.ui.fragment.PersonalDictionaryFragment;
import com.kikatech.ime.indian.R;

/**
 * The page of the personal dictionary.
 */
public class PersonalDictionaryActivity extends ToolBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.settings_page;
    }

    @Override
    public String getPageName() {
        return "PersonalDictionary";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new PersonalDictionaryFragment())
                    .commit();
        }
    }
}
