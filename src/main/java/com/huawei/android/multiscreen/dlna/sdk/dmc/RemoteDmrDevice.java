/*
 * Represents a remote playback device that creates its transport controller on first request and
 * asks the native layer for the device's Huawei id on each call.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAHuaweiIdInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

/**
 * 表示远程DMR(播放设备)端目标设备，这类设备是可播放远程音频、视频和图片的设备。
 * 
 */
public class RemoteDmrDevice extends BaseRemoteDevice implements IRemoteDmrDevice {

    private IDmcTransportController transportController;

    @Override
    public IDmcTransportController getTransportController() {
        // Created lazily with the device id current at the first call; later calls reuse the same
        // controller.
        if (this.transportController == null) {

            this.transportController = new DmcTransportController(getDeviceId());
        }
        return this.transportController;
    }

    @Override
    public String toString() {
        return "RemoteDmrDevice [name=" + name + ", productType=" + productType + ", deviceId=" + deviceId + ", udn="
                + udn + "]";
    }

    @Override
    public String getHuaweiId() {
        String huaweiId = null;
        DLNAHuaweiIdInfo info = DlnaUniswitch.getInstance().dlnaApiDmcGetHuaweiId(deviceId, 0);
        // Null is returned when the native call yields no info or a non-zero return value.
        if (info != null && info.getReturnValue() == 0) {
            huaweiId = info.getHuaweiId();
        }
        return huaweiId;
    }

}
