/*
 * Adapts the editor's two seek-completion callbacks to one external callback that takes an error
 * code, the current time and the duration. Success passes error code 0 with both times, and
 * failure passes the error's integer value with both times 0. With a null listener, both callbacks
 * do nothing.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

/**
 * Forwards an internal seek-completion callback to the external
 * {@link nexEngine.OnSeekCompletionListener}.
 */
class SeekCompletionForwarder extends NexEditor.SeekCompletionListener {
    final nexEngine engine;
    final nexEngine.OnSeekCompletionListener listener;

    SeekCompletionForwarder(nexEngine engine, nexEngine.OnSeekCompletionListener listener) {
        this.engine = engine;
        this.listener = listener;
    }

    @Override
    public void onSeekComplete(int currentTime, int duration) {
        if (listener != null) {
            listener.onSeekComplete(0, currentTime, duration);
        }
    }

    @Override
    public void onSeekComplete(NexEditor.ErrorCode errorCode) {
        if (listener != null) {
            listener.onSeekComplete(errorCode.getValue(), 0, 0);
        }
    }
}
