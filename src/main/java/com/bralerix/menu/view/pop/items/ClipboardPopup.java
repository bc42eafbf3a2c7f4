/*
 * Reads the text of every item of the primary clip each time the panel is built, and shows the
 * texts in a list with white text, or a centred message when there are none. A tap commits the
 * chosen text through the running input method, when there is one, and then closes the menu with
 * its animation.
 */
package com.bralerix.menu.view.pop.items;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.menu.view.pop.PopupContent;
import com.kikatech.ime.indian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The clipboard panel of the keyboard menu: the texts now on the clipboard; a tap types one into
 * the editor and closes the menu.
 */
public class ClipboardPopup extends PopupContent {

    @Override
    protected View createContentView(Context context) {
        final List<String> clips = readClips(context);
        // An empty clipboard, or one whose items give no text, gets the message view instead of an
        // empty list.
        if (clips.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setGravity(Gravity.CENTER);
            empty.setTextColor(0xFFFFFFFF);
            empty.setText(R.string.clipboard_empty);
            return empty;
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, clips) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock one-line layout yields a TextView, so the cast holds; its colour is
                // set to white and long clips are cut to two lines.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(0xFFFFFFFF);
                view.setMaxLines(2);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (LatinIME.instance != null) {
                    LatinIME.instance.commitText(clips.get(position));
                }
                // The menu closes even when no input method instance is there to take the text.
                KeyboardSwitcher.getInstance().closeMenuAnimated();
            }
        });
        return list;
    }

    private static List<String> readClips(Context context) {
        List<String> clips = new ArrayList<>();
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager == null ? null : manager.getPrimaryClip();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                // coerceToText also turns an item holding a URI or intent into text; items that
                // give null or an empty string are left out, so list positions match the clips
                // list exactly.
                CharSequence text = clip.getItemAt(i).coerceToText(context);
                if (text != null && text.length() > 0) {
                    clips.add(text.toString());
                }
            }
        }
        return clips;
    }
}
