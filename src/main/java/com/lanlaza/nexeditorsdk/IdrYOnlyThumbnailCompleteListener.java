/*
 * Marks the end of a Y-only thumbnail run by sending kEvent_Completed to the listener, with a null
 * buffer and zero index, count and timestamp.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;

class IdrYOnlyThumbnailCompleteListener implements Task.OnTaskEventListener {
    final nexClip clip;
    final nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener;

    IdrYOnlyThumbnailCompleteListener(nexClip clip, nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        Log.d("YonlyThumbTest", "onComplete");
        // The listener is called without a null check, so the constructor must get a non-null one.
        listener.onGetVideoClipIDR2YOnlyThumbnailsResult(nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Completed, null, 0, 0, 0);
    }
}
