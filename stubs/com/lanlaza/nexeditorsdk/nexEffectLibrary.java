// Stand-in for the editor SDK's effect library (com.lanlaza.nexeditorsdk.nexEffectLibrary): a few
// themes, title effects and transitions, each with a plain solid-colour icon. The stand-in renders
// none of them; clips and the export keep their ids.
package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class nexEffectLibrary {
    private static nexEffectLibrary sLibrary;

    private final nexTheme[] mThemes = {
            new nexTheme("theme.plain", icon(0xff607d8b)),
            new nexTheme("theme.bright", icon(0xffffc107)) };
    private final nexClipEffect[] mClipEffects = {
            new nexClipEffect("title.center", icon(0xff4caf50)),
            new nexClipEffect("title.bottom", icon(0xff2196f3)),
            new nexClipEffect("com.lanlaza.kinemaster.basic.accent", icon(0xffe91e63)) };
    private final nexTransitionEffect[] mTransitions = {
            new nexTransitionEffect("transition.fade", icon(0xff9c27b0)),
            new nexTransitionEffect("transition.slide", icon(0xffff5722)),
            new nexTransitionEffect("transition.wipe", icon(0xff009688)) };

    public static synchronized nexEffectLibrary getEffectLibrary(Context context) {
        if (sLibrary == null) {
            sLibrary = new nexEffectLibrary();
        }
        return sLibrary;
    }

    public nexTheme[] getThemes() {
        return mThemes;
    }

    public nexClipEffect[] getClipEffects() {
        return mClipEffects;
    }

    public nexTransitionEffect[] getTransitionEffects() {
        return mTransitions;
    }

    /** The transitions led by a "none" item (id ""), so a list can take a transition off again. */
    public List<nexTransitionEffect> getTransitionEffectsEx() {
        List<nexTransitionEffect> list = new ArrayList<>();
        list.add(new nexTransitionEffect("", icon(0xffbdbdbd)));
        list.addAll(Arrays.asList(mTransitions));
        return list;
    }

    private static Bitmap icon(int color) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
