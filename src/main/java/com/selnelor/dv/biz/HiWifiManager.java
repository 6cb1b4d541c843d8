/*
 * Wraps WifiManager and ConnectivityManager for the app and keeps two private SharedPreferences
 * files. One holds saved Wi-Fi keys by SSID; the other holds this class's state, namely the last
 * camera joined and whether it turned Wi-Fi on. connectNetwork turns other networks off and
 * connectStartInternet turns them back on, so the two go together, as do the enable constructor
 * and removeEnableState. SSIDs are unquoted everywhere except in connectNetwork, which takes
 * WifiConfiguration's quoted form. Every write uses commit, so it is stored when the call returns.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Set;

/**
 * The phone's Wi-Fi for the app: joining cameras and the home network, and the saved keys of the
 * networks the user gave a password for.
 */
public class HiWifiManager {
    /** SharedPreferences file of the saved keys: SSID (unquoted) to key. */
    private static final String KEYS_FILE = "device_keys";
    /** SharedPreferences file of this class's own state. */
    private static final String STATE_FILE = "wifi_state";
    /**
     * Written by saveDeviceInfo and read by getLastConnectDeviceInfo.
     */
    private static final String KEY_LAST_DEVICE = "last_device";
    /**
     * Present only while Wi-Fi is on because the app turned it on; removeEnableState removes it.
     */
    private static final String KEY_ENABLED_BY_APP = "enabled_by_app";

    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivity;
    private final SharedPreferences mKeys;
    private final SharedPreferences mState;

    public HiWifiManager(Context context) {
        // The application context is used so that the service and preference fields do not keep a
        // passed Activity alive.
        Context app = context.getApplicationContext();
        mWifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        mConnectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        mKeys = app.getSharedPreferences(KEYS_FILE, Context.MODE_PRIVATE);
        mState = app.getSharedPreferences(STATE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * With enable set, turns Wi-Fi on if it is off and remembers that the app did, so that
     * removeEnableState() can turn it off again.
     */
    public HiWifiManager(Context context, boolean enable) {
        this(context);
        if (enable && !mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
            // Kept in preferences rather than a field, so a later instance or a restarted process
            // can still undo it; it is set only when Wi-Fi was actually off.
            mState.edit().putBoolean(KEY_ENABLED_BY_APP, true).commit();
        }
    }

    /** Puts Wi-Fi back off if the app turned it on. */
    public void removeEnableState() {
        if (mState.getBoolean(KEY_ENABLED_BY_APP, false)) {
            mWifiManager.setWifiEnabled(false);
            // The flag is removed afterwards, so a second call does nothing.
            mState.edit().remove(KEY_ENABLED_BY_APP).commit();
        }
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    public boolean isWifiConnected(Context context) {
        NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public WifiInfo getConnectWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /** The SSID of the network the phone is on, unquoted, or null. */
    public String getConnectWifiName() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // WifiInfo wraps the SSID in quotes, so they are stripped first.
        String ssid = info == null ? null : Utility.removeDoubleQuote(info.getSSID());
        // Android reports "<unknown ssid>" when no network is joined or the name cannot be read;
        // that case maps to null, like an empty name.
        return (ssid == null || ssid.isEmpty() || ssid.equals("<unknown ssid>")) ? null : ssid;
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    public List<ScanResult> getWifiScanResult() {
        return mWifiManager.getScanResults();
    }

    /** Index of ssid in the last scan, or -1. */
    public int findScanResult(String ssid) {
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null && ssid != null) {
            for (int i = 0; i < results.size(); i++) {
                // Scan results hold unquoted SSIDs, so ssid must be passed unquoted; the first
                // match wins.
                if (ssid.equals(results.get(i).SSID)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Joins a network; SSID and key come quoted, as WifiConfiguration takes them ("\"\"" = open).
     * Returns the network id, negative on failure.
     */
    public int connectNetwork(String quotedSsid, String quotedKey) {
        // Any older configuration of the same network is removed first, so the phone ends up with
        // a single configuration that carries the new key.
        clearConfigure(quotedSsid);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quotedSsid;
        // A null key, or "\"\"" which is empty once stripped, gives an open network with no key
        // management; any other quoted key becomes a WPA pre-shared key.
        if (quotedKey == null || Utility.removeDoubleQuote(quotedKey).isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = quotedKey;
        }
        // addNetwork gives -1 on failure, and that is returned as it is.
        int netId = mWifiManager.addNetwork(config);
        // enableNetwork with true turns every other network off, so the phone stays on this one;
        // connectStartInternet undoes that.
        if (netId >= 0 && !mWifiManager.enableNetwork(netId, true)) {
            return -1;
        }
        return netId;
    }

    public void disconnectWifi() {
        mWifiManager.disconnect();
    }

    public void disconnectCurWifi(int netId) {
        // Disabling the network first keeps the phone from rejoining it once disconnected.
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    /** Forgets the phone's configuration of ssid (quoted or not). */
    public void clearConfigure(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (ssid == null || configs == null) {
            return;
        }
        // Both sides are unquoted before comparing, so "\"Cam\"" and Cam match; every match is
        // removed, duplicates included.
        String name = Utility.removeDoubleQuote(ssid);
        for (WifiConfiguration config : configs) {
            if (name.equals(Utility.removeDoubleQuote(config.SSID))) {
                mWifiManager.removeNetwork(config.networkId);
            }
        }
    }

    /** Lets the phone go back to its internet networks: every configured network but cameras'. */
    public void connectStartInternet() {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Networks that Utility.isCameraWifi accepts stay disabled so the phone does not
                // fall back onto one; enableNetwork with false turns the others on without turning
                // any off.
                if (!Utility.isCameraWifi(config.SSID)) {
                    mWifiManager.enableNetwork(config.networkId, false);
                }
            }
        }
        // reconnect then lets the phone pick one of the enabled networks.
        mWifiManager.reconnect();
    }

    /** The saved key of ssid, or null when none is saved. */
    public String getDevicePassword(String ssid) {
        // The lookup uses the exact string that was saved, so the quoted and unquoted forms of one
        // SSID are different keys.
        return ssid == null ? null : mKeys.getString(ssid, null);
    }

    /** Saves the key of ssid; a camera's SSID also becomes the last connected device. */
    public void saveDeviceInfo(String ssid, String key) {
        // A new key replaces the old one for the same SSID.
        mKeys.edit().putString(ssid, key).commit();
        // Other networks are saved too but never become the last device.
        if (Utility.isCameraWifi(ssid)) {
            mState.edit().putString(KEY_LAST_DEVICE, ssid).commit();
        }
    }

    public void removeDeviceInfo(String ssid) {
        // Leaves last_device alone, so getLastConnectDeviceInfo can still name a camera whose key
        // is gone.
        mKeys.edit().remove(ssid).commit();
    }

    /** SSID of the camera last connected with a saved key, or null. */
    public String getLastConnectDeviceInfo() {
        return mState.getString(KEY_LAST_DEVICE, null);
    }

    public String[] getAllSSID() {
        // Every SSID with a saved key, cameras and other networks alike, in no fixed order.
        Set<String> ssids = mKeys.getAll().keySet();
        return ssids.toArray(new String[ssids.size()]);
    }
}
