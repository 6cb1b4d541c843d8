// Stand-in for the media-info service's raw sink (kinemaster.mediainfo.RawSink): takes each
// thumbnail frame as its stored pixel bytes, with its index, the frame count and its time (ms).
package com.lanlaza.kminternal.kinemaster.mediainfo;

public interface RawSink extends ThumbnailSink {
    void onFrame(byte[] data, int index, int total, int time);
}
