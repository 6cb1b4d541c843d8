package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * the player mode to play media.
 * 
 * 
 * @deprecated
 */
@Deprecated
public enum EPlayerMode
{
    /**
     * local android player.
     */
    LocalPlayer,

    /**
     * dlna player.
     */
    DmpPlayer,

    /**
     * dlna renderer.
     */
    DmrPlayer
}
