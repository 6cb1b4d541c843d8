// Stand-in for the editor SDK's clip effect (com.lanlaza.nexeditorsdk.nexClipEffect). As a library
// item it has an id and an icon; as a clip's own effect it keeps the chosen effect id ("" = none)
// and the title texts that the effect shows.
package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;

public class nexClipEffect {
    private String mId;
    private final Bitmap mIcon;
    private final String[] mTitles = new String[2];

    nexClipEffect(String id, Bitmap icon) {
        mId = id;
        mIcon = icon;
    }

    public String getId() {
        return mId;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setEffect(String id) {
        mId = id;
    }

    public void setEffectNone() {
        mId = "";
    }

    public void setTitle(String title) {
        mTitles[0] = title;
    }

    public void setTitle(int index, String title) {
        mTitles[index] = title;
    }

    public String getTitle() {
        return mTitles[0];
    }

    void copyFrom(nexClipEffect other) {
        mId = other.mId;
        System.arraycopy(other.mTitles, 0, mTitles, 0, mTitles.length);
    }

    @Override
    public String toString() {
        return mId + (mId.isEmpty() ? "" : " \"" + mTitles[0] + "\"");
    }
}
