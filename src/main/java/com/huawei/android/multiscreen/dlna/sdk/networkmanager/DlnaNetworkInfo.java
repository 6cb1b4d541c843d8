/*
 * Mutable holder for one network's name, type, IP address and MAC address, filled either all at
 * once by the constructor or field by field through setters. Only the MAC setter alters its input,
 * so the form of the stored MAC depends on which path set it.
 */
package com.huawei.android.multiscreen.dlna.sdk.networkmanager;

/**
 * <p>
 * 描述：网络信息
 * </p>
 * 
 */
public class DlnaNetworkInfo
{
    
    private String networkName;
    
    private ENetworkType networkType;
    
    private String ipAddress;
    
    /**
     * Stored without colons only when it arrives through setMacAddress; the constructor keeps
     * whatever text it is given.
     */
    private String macAddress;
    
    /**
     * 默认构造函数
     */
    public DlnaNetworkInfo()
    {
    }
    
    /**
     * 构造函数
     * 
     * @param networkName 网络名
     * @param networkEnum 网络类型枚举
     * @param ipAddress ip地址
     * @param macAddress 地址
     */
    public DlnaNetworkInfo(String networkName, ENetworkType networkEnum,
            String ipAddress, String macAddress)
    {
        this.networkName = networkName;
        this.networkType = networkEnum;
        this.ipAddress = ipAddress;
        // Stored unchanged, so "AA:BB:CC:DD:EE:FF" keeps its colons here, unlike with
        // setMacAddress.
        this.macAddress = macAddress;
    }
    
    /**
     * 设置网络名称
     */
    public void setNetworkName(String networkName)
    {
        this.networkName = networkName;
    }
    
    /**
     * 获取网络名称
     */
    public String getNetworkName()
    {
        return networkName;
    }
    
    /**
     * 设置网络类型
     */
    public void setNetworkType(ENetworkType networkType)
    {
        this.networkType = networkType;
    }
    
    /**
     * 获取网络类型
     */
    public ENetworkType getNetworkType()
    {
        return networkType;
    }
    
    /**
     * 设置IP地址
     */
    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }
    
    /**
     * 获取IP地址
     */
    public String getIpAddress()
    {
        return ipAddress;
    }
    
    /**
     * 设置Mac地址
     */
    public void setMacAddress(String macAddress)
    {
        // 去掉冒号
        if (null != macAddress)
        {
            // Example: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; a null value skips this step
            // and is stored as null.
            macAddress = macAddress.replace(":", "");
        }
        
        this.macAddress = macAddress;
    }
    
    /**
     * 获取Mac地址
     */
    public String getMacAddress()
    {
        // Returns whichever form was last stored, with or without colons.
        return macAddress;
    }
}
