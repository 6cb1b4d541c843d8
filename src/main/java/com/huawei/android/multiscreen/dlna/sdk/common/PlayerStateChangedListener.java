package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * the interface is to notify local player state, including transport state, position, media and volume
 * 
 * 
 */
public interface PlayerStateChangedListener
{

    /**
     * notify the player transport state
     * 
     * @param transportStateInfo
     */
    void onTransportStateChanged(TransportStateInfo transportStateInfo);

    /**
     * notify the player position state
     * 
     * @param positionInfo
     */
    void onPositionChanged(PositionInfo positionInfo);

    /**
     * notify the media changed
     * 
     * @param mediaInfo
     */
    void onMediaChanged(MediaInfo mediaInfo);

    /**
     * notify the volume changed
     * 
     * @param volumeInfo
     */
    void onVolumeChanged(VolumeInfo volumeInfo);

}
