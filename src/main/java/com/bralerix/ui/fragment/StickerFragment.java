package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.ui.BaseFragment;
import com.kikatech.ime.indian.R;

/**
 * The local sticker page of CategoryLocalActivity. Its list (layout ef, id hx) is filled by the
 * sticker screens.
 */
public class StickerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ef, container, false);
    }
}
