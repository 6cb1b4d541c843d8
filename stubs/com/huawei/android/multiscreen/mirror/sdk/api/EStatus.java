// Stand-in for the screen-mirroring SDK's sink device state (the app never mirrors).
package com.huawei.android.multiscreen.mirror.sdk.api;

public enum EStatus {
    STOPPED
}
