/*
 * Takes each decoded detail thumbnail as a BitmapSink frame and logs either its size and pixel
 * config or that it is null. It then passes the bitmap, its index, the total count and its
 * timestamp to the listener with kEvent_Ok.
 */
package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;
import android.util.Log;

import com.lanlaza.kminternal.kinemaster.mediainfo.BitmapSink;

class DetailThumbnailProcessor implements BitmapSink{
    final nexClip clip;
    final nexClip.OnGetVideoClipDetailThumbnailsListener listener;

    DetailThumbnailProcessor(nexClip clip, nexClip.OnGetVideoClipDetailThumbnailsListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    @Override
    public void onFrame(Bitmap bm, int index, int totalCount, int timeStamp) {
        // A null bitmap is still forwarded as kEvent_Ok. Only the log text differs, which keeps
        // getWidth and getConfig from being called on null.
        if (bm == null)
            Log.d("detailThumbTest", "processThumbnail : bm=null"
                    + " index=" + index
                    + " totalCount=" + totalCount
                    + " timestamp=" + timeStamp
            );
        else
            Log.d("detailThumbTest", "processThumbnail : bm=[" + bm.getWidth() + "x" + bm.getHeight() + " cfg=" + bm.getConfig().name() +"]"
                    + " index=" + index
                    + " totalCount=" + totalCount
                    + " timestamp=" + timeStamp
            );

        listener.onGetDetailThumbnailResult(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Ok, bm, index, totalCount, timeStamp);
    }
}
