// Stand-in for the editor SDK's overlay item (com.lanlaza.nexeditorsdk.nexOverlayItem): a layer
// shown over the video between two times. The stand-in renderer draws nothing, so an overlay has no
// picture or cache of its own.
package com.lanlaza.nexeditorsdk;

import android.content.Context;

import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer;

public class nexOverlayItem {
    private final int mId;
    private final int mStartTime;
    private final int mEndTime;
    /** 0 = hidden, 1 = shown, 2 = shown for the last time. */
    int mShowRangemode;

    nexOverlayItem(int id, int startTime, int endTime) {
        mId = id;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public int getId() {
        return mId;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void renderOverlay(LayerRenderer renderer, Context context) {
    }

    public void clearCache() {
    }
}
