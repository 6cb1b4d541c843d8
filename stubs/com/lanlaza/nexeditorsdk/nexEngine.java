// Stand-in for the editor SDK's engine (com.lanlaza.nexeditorsdk.nexEngine): the app's way into the
// native editor (the NexEditor stand-in). It hands the editor the project, relays the editor's
// events to the app's listener through PlaybackEventRelay, renders the project's overlays through
// OverlayRenderListener, and starts an export through ExportTaskListener once playback has stopped.
package com.lanlaza.nexeditorsdk;

import android.content.Context;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

import java.util.ArrayList;
import java.util.List;

public class nexEngine {
    /** 1 = idle, 2 = exporting. */
    int mState = 1;
    NexEditor.PlayState mPlayState = NexEditor.PlayState.IDLE;
    nexEngineListener mEventListener;
    int mCurrentPlayTime;
    final Object m_layerRenderLock = new Object();
    boolean m_layerLock;
    final List<nexOverlayItem> mProjectOverlays = new ArrayList<>();
    final Context mAppContext;
    final NexEditor mVideoEditor = new NexEditor();
    String mExportFilePath;
    int mEncodeWidth;
    int mEncodeHeight;
    int mEncodeBitrate;
    long mEncodeMaxFileSize;

    private nexProject mProject;
    private nexEngineView mView;

    public nexEngine(Context context) {
        mAppContext = context.getApplicationContext();
        mVideoEditor.setLayerRenderCallback(new OverlayRenderListener(this));
        setEditorListener();
    }

    public void setProject(nexProject project) {
        mProject = project;
        mVideoEditor.setProject(project);
    }

    public void setEventHandler(nexEngineListener listener) {
        mEventListener = listener;
    }

    /** The stand-in draws no frames into the view; it only keeps it. */
    public void setView(nexEngineView view) {
        mView = view;
    }

    public int getDuration() {
        return mVideoEditor.getDuration();
    }

    public void play() {
        loadEffectsInEditor(false);
        mVideoEditor.play();
    }

    public void pause() {
        mVideoEditor.pause();
    }

    public void resume() {
        mVideoEditor.play();
    }

    public void stop() {
        mVideoEditor.stop();
    }

    public void seek(int time) {
        mVideoEditor.setTime(time);
    }

    public void export(String path, int width, int height, int bitrate, long maxFileSize, int rotation) {
        mExportFilePath = path;
        mEncodeWidth = width;
        mEncodeHeight = height;
        mEncodeBitrate = bitrate;
        mEncodeMaxFileSize = maxFileSize;
        mState = 2;
        mVideoEditor.stop().onComplete(new ExportTaskListener(this, rotation));
    }

    /**
     * The stand-in has no effect assets to load: the editor gets the project with its timeline laid
     * out anew, which carries each clip's effects. It does so every time, reload or not.
     */
    void loadEffectsInEditor(boolean reload) {
        mProject.updateProject();
        mVideoEditor.setProject(mProject);
    }

    void setEditorListener() {
        mVideoEditor.setEventHandler(new PlaybackEventRelay(this));
    }
}
