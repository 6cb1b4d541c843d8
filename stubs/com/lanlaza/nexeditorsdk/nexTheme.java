// Stand-in for the editor SDK's theme (com.lanlaza.nexeditorsdk.nexTheme): an id and an icon.
package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;

public class nexTheme {
    private final String mId;
    private final Bitmap mIcon;

    nexTheme(String id, Bitmap icon) {
        mId = id;
        mIcon = icon;
    }

    public String getId() {
        return mId;
    }

    public Bitmap getIconSyncEx() {
        return mIcon;
    }
}
