// Stand-in for the media-info service's bitmap sink (kinemaster.mediainfo.BitmapSink): takes each
// thumbnail frame as a bitmap, with its index, the frame count and its time (ms).
package com.lanlaza.kminternal.kinemaster.mediainfo;

import android.graphics.Bitmap;

public interface BitmapSink extends ThumbnailSink {
    void onFrame(Bitmap bitmap, int index, int total, int time);
}
