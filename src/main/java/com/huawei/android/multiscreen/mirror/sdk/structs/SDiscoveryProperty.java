package com.huawei.android.multiscreen.mirror.sdk.structs;

/**
 * 设备发现属性
 * 
 */
public class SDiscoveryProperty {
    /**
     * IP地址
     */
    private String mIPAddress;
    /**
     * MAC地址
     */
    private String mMacAddress;

    /**
     * 构造
     * 
     * @param iPAddress IP地址
     * @param macAddress MAC地址
     */
    public SDiscoveryProperty(String iPAddress, String macAddress) {
        // Both addresses are stored as given strings; no format or null check is made here.
        this.mIPAddress = iPAddress;
        this.mMacAddress = macAddress;
    }

    /**
     * 获取IP地址
     * 
     * @return IP地址
     */
    public String getIPAddress() {
        return mIPAddress;
    }

    /**
     * 设置IP地址
     * 
     * @param iPAddress IP地址
     */
    public void setIPAddress(String iPAddress) {
        this.mIPAddress = iPAddress;
    }

    /**
     * 获取MAC地址
     * 
     * @return MAC地址
     */
    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * 设置MAC地址
     * 
     * @param macAddress MAC地址
     */
    public void setMacAddress(String macAddress) {
        // Setters allow the properties to change after construction, so holders of a shared
        // instance see each update.
        this.mMacAddress = macAddress;
    }
}
