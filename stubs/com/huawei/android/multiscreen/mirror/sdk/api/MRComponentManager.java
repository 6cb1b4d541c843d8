// Stand-in for the screen-mirroring SDK's entry point: it hands out the one mirror source.
package com.huawei.android.multiscreen.mirror.sdk.api;

public class MRComponentManager {

    private static MRComponentManager instance = null;

    private final MRSource source = new MRSource();

    public static synchronized MRComponentManager getInstance() {
        if (instance == null) {
            instance = new MRComponentManager();
        }
        return instance;
    }

    public MRSource getMRSource() {
        return source;
    }
}
