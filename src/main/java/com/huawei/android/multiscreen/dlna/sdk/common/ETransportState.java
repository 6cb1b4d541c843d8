/*
 * The playback states a renderer can be in, as held by TransportStateInfo.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * AVTransport TransportState of a renderer; INVALID stands for a state the SDK does not know.
 */
public enum ETransportState {
    STOPPED, PLAYING, PAUSED_PLAYBACK, PAUSED_RECODING, NO_MEDIA_PRESENT, INVALID
}
