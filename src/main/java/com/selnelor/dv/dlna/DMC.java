/*
 * Acts as a DLNA control point. It starts and stops the SDK stack, tracks media servers and
 * renderers as they appear or leave the network, and drives playback on one chosen renderer
 * through the player interface. SDK device events reach the listener, are posted through a Handler
 * to the thread that built the object, and there update the server and renderer lists and notify
 * the discovery callbacks. setContext must run before launch, and a renderer must be chosen with
 * selectDMR before the transport methods can act. Playback state, position, volume and failure
 * reports come back from that renderer's controller and are passed to the single player listener.
 */
package com.selnelor.dv.dlna;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.player.HiDVPlayerInterface;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaInitMode;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.ELogLevel;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.IDlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.DeviceChangedListener;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IDmcTransportController;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmsDevice;
import com.huawei.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkInfo;
import com.huawei.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkPolicy;
import com.huawei.android.multiscreen.dlna.sdk.networkmanager.ENetworkType;
import com.huawei.android.multiscreen.dlna.sdk.networkmanager.wifinetwork.WifiStateManager;

import java.util.ArrayList;
import java.util.List;

public class DMC implements HiDVPlayerInterface, PlayerStateChangedListener, SyncFailedListener {

    private static final String TAG = "DMC";

    private IDlnaManager mDlnaManager = null;

    /**
     * Servers are kept only when their manufacturer contains the dms_manufacturer string, while
     * renderers are kept from any manufacturer. getDMSs and getDMRs return these lists by
     * reference, and terminate clears them after a successful exit.
     */
    private List<IRemoteDevice> mDMSs           = null;
    private List<IRemoteDevice> mDMRs           = null;
    /**
     * The chosen renderer. selectDMR keeps it in step with mTransportController, and it is cleared
     * when that device leaves.
     */
    private IRemoteDmrDevice mSelectedDMR = null;

    /**
     * Created on the constructing thread, so it binds to that thread's Looper. Device events are
     * posted here, so list updates, callbacks and toasts run on that thread rather than on the
     * SDK's.
     */
    private Handler mDeviceChangedHandle = null;
    private Context mContext = null;

    private List<IActionCameraDiscoveryCallback> mActionCameraDiscoveryCallbacks = null;
    private List<IDmrDiscoveryCallback> mDmrDiscoveryCallbacks = null;

    private DeviceChangedListener mDeviceChangedListener = null;
    /**
     * Set by terminate so that device-down events raised while the stack shuts down show no
     * toasts; launch resets it.
     */
    private boolean bIsTerminating = false;

    /**
     * Null whenever no renderer is selected; the transport methods check it before use.
     */
    private IDmcTransportController mTransportController = null;

    /**
     * Holds only one player listener; registering a listener replaces the previous one.
     */
    private HiDVPlayerListener mPlayerListeners;

    /**
     * Receives server arrivals and departures. The argument actually passed is the device's IP
     * address, as the two runnables below supply it.
     */
    public interface IActionCameraDiscoveryCallback {
        void onDeviceAlive(String strName);

        void onDeviceByebye(String strName);
    }

    public interface IDmrDiscoveryCallback {
        void onDmrDeviceAlive(IRemoteDevice remoteDevice);
        void onDmrDeviceByebye(IRemoteDevice remoteDevice);
    }

    /**
     * Runs on whatever thread the SDK reports on. It only forwards each event to
     * mDeviceChangedHandle, so the shared lists are not touched here.
     */
    class LocalDeviceChangeListener implements DeviceChangedListener {
        @Override
        public void onDeviceUp(IRemoteDevice device) {
            mDeviceChangedHandle.post(new DeviceUpRunnable(device));
        }

        @Override
        public void onDeviceDown(IRemoteDevice device) {
            mDeviceChangedHandle.post(new DeviceDownRunnable(device));
        }

    }

    /**
     * Reads the manufacturer at construction, on the SDK's thread, and applies the change later in
     * run on the Handler's thread.
     */
    class DeviceUpRunnable implements Runnable {
        IRemoteDevice mDevice = null;
        String mManufacturer = null;

        public DeviceUpRunnable(IRemoteDevice device) {
            mDevice = device;

            // 获取设备厂商商标
            mManufacturer = device.getManufacturer();

            String deviceName = mDevice.getName();
            Log.d(TAG, "DMS device name:" + deviceName + ", manufacturer:" + mManufacturer);
        }

        @Override
        public void run() {
            // A server counts only if it is a DMS whose manufacturer contains the dms_manufacturer
            // resource string; other servers are ignored entirely. mContext must be set by this
            // point, because the resource lookup needs it.
            if (mDevice instanceof IRemoteDmsDevice
                    && mManufacturer.contains(mContext.getResources().getString(R.string.dms_manufacturer))) {
                Log.d(TAG, "add DMS:" + mDevice.getName());
                mDMSs.add(mDevice);
                for (IActionCameraDiscoveryCallback cameracallback : mActionCameraDiscoveryCallbacks) {
                    cameracallback.onDeviceAlive(mDevice.getIP());
                }
                Toast.makeText(mContext, mDevice.getName() + mContext.getResources().getString(R.string.upnp_device_alive), Toast.LENGTH_SHORT).show();
            } else if (mDevice instanceof IRemoteDmrDevice) {
                mDMRs.add(mDevice);
                for (IDmrDiscoveryCallback dmrcallback : mDmrDiscoveryCallbacks) {
                    dmrcallback.onDmrDeviceAlive(mDevice);
                }
                Log.d(TAG, "add DMR:" + mDevice.getName());
            }
        }
    }

    /**
     * Mirrors DeviceUpRunnable. The same manufacturer test decides whether a departing server is
     * handled, so a server filtered out on arrival is also ignored on departure.
     */
    class DeviceDownRunnable implements Runnable {

        IRemoteDevice mDevice = null;
        String mManufacturer = null;

        public DeviceDownRunnable(IRemoteDevice device) {
            mDevice = device;

            // 获取设备厂商商标
            mManufacturer = device.getManufacturer();
        }

        @Override
        public void run() {
            if (mDevice instanceof IRemoteDmsDevice
                    && mManufacturer.contains(mContext.getResources().getString(R.string.dms_manufacturer))) {
                Log.d(TAG,"remove DMS:" + mDevice.getName());
                // Camera callbacks are told before the device leaves mDMSs.
                for (IActionCameraDiscoveryCallback cameracallback : mActionCameraDiscoveryCallbacks) {
                    cameracallback.onDeviceByebye(mDevice.getIP());
                }
                mDMSs.remove(mDevice);

                if (!bIsTerminating) {
                    Toast.makeText(mContext, mDevice.getName() + mContext.getResources().getString(R.string.upnp_device_byebye), Toast.LENGTH_SHORT).show();
                }
            } else if (mDevice instanceof IRemoteDmrDevice) {
                // Clearing the selection first also drops the transport controller, so later
                // transport calls return false instead of reaching a device that has gone.
                if (mDevice == getSelectedDMR())
                    selectDMR(null);
                mDMRs.remove(mDevice);
                for (IDmrDiscoveryCallback dmrcallback : mDmrDiscoveryCallbacks) {
                    dmrcallback.onDmrDeviceByebye(mDevice);
                }
                Log.d(TAG, "remove DMR:" + mDevice.getName());
                if (!bIsTerminating) {
                    Toast.makeText(mContext, mDevice.getName() + mContext.getResources().getString(R.string.upnp_device_byebye), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Registers the device listener at construction, before any launch, so events are caught as
     * soon as the stack starts. The constructor must run on a thread with a Looper, because the
     * Handler takes the current one.
     */
    public DMC() {
        mDMSs = new ArrayList<IRemoteDevice>();
        mDMRs = new ArrayList<IRemoteDevice>();

        mActionCameraDiscoveryCallbacks = new ArrayList<IActionCameraDiscoveryCallback>();
        mDmrDiscoveryCallbacks = new ArrayList<IDmrDiscoveryCallback>();

        mDeviceChangedHandle = new Handler();
        mDeviceChangedListener = new LocalDeviceChangeListener();

        mDlnaManager = DlnaManager.getInstance();
        mDlnaManager.setLogLevel(ELogLevel.WARNING);
        mDlnaManager.getDmcManager().addDeviceListener(mDeviceChangedListener);
    }

    /**
     * Also passes the context to the SDK. launch checks the SDK's copy and does nothing until this
     * has been called.
     */
    public void setContext(Context context) {
        Log.i(TAG, "setContext");
        mContext = context;
        mDlnaManager.initContext(mContext);
    }

    public void addCallback(IActionCameraDiscoveryCallback clbk) {
        Log.i(TAG, "addCallback");
        mActionCameraDiscoveryCallbacks.add(clbk);
    }

    public void addCallback(IDmrDiscoveryCallback clbk) {
        Log.i(TAG, "addCallback");
        mDmrDiscoveryCallbacks.add(clbk);
    }

    public void removeCallback(IActionCameraDiscoveryCallback clbk) {
        Log.i(TAG, "removeCallback");
        mActionCameraDiscoveryCallbacks.remove(clbk);
    }

    public void removeCallback(IDmrDiscoveryCallback clbk) {
        Log.i(TAG, "removeCallback");
        mDmrDiscoveryCallbacks.remove(clbk);
    }

    /**
     * Returns at once if the stack is already running or no context has been given, so repeated
     * calls are harmless.
     */
    public void launch() {
        Log.i(TAG, "launch");
        if (mDlnaManager.isStarted()) {
            Log.i(TAG, "is already launched");
            return;
        }

        if (mDlnaManager.getContext() == null) {
            Log.e(TAG, "mContext is null");
            return;
        }

        bIsTerminating = false;

        DlnaNetworkInfo dlnaNetWorkInfo = new DlnaNetworkInfo();
        // When Wi-Fi is connected, the interface's IP address, MAC address and network name are
        // handed to the SDK as the active network. Otherwise the info is only marked NO_NETWORK
        // and is never passed on.
        if (WifiStateManager.getInstance().checkWifiState()) {
            // 获取当前连接wifi网络的IP
            dlnaNetWorkInfo.setIpAddress(WifiStateManager.getInstance().getIPAddress());
            dlnaNetWorkInfo.setMacAddress(WifiStateManager.getInstance().getMacAddress());
            dlnaNetWorkInfo.setNetworkName(WifiStateManager.getInstance().getConnectedWifiNameByBSSID());
            dlnaNetWorkInfo.setNetworkType(ENetworkType.WIFI);
            WifiStateManager.getInstance().wifiDirectRequest();
            // 设置当前正在使用的网络环境，主要是IP地址信息
            mDlnaManager.setCurrentActiveNetwork(dlnaNetWorkInfo);
        } else {
            dlnaNetWorkInfo.setNetworkType(ENetworkType.NO_NETWORK);
        }

        EDlnaInitMode dlnaMode = EDlnaInitMode.DMC;

        Log.i(TAG, "before start DLNA");
        boolean result = mDlnaManager.startDlna(dlnaMode);
        Log.i(TAG, "after start DLNA");
        if (result) {
            // The policy always answers true, so sharing continues whenever the SDK reports a
            // switch from one network to another.
            mDlnaManager.setDlnaNetworkPolicy(new DlnaNetworkPolicy() {
                @Override
                public boolean isContinueShare(DlnaNetworkInfo dlnaNetWorkInfo1,
                                               DlnaNetworkInfo newDlnaNetWorkInfo) {
                    return true;
                }
            });
        } else {
            Log.e(TAG, "启动协议栈失败！！！");
        }
    }

    /**
     * Sets bIsTerminating before exiting so that the device-down events caused by the exit show no
     * toasts. The lists are cleared only when exitDlna reports success; on failure they keep their
     * entries.
     */
    public void terminate() {
        Log.i(TAG, "terminate");
        if (!mDlnaManager.isStarted()) {
            Log.i(TAG, "not launched");
            return;
        }

        bIsTerminating = true;
        if (mDlnaManager.exitDlna()) {
            mDMSs.clear();
            mDMRs.clear();
            Log.d(TAG, "terminate success");
        } else {
            Log.d(TAG, "terminate fail");
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later additions and removals.
     */
    public List<IRemoteDevice> getDMSs() {
        return mDMSs;
    }

    public List<IRemoteDevice> getDMRs() {
        return mDMRs;
    }


    /**
     * Passing null clears both the selection and the transport controller. The controller is
     * fetched once here, so all later transport calls go to this renderer.
     */
    public void selectDMR(IRemoteDmrDevice remoteDmrDevice) {
        mSelectedDMR = remoteDmrDevice;
        mTransportController = (mSelectedDMR != null) ? mSelectedDMR.getTransportController() : null;
    }

    public IRemoteDmrDevice getSelectedDMR() {
        return mSelectedDMR;
    }

    public void registerListener(HiDVPlayerListener listener) {
        synchronized (this) {
            this.mPlayerListeners = listener;
        }
    }

    /**
     * Clears the held listener only if it equals the argument; any other listener leaves it in
     * place. The argument must not be null, because equals is called on it.
     */
    public void unRegisterListener(HiDVPlayerListener listener) {
        synchronized (this) {
            if (listener.equals(mPlayerListeners)) {
                mPlayerListeners = null;
            }
        }
    }

    /**
     * Reports a sync failure from the transport controller, active after setDataSource calls
     * startSync; the message text goes to the player listener as an error.
     */
    @Override
    public void OnFaild(final ESyncFailedType eSyncFailedType, final SyncFaildMessage syncFaildMessage) {
        Log.i(TAG, "syncFaildMessage="+syncFaildMessage.getMessage());
        if (mPlayerListeners != null) {
            mPlayerListeners.onError(syncFaildMessage.getMessage());
        }
    }

    @Override
    public void onMediaChanged(MediaInfo mediaInfo) {
        if (mPlayerListeners != null) {
            mPlayerListeners.onMediaChanged(mediaInfo.getUrl());
        }
    }

    /**
     * Both position strings are converted to whole seconds by formatDuration before being passed
     * on.
     */
    @Override
    public void onPositionChanged(PositionInfo positionInfo) {
        if (mPlayerListeners != null) {
            mPlayerListeners.onUpdateProgress(formatDuration(positionInfo.getTrackDur()), formatDuration(positionInfo.getRelTime()));
        }
    }

    @Override
    public void onVolumeChanged(VolumeInfo volumeInfo) {
        if (mPlayerListeners != null) {
            mPlayerListeners.onUpdateVolume(volumeInfo.getCurrentVolume());
        }
    }

    /**
     * Any state other than the four listed falls back to PREPARED, and NO_MEDIA_PRESENT is
     * reported as stopped, the same as STOPPED.
     */
    @Override
    public void onTransportStateChanged(TransportStateInfo transportStateInfo) {
        HiDVPlayerStatus state = HiDVPlayerStatus.PREPARED;
        switch (transportStateInfo.getTransportState()) {
            case PLAYING:
                state = HiDVPlayerStatus.PLAYING;
                break;
            case PAUSED_PLAYBACK:
                state = HiDVPlayerStatus.PAUSED;
                break;
            case STOPPED:
                state = HiDVPlayerStatus.STOPED;
                break;
            case NO_MEDIA_PRESENT:
                state = HiDVPlayerStatus.STOPED;
                break;
            default:
                break;
        }
        if (mPlayerListeners != null) {
            mPlayerListeners.onTransportStateChange(state);
        }
    }

    @Override
    public HiDVPlayerType getType() {
        return HiDVPlayerType.DMR_PLAYER;
    }

    /**
     * Returns false when no renderer is selected. Every ".LRV" in the path becomes ".MP4", so
     * /DCIM/A.LRV is pushed as /DCIM/A.MP4.
     */
    @Override
    public boolean setDataSource(String path, HiDVMediaType type) {
        if (mTransportController == null) {
            return false;
        }
        String newPath = path.replace(".LRV", ".MP4");
        MediaInfo media = new MediaInfo();
        // Restarting sync registers this object as both the state listener and the failure
        // listener, so the callbacks above report on the new media.
        mTransportController.stopSync();
        mTransportController.startSync(this, this);
        // Name and title are the text after the last slash. With no slash, lastIndexOf returns -1,
        // so the whole path is used.
        media.setName(newPath.substring(newPath.lastIndexOf("/") + 1));
        media.setTitle(newPath.substring(newPath.lastIndexOf("/") + 1));
        media.setUrl(newPath);
        EMediaInfoType dlnaType = EMediaInfoType.VIDEO;
        // Any type other than VIDEO is pushed as an image.
        if (type == HiDVMediaType.VIDEO) {
            dlnaType = EMediaInfoType.VIDEO;
        } else {
            dlnaType = EMediaInfoType.IMAGE;
        }
        media.setMediaInfoType(dlnaType);
        // A successful push is treated as the media being ready, which is why prepare just returns
        // true.
        return mTransportController.push(media);
    }

    @Override
    public boolean prepare() {
        //Once the push success,The dlna already prepare to play this file.
        return true;
    }

    @Override
    public boolean play() {
        if (mTransportController == null) {
            return false;
        }
        return mTransportController.play();
    }

    @Override
    public boolean pause() {
        if (mTransportController == null) {
            return false;
        }
        return mTransportController.pause();
    }

    @Override
    public boolean stop() {
        if (mTransportController == null) {
            return false;
        }

        // stopSync is called first so that the sync started by setDataSource ends along with
        // playback.
        mTransportController.stopSync();
        return mTransportController.stop();
    }

    @Override
    public boolean setVolume(int percent) {
        if (mTransportController == null) {
            return false;
        }

        // Scales the argument by 100/15 using integer division: 15 gives 100, and 7 gives 700 / 15
        // = 46.
        return mTransportController.setVolume(percent * 100 / 15);
    }

    /**
     * Formats whole seconds as HH:MM:SS for seek, with hours not capped at 24. For example, 3723
     * gives 1 hour, then 3723 % 3600 = 123 gives 2 minutes and 3 seconds, producing 01:02:03.
     */
    private String seconds2String(int seconds) {
        String str = null;
        int nHours = seconds / 3600;
        int _nSeconds = seconds % 3600;
        int nMins = _nSeconds / 60;
        int nSeconds = _nSeconds % 60;
        str = String.format("%02d:%02d:%02d", nHours, nMins, nSeconds);
        return str;
    }

    /**
     * Converts an H:MM:SS style time to seconds. It drops everything from the first dot, then
     * reads the fields right to left with weights 1, 60 and 3600. For example, 01:02:03.500 gives
     * 3 + 2*60 + 1*3600 = 3723. A field that is not a number makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int formatDuration(String time) {
        int duration = 0;
        String[] times = time.split("\\.")[0].split(":");
        int viplevel = 1;
        for (int i = times.length - 1; i > -1; i--) {
            duration += Integer.parseInt(times[i].trim()) * viplevel;
            viplevel *= 60;
        }
        return duration;
    }

    @Override
    public boolean seek(int seconds) {
        if (mTransportController == null) {
            return false;
        }

        // 请求进度跳转，其中，参数为“XX:XX:XX”
        return mTransportController.seek(seconds2String(seconds));

    }

    /**
     * Like getCurrentPosition, this returns 0 if no renderer is selected.
     */
    @Override
    public int getDuration() {
        int result = 0;
        if (mTransportController == null) {
            return result;
        }
        // A null position report leaves the result at 0.
        PositionInfo temp = mTransportController.getPositionInfo();
        if (temp != null) {
            result = formatDuration(temp.getTrackDur());
        }
        return result;
    }

    /**
     * Uses the same mapping as onTransportStateChanged, but polls the controller. A renderer must
     * be selected, because mTransportController is used directly.
     */
    @Override
    public HiDVPlayerStatus getStatus() {
        HiDVPlayerStatus result = HiDVPlayerStatus.PREPARED;
        TransportStateInfo stateInfo = mTransportController.getTransportStateInfo();
        switch (stateInfo.getTransportState()) {
            case PLAYING:
                result = HiDVPlayerStatus.PLAYING;
                break;
            case PAUSED_PLAYBACK:
                result = HiDVPlayerStatus.PAUSED;
                break;
            case STOPPED:
                result = HiDVPlayerStatus.STOPED;
                break;
            case NO_MEDIA_PRESENT:
                result = HiDVPlayerStatus.STOPED;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Always reports 0, because width and height are not queried from the renderer.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        int result = 0;
        if (mTransportController != null) {
            PositionInfo temp = mTransportController.getPositionInfo();
            if (temp != null) {
                result = formatDuration(temp.getRelTime());
            }
        }
        return result;
    }

    /**
     * Sends stop to the renderer if one is selected; the selection and the sync are left as they
     * are.
     */
    @Override
    public void release() {
        if (mTransportController != null) {
            mTransportController.stop();
        }
    }

    /**
     * Removes only the first server whose name equals the argument. The break after remove is
     * needed, because continuing a for-each loop over the list just changed would throw
     * ConcurrentModificationException.
     */
    public void removeDMSByFriendName(String strFriendname) {
        for (IRemoteDevice obj : mDMSs) {
            if (obj.getName().equals(strFriendname)) {
                mDMSs.remove(obj);
                break;
            }
        }
    }
}
