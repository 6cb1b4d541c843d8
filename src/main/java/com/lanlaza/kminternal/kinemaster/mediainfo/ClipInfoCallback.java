/*
 * Answers the editor's clip-info request for one queued task. A failure spends a retry and
 * requeues the task in MediaInfo's shared pending queue. Success advances the queue, then calls
 * mediaInfo.getInfo() with completion and failure listeners that hold this callback.
 */
package com.lanlaza.kminternal.kinemaster.mediainfo;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class ClipInfoCallback implements MediaInfo.TaskCallback<ThumbnailRequest, MediaInfo.ClipInfo> {
    final MediaInfo mediaInfo;

    ClipInfoCallback(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void onEditorAsyncDone(MediaInfo.MediaInfoTask<ThumbnailRequest, MediaInfo.ClipInfo> task, NexEditor.ErrorCode status) {
        if (status != NexEditor.ErrorCode.NONE) {
            // With retries at 3, the first failure leaves 2 and requeues the task, while a failure
            // at 1 drops it to 0 and sends the failure instead.
            --task.retries;
            if (task.retries > 0) {
                MediaInfo.pendingTasks.add(task);
                if (MediaInfo.pendingTasks.size() > 1 || status == NexEditor.ErrorCode.INPROGRESS_GETCLIPINFO) {
                    return; // another task is processing - this one will be processed next.
                }
                MediaInfo.processQueue();
            } else {
                mediaInfo.task.sendFailure(status);
            }
        } else {
            MediaInfo.processQueue();
            mediaInfo.getInfo().onComplete(new CompleteListener(this)).onFailure(new FailureListener(this));
        }
    }
}
