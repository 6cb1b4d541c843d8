/*
 * Runs one background thread that asks the camera for its LED state every CHECK_PERIOD and counts
 * how many checks in a row got no answer; any answer resets the count. The stop flag, set in
 * onDestroy and cleared in onStartCommand, is what ends the loop.
 */
package com.selnelor.dv.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selnelor.dv.biz.G;

/**
 * Checks every few seconds that the camera answers; when it has stopped answering it sends
 * DV_ISALIVE_ACTION, on which the screens' WifiDisconnectReceiver returns to device management.
 */
public class KeepAliveService extends Service {
    public static final String DV_ISALIVE_ACTION = "com.selnelor.dv.DV_ISALIVE_ACTION";

    private static final String TAG = "KeepAliveService";
    private static final int CHECK_PERIOD = 2000;
    /** Missed answers in a row after which the camera counts as lost. */
    private static final int MAX_MISSED = 2;

    /**
     * Volatile because the main thread writes it and the check thread reads it.
     */
    private volatile boolean bStopService = false;
    private Thread mCheckThread = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bStopService = false;
        // Repeated start commands reuse a running thread, so only one check loop runs at a time.
        if (mCheckThread == null || !mCheckThread.isAlive()) {
            mCheckThread = new Thread("keepAliveThread") {
                @Override
                public void run() {
                    int missed = 0;
                    while (!bStopService) {
                        try {
                            Thread.sleep(CHECK_PERIOD);
                        } catch (InterruptedException e) {
                            break;
                        }
                        if (bStopService) {
                            break;
                        }
                        if (G.dv.getLedState() != null) {
                            missed = 0;
                        } else if (++missed == MAX_MISSED) {
                            Log.d(TAG, "camera " + G.dv.ip + " does not answer");
                            sendBroadcast(new Intent(DV_ISALIVE_ACTION));
                        }
                    }
                }
            };
            mCheckThread.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        bStopService = true;
        if (mCheckThread != null) {
            // Interrupting wakes the thread from its sleep, so it ends at once instead of after
            // the current period.
            mCheckThread.interrupt();
        }
        super.onDestroy();
    }
}
