package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * DlnaVolumeInfoEvent info.
 *
 *     
 */
public class DlnaVolumeInfoEventValue {
    /**
     * DLNA 设备id.
     */
    private int deviceId;
    
    /**
     * 实例id.
     */
    private int instanceId;
    
    /**
     * 声道.
     */
    private int channel;
    
    /**
     * 当前音量大小.
     */
    private int currentVol;
    
    /**
     * init methods. 
     */
    public DlnaVolumeInfoEventValue() {
    }

    /**
     * init methods.
     * 
     * @param deviceId     device id
     * @param instanceId   instance id
     * @param channel      channel id
     * @param currentVol   volume value
     */
    public DlnaVolumeInfoEventValue(int deviceId, int instanceId, int channel,
            int currentVol) {
        // Fields are stored as given; no range check on channel or volume.
        this.deviceId = deviceId;
        this.instanceId = instanceId;
        this.channel = channel;
        this.currentVol = currentVol;
    }

    /**
     * get device id.
     * 
     * @return device id
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * set device id.
     * 
     * @param deviceId device id
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * get instance id.
     * 
     * @return instance id
     */
    public int getInstanceId() {
        return instanceId;
    }

    /**
     * set instance id.
     * 
     * @param instanceId  instance id
     */
    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * get channel id.
     * 
     * @return  channel id
     */
    public int getChannel() {
        return channel;
    }
    
    /**
     * set channel id.
     * 
     * @param channel  channel id
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * get current volume.
     * 
     * @return  current volume
     */
    public int getCurrentVol() {
        // Volume is returned exactly as set; this class defines no scale.
        return currentVol;
    }

    /**
     * set current volume.
     * 
     * @param currentVol  current volume
     */
    public void setCurrentVol(int currentVol) {
        this.currentVol = currentVol;
    }

    
    @Override
    public String toString() {
        // The label printed here differs from the class name.
        return "DlnaVolumeInfoEvent [deviceId="
                + deviceId + ", instanceId=" + instanceId + ", channel="
                + channel + ", currentVol=" + currentVol + "]";
    }
}
