package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kikatech.ime.indian.R;

/**
 * Developer options, opened from the About page once they are unlocked: the switch that keeps
 * them on and the keyboard's test options.
 */
public class DeveloperOptionsActivity extends ToolBarActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DeveloperOptionsActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings_page;
    }

    @Override
    public String getPageName() {
        return "DeveloperOptions";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, SettingsActivity.PrefsFragment.create(R.xml.developer_prefs))
                    .commit();
        }
    }
}
