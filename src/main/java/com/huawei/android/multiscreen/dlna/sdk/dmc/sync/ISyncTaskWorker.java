/*
 * Base worker contract: runSync takes an int, and getLastValue returns a plain Object that callers
 * must cast.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

public interface ISyncTaskWorker {
    void runSync(int seq);

    Object getLastValue();
}
