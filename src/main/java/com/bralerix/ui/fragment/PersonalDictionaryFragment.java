/*
 * Shows the user-dictionary words stored in SettingsStore under the current dictionary key, and
 * adds trimmed words typed into the field. The key comes from the running LatinIME when there is
 * one, else from the current locale in InputSettings. Each add is followed by refresh, which reads
 * the words again and sets a new ArrayAdapter on the list.
 */
package com.bralerix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.inputmethod.latin.InputSettings;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SettingsStore;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.PersonalDictionaryActivity;
import com.kikatech.ime.indian.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The personal dictionary: the words the user added to the keyboard's user dictionary of the
 * current language, and a field to add another.
 */
public class PersonalDictionaryFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private EditText wordEdit;

    /**
     * NEW_TASK lets a context that is not an activity start the hosting activity.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, PersonalDictionaryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public String getFragmentTag() {
        return "PersonalDictionary";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_dictionary, container, false);
        listView = (ListView) view.findViewById(R.id.personal_dictionary_list);
        wordEdit = (EditText) view.findViewById(R.id.personal_dictionary_word);
        view.findViewById(R.id.personal_dictionary_add).setOnClickListener(this);
        // Runs after listView is found, which refresh needs.
        refresh();
        return view;
    }

    /**
     * Reads and adds both use this key, so a word goes to the dictionary it is listed from,
     * provided the keyboard or locale doesn't change in between.
     */
    private static String getDictionaryKey() {
        LatinIME ime = LatinIME.instance;
        return ime != null ? ime.getDictionaryKey() : InputSettings.getInstance().getCurrentLocale().toString();
    }

    private void refresh() {
        List<String> words;
        try {
            words = SettingsStore.getUserWords(getContext(), getDictionaryKey());
        } catch (RuntimeException e) {
            // An unreadable dictionary file lists no words here; a backup refuses to send it.
            words = new ArrayList<>();
        }
        // A new adapter each time, so the list always shows what SettingsStore returned last.
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, words));
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so "  hello " is stored as "hello", and a field holding only spaces adds
        // nothing.
        String word = wordEdit.getText().toString().trim();
        if (!word.isEmpty()) {
            SettingsStore.addUserWords(getContext(), getDictionaryKey(), Collections.singletonList(word));
            // The field is cleared only after a word was stored; empty input leaves it as it is.
            wordEdit.setText("");
            refresh();
        }
    }
}
