/*
 * Maps a key code to a drawable resource id by indexing a fixed table.
 */
package com.android.inputmethod.latin.settings;

import com.kikatech.ime.indian.R;

/**
 * 键盘图标资源表
 */
public class IconResources {
    /**
     * Index 0 holds -1 so code 0 has no icon; valid codes run 0 to 21.
     */
    private static final int[] iconIds = {
            -1,
            R.drawable.z6,
            R.drawable.xu,
            R.drawable.yw,
            R.drawable.me,
            R.drawable.ye,
            R.drawable.yn,
            R.drawable.mf,
            R.drawable.mb,
            R.drawable.ma,
            R.drawable.md,
            R.drawable.za,
            R.drawable.mg,
            R.drawable.m_,
            R.drawable.y4,
            R.drawable.mi,
            R.drawable.mh,
            R.drawable.zm,
            R.drawable.s2,
            R.drawable.rz,
            R.drawable.s0,
            R.drawable.s1,
    };

    /**
     * No range check: codes outside 0 to 21 throw ArrayIndexOutOfBoundsException.
     */
    public static int getIconId(int keyCode) {
        return iconIds[keyCode];
    }
}
