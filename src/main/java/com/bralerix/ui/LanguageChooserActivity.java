/*
 * Lists every language and layout the keyboard knows and checks the active ones. onCreate merges
 * the manager's full list with its additional subtypes, skipping any already present, and builds
 * the rows from display names in that order, so a row's position indexes subtypes. A tap inserts
 * or removes the subtype through SubtypeManager. refreshChecks then re-reads the active list, so
 * the checks follow what the manager holds rather than the tap.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.inputmethod.latin.CollectionPools.DictEngines;
import com.bralerix.dictdownload.DictDownloadManager;
import com.bralerix.dictdownload.SubtypeData;
import com.bralerix.dictdownload.SubtypeManager;
import com.kikatech.ime.indian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keyboard's languages: every language the keyboard offers, checked when it is one of the
 * languages the language key switches between. Checking adds it and fetches its dictionary,
 * unchecking removes it (the last one stays).
 */
public class LanguageChooserActivity extends ToolBarActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Kept in the same order as the list rows; onItemClick and refreshChecks index it by position.
     */
    private List<SubtypeData> subtypes;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LanguageChooserActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.language_chooser;
    }

    @Override
    public String getPageName() {
        return "Language";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.language_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        SubtypeManager manager = SubtypeManager.getInstance(this);
        // A copy, so appending the additional subtypes doesn't add to the list the manager
        // returned.
        subtypes = new ArrayList<>(manager.getAllSubtypes());
        for (SubtypeData data : manager.getAdditionalSubtypes()) {
            if (!containsSame(subtypes, data)) {
                subtypes.add(data);
            }
        }
        List<String> names = new ArrayList<>();
        for (SubtypeData data : subtypes) {
            names.add(getDisplayName(data));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        refreshChecks();
    }

    /**
     * Two entries match only when equals holds and the layout names are the same, so one locale
     * with two layouts gives two rows.
     */
    private static boolean containsSame(List<SubtypeData> list, SubtypeData data) {
        for (SubtypeData d : list) {
            if (d.equals(data) && d.getLayoutName().equals(data.getLayoutName())) {
                return true;
            }
        }
        return false;
    }

    private String getDisplayName(SubtypeData data) {
        // The locale string is split on underscores into at most three parts: "en_US" gives
        // Locale("en", "US"), shown as "English (United States)" in an English locale; the third
        // part keeps any further underscores in the variant.
        String[] parts = data.getLocale().split("_", 3);
        Locale locale = parts.length == 1 ? new Locale(parts[0])
                : parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
        String name = locale.getDisplayName();
        // The qwerty layout shows the bare language name; any other layout adds its name in
        // brackets, as in "English (United States) (azerty)".
        return "qwerty".equals(data.getLayoutName()) ? name : name + " (" + data.getLayoutName() + ")";
    }

    private void refreshChecks() {
        List<SubtypeData> active = SubtypeManager.getInstance(this).getActiveSubtypes();
        for (int i = 0; i < subtypes.size(); i++) {
            listView.setItemChecked(i, containsSame(active, subtypes.get(i)));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SubtypeManager manager = SubtypeManager.getInstance(this);
        SubtypeData data = subtypes.get(position);
        // In multiple-choice mode the ListView toggles the row before calling this, so the checked
        // state is the one the tap just set.
        if (listView.isItemChecked(position)) {
            manager.insertActiveSubtype(data, true);
            // The language's dictionary, when the server has a newer one than the device.
            DictDownloadManager.getInstance().requestDictUpdate(DictEngines.defaultEngineType(), 0, data.getLocale());
        } else {
            // Loops over a copy so removing subtypes can't disturb the iteration; every active
            // entry that matches the row by equals and layout name is removed.
            for (SubtypeData active : new ArrayList<>(manager.getActiveSubtypes())) {
                if (active.equals(data) && active.getLayoutName().equals(data.getLayoutName())) {
                    manager.removeActiveSubtype(active);
                }
            }
        }
        // Re-syncs all rows, so a subtype the manager keeps active shows as checked again.
        refreshChecks();
    }
}
