package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * rcu.
 * 
 *     
 */
public class RcuDeviceProfile {
    /**
     * 短名称 3~128字.
     */
    private String scShortName;
    
    /**
     * 设备能力版本号 4字.
     */
    private String scVersion;
    
    /**
     * 支持的图片编码格式 3~256 多个以分隔符 "；"间隔.
     */
    private String scImageEncoding;
    
    /**
     * 支持服务器音量控制 0-不支持 1-支持 0或 1.
     */
    private boolean bServerVolumeControl;

    /**
     * 设备所带屏幕的宽度范围 0-16384.
     */
    private int ulDisplayWidth;
    
    /**
     * 设备所带屏幕的高度范围 0-16384.
     */
    private int ulDisplayHeight;
    
    // MF仅支持video镜像显示 0-不需要 1-需要.
    private boolean bVideoViewPortRequired;

    /**
     * get short name.
     * 
     * @return short name
     */
    public String getScShortName() {
        // Short name is the only field with a getter; the other profile fields cannot be read
        // outside this class.
        return scShortName;
    }
}
