/*
 * Handles a failed clip thumbnail load. It clears the clip's in-progress flag and marks the
 * failure as lasting unless the error is INPROGRESS_GETCLIPINFO. It then tells the optional
 * listener either to give up or to retry.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class ClipThumbnailLoadFailListener implements Task.OnFailListener {
    final nexClip clip;
    final nexClip.OnLoadVideoClipThumbnailListener listener;

    ClipThumbnailLoadFailListener(nexClip clip, nexClip.OnLoadVideoClipThumbnailListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError e) {
        clip.m_gettingThumbnails = false;

            // INPROGRESS_GETCLIPINFO leaves the failed flag untouched, so a flag already set by an
            // earlier failure still produces kEvent_loadFail below.
            if (e != NexEditor.ErrorCode.INPROGRESS_GETCLIPINFO)
                clip.m_getThumbnailsFailed = true;
            if (listener != null) {
                if (clip.m_getThumbnailsFailed)
                    listener.onLoadThumbnailResult(nexClip.OnLoadVideoClipThumbnailListener.kEvent_loadFail);
                else
                    listener.onLoadThumbnailResult(nexClip.OnLoadVideoClipThumbnailListener.kEvent_mustRetry);
            }
    }
}
