// Stand-in for the editor SDK's colour effects (com.lanlaza.nexeditorsdk.nexColorEffect): a fixed
// list of presets, each a name and the tint a renderer would apply. The first one is no tint.
package com.lanlaza.nexeditorsdk;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class nexColorEffect {
    private static final List<nexColorEffect> PRESETS = Collections.unmodifiableList(Arrays.asList(
            new nexColorEffect("NONE", 0xffffffff),
            new nexColorEffect("WARM", 0xffff9933),
            new nexColorEffect("COOL", 0xff3399ff),
            new nexColorEffect("SEPIA", 0xff996633),
            new nexColorEffect("GRAY", 0xff808080)));

    private final String mName;
    private final int mTintColor;

    private nexColorEffect(String name, int tintColor) {
        mName = name;
        mTintColor = tintColor;
    }

    public static List<nexColorEffect> getPresetList() {
        return PRESETS;
    }

    public int getTintColor() {
        return mTintColor;
    }

    @Override
    public String toString() {
        return mName;
    }
}
