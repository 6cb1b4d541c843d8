/*
 * Represents a remote media server device that owns one media manager and one TV manager and keeps
 * both pointed at its own device id. Support flags for EPG and tuner start false and are changed
 * only through their setters.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public class RemoteDmsDevice extends BaseRemoteDevice implements IRemoteDmsDevice {

    private boolean canSupportEpg = false;

    private boolean canSupportTUNER = false;

    private MediaManager mediaManager;
    private TVManager tvManager;

    public RemoteDmsDevice() {
        super();
        // Both managers are built with the id the base class holds at construction; setDeviceId
        // below re-targets them when the id changes.
        mediaManager = new MediaManager(getDeviceId());
        tvManager = new TVManager(getDeviceId());
    }

    /**
     * 设置目标设备的id，见BaseRemoteDevice.getDeviceId()，并同步到媒体管理器和TV管理器
     * 
     * @param deviceId
     */
    @Override
    public void setDeviceId(int deviceId) {
        // The base id is set first, then copied into both managers so all later native calls use
        // the new id.
        super.setDeviceId(deviceId);
        mediaManager.setDeviceId(deviceId);
        tvManager.setDeviceId(deviceId);
    }

    @Override
    public IMediaManager getMediaManager() {
        return mediaManager;
    }

    /**
     * 未实现 DMS是否可以上传文件到DMS
     * 
     * @return
     */
    @Override
    public boolean canUpload() {
        return false;
    }

    @Override
    public String toString() {
        return "RemoteDmsDevice [name=" + name + ", productType=" + productType + ", deviceId=" + deviceId + ", udn="
                + udn + "]";
    }

    @Override
    public boolean canSupportEPG() {
        return canSupportEpg;
    }

    /**
     * 是否支持TUNER
     * 
     * @return
     */
    @Override
    public boolean canSupportTUNER() {
        return canSupportTUNER;
    }

    /**
     * 是否支持EPG
     * 
     * @param isSupportEPG
     */
    public void setIsSupportEPG(boolean isSupportEPG) {
        this.canSupportEpg = isSupportEPG;
    }

    /**
     * 是否支持TUNER
     * 
     * @param isSupportTUNER
     */
    public void setIsSupportTUNER(boolean isSupportTUNER) {
        this.canSupportTUNER = isSupportTUNER;
    }

    @Override
    public ITVManager getTVManager() {
        return tvManager;
    }

}
