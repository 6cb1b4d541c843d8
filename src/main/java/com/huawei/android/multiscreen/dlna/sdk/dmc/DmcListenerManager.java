/*
 * Lazily created process-wide singleton that keeps at most one volume listener per device id and
 * hands volume reports to the listener registered for that id. Registration, removal and delivery
 * all lock the same map, so they never interleave.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;

import java.util.HashMap;
import java.util.Map;

public class DmcListenerManager
{
    private static DmcListenerManager instance = null;
    
    private Map<Integer, VolumeChangedListener> listenerMap = new HashMap<Integer, VolumeChangedListener>();
    
    /**
     * The method is synchronized on the class, so concurrent first calls still create only one
     * instance.
     */
    public synchronized static DmcListenerManager getInstance()
    {
        if (instance == null)
        {
            instance = new DmcListenerManager();
        }
        return instance;
    }
    
    private DmcListenerManager()
    {
        
    }
    
    public void addVolumeChangedListener(int deviceID, VolumeChangedListener listener)
    {
        synchronized (listenerMap)
        {
            // Putting an id that is already present replaces the earlier listener.
            listenerMap.put(deviceID, listener);
        }
    }
    
    public void removeVolumeChangedListener(int deviceID)
    {
        synchronized (listenerMap)
        {
            listenerMap.remove(deviceID);
        }
    }
    
    /**
     * Only the volume reaches the listener; instanceID and rCSInstanceID are ignored, and a report
     * for an unregistered id is dropped silently.
     */
    public void dmcSyncVolume(int deviceId, int instanceID, int rCSInstanceID, int volume)
    {
        synchronized (listenerMap)
        {
            if (listenerMap.containsKey(deviceId))
            {
                VolumeInfo info = new VolumeInfo();
                info.setCurrentVolume(volume);
                VolumeChangedListener listener = listenerMap.get(deviceId);
                // The listener runs while the map lock is held, so a slow listener delays add and
                // remove calls.
                listener.onVolumeChange(info);
            }
        }
    }
    
}
