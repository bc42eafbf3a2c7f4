package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.ui.BaseFragment;
import com.kikatech.ime.indian.R;

/**
 * The emoji style tab of the main screen and the local emoji style page of CategoryLocalActivity.
 * selectedPackageName is the package of the emoji style in use, which the emoji cards mark. Its
 * list (layout ef, id hx) is filled by the emoji style screens.
 */
public class EmojiFragment extends BaseFragment {

    public static String selectedPackageName;

    public static EmojiFragment newInstance() {
        return new EmojiFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ef, container, false);
    }
}
