package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

/**
 * Called by the video editor to render the project overlays into the current layer.
 *
 * <p>On each invocation, unless overlays are locked, the engine walks the overlay list,
 * renders overlays whose time range contains the current time, renders once more
 * overlays that have just left their range, and clears the cache of overlays
 * that were rendered that final time.
 */
class OverlayRenderListener implements NexEditor.LayerRenderCallback {
    final nexEngine engine;

    OverlayRenderListener(nexEngine engine) {
        this.engine = engine;
    }

    @Override
    public void renderOverlays(LayerRenderer renderer) {
        // The whole pass runs under m_layerRenderLock; while m_layerLock is set, no overlay is
        // rendered or cleared.
        synchronized (engine.m_layerRenderLock) {
            if (engine.m_layerLock) {
                return;
            }
            if (engine.mProjectOverlays.size() > 0) {
                int timeStamp = renderer.getCurrentTime();
                for (nexOverlayItem item : engine.mProjectOverlays) {
                    // The range includes the start time but excludes the end time.
                    if (item.getStartTime() <= timeStamp && item.getEndTime() > timeStamp) {
                        item.mShowRangemode = 1;
                        item.renderOverlay(renderer, engine.mAppContext);
                    } else if (item.mShowRangemode == 1) {
                        item.mShowRangemode = 2;
                        item.renderOverlay(renderer, engine.mAppContext);
                    } else if (item.mShowRangemode == 2) {
                        item.mShowRangemode = 0;
                        Log.d("nexEngine", "Overlay ID=" + item.getId() + ", clearCache!!");
                        item.clearCache();
                    }
                }
            }
        }
    }
}
