/*
 * Turns Wi-Fi loss and camera silence into a return to DeviceManageActivity. A disconnect
 * schedules one delayed mLinkLost run on mHandler, a reconnect cancels it, and a camera-silence
 * broadcast runs it at once. bWaitReconnect keeps at most one timer pending. release() removes
 * that timer so it cannot fire once the screen is gone.
 */
package com.selnelor.dv.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.net.KeepAliveService;

/**
 * Registered by the screens that need the camera, for NETWORK_STATE_CHANGED_ACTION and
 * DV_ISALIVE_ACTION. Tells the listener of each Wi-Fi state; when Wi-Fi stays down for
 * RECONNECT_WAIT, or KeepAliveService says the camera no longer answers, it returns to device
 * management.
 */
public class WifiDisconnectReceiver extends BroadcastReceiver {

    public interface setNetworkListener {
        void onWifiStateChanged(NetworkInfo.DetailedState detailedState);
    }

    private static final int RECONNECT_WAIT = 10000;

    public HiWifiManager mHiWifiManager;
    private final Activity mActivity;
    private setNetworkListener mListener;
    /**
     * Bound to the looper of the thread that creates the receiver, so mLinkLost runs on that
     * thread.
     */
    private final Handler mHandler = new Handler();
    private boolean bWaitReconnect = false;

    private final Runnable mLinkLost = new Runnable() {
        @Override
        public void run() {
            bWaitReconnect = false;
            Toast.makeText(mActivity, R.string.can_not_link, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(mActivity, DeviceManageActivity.class);
            // CLEAR_TOP finishes the activities above an existing DeviceManageActivity so that it
            // comes to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
        }
    };

    public WifiDisconnectReceiver(Activity activity) {
        mActivity = activity;
        mHiWifiManager = new HiWifiManager(activity);
    }

    public void setOnWifilistener(setNetworkListener listener) {
        mListener = listener;
    }

    /** Drops the listener and a pending return; call before unregistering. */
    public void release() {
        mHandler.removeCallbacks(mLinkLost);
        bWaitReconnect = false;
        mListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (KeepAliveService.DV_ISALIVE_ACTION.equals(action)) {
            // Any pending timer is dropped first, so the return does not happen a second time ten
            // seconds later.
            mHandler.removeCallbacks(mLinkLost);
            mLinkLost.run();
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                return;
            }
            NetworkInfo.DetailedState state = info.getDetailedState();
            if (mListener != null) {
                // The listener hears every state, including the ones this receiver ignores.
                mListener.onWifiStateChanged(state);
            }
            if (state == NetworkInfo.DetailedState.DISCONNECTED) {
                // Repeated DISCONNECTED broadcasts neither restart the timer nor show the toast
                // again, so the 10 s wait counts from the first one.
                if (!bWaitReconnect) {
                    bWaitReconnect = true;
                    Toast.makeText(mActivity, R.string.try_reconnect_wifi, Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(mLinkLost, RECONNECT_WAIT);
                }
            } else if (state == NetworkInfo.DetailedState.CONNECTED) {
                // Only CONNECTED cancels the timer; states such as CONNECTING leave it running.
                mHandler.removeCallbacks(mLinkLost);
                bWaitReconnect = false;
            }
        }
    }
}
