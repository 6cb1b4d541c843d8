// Stand-in for the native editor's overlay layer renderer (kminternal.nexvideoeditor.LayerRenderer):
// it draws nothing and tells the overlays the time of the frame being rendered.
package com.lanlaza.kminternal.nexvideoeditor;

public class LayerRenderer {
    int mCurrentTime;

    public int getCurrentTime() {
        return mCurrentTime;
    }
}
