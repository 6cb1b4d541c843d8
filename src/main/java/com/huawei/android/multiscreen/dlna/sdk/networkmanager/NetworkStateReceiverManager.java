/*
 * Process-wide store of the last DlnaNetworkInfo the app reported: onReceiveNetworkInfo replaces
 * it and getNetworkInfo hands it back unchanged.
 */
package com.huawei.android.multiscreen.dlna.sdk.networkmanager;

/**
 * Holds the network the stack runs on, as the app last reported it.
 */
public class NetworkStateReceiverManager {

    private static NetworkStateReceiverManager instance = null;

    /**
     * Null until the first onReceiveNetworkInfo call; every later call overwrites it, null
     * included.
     */
    private DlnaNetworkInfo networkInfo;

    private NetworkStateReceiverManager() {
    }

    /**
     * Synchronized so that two threads calling it first cannot each create an instance.
     */
    public synchronized static NetworkStateReceiverManager getInstance() {
        if (null == instance) {
            instance = new NetworkStateReceiverManager();
        }
        return instance;
    }

    public DlnaNetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public void onReceiveNetworkInfo(DlnaNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }
}
