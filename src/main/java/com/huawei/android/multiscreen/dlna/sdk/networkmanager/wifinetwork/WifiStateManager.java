/*
 * Reads the phone's Wi-Fi state for the DLNA stack: whether Wi-Fi is connected, its IPv4 and MAC
 * address, the network's name, and a multicast lock for discovery. Every call looks up system
 * services through DlnaManager's context at the moment of the call, so DlnaManager must already
 * hold a context. Nothing is cached except the lock.
 */
package com.huawei.android.multiscreen.dlna.sdk.networkmanager.wifinetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;

/**
 * The Wi-Fi connection the stack runs on, read from Android's WifiManager through the context given
 * to DlnaManager.initContext.
 */
public class WifiStateManager {

    private static WifiStateManager instance = null;

    private WifiManager.MulticastLock multicastLock;

    private WifiStateManager() {
    }

    /**
     * Lazily created singleton; synchronized so that the first concurrent callers share one
     * instance.
     */
    public synchronized static WifiStateManager getInstance() {
        if (null == instance) {
            instance = new WifiStateManager();
        }
        return instance;
    }

    private Context getContext() {
        // The application context is used so that service lookups rest on a context that lives as
        // long as the process.
        return DlnaManager.getInstance().getContext().getApplicationContext();
    }

    private WifiInfo getConnectionInfo() {
        return ((WifiManager) getContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }

    /**
     * Whether a Wi-Fi network is connected.
     */
    public boolean checkWifiState() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo, as on a device without Wi-Fi, counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * The Wi-Fi IPv4 address in dotted form; WifiInfo holds it with the first byte lowest.
     */
    public String getIPAddress() {
        int ip = getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public String getMacAddress() {
        return getConnectionInfo().getMacAddress();
    }

    /**
     * The SSID of the scanned network whose BSSID is the connected one, else the connection's own
     * SSID without its quotes.
     */
    public String getConnectedWifiNameByBSSID() {
        WifiInfo info = getConnectionInfo();
        WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        // Scan results carry the SSID without quotes, while WifiInfo.getSSID usually wraps it in
        // quotes, so a scan match is tried first; BSSIDs are compared ignoring case.
        if (info.getBSSID() != null && wm.getScanResults() != null) {
            for (ScanResult result : wm.getScanResults()) {
                if (info.getBSSID().equalsIgnoreCase(result.BSSID)) {
                    return result.SSID;
                }
            }
        }
        String ssid = info.getSSID();
        // In the fallback every double quote is stripped, so "\"Home\"" becomes Home.
        return ssid == null ? null : ssid.replace("\"", "");
    }

    /**
     * Asks Wi-Fi to pass multicast, which device discovery (SSDP) needs; the lock is held until the
     * process ends.
     */
    public synchronized void wifiDirectRequest() {
        if (multicastLock == null) {
            WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
            multicastLock = wm.createMulticastLock("dlna");
            // The lock is not reference counted, so repeated calls leave a single hold on it
            // instead of stacking holds.
            multicastLock.setReferenceCounted(false);
        }
        // Acquiring a non-counted lock that is already held is harmless, so the method can run on
        // every start.
        multicastLock.acquire();
    }
}
