package com.huawei.android.multiscreen.dlna.sdk.dmc.upload;

/**
 * class for convert file name to extention and class/proctocol 
 * info this object sould be returned by utility class MetaDataUtil
 */
public class FileNameConvertInfo
{
    private String extension;
    private String mimeClass; 
    private String mimeProtocol;
    
    public void setExtension(String extension)
    {
        this.extension = extension;
    }
    
    public void setMimeClass(String mimeClass)
    {
        this.mimeClass = mimeClass;
    }
    
    public void setMimeProtocol(String mimeProtocol)
    {
        this.mimeProtocol = mimeProtocol;
    }
    
    public String getExtension()
    {
        return extension;
    }
    
    public String getMimeClass()
    {
        return mimeClass;
    }
    
    public String getMimeProtocol()
    {
        return mimeProtocol;
    }
}
