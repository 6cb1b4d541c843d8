package com.huawei.android.multiscreen.dlna.sdk.dmr;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.IDevice;

/**
 * The interface defined Dmr device<br>
 */
public interface IDmrDevice extends IDevice
{
    /**
     * Get the IDmrTransportController which can play or pause media.<br>
     * 
     * @return the instance of IDmrTransportController
     */
    IDmrTransportController getDmrTransportController();
    
    /**
     * Set huaweiId.<br>
     * 
     * @param huaweiId the huaweiId to set
     * @return true if the huaweiId was set successfully
     */
    boolean setHuaweiId(String huaweiId);
    
    /**
     * Get huaweiId.<br>
     * 
     * @return the huaweiId last set successfully
     */
    String getHuaweiId();
}
