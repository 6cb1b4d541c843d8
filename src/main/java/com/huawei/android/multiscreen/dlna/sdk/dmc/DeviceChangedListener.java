package com.huawei.android.multiscreen.dlna.sdk.dmc;

/**
 * 发现的远程设备变化侦听器
 */
public interface DeviceChangedListener
{
    /**
     * 发现远程设备上线
     * 
     * @param aDevice 远程设备
     */
    void onDeviceUp(IRemoteDevice aDevice);
    
    /**
     * 发现远程设备下线
     * 
     * @param aDevice 远程设备
     */
    void onDeviceDown(IRemoteDevice aDevice);
}
