/*
 * Holds one int array of feature values: indices 0 to 5 take 0 or 1 from setPrimary and setFlag1
 * to setFlag5, and a block starting at a static offset takes raw ints from setFlags.
 */
package com.android.inputmethod.latin.settings;

import com.engine.core.EngineConfig;

/**
 * 每一个flag表示一个不同的特征。
 */
public class FeatureFlags {

    private static int flagOffset;

    static {
        // Chosen once per class load, so every instance shares the same layout.
        flagOffset = EngineConfig.useExtendedFlags ? 6 : 2;
    }

    private final int[] flags;

    public FeatureFlags() {
        // Room for the five fixed flags and for the values setFlags writes after flagOffset.
        flags = new int[flagOffset + 6];
    }

    private void setRaw(int index, int value) {
        flags[index] = value;
    }

    private void setBit(int index, boolean flag) {
        flags[index] = flag ? 1 : 0;
    }

    public void setPrimary(boolean flag) {
        setBit(0, flag);
    }

    /**
     * At most six values fit after flagOffset; when flagOffset is 2, indices 2 to 5 overlap
     * setFlag2 to setFlag5, so the later call decides them.
     */
    public void setFlags(int[] values) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                setRaw(flagOffset + i, values[i]);
            }
        }
    }

    /**
     * Hands out the internal array itself, so writes by the caller change this instance.
     */
    public int[] getFlags() {
        return flags;
    }

    /*以下方法用于设置不同的特征值*/
    public void setFlag1(boolean flag) {
        setBit(1, flag);
    }

    public void setFlag2(boolean flag) {
        setBit(2, flag);
    }

    public void setFlag3(boolean flag) {
        setBit(3, flag);
    }

    public void setFlag4(boolean flag) {
        setBit(4, flag);
    }

    public void setFlag5(boolean flag) {
        setBit(5, flag);
    }
}
