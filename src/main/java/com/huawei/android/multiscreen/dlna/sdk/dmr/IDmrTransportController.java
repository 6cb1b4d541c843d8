package com.huawei.android.multiscreen.dlna.sdk.dmr;

import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;

/**
 * Used to control the transport state of media.<br>
 */
public interface IDmrTransportController
{

    /**
     * Set Play Control implemented by developer.
     * 
     * @param playerController The player controller provided by developer.
     */
    void setPlayerController(IPlayerController playerController);

    /**
     * Notify Audio Video transport state changed.
     * 
     * @see ETransportState
     * @param state The current transport state.
     * @return Indicates the notification is failed or success.
     */
    boolean notifyTransportStateChanged(TransportStateInfo state);

    /**
     * Notify Audio Video volume changed.
     * 
     * @param volume The current volume.
     * @return Indicates the notification is failed or success.
     * @see VolumeInfo
     */
    boolean notifyVolumeChanged(VolumeInfo volume);

    /**
     * The response to play request.
     * 
     * @return Indicates the response is failed or success.
     */
    boolean onPlay();

    /**
     * The response to pause request.
     * 
     * @return Indicates the response is failed or success.
     */
    boolean onPause();

    /**
     * The response to stop request.
     * 
     * @return Indicates the response is failed or success.
     */
    boolean onStop();

    /**
     * Set media information to player.
     * 
     * @param media The media resource.
     * @return Indicates the response is failed or success.
     * @see MediaInfo
     */
    boolean onSetUri(MediaInfo media);

    /**
     * Set Next media information to player which will be played once current
     * media finished.
     * 
     * @param media The media resource.
     * @return Indicates the response is failed or success.
     * @see MediaInfo
     */
    boolean onSetNextUri(MediaInfo media);

    /**
     * The response to seek request.
     * 
     * @param target The target stream position
     * @return Indicates the response is failed or success.
     */
    boolean onSeek(String target);

    /**
     * Get current media position information.
     * 
     * @return The position information.
     */
    PositionInfo onGetPositionInfo();

    /**
     * The response to set volume request.
     * 
     * @param volume The target volume.
     * @return Indicates the response is failed or success.
     */
    boolean onSetVolume(int volume);

    /**
     * The response to set mute request
     * 
     * @param isMute Indicates set mute or not.
     * @return Indicates the response is failed or success.
     */
    boolean onSetMute(Boolean isMute);
}
