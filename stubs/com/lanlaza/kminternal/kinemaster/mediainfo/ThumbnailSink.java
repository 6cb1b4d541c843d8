// Stand-in for the media-info service's thumbnail sink (kinemaster.mediainfo.ThumbnailSink): what
// ThumbnailFile hands each decoded frame to, as a bitmap (BitmapSink) or raw bytes (RawSink).
package com.lanlaza.kminternal.kinemaster.mediainfo;

public interface ThumbnailSink {
}
