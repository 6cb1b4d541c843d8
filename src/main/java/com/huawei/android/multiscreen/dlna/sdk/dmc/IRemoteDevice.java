package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EVersionMatching;

/**************************************************************************
 * 类名: IRemoteDevice
 * 功能: 远程设备接口
 **************************************************************************/
public interface IRemoteDevice
{
    /**
     * 获取远程设备ID
     * 
     * @return 远程设备ID
     */
    int getDeviceId();

    /**
     * 获取远程设备名称
     * 
     * @return 远程设备名称
     */
    String getName();

    /**
     * 获取远程设备制造商
     * 
     * @return 远程设备制造商
     */
    String getManufacturer();

    /**
     * 获取远程设备产品类型
     * 
     * @return 远程设备产品类型
     */
    EDlnaProductType getProductType();

    /**
     * 获取远程设备IP地址
     * 
     * @return 远程设备IP地址
     */
    String getIP();

    /**
     * 获取远程设备UDN
     * 
     * @return 远程设备UDN
     */
    String getUDN();
    
    /**
     * 获取远程设备版本匹配
     * @return 远程设备版本匹配
     */
    EVersionMatching getVersionMatching();
}
