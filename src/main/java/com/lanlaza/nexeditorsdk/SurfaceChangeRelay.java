package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

/**
 * Relays surface-change notifications from the video editor back to the engine's
 * surface change listener.
 */
class SurfaceChangeRelay extends NexEditor.SurfaceChangeListener {
    final nexEngine engine;

    SurfaceChangeRelay(nexEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onSurfaceChanged() {
        // Nothing happens when no surface change listener is registered on the engine.
        if (engine.m_onSurfaceChangeListener != null) {
            engine.m_onSurfaceChangeListener.onSurfaceChanged();
        }
    }
}
