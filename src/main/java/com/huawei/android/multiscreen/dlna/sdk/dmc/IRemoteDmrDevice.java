package com.huawei.android.multiscreen.dlna.sdk.dmc;

/**************************************************************************
 * 类名: IRemoteDmrDevice
 * 功能: 远程数字传输设备
 **************************************************************************/
public interface IRemoteDmrDevice extends IRemoteDevice
{
    /**
     * [获取UPnP传输控制器]
     * 
     * @return 传输控制器
     */
    IDmcTransportController getTransportController();

    /**
     * 获取该设备的华为账号信息
     * 
     * @return 华为账号信息
     */
    String getHuaweiId();
}
