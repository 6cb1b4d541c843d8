/*
 * Represents a remote input-control device whose controller is created once, on first request,
 * with the device id current then.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public class RemoteRcuDevice extends BaseRemoteDevice implements IRemoteRcuDevice{

    private IRcuController rcuController;

    @Override
    public IRcuController getRcuController() {
        if (rcuController == null) {
            rcuController = new RcuController(getDeviceId());
        }
        return rcuController;
    }

}
