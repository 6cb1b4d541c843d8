/*
 * Reports a failed detail-thumbnail run to the listener. GETCLIPINFO_USER_CANCEL maps to
 * kEvent_UserCancel and any other error maps to kEvent_Fail, each sent with a null bitmap and zero
 * index, count and timestamp.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class DetailThumbnailFailListener implements Task.OnFailListener {
    final nexClip clip;
    final nexClip.OnGetVideoClipDetailThumbnailsListener listener;

    DetailThumbnailFailListener(nexClip clip, nexClip.OnGetVideoClipDetailThumbnailsListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError e) {
        // Calling getMessage requires e to be non-null, and the listener is also used unchecked.
        Log.d("detailThumbTest", "onFail : " + e.getMessage());

        // handle user cancel
        if(e == NexEditor.ErrorCode.GETCLIPINFO_USER_CANCEL) {
            listener.onGetDetailThumbnailResult(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_UserCancel, null, 0, 0, 0);
        } else {
            listener.onGetDetailThumbnailResult(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Fail, null, 0, 0, 0);
        }

    }
}
