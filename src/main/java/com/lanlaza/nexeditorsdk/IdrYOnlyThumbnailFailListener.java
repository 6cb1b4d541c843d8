/*
 * Reports a failed Y-only thumbnail run to the listener. GETCLIPINFO_USER_CANCEL maps to
 * kEvent_UserCancel and every other error maps to kEvent_Fail, each sent with a null buffer and
 * zero index, count and timestamp.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class IdrYOnlyThumbnailFailListener implements Task.OnFailListener {
    final nexClip clip;
    final nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener;

    IdrYOnlyThumbnailFailListener(nexClip clip, nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError e) {
        // Calling getMessage requires e to be non-null, and the listener is also used unchecked.
        Log.d("YonlyThumbTest", "onFail : " + e.getMessage());

        // handle user cancel
        if(e == NexEditor.ErrorCode.GETCLIPINFO_USER_CANCEL) {
            listener.onGetVideoClipIDR2YOnlyThumbnailsResult(nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_UserCancel, null, 0, 0, 0);
        } else {
            listener.onGetVideoClipIDR2YOnlyThumbnailsResult(nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Fail, null, 0, 0, 0);
        }

    }
}
