/*
 * Links a renderer's native DLNA stack with a player supplied by the application. Outbound
 * notifications, state and volume, turn Java values into native codes and report success when the
 * native call returns 0. Inbound requests such as play, seek and set-volume are forwarded to the
 * registered IPlayerController. setPlayerController must be called first; until then every inbound
 * request returns false, or null for position info.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmr;

import com.huawei.android.multiscreen.dlna.sdk.common.ETransportState;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

/**
 * The implement of IDmrTransportController<br>
 */
public class DmrTransportController implements IDmrTransportController
{
    /**
     * Channel argument passed to the native volume notification.
     */
    private static final int TRANSPORT_CHANNEL = 0x06;
    
    /**
     * Supplied by the application; null until setPlayerController is called, and may be replaced
     * at any time.
     */
    private IPlayerController playerController;
    
    @Override
    public void setPlayerController(IPlayerController playerController)
    {
        this.playerController = playerController;
    }

    @Override
    public boolean notifyTransportStateChanged(TransportStateInfo transportinfo)
    {
        // Returns false without any native call when the info or its state is null.
        boolean retFlag = false;
        int ret = -1;
        if (transportinfo != null && transportinfo.getTransportState() != null)
        {
            int actionId = -1;
            // Maps transport states to native action codes: PLAYING 0, STOPPED 1, PAUSED_PLAYBACK
            // 2, NO_MEDIA_PRESENT 3.
            switch (transportinfo.getTransportState())
            {
                case STOPPED:
                    actionId = 1;
                    break;
                case PLAYING:
                    actionId = 0;
                    break;
                case PAUSED_PLAYBACK:
                    actionId = 2;
                    break;
                case NO_MEDIA_PRESENT:
                    actionId = 3;
                    break;
                // Any other state keeps actionId at -1, and that value is still passed to the
                // native call below.
                default:
                    break;
            }
            // The first argument, 0, is the same leading argument used by the volume notification.
            ret = DlnaUniswitch.getInstance().dlnaApiDmrSetMediaState(0, actionId);
        }
        // Only a native return of 0 counts as success.
        if (ret == 0)
        {
            retFlag = true;
        }
        return retFlag;
    }

    @Override
    public boolean notifyVolumeChanged(VolumeInfo volume)
    {
        boolean retFlag = false;
        int ret = -1;
        if (volume != null)
        {
            // Sends the current volume from VolumeInfo; a null VolumeInfo leaves ret at -1, so the
            // method returns false.
            ret = DlnaUniswitch.getInstance().dlnaApiDmrNotifyVolume(0, TRANSPORT_CHANNEL, volume.getCurrentVolume());
            
        }
        if (ret == 0)
        {
            retFlag = true;
        }
        return retFlag;
    }

    @Override
    public boolean onPlay()
    {
        // With no player registered, the request fails with false instead of throwing; the methods
        // below follow the same pattern.
        return playerController==null?false:playerController.onPlay();
    }

    @Override
    public boolean onPause()
    {
        return playerController==null?false:playerController.onPause();
    }

    @Override
    public boolean onStop()
    {
        return playerController==null?false:playerController.onStop();
    }

    @Override
    public boolean onSetUri(MediaInfo media)
    {
        return playerController==null?false:playerController.onSetUri(media);
    }

    @Override
    public boolean onSetNextUri(MediaInfo media)
    {
        return playerController==null?false:playerController.onSetNextUri(media);
    }

    @Override
    public boolean onSeek(String target)
    {
        return playerController==null?false:playerController.onSeek(target);
    }

    @Override
    public PositionInfo onGetPositionInfo()
    {
        // Returns null, not a default PositionInfo, when no player is registered.
        return playerController==null?null:playerController.onGetPositionInfo();
    }

    @Override
    public boolean onSetVolume(int volume)
    {
        return playerController==null?false:playerController.onSetVolume(volume);
    }

    @Override
    public boolean onSetMute(Boolean isMute)
    {
        return playerController==null?false:playerController.onSetMute(isMute);
    }
}
