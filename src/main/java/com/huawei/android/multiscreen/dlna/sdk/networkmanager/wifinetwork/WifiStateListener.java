package com.huawei.android.multiscreen.dlna.sdk.networkmanager.wifinetwork;

/**
 * Receives WiFi events from WifiListenerManager. Each callback is called while the manager's
 * listener list is locked.
 */
public interface WifiStateListener
{
    /**
     * 
     * wifi已连接
     * <br/>
     * <p>
     * </p>
     * 
     */
    public void wifiConnected();
    
    /**
     * 
     * wifi丢失
     * <br/>
     * <p>
     * </p>
     * 
     */
    public void wifiLost();
    
    /**
     * 
     * wifi已变化
     * <br/>
     * <p>
     * </p>
     * 
     */
    public void wifiChanged();
}
