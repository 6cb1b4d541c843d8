/*
 * Takes the result of a clip thumbnail request and stores the ThumbnailRequest on the clip. It
 * clears the clip's in-progress flag and reports kEvent_Ok to the listener if one was given.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.kinemaster.mediainfo.ThumbnailRequest;

class ClipThumbnailLoadResultListener implements ResultTask.OnResultAvailableListener {
    final nexClip clip;
    final nexClip.OnLoadVideoClipThumbnailListener listener;

    ClipThumbnailLoadResultListener(nexClip clip, nexClip.OnLoadVideoClipThumbnailListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    @Override
    public void onResultAvailable(ResultTask task, Task.Event event, Object result) {
        // The untyped interface hands over an Object, and this cast throws ClassCastException if
        // the task yields anything other than a ThumbnailRequest.
        handleThumbnails(task, event, (ThumbnailRequest)result);
    }

    public void handleThumbnails(ResultTask<ThumbnailRequest> task, Task.Event event, ThumbnailRequest thumbnails) {
        clip.m_gettingThumbnails = false;
        clip.mThumbnails = thumbnails;
        if (listener != null)
            listener.onLoadThumbnailResult(nexClip.OnLoadVideoClipThumbnailListener.kEvent_Ok);
    }
}
