/*
 * Acts as the one process-wide entry point that starts and stops the native DLNA stack and hands
 * out the local DMS, DMR and RCU device objects, each created on first request. Callers must call
 * initContext, and setCurrentActiveNetwork with non-null info, before startDlna. startDlna then
 * checks the network, the device names that the mode needs and the databases folder before it
 * initialises the stack. Registered listeners get DlnaServiceUp after a successful start and
 * DlnaServiceDown after a successful stop. The listener list is guarded by locking on itself.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.ERcuInitMode;
import com.huawei.android.multiscreen.dlna.sdk.dmc.DmcManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IDmcManager;
import com.huawei.android.multiscreen.dlna.sdk.dmr.DmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmr.IDmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.dms.DmsDevice;
import com.huawei.android.multiscreen.dlna.sdk.dms.IDmsDevice;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkInfo;
import com.huawei.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkPolicy;
import com.huawei.android.multiscreen.dlna.sdk.networkmanager.ENetworkType;
import com.huawei.android.multiscreen.dlna.sdk.networkmanager.NetworkStateReceiverManager;
import com.huawei.android.multiscreen.dlna.sdk.rcu.IRcuDevice;
import com.huawei.android.multiscreen.dlna.sdk.rcu.RcuDevice;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DlnaManager implements IDlnaManager{
	private Context context;
	private IDmrDevice dmrDevice;
	private IRcuDevice rcuDevice;
	private IDmsDevice dmsDevice;
	private IDmcManager dmcManager;
	private boolean isStarted;
	/**
	 * Set by startDlna once the network checks pass, even if a later step fails. Only exitDlna
	 * clears it; stopDlna alone leaves it.
	 */
	private EDlnaInitMode stackInitMode;
	private DlnaNetworkPolicy netWorkPlocy;
	/**
	 * Becomes true on the first non-null network given to setCurrentActiveNetwork and is never
	 * reset, so startDlna only needs one to have been set at some point.
	 */
	private boolean isNetworkSetted = false;
	private static IDlnaManager instance = null;
	private List<DlnaSystemEventListener> systemEventListenerList;
	public static final String TAG = "DlnaManager";
	
	private DlnaManager(){
		dmcManager = new DmcManager();
		systemEventListenerList = new ArrayList<DlnaSystemEventListener>();
	}
	
	/**
	 * 静态方法，用于获取当前接口的实例
	 * 
	 * @return 
	 */
	public synchronized static IDlnaManager getInstance() {
		// The method is synchronized, so concurrent first calls still create a single DlnaManager.
		if ( null == instance ) {
			instance = new DlnaManager();
		}
		return instance;
	}
	
	/**
	 * 检查 dms&dmr 名称是否有值
	 * @param initMode 启动模式
	 * @return 检查结果
	 */
	private boolean checkDmsDmrName(EDlnaInitMode initMode) {
		boolean result = false;
		
		// Modes that include a DMS need a non-empty DMS name, and modes that include a DMR need a
		// non-empty DMR name. DMR_DMC, DMS_DMR_DMC, DMC and DMP reach default and pass unchecked.
		// Calling the getters here creates the device objects if they do not exist yet.
		switch (initMode) {
		case DMS:
		case DMS_DMC:
		case DMS_DMP:
			if (TextUtils.isEmpty(getDmsDevice().getName())) {
				return false;
			}
			break;
		case DMR:
		case DMR_DMP:
			if (TextUtils.isEmpty(getDmrDevice().getName())) {
				return false;
			}
			break;
		case DMS_DMR:
		case DMS_DMR_DMP:
			if (TextUtils.isEmpty(getDmsDevice().getName())
					|| TextUtils.isEmpty(getDmrDevice().getName())) {
				return false;
			}
			break;
		default:
			break;
		}
		
		result = true;
		return result;
	}
	
	
	@Override
	public boolean startDlna(EDlnaInitMode initMode){
		boolean startResult = false;
		// A null mode returns false before any state changes.
		if ( null == initMode ) {
			return startResult;
		}
		
		if (!isNetworkSetted) {
			return startResult;
		}
		
		// Reads back the info that setCurrentActiveNetwork forwarded to
		// NetworkStateReceiverManager.
		DlnaNetworkInfo currentNetworkInfo = NetworkStateReceiverManager.getInstance().getNetworkInfo();
		if (currentNetworkInfo == null || currentNetworkInfo.getNetworkType() == ENetworkType.NO_NETWORK) {
			return startResult;
		}
		
		stackInitMode = initMode;
		
		boolean isNameSeted = checkDmsDmrName(initMode);
		if (!isNameSeted) {
			return startResult;
		}
		
		// The folder sits beside the app's files directory, so for a files dir ending in app/files
		// it is app/databases.
		File dbFolder = new File(context.getFilesDir().getParentFile(), "databases");
		// mkdir creates only this last level. If it fails, the start is aborted.
		if (!dbFolder.exists() && !dbFolder.mkdir()) {
			return startResult;
		}
		
		String dbPath = new StringBuilder(dbFolder.getAbsolutePath()).append("/").toString();
		//disable dmc auto browse
		int enableAutoBrowse = DlnaUniswitch.getInstance().dlnaApiSetDmcAutoBrowseDisable(1);
		// Auto browse must be disabled successfully (code 0) before the stack init runs. Any
		// non-zero code from either call leaves isStarted false and returns false.
		if (enableAutoBrowse == 0) {
			int result = DlnaUniswitch.getInstance().dlnaApiStackInit(initMode.getValue(), dbPath);
			
			if (result == 0) {
				// The flag is set before the notification, so listeners see isStarted() as true.
				isStarted = true;
				nofitySystemEventListener(ESystemEventType.DlnaServiceUp, null);
			
				startResult = true;
			}
		}
		
		return startResult;
	}
	
	private void nofitySystemEventListener(ESystemEventType event, Object obj){
		synchronized (systemEventListenerList) {
			Iterator<DlnaSystemEventListener> listeners = systemEventListenerList.iterator();
			while (listeners.hasNext()) {
				DlnaSystemEventListener listener = listeners.next();
				// add accepts null, and null entries are removed here through the iterator instead
				// of being called.
				if (null == listener) {
					listeners.remove();
					continue;
				}
				
				listener.onEvent(event, obj);
			}
		}
	}

	/**
	 * Destroys the stack whether or not it was started. Only a native result of 0 clears the flag,
	 * notifies listeners and empties the DMC's device list. The cast holds because the constructor
	 * always assigns a DmcManager.
	 */
	public boolean stopDlna(){
		boolean stopResult = false;
		int result = DlnaUniswitch.getInstance().dlnaApiStackDestroy();
		if (result == 0) {
			isStarted = false;
			nofitySystemEventListener(ESystemEventType.DlnaServiceDown, null);
			((DmcManager)dmcManager).clearAllDevice();
			stopResult = true;
		}
		return stopResult;
	}
	
	private void clearDlnaStartMode(){
		stackInitMode = null;
	}
	
	@Override
	public boolean exitDlna(){
		boolean exitResult =  true;
		// When not started, it reports success without calling the native layer.
		if ( !isStarted ) {
			return exitResult;
		}
		
        // The mode is cleared before stopping, so a failed stop leaves the mode null while
        // isStarted stays true.
        clearDlnaStartMode();

		exitResult = stopDlna();

		return exitResult;
	}

	@Override
	public void initContext(Context context) {
		this.context = context;		
	}
	
	@Override
	public Context getContext(){
		return this.context;
	}

	@Override
	public IDmcManager getDmcManager(){//获取当前DMC 模块
		return dmcManager;
	}
	
	@Override
	public IDmrDevice getDmrDevice(){//获取当前本机作为Dmr的设备
		// Created on first call and reused afterwards; the same holds for the DMS and RCU devices.
		if ( null == dmrDevice ) {
			dmrDevice = new DmrDevice();
		}
		return dmrDevice;
	}
	
	@Override
	public IDmsDevice getDmsDevice(){
		//获取当前本地Dms Server
		if ( null == dmsDevice ) {
			dmsDevice = new DmsDevice();
		}
		return dmsDevice;
	}
	
	@Override
	public String getVersion() {
		return DlnaUniswitch.getInstance().dlnaApiGetVersion();
	}

	@Override
	public void addDlnaSystemEventListener(DlnaSystemEventListener listener){
		synchronized (systemEventListenerList) {
			systemEventListenerList.add(listener);	
		}		
	}

	@Override
	public void removeDlnaSystemEventListener(DlnaSystemEventListener listener){
		synchronized (systemEventListenerList) {
			systemEventListenerList.remove(listener);
		}
	}

	@Override
	public void setLogLevel(ELogLevel logLevel) {
		if (null == logLevel) {
			return;
		}
		
        // 对应 android.util.Log 的级别数值
        switch (logLevel) {
        case ERROR:
        	DebugLog.setLogLevel(6);
            break;
        case INFO:
        	DebugLog.setLogLevel(4);
            break;
        case TRACE:
        	DebugLog.setLogLevel(2);
            break;
        case WARNING:
        	DebugLog.setLogLevel(5);
            break;
        default:
            break;
        }

        // The native layer gets the enum's own value (0 to 3), which differs from the Android
        // level given to DebugLog. For example, WARNING sets 5 locally and 1 natively.
        DlnaUniswitch.getInstance().dlnaApiSetLogLevel(logLevel.getValue());
		
	}

	@Override
	public boolean isStarted() {
		return isStarted;
	}

	@Override
	public EDlnaInitMode getStackInitMode() {
		return stackInitMode;
	}
	
	@Override
	public void setCurrentActiveNetwork(DlnaNetworkInfo networkInfo) {
		NetworkStateReceiverManager.getInstance().onReceiveNetworkInfo(networkInfo);
		// A null network is still forwarded to the receiver manager, but it does not mark the
		// network as set.
		if (networkInfo != null) {
			isNetworkSetted = true;
		}
	}

	@Override
	public void setDlnaNetworkPolicy(DlnaNetworkPolicy netWorkPlocy) {
		this.netWorkPlocy = netWorkPlocy;
	}
	
	@Override
	public DlnaNetworkPolicy getDlnaNetworkPolicy(){
		return netWorkPlocy;
	}

	@Override
	public boolean startRCU(ERcuInitMode mode) {
		int result = DlnaUniswitch.getInstance().ruiApiStackInit(mode.getValue());
		// Native code 0 means success and any other code maps to false; refreshDeviceList and
		// exitRCU follow the same rule.
		if (result != 0) {
			return false;
		}
		return true;
	}

	@Override
	public boolean refreshDeviceList() {
		int result = DlnaUniswitch.getInstance().ruiApiRuicCPRefreshDeviceList();
		if (result != 0) {
			return false;
		}
		return true;
	}

	@Override
	public boolean exitRCU() {
		((DmcManager)dmcManager).clearRCUDevice();
		int result = DlnaUniswitch.getInstance().ruiApiStackDestroy();
		if (result != 0) {
			return false;
		}
		return true;
	}

	@Override
	public IRcuDevice getRcuDevice() {
		if ( null == rcuDevice ) {
			rcuDevice = new RcuDevice();
		}
		return rcuDevice;
	}
}
