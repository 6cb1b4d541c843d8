// Stand-in for the screen-mirroring SDK's mirror state (the app never mirrors).
package com.huawei.android.multiscreen.mirror.sdk.api;

public enum EMirrorStatus {
    CONNECTED, DISCONNECTED
}
