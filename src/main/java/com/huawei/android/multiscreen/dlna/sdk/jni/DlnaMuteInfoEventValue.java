/*
 * Carries one mute state report for a device, an instance and a sound channel, built either empty
 * for the setters or in one step by the four argument constructor, and printed by toString.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * DLNAmute 静音info
 * 
 */
public class DlnaMuteInfoEventValue {
    /**
     * 设备id
     */
    private int deviceId;
    
    /**
     * 实例id
     */
    private int instanceId;
    
    /**
     * 声音通道
     */
    private int channel;
    
    /**
     * 值为1时表示该通道静音
     */
    private int currentMute;

    public DlnaMuteInfoEventValue() {
    }

    public DlnaMuteInfoEventValue(int deviceId, int instanceId, int channel,
            int currentVol) {
        this.deviceId = deviceId;
        this.instanceId = instanceId;
        this.channel = channel;
        // The last argument, named currentVol, is stored as the mute flag; per the field comment a
        // value of 1 means the channel is muted.
        currentMute = currentVol;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getCurrentMute() {
        return currentMute;
    }

    /**
     * Takes the mute flag as well, with 1 meaning muted; other values are stored unchanged.
     */
    public void setCurrentMute(int currentVol) {
        currentMute = currentVol;
    }

    @Override
    public String toString() {
        return "DlnaMuteInfoEventValue [deviceId=" + deviceId + ", instanceId="
                + instanceId + ", channel=" + channel + ", currentMute="
                + currentMute + "]";
    }
}
