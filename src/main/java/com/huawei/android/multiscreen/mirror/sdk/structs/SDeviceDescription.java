package com.huawei.android.multiscreen.mirror.sdk.structs;

import com.huawei.android.multiscreen.mirror.sdk.api.EStatus;

/**
 * 设备描述<br>
 *
 */
public class SDeviceDescription {

    /**
     * device id
     */
    private int mDeviceID;

    /**
     * device ip
     */
    private String mDeviceIP;

    /**
     * device name
     */
    private String mDeviceName;
    /**
     * base url
     */
    private String mBaseUrl;

    /**
     * UDN信息
     */
    private String mUdn;
    /**
     * 设备类型
     */
    private int mDeviceType;
    /**
     * Component ID has no Javadoc of its own; both public constructors set it, and the IP-and-name
     * constructor sets it to an empty string rather than null.
     */
    private String mComponentID;

    /**
     * device status
     * 
     * @see com.huawei.android.multiscreen.mirror.sdk.api.EStatus
     */
    private EStatus mDeviceStatus;

    /**
     * 版本匹配情况
     */
    private int mVersionMatchingFlag = 0;

    /**
     * 根据设备ip以及设备名构造
     * 
     * @param deviceIP deviceIP
     * @param deviceName deviceName
     */
    public SDeviceDescription(String deviceIP, String deviceName) {
        // Devices known only by IP and name get device ID 0, an empty component ID and STOPPED
        // status, and fall through to the defaults of the five-argument constructor.
        this(0, deviceIP, deviceName, "", EStatus.STOPPED);
    }

    /**
     * 构造设备描述，设备类型为101
     * 
     * @param deviceID deviceID
     * @param deviceIP deviceIP
     * @param deviceName deviceName
     * @param compID compID
     * @param deviceStatus deviceStatus
     */
    public SDeviceDescription(int deviceID, String deviceIP, String deviceName, String compID, EStatus deviceStatus) {
        // Every public path lands here, so base URL and UDN start as empty strings, device type is
        // always 101 and the version matching flag is 0. Base URL and device type have no setter,
        // so they stay at these values for the object's life.
        this(deviceID, deviceIP, deviceName, compID, deviceStatus, "", "",
                101,0);
    }

    /**
     * Kept private so callers cannot choose the base URL, device type or version flag at
     * construction; any caller that needs them must go through this constructor.
     */
    private SDeviceDescription(int deviceID, String deviceIP, String deviceName, String compID, EStatus deviceStatus,
            String baseUrl, String udn, int deviceType,int versionMatchingFlag) {
        this.mDeviceID = deviceID;
        this.mDeviceIP = deviceIP;
        this.mDeviceName = deviceName;
        this.mComponentID = compID;
        this.mDeviceStatus = deviceStatus;
        this.mBaseUrl = baseUrl;
        this.mUdn = udn;
        this.mDeviceType = deviceType;
        // This overwrites the field initializer of 0 with the argument, so the initializer only
        // matters if another constructor skips this one.
        this.mVersionMatchingFlag = versionMatchingFlag;
    }

    /**
     * 获取DeviceID
     * 
     * @return DeviceID
     */
    public int getDeviceID() {
        return mDeviceID;
    }

    /**
     * 设置Device ID
     * 
     * @param deviceID deviceID
     */
    public void setDeviceID(int deviceID) {
        // Setters take values as given with no range or null check, so an ID of 0 cannot be told
        // apart from the default.
        this.mDeviceID = deviceID;
    }

    /**
     * 获取Device IP
     * 
     * @return Device IP
     */
    public String getDeviceIP() {
        return mDeviceIP;
    }

    /**
     * 设置Device IP
     * 
     * @param deviceIP deviceIP
     */
    public void setDeviceIP(String deviceIP) {
        this.mDeviceIP = deviceIP;
    }

    /**
     * 获取Device Name
     * 
     * @return DeviceName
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

    /**
     * 获取ComponentID
     * 
     * @return ComponentID
     */
    public String getComponentID() {
        return mComponentID;
    }

    /**
     * 设置ComponentID
     * 
     * @param componentID componentID
     */
    public void setComponentID(String componentID) {
        this.mComponentID = componentID;
    }

    /**
     * 获取设备状态
     * 
     * @return EStatus
     * @see com.huawei.android.multiscreen.mirror.sdk.api.EStatus
     */
    public EStatus getDeviceStatus() {
        return mDeviceStatus;
    }

    /**
     * 设置设备状态
     * 
     * @param deviceStatus deviceStatus
     * @see com.huawei.android.multiscreen.mirror.sdk.api.EStatus
     */
    public void setDeviceStatus(EStatus deviceStatus) {
        this.mDeviceStatus = deviceStatus;
    }

    /**
     * 获取UDN信息
     * 
     * @return upnp关键字
     */
    public String getUdn() {
        return mUdn;
    }

    /**
     * 设置UDN信息
     * 
     * @param udn upnp关键字
     */
    public void setUdn(String udn) {
        // The UDN can be replaced after construction, but the base URL stays at the empty string
        // set in the constructor.
        this.mUdn = udn;
    }

    /**
     * 获取版本匹配情况
     * 
     * @return 版本匹配情况
     */
    public int getVersionMatchingFlag() {
        return mVersionMatchingFlag;
    }

    /**
     * 设置版本匹配情况
     * 
     * @param versionMatchingFlag 版本匹配情况
     */
    public void setVersionMatchingFlag(int versionMatchingFlag) {
        this.mVersionMatchingFlag = versionMatchingFlag;
    }
}
