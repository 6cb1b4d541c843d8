/*
 * Takes each Y-plane byte buffer as a RawSink frame and logs it. Where the clip finds a seek-table
 * match, the frame's timestamp is replaced by that entry, and the buffer is passed to the listener
 * with kEvent_Ok. Because lastIndex carries over between frames, one instance holds search state
 * for a single run.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.kminternal.kinemaster.mediainfo.RawSink;

class IdrYOnlyThumbnailProcessor implements RawSink{
    final nexClip clip;
    /**
     * Read at whatever index the clip returns, with no bounds check here, so returned indices must
     * lie inside this array.
     */
    final int[] seekTable;
    final nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener;
    /**
     * Start position for the next search. It begins at 0 and only ever moves forward, to one past
     * the latest match.
     */
    private int lastIndex = 0;

    IdrYOnlyThumbnailProcessor(nexClip clip, int[] seektable, nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener) {
        this.clip = clip;
        this.seekTable = seektable;
        this.listener = listener;
        this.lastIndex = 0;
    }

    @Override
    public void onFrame(byte[] y, int index, int totalCount, int timeStamp) {
        if (y == null)
            Log.d("YonlyThumbTest", "processThumbnail : Y=null"
                    + " index=" + index
                    + " totalCount=" + totalCount
                    + " timestamp=" + timeStamp
            );
        else
            Log.d("YonlyThumbTest", "processThumbnail : Y=[" + y.length +"]"
                    + " index=" + index
                    + " totalCount=" + totalCount
                    + " timestamp=" + timeStamp
            );

        // snap the timestamp to the nearest seek table entry, searching onward from the last match
        int nearIndex = clip.getIndexSeekTabNearTimeStamp(seekTable, lastIndex, timeStamp);
        // A negative result means no match. The frame keeps its own timestamp and lastIndex stays
        // where it was.
        if (nearIndex >= 0){
            Log.d("YonlyThumbTest", "processThumbnail : "
                            + "timestamp =" + timeStamp
                            + ", seektable=" + seekTable[nearIndex]
                            + ", lastIndex=" + lastIndex
                            + ", index=" + nearIndex
            );
            timeStamp = seekTable[nearIndex];
            // Setting lastIndex one past the match means a match at entry 3 starts the next search
            // at 4.
            nearIndex++;
            lastIndex = nearIndex;
        } else {
            Log.d("YonlyThumbTest", "processThumbnail : "
                    + "timestamp =" + timeStamp
                    + ", lastIndex=" + lastIndex
            );
        }

        // The index and totalCount passed on are the sink's own values, and only the timestamp may
        // have been replaced.
        listener.onGetVideoClipIDR2YOnlyThumbnailsResult(nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Ok, y, index, totalCount, timeStamp);
    }

}
