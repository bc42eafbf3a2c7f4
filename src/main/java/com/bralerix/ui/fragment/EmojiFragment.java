package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.launch.EmojiPackageManager;
import com.bralerix.model.app.Emoji;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.adapter.EmojiAdapter;
import com.bralerix.ui.card.EmojiItemViewHolder;
import com.bralerix.widget.UltimateRecyclerView;
import com.kikatech.ime.indian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji style tab of the main screen and the local emoji style page of CategoryLocalActivity:
 * the built-in styles and the installed emoji packages (layout ef, id hx). A tap makes the style
 * the keyboard's emoji style. selectedPackageName is the package of the emoji style in use, which
 * the emoji cards mark.
 */
public class EmojiFragment extends BaseFragment implements EmojiAdapter.OnEmojiItemActionListener {

    public static String selectedPackageName;

    private final List<Emoji> emojis = new ArrayList<>();
    private EmojiAdapter adapter;

    public static EmojiFragment newInstance() {
        return new EmojiFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ef, container, false);
        UltimateRecyclerView listView = (UltimateRecyclerView) view.findViewById(R.id.hx);
        listView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 2));
        adapter = new EmojiAdapter();
        adapter.setListener(this);
        listView.setAdapter(adapter);
        return view;
    }

    /** The list is read again on every return, as packages come and go meanwhile. */
    @Override
    public void onResume() {
        super.onResume();
        selectedPackageName = SettingsManager.emojiStylePackage;
        emojis.clear();
        emojis.addAll(EmojiPackageManager.getInstance().getDefaultEmojis());
        emojis.addAll(EmojiPackageManager.getInstance().getEmojis());
        adapter.setEmojis(emojis);
    }

    @Override
    public void onItemClick(EmojiItemViewHolder holder, int position) {
        Emoji emoji = emojis.get(position);
        SettingsManager.setEmojiStylePackage(getActivity(), emoji.pkgName);
        selectedPackageName = emoji.pkgName;
    }

    @Override
    public boolean onItemLongClick(EmojiItemViewHolder holder, int position) {
        return false;
    }

    @Override
    public void onItemActionClick(EmojiItemViewHolder holder, int position) {
    }
}
