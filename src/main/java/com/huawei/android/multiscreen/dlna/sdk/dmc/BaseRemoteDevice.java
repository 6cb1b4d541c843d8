/*
 * Holds the descriptive state of one discovered remote device (identifier, display name, product
 * type, numeric id, network address, maker and version-match result) and returns it through the
 * getters required by IRemoteDevice. Public setters fill the fields in, and the fields are
 * protected so subclasses can also set them directly. No setter checks its input, so whatever is
 * passed, including null, is read back unchanged.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EVersionMatching;

/**
 * 远程设备基类
 */
public abstract class BaseRemoteDevice implements IRemoteDevice
{
    
    protected String udn;
    
    protected String name;
    
    protected EDlnaProductType productType;
    
    /**
     * Stays 0 until setDeviceId is called, since an int field cannot be null like the other
     * fields.
     */
    protected int deviceId;
    
    protected String ip;
    
    protected String manufacturer;
    
    protected EVersionMatching versionMatching;
    
    @Override
    public String getUDN()
    {
        return udn;
    }
    
    public void setUDN(String _udn)
    {
        this.udn = _udn;
    }
    
    @Override
    public String getName()
    {
        return name;
    }
    
    @Override
    public EDlnaProductType getProductType()
    {
        return productType;
    }
    
    @Override
    public int getDeviceId()
    {
        return deviceId;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setProductType(EDlnaProductType productType)
    {
        this.productType = productType;
    }
    
    public void setDeviceId(int deviceId)
    {
        this.deviceId = deviceId;
    }
    
    /**
     * Stored as given, with no check of address format.
     */
    public void setIP(String ip)
    {
        this.ip = ip;
        
    }
    
    @Override
    public String getIP()
    {
        
        return ip;
    }
    
    @Override
    public String getManufacturer()
    {
        
        return manufacturer;
    }
    
    public void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }
    
    @Override
    public EVersionMatching getVersionMatching()
    {
        
        return versionMatching;
    }
    
    public void setVersionMatching(EVersionMatching versionMatching)
    {
        this.versionMatching = versionMatching;
    }
    
}
