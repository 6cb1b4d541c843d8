package com.huawei.android.multiscreen.mirror.sdk.structs;

import android.view.Surface;

/**
 * Sink端属性<br>
 *
 */
public class SSinkProperty {
    /**
     * 是否支持audio
     */
    private boolean mSupportAudio;
    /**
     * 是否支持video
     */
    private boolean mSupportVideo;
    /**
     * width
     */
    private int mWidth;
    /**
     * height
     */
    private int mHeight;
    /**
     * ipaddress
     */
    private String mIPAddress;
    /**
     * mac地址
     */
    private String mMacAddress;
    /**
     * 设备名
     */
    private String mDeviceName;
    /**
     * surface
     */
    private Surface mSurface;

    /**
     * SSinkProperty
     * 
     * @param supportAudio supportAudio
     * @param supportVideo supportVideo
     * @param width width
     * @param height height
     * @param ipaddress ipaddress
     * @param macAddress macAddress
     * @param deviceName deviceName
     * @param surface surface
     */
    public SSinkProperty(boolean supportAudio, boolean supportVideo, int width, int height, String ipaddress,
            String macAddress, String deviceName, Surface surface) {
        // Width and height are kept as given; nothing here rejects zero or negative sizes, so any
        // limit must be enforced by the code that uses them.
        this.mSupportAudio = supportAudio;
        this.mSupportVideo = supportVideo;
        this.mWidth = width;
        this.mHeight = height;
        this.mIPAddress = ipaddress;
        this.mMacAddress = macAddress;
        this.mDeviceName = deviceName;
        // The Surface is held by reference and not copied; its lifetime stays with whoever created
        // it.
        this.mSurface = surface;
    }

    /**
     * SSinkProperty 构造，不带surface
     * 
     * @param supportAudio supportAudio
     * @param supportVideo supportVideo
     * @param width width
     * @param height height
     * @param ipaddress ipaddress
     * @param macAddress macAddress
     * @param deviceName deviceName
     */
    public SSinkProperty(boolean supportAudio, boolean supportVideo, int width, int height, String ipaddress,
            String macAddress, String deviceName) {
        // This constructor leaves the Surface null. Readers of getSurface must handle null until
        // setSurface is called.
        this(supportAudio, supportVideo, width, height, ipaddress, macAddress, deviceName, null);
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
     * 设置是否支持audio
     * 
     * @param supportAudio supportAudio
     */
    public void setSupportAudio(boolean supportAudio) {
        this.mSupportAudio = supportAudio;
    }

    /**
     * 是否支持video
     * 
     * @return boolean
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
        this.mSupportVideo = supportVideo;
    }

    /**
     * 获取Width
     * 
     * @return Width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * 设置Width
     * 
     * @param width Width
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }

    /**
     * 获取Height
     * 
     * @return Height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * 设置Height
     * 
     * @param height Height
     */
    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * 获取IPAddress
     * 
     * @return mIPAddress
     */
    public String getIPAddress() {
        return mIPAddress;
    }

    /**
     * 设置mIPAddress
     * 
     * @param iPAddress mIPAddress
     */
    public void setIPAddress(String iPAddress) {
        this.mIPAddress = iPAddress;
    }

    /**
     * 获取mMacAddress
     * 
     * @return mMacAddress
     */
    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * 设置mMacAddress
     * 
     * @param macAddress mMacAddress
     */
    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }

    /**
     * 获取DeviceName
     * 
     * @return deviceName
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * 设置mDeviceName
     * 
     * @param deviceName mDeviceName
     */
    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    /**
     * 获取Surface
     * 
     * @return {See @Surface}
     */
    public Surface getSurface() {
        return mSurface;
    }

    /**
     * 设置Surface
     * 
     * @param surface {See @Surface}
     */
    public void setSurface(Surface surface) {
        // Replacing the Surface only swaps the stored reference. It does not release the previous
        // one.
        this.mSurface = surface;
    }
}
