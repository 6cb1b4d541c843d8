/*
 * The two network states the stack tells apart: connected over Wi-Fi, or no network at all.
 */
package com.huawei.android.multiscreen.dlna.sdk.networkmanager;

/**
 * 网络类型
 */
public enum ENetworkType {
    WIFI, NO_NETWORK
}
