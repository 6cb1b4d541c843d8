package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

/**
 * Forwards a video editor completion callback to the external completion listener,
 * translating the internal error code to a plain integer.
 */
class CompletionForwarder extends NexEditor.CompletionListener {
    final nexEngine engine;
    final nexEngine.OnCompletionListener listener;

    CompletionForwarder(nexEngine engine, nexEngine.OnCompletionListener listener) {
        this.engine = engine;
        this.listener = listener;
    }

    @Override
    public void onComplete(NexEditor.ErrorCode errorCode) {
        // The listener is called without a null check, so it must be non-null; mState is set to 1
        // only after the listener returns.
        listener.onComplete(errorCode.getValue());
        engine.mState = 1;
    }
}
