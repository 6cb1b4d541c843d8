// Stand-in for the editor SDK's transition effect (com.lanlaza.nexeditorsdk.nexTransitionEffect).
// As a library item it has an id and an icon; as a clip's own transition into the next clip it
// keeps the chosen id ("" = none).
package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;

public class nexTransitionEffect {
    private String mId;
    private final Bitmap mIcon;

    nexTransitionEffect(String id, Bitmap icon) {
        mId = id;
        mIcon = icon;
    }

    public String getId() {
        return mId;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setTransitionEffect(String id) {
        mId = id;
    }

    @Override
    public String toString() {
        return mId;
    }
}
