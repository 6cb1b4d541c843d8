/*
 * Renderer-side device that owns one transport controller and records a Huawei ID. The ID is kept
 * locally only after the native DLNA layer accepts it.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmr;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.BaseDevice;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

/**
 * The implement of IDmrDevice<br>
 */
public class DmrDevice extends BaseDevice implements IDmrDevice
{
    private String huaweiId = null;

    /**
     * Created once with the device, so every call to getDmrTransportController returns the same
     * instance.
     */
    private IDmrTransportController dmrTransportController = new DmrTransportController();

    /**
     * Construct a new DmrDevice instance
     */
    public DmrDevice()
    {
        super();
    }
    
    @Override
    public IDmrTransportController getDmrTransportController()
    {
        return dmrTransportController;
    }
    
    @Override
    public boolean setHuaweiId(String huaweiId)
    {
        boolean retFlag = false;
        // The native layer reports success as 0; any other code leaves the stored ID unchanged and
        // returns false.
        int ret = DlnaUniswitch.getInstance().dlnaApiDmrSetHuaweiId(huaweiId);
        if(ret == 0)
        {
            this.huaweiId = huaweiId;
            retFlag = true;
        }
        return retFlag;
    }
    
    @Override
    public String getHuaweiId()
    {
        // Returns null until a setHuaweiId call has succeeded.
        return this.huaweiId;
    }
}
