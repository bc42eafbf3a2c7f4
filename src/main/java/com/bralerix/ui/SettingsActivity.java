package com.bralerix.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.kikatech.ime.indian.R;

/**
 * The keyboard's settings: key sound, vibration and popup, auto-correction and the other typing
 * options that SettingsManager reads from the shared preferences, and the way to the languages
 * and the personal dictionary.
 */
public class SettingsActivity extends ToolBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.settings_page;
    }

    @Override
    public String getPageName() {
        return "Settings";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, PrefsFragment.create(R.xml.settings_prefs))
                    .commit();
        }
    }

    /**
     * Shows the preferences of one XML file.
     */
    public static class PrefsFragment extends PreferenceFragment {
        private static final String ARG_XML = "xml";

        static PrefsFragment create(int xmlId) {
            PrefsFragment fragment = new PrefsFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_XML, xmlId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(getArguments().getInt(ARG_XML));
        }
    }
}
