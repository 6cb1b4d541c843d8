// Stand-in for the screen-mirroring SDK's source (this phone's screen sent to a sink). The app never
// mirrors and there is no mirroring host here: nothing is connected, and connect and disconnect
// answer with the failure code -1.
package com.huawei.android.multiscreen.mirror.sdk.api;

import com.huawei.android.multiscreen.mirror.sdk.structs.SDeviceDescription;

public class MRSource {

    public SDeviceDescription getConnectedDevice() {
        return null;
    }

    public EMirrorStatus getMirrorStatus() {
        return EMirrorStatus.DISCONNECTED;
    }

    public int connect(SDeviceDescription device) {
        return -1;
    }

    public int disconnect() {
        return -1;
    }
}
