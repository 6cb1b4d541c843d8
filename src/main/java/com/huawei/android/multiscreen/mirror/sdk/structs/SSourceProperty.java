package com.huawei.android.multiscreen.mirror.sdk.structs;

/**
 * 投影端属性
 * 
 */
public class SSourceProperty {

    /**
     * 是否支持Audio
     */
    private boolean mSupportAudio;
    /**
     * 是否支持Video
     */
    private boolean mSupportVideo;
    /**
     * 设备名
     */
    private String mDeviceName;

    /**
     * 构造
     * 
     * @param supportAudio supportAudio
     * @param supportVideo supportVideo
     * @param deviceName deviceName
     */
    public SSourceProperty(boolean supportAudio, boolean supportVideo, String deviceName) {
        // Unlike the sink property, the source carries no size, address or Surface, only
        // capability flags and a name.
        this.mSupportAudio = supportAudio;
        this.mSupportVideo = supportVideo;
        this.mDeviceName = deviceName;
    }

    /**
     * 是否支持audio
     * 
     * @return boolean
     */
    public boolean isSupportAudio() {
        return mSupportAudio;
    }

    /**
     * 设置audio
     * 
     * @param supportAudio support Audio
     */
    public void setSupportAudio(boolean supportAudio) {
        this.mSupportAudio = supportAudio;
    }

    /**
     * 是否支持video
     * 
     * @return mSupportVideo
     */
    public boolean isSupportVideo() {
        return mSupportVideo;
    }

    /**
     * 设置是否支持video
     * 
     * @param supportVideo supportVideo
     */
    public void setSupportVideo(boolean supportVideo) {
        // The audio and video flags are independent, so both can be false; nothing here requires
        // at least one to be supported.
        this.mSupportVideo = supportVideo;
    }

    /**
     * 获取DeviceName
     * 
     * @return mDeviceName
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * 设置DeviceName
     * 
     * @param deviceName deviceName
     */
    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }
}
