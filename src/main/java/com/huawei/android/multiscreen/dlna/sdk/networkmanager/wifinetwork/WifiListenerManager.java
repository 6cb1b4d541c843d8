/*
 * Keeps a registry of WifiStateListener objects behind one shared instance and passes connected,
 * lost and changed events to each of them. Registration, removal and every broadcast lock the same
 * list, so no other thread can change it while a broadcast walks it. Callbacks run on the
 * notifying thread while that lock is held. Null entries are tolerated on insert and dropped
 * during the next broadcast.
 */
package com.huawei.android.multiscreen.dlna.sdk.networkmanager.wifinetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiListenerManager
{
    
    /**
     * Duplicates are allowed, so a listener added twice is notified twice per event.
     */
    private List<WifiStateListener> wifiStateListenerList = new ArrayList<>();
    
    private static WifiListenerManager wifiListenerManager;
    
    public static WifiListenerManager getInstance()
    {
        // Created on the first call and returned unchanged on every later call.
        if (null == wifiListenerManager)
        {
            wifiListenerManager = new WifiListenerManager();
        }
        return wifiListenerManager;
    }
    
    /**
     * 
     * 添加网络监听器.<br/>
     * <p>
     * </p>
     * 
     * @param wifiStateListener
     */
    public void addWifiStateListener(WifiStateListener wifiStateListener)
    {
        synchronized (wifiStateListenerList)
        {
            // Null is accepted here; it is purged lazily by whichever notify method runs next.
            wifiStateListenerList.add(wifiStateListener);
        }
    }
    
    /**
     * 
     * 删除网络监听器.<br/>
     * <p>
     * </p>
     * 
     * @param wifiStateListener
     */
    public void removeWifiStateListener(WifiStateListener wifiStateListener)
    {
        synchronized (wifiStateListenerList)
        {
            // ArrayList.remove(Object) deletes only the first entry equal to the argument, so one
            // duplicate stays registered.
            wifiStateListenerList.remove(wifiStateListener);
        }
    }
    
    public void notifyWifiStateConnect()
    {
        synchronized (wifiStateListenerList)
        {
            // An explicit iterator is used so null entries can be removed mid-walk through
            // Iterator.remove without a ConcurrentModificationException.
            Iterator<WifiStateListener> wifiStateListenerIterator = wifiStateListenerList.iterator();
            
            while (wifiStateListenerIterator.hasNext())
            {
                WifiStateListener wifiStateListener = wifiStateListenerIterator.next();
                if (null == wifiStateListener)
                {
                    wifiStateListenerIterator.remove();
                    continue;
                }
                
                // Listeners are called in registration order.
                wifiStateListener.wifiConnected();
            }
        }
    }
    
    public void notifyWifiStateLost()
    {
        synchronized (wifiStateListenerList)
        {
            Iterator<WifiStateListener> wifiStateListenerIterator = wifiStateListenerList.iterator();
            
            while (wifiStateListenerIterator.hasNext())
            {
                WifiStateListener wifiStateListener = wifiStateListenerIterator.next();
                if (null == wifiStateListener)
                {
                    wifiStateListenerIterator.remove();
                    continue;
                }
                
                // Same walk and null purge as notifyWifiStateConnect, with a different callback.
                wifiStateListener.wifiLost();
            }
        }
    }
    
    public void notifyWifiStateChanged()
    {
        synchronized (wifiStateListenerList)
        {
            Iterator<WifiStateListener> wifiStateListenerIterator = wifiStateListenerList.iterator();
            
            while (wifiStateListenerIterator.hasNext())
            {
                WifiStateListener wifiStateListener = wifiStateListenerIterator.next();
                if (null == wifiStateListener)
                {
                    wifiStateListenerIterator.remove();
                    continue;
                }
                
                // Same pattern again, signalling a change rather than a connect or loss.
                wifiStateListener.wifiChanged();
            }
        }
    }
}
