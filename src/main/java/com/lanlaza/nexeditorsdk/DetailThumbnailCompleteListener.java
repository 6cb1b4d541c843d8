/*
 * Marks the end of a detail-thumbnail run by sending kEvent_Completed to the listener, with a null
 * bitmap and zero index, count and timestamp.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;

class DetailThumbnailCompleteListener implements Task.OnTaskEventListener {
    final nexClip clip;
    final nexClip.OnGetVideoClipDetailThumbnailsListener listener;

    DetailThumbnailCompleteListener(nexClip clip, nexClip.OnGetVideoClipDetailThumbnailsListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        Log.d("detailThumbTest", "onComplete");
        // The listener is called without a null check, so the constructor must get a non-null one.
        listener.onGetDetailThumbnailResult(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Completed, null, 0, 0, 0);
    }
}
