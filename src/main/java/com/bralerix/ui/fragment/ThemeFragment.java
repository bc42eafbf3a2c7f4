package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.ui.BaseFragment;
import com.kikatech.ime.indian.R;

/**
 * The theme tab of the main screen (newInstance, with the theme key, position and count a push
 * hands in) and the local theme page of CategoryLocalActivity (no-argument constructor). Its list
 * (layout ef, id hx) is filled by the themes screens.
 */
public class ThemeFragment extends BaseFragment {

    public static ThemeFragment newInstance(String themeKey, String position, int count) {
        ThemeFragment fragment = new ThemeFragment();
        Bundle args = new Bundle();
        args.putString("theme_key", themeKey);
        args.putString("position", position);
        args.putInt("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ef, container, false);
    }
}
