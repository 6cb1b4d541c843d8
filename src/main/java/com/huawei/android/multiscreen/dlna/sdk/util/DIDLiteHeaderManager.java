/*
 * Keeps one DIDL-Lite start tag per integer device id in a single process-wide map, reached
 * through a lazily created shared instance. Callers store a tag with a device id, read it back
 * later, and remove it when the device is done with it.
 */
package com.huawei.android.multiscreen.dlna.sdk.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * DIDLiteHeader以设备ID为Key 的管理类
 * </p>
 * 
 */
public class DIDLiteHeaderManager
{

    /**
     * Created on the first getInstance call and then reused.
     */
    private static DIDLiteHeaderManager instance = null;
    private Map<Integer, String> deviceDIDLLiteHeaderMap = new ConcurrentHashMap<Integer, String>();

    private DIDLiteHeaderManager()
    {

    }

    /**
     * 获取单例，首次调用时初始化
     */
    public static DIDLiteHeaderManager getInstance()
    {
        if (null == instance)
        {
            instance = new DIDLiteHeaderManager();
        }
        return instance;
    }

    /**
     * Returns the live map, so changes made through it show up for every user of the manager.
     */
    public Map<Integer, String> getDeviceDIDLLITEHeaderMap()
    {
        return deviceDIDLLiteHeaderMap;
    }

    public void setDeviceDIDLLiteHeader(int did, String DIDLLiteHeader)
    {
        // ConcurrentHashMap rejects null values, so this check keeps put from throwing; a null
        // header leaves any earlier entry in place.
        if (DIDLLiteHeader != null)
            this.deviceDIDLLiteHeaderMap.put(did, DIDLLiteHeader);
    }

    public void removeDeviceDIDLLiteHeader(int did)
    {
        if (deviceDIDLLiteHeaderMap.containsKey(did))
        {
            deviceDIDLLiteHeaderMap.remove(did);
        }
    }

    public String getDeviceDIDLLiteHeader(int did)
    {
        // Null when no header has been stored for this id.
        return deviceDIDLLiteHeaderMap.get(did);
    }

}
