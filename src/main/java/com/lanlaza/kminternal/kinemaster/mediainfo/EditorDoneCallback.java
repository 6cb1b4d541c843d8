/*
 * Each editor event releases MediaInfo's editor, then starts the next queued task.
 */
package com.lanlaza.kminternal.kinemaster.mediainfo;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

final class EditorDoneCallback implements NexEditor.EditorEventListener {
    @Override
    public void onEditorEvent() {
        MediaInfo.releaseEditor();
        MediaInfo.processQueue();
    }
}
