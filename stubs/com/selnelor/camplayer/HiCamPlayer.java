// Stand-in for the native HTTP live/remote-file player HiCamPlayer (a decoder that can't be had
// here): prepare() checks that the URL answers and reads duration and picture size from the
// stream's MP4 header; the player keeps its state and a position that advances while it plays,
// and reports through its listeners. It decodes and shows nothing.
package com.selnelor.camplayer;

import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import standin.Mp4Header;

public class HiCamPlayer {

    public enum HiDVPlayerState {
        HIDVPLAYER_STATE_PREPARED, HIDVPLAYER_STATE_PLAY, HIDVPLAYER_STATE_PAUSE
    }

    public interface HiDVPlayerStateListener {
        void onStateChange(HiCamPlayer player, HiDVPlayerState state);

        void onBufferingUpdate(HiCamPlayer player, int percent);

        void onError(HiCamPlayer player, String msg, int extra);

        void onFinish(HiCamPlayer player);

        void onASRChange(HiCamPlayer player);
    }

    public interface onSeekBufferingStateListener {
        void onSeekBufferingStart(HiCamPlayer player);

        void onSeekBufferingEnd(HiCamPlayer player);

        void onSeekBufferingLoadingPercent(HiCamPlayer player, int percent);
    }

    private static final int IDLE = 0;
    private static final int INITIALIZED = 1;
    private static final int PREPARED = 2;
    private static final int PLAYING = 3;
    private static final int PAUSED = 4;
    private static final int STOPPED = 5;
    private static final int COMPLETED = 6;
    private static final int RELEASED = 7;

    private int state = IDLE;
    private String url;
    private SurfaceHolder display;
    /** 0 for a live stream, which never ends. */
    private int duration;
    private int width;
    private int height;
    private int position;
    private long playStart;
    private final Timer timer = new Timer("HiCamPlayer", true);
    private TimerTask finishTask;
    private volatile HiDVPlayerStateListener stateListener;
    private volatile onSeekBufferingStateListener seekListener;

    public void setHiDVPlayerListener(HiDVPlayerStateListener listener) {
        stateListener = listener;
    }

    public void setOnSeekBufferingStateListener(onSeekBufferingStateListener listener) {
        seekListener = listener;
    }

    /**
     * The holder is only kept here and nothing is ever drawn on it, unlike the real player, which
     * shows the decoded video on this surface.
     */
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public synchronized void setDataSource(String url) throws IOException {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        if (state != IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        this.url = url;
        state = INITIALIZED;
    }

    public void prepare() throws IOException {
        synchronized (this) {
            if (state != INITIALIZED && state != STOPPED) {
                throw new IllegalStateException("prepare in state " + state);
            }
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(3000);
        con.setReadTimeout(6000);
        int[] header;
        try {
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + con.getResponseCode());
            }
            InputStream in = con.getInputStream();
            header = Mp4Header.read(in);
            in.close();
        } finally {
            con.disconnect();
        }
        synchronized (this) {
            duration = header[0];
            width = header[1];
            height = header[2];
            position = 0;
            state = PREPARED;
        }
        report(HiDVPlayerState.HIDVPLAYER_STATE_PREPARED);
    }

    public void start() {
        synchronized (this) {
            if (state == PLAYING) {
                return;
            }
            if (state != PREPARED && state != PAUSED && state != COMPLETED) {
                throw new IllegalStateException("start in state " + state);
            }
            if (state == COMPLETED) {
                position = 0;
            }
            playStart = System.currentTimeMillis();
            state = PLAYING;
            scheduleFinish();
        }
        report(HiDVPlayerState.HIDVPLAYER_STATE_PLAY);
    }

    public void pause() {
        synchronized (this) {
            if (state != PLAYING) {
                return;
            }
            position = getCurrentPosition();
            state = PAUSED;
            cancelFinish();
        }
        report(HiDVPlayerState.HIDVPLAYER_STATE_PAUSE);
    }

    public synchronized void stop() {
        cancelFinish();
        if (state != IDLE && state != RELEASED) {
            state = STOPPED;
            position = 0;
        }
    }

    public synchronized void release() {
        cancelFinish();
        timer.cancel();
        state = RELEASED;
        display = null;
    }

    /**
     * Seeking here only moves the stored position and reports 100 percent at once, whereas the
     * real player has to buffer the remote stream at the new point before it reports the end of
     * seek buffering.
     */
    public void seekTo(int msec) {
        onSeekBufferingStateListener listener = seekListener;
        if (listener != null) {
            listener.onSeekBufferingStart(this);
        }
        synchronized (this) {
            position = duration > 0 ? Math.max(0, Math.min(msec, duration)) : Math.max(0, msec);
            if (state == PLAYING) {
                playStart = System.currentTimeMillis();
                scheduleFinish();
            }
        }
        if (listener != null) {
            listener.onSeekBufferingLoadingPercent(this, 100);
            listener.onSeekBufferingEnd(this);
        }
    }

    public synchronized boolean isPlaying() {
        return state == PLAYING;
    }

    public synchronized int getCurrentPosition() {
        long pos = position;
        if (state == PLAYING) {
            pos += System.currentTimeMillis() - playStart;
        }
        return (int) (duration > 0 ? Math.min(pos, duration) : pos);
    }

    public synchronized int getDuration() {
        return duration;
    }

    public synchronized int getVideoWidth() {
        return width;
    }

    public synchronized int getVideoHeight() {
        return height;
    }

    private void scheduleFinish() {
        cancelFinish();
        if (duration <= 0) {
            return;
        }
        finishTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (HiCamPlayer.this) {
                    if (state != PLAYING || finishTask != this) {
                        return;
                    }
                    position = duration;
                    state = COMPLETED;
                }
                HiDVPlayerStateListener listener = stateListener;
                if (listener != null) {
                    listener.onFinish(HiCamPlayer.this);
                }
            }
        };
        timer.schedule(finishTask, Math.max(0, duration - position));
    }

    private void cancelFinish() {
        if (finishTask != null) {
            finishTask.cancel();
            finishTask = null;
        }
    }

    private void report(HiDVPlayerState newState) {
        HiDVPlayerStateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChange(this, newState);
        }
    }
}
