/*
 * Holds four integer fields that describe a TV item for the native stack; only setters exist and
 * none checks its value, so callers must pass codes the stack accepts.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * A TV channel or program whose tuner use is asked about, handed to the native stack.
 */
public class DLNADmsTVMediaInfo {

    private int mediaId;

    private int mediaType;

    private int streamOperationType;

    private int signalType;

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setStreamOperationType(int streamOperationType) {
        this.streamOperationType = streamOperationType;
    }

    public void setSignalType(int signalType) {
        this.signalType = signalType;
    }
}
