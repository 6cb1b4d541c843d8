/*
 * Shows camera devices in a grid and connects the phone to the one the user picks. The grid is
 * filled from two sources: the devices returned by G.dmc.getDMSs(), and Wi-Fi scan results that
 * pass Utility.isCameraWifi. A tap either opens MainActivity at once or joins the camera's network
 * on a background thread. While it waits it sets bConnecting, shows a wait dialog and posts a
 * 13-second timeout message. NetworkStateReceiver, the timeout, or an authentication error from
 * ScanResultReceiver ends the attempt. Receivers and the 2-second scan loop start in onStart, and
 * onPause removes them all along with every pending handler message.
 */
package com.selnelor.dv.devicemanage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.dlg.CustomDialog;
import com.selnelor.dv.dlg.CustomDialog.Builder;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.dlna.DMC.IActionCameraDiscoveryCallback;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.ui.CustomDialog_Progress;
import com.selnelor.dv.wifi.WifiDeviceActivity;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceManageActivity extends Activity implements IActionCameraDiscoveryCallback, OnItemClickListener{

	/**
	 * Handling this message re-posts it every 2000 ms, so scanning repeats from onStart until
	 * onPause clears the handler's queue.
	 */
	public static final int MSG_SCAN_WIFI = 5000;
	public static final int MSG_CONNECT_TIMEOUT = 5001; // 连接超时
	public static final int MSG_SEARCH_TIMEOUT = 5002; // 搜索超时，只是针对DMS模式
	public static final int MSG_CONNECT_AP = 5003; // 去连接AP
	public static final String TAG = "DeviceManageActivity";
	private GridView gvDeviceList;
	private DeviceAdapter adapter;
	private List<ScanResult> wifiScanList;
	private int mKeyBackCount;
	/**
	 * True while a connect attempt or device search is running. The back key is ignored while it
	 * is set, and every timeout and receiver checks it before closing the wait dialog.
	 */
	private boolean bConnecting = false;
	private HiWifiManager mHiWifiManager;
	/**
	 * The network chosen by a tap. NetworkStateReceiver compares against it, saveKey stores its
	 * key after a successful join, and cleanKey forgets the key after an authentication error.
	 */
	private String connectingSSID = "";
	private String connectingKey = "";
	/**
	 * Set by the AP-switch dialog. loadData watches scan results for this SSID, and
	 * NetworkStateReceiver clears it once the phone has joined that network.
	 */
	private String waitforToConnectSSID = "";
	private String waitforToConnectKey = "";
	private Wifipasswdinputfrag mWifi_passwdInput;
    private ScanResultReceiver scanResultReceiver;
    private NetworkStateReceiver networkStateReceiver;
    private ImageView imgRefresh;
    private View imgPhoto;
    private View imgSetting;
    private View imgHelp;
    private Dialog dlHelp;
    private boolean isNedgApConnect=false; // 是否等待去连接AP,防止重复AP连接
    private CustomDialog_Progress mProgressdlg;

	public DeviceManageActivity() {
		// Created in the constructor rather than in onCreate, so adapter is never null for
		// onStart, the callbacks or the receivers.
		adapter = new DeviceAdapter();
		bConnecting = false;
		connectingSSID = "";
		connectingKey = "";
	}

	/**
	 * Guards the check-then-clear of bConnecting in both the connect-timeout case and the
	 * connected case, so only one of them acts on a given attempt.
	 */
	public static final Object mConnectLock = new Object();

	/**
	 * Created with no Looper argument, so it runs on the thread that constructs the activity;
	 * every message below is handled there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SCAN_WIFI:
				mHiWifiManager.startScan();
				sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2000);
				break;
			case MSG_CONNECT_TIMEOUT:
				synchronized (mConnectLock) {
					// A successful join clears bConnecting and removes this message first, so a
					// late timeout finds the flag false and does nothing.
					if (bConnecting) {
						bConnecting = false;
						closeWaitDialog();
						isNedgApConnect = false;
						Toast.makeText(DeviceManageActivity.this,
								R.string.connect_timeout, Toast.LENGTH_SHORT)
								.show();
					}
				}
				
				break;
			case MSG_SEARCH_TIMEOUT:
				// Fires 15 s after a search or AP switch. It only warns when the device list is
				// still empty at that point.
				if (bConnecting) {
					bConnecting = false;
					closeWaitDialog();
					List<IRemoteDevice> dmsList = G.dmc.getDMSs();
					if (dmsList.isEmpty()) {
						Toast.makeText(DeviceManageActivity.this,
								R.string.no_devices_searched, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			// Posted by the password dialog, which receives this handler through setHandler. obj
			// carries the entered key, and arg1 equal to 2 means its connect button was pressed.
			case 2:
				connectingKey = (String) msg.obj;
				Log.d(TAG,"msg.arg1:"+msg.arg1);
				if(msg.arg1 == 2){//密码对话框点击连接
				   startConnectThread();
				}
				break;
			case MSG_CONNECT_AP:
				connectAP();
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_manage);
		
		gvDeviceList = (GridView) findViewById(R.id.gvDeviceList);
		imgHelp= findViewById(R.id.imgHelp);
		imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
		imgPhoto = findViewById(R.id.ibphoto);
		imgSetting = findViewById(R.id.ibsetting);
		// A transparent selector, so tapped grid cells show no highlight.
		gvDeviceList.setSelector(new ColorDrawable(0));
		mHiWifiManager = new HiWifiManager(DeviceManageActivity.this, true);
		
		// Registers this activity so onDeviceAlive and onDeviceByebye can refresh the grid.
		G.dmc.addCallback(this);
		gvDeviceList.setOnItemClickListener(this);
		gvDeviceList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				DeviceAdapter adapter = (DeviceAdapter) parent.getAdapter();
				final GridItem item = (GridItem) adapter.getItem(position);
				// Long-pressing a DMS item offers to switch the camera to AP mode; a Wi-Fi item
				// offers to switch back to the home network.
				if(item.bIsDMS) {
					showApSwitchDialog(item);
				} else {
					showSatSwitchDialog(item);
				}
				return true;
			}
		});
		
		imgRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When no devices are listed, G.dmc.terminate() runs before dmcSearchDevices calls
				// launch, so the search starts over from scratch.
				if (G.dmc.getDMSs().isEmpty()) {
					G.dmc.terminate();
				}
				dmcSearchDevices();
			}
		});
		
		imgPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceManageActivity.this, PriviewImageActvity.class);
				intent.putExtra( "filebrowserType" , HiDefine.FILEBROESER_TYPE_PHONE);
				startActivity(intent);

			}
		});
		
		imgSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DeviceManageActivity.this, PhonePreferActivity.class));
			}
		});
		
		imgHelp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLoadingDialog(true);				
			}
		});
	}
	
	/**
	 * On OK, removes the device from the DMS list by name and, on a worker thread, sends
	 * setWifiToAp to the device's IP. The UI thread then records the device's SSID as the one to
	 * wait for and shows the wait dialog. Once setWifiToAp returns, isNedgApConnect is set, so
	 * loadData posts MSG_CONNECT_AP only after the call has finished and the SSID shows up in a
	 * scan.
	 */
	protected void showApSwitchDialog(final GridItem item) {
		Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(getString(R.string.sure_switch_dv_wlan));
		builder.setTitle(getString(R.string.switch_dv_wlan));
		builder.setPositiveButton(getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						G.dmc.removeDMSByFriendName(item.ssid);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Log.d(TAG, "remove DMS, we set DV Wifi To AP mode");
								G.dv.setIP(item.ipaddr);
								int ret = G.dv.setWifiToAp();
								isNedgApConnect = true;
								handler.removeMessages(MSG_SEARCH_TIMEOUT);
								// A 15-second search timeout ends the wait if the camera's SSID
								// never appears in a scan.
								handler.sendEmptyMessageDelayed(MSG_SEARCH_TIMEOUT, 15000);
								Log.d(TAG, "setWifiToAp ret:" + ret);
							}
						}).start();
						dialog.dismiss();
						waitforToConnectSSID = item.ssid;
						bConnecting = true;
						showWaitDialog();	
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * Offered only when the phone is currently on the item's network. getSSID() may return the
	 * name quoted, so the quotes are stripped first, for example "\"Cam01\"" becomes Cam01.
	 * Otherwise a toast says the device is not connected.
	 */
	protected void showSatSwitchDialog(final GridItem item) {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo currentInfo = wifiManager.getConnectionInfo();
		if(currentInfo != null && currentInfo.getSSID()!= null && currentInfo.getSSID().replace("\"", "").equals(item.ssid)) {
			Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(getString(R.string.sure_switch_home_wlan));
			builder.setTitle(getString(R.string.switch_home_wlan));
			builder.setPositiveButton(getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if(item.bIsDMS) {
								G.dmc.removeDMSByFriendName(item.ssid);
								new Thread(new Runnable() {

									@Override
									public void run() {
										Log.d(TAG, "remove DMS, we set DV Wifi To AP mode");
										int ret = G.dv.setWifiToAp();
										Log.d(TAG, "setWifiToAp ret:" + ret);
									}
								}).start();

							} else {
								Intent intent = new Intent(DeviceManageActivity.this,WifiDeviceActivity.class);
								startActivity(intent);
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			Toast.makeText(this,item.ssid + getString(R.string.dv_no_connect),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resets any previous attempt before reloading the grid, since onPause abandons
		// connections without finishing them.
		bConnecting = false;
		closeWaitDialog();
		connectingSSID = "";
		connectingKey = "";
		adapter.loadData();
		gvDeviceList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
        
        scanResultReceiver = new ScanResultReceiver(); 
	    IntentFilter filter= new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); 
	    // A single receiver handles scan results, supplicant errors such as a wrong password, and
	    // network state changes.
	    filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	    registerReceiver(scanResultReceiver, filter);
	    
		handler.sendEmptyMessage(MSG_SCAN_WIFI); 
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Reads the cached scan results right away, so the grid fills before the next scan
		// broadcast arrives.
		wifiScanList = wifiManager.getScanResults();
		adapter.loadData();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		// Both receivers are set to null after unregistering. This lets onStart and the connect
		// threads register fresh ones, and it prevents a second unregister.
		if(networkStateReceiver != null){
			 unregisterReceiver(networkStateReceiver);
			 networkStateReceiver = null;
		}
		if(scanResultReceiver != null){
			unregisterReceiver(scanResultReceiver);
			scanResultReceiver = null;
		}
		// Removing every callback and message stops the scan loop, any pending timeouts and the
		// back-key reset runnable.
		handler.removeCallbacksAndMessages(null);
		
		bConnecting = false;
		closeWaitDialog();
		// The password dialog is dismissed only when the activity is not finishing; a pending
		// connect is dropped along with it.
		if(mWifi_passwdInput!=null && !isFinishing()){
			mWifi_passwdInput.dismiss();
			mWifi_passwdInput = null;
		}
	}

	/**
	 * When Wi-Fi is off, this only turns it on and starts no search. It also does nothing if the
	 * SSID is null or is a camera network. Otherwise it launches discovery with a 15-second
	 * timeout, and onDeviceAlive or MSG_SEARCH_TIMEOUT ends the search.
	 */
	private void dmcSearchDevices() {

		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!wifiMgr.isWifiEnabled()) {
			wifiMgr.setWifiEnabled(true);
		} else {
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			if (wifiInfo != null) {
				String ssid = wifiInfo.getSSID();
				if (ssid == null) {
				} else if (Utility.isCameraWifi(ssid)) {
				} else {
					G.dmc.launch();
					handler.removeMessages(MSG_SEARCH_TIMEOUT);
					handler.sendEmptyMessageDelayed(MSG_SEARCH_TIMEOUT, 15000);
					bConnecting = true;
				}
			}
		}
	}
	
	
	private void guessDeviceIP() {
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		String ipAddress = Formatter.formatIpAddress(ip);
		int lastDot = ipAddress.lastIndexOf('.');
		String deviceIP = ipAddress.substring(0, lastDot) + ".1";

		G.dv.ip = deviceIP;
		G.DEFAULTE_IP = deviceIP;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes every touch that no child view handled.
		return true;
	}
	
	// 去尝试连接等待中的AP
	protected void connectAP() {
		 // Handles the second half of the AP switch. It points G.dv back at its default IP and
		 // looks up the stored key for the awaited SSID. If no key is stored, the attempt is
		 // dropped; otherwise it joins the network the same way startConnectThread does, using the
		 // waitfor fields.
		 G.dv.setIP(G.dv.getDefaultIP());
		 if(waitforToConnectSSID == null){
			 Log.d(TAG,"connectAP waitforToConnectSSID is null");
			 bConnecting = false;
			 closeWaitDialog();
		 }else{
             waitforToConnectKey =mHiWifiManager.getDevicePassword(waitforToConnectSSID);
             if(waitforToConnectKey == null){
            	 Log.d(TAG,"connectAP waitforToConnectKey is null");
	 			 bConnecting = false;
	 			 closeWaitDialog();
             }else{
				Thread thread = new Thread() {

					public void run() {
						mHiWifiManager.disconnectWifi();
						mHiWifiManager.connectNetwork(Utility.doubleQuote(waitforToConnectSSID),Utility.doubleQuote(waitforToConnectKey));
						// The receiver is registered from the worker thread after connectNetwork
						// returns, and only once until onPause clears it.
						if (networkStateReceiver == null) {
							networkStateReceiver = new NetworkStateReceiver();
							IntentFilter filter = new IntentFilter();
							filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
							DeviceManageActivity.this.registerReceiver(networkStateReceiver, filter);
						}
					}

				};
				thread.start();
				// 启动连接超时判断计时器
				handler.removeMessages(MSG_CONNECT_TIMEOUT);
				handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT,13000);
				bConnecting = true;
				showWaitDialog();
			 }
		 }
	}

	/**
	 * Runs after a successful join, so the next tap on this SSID finds a key and skips the
	 * password dialog.
	 */
	private void saveKey() {
		if (mHiWifiManager == null || connectingSSID == null
				|| connectingKey == null) {
			return;
		}
		mHiWifiManager.saveDeviceInfo(connectingSSID, connectingKey);
	}

	/**
	 * Runs on an authentication error, so the next tap on this SSID asks for the password again.
	 */
	private void cleanKey() {
		if (mHiWifiManager == null || connectingSSID == null
				|| connectingKey == null) {
			return;
		}
		mHiWifiManager.removeDeviceInfo(connectingSSID);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "KeyEvent.KEYCODE_BACK" + KeyEvent.KEYCODE_BACK);
			// While a connect or search is running, the back key is swallowed so the wait state
			// cannot be left mid-attempt.
			if (bConnecting) {
				return true;
			}
			
			if(!exitProgram()){
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 连按两次返回键退出程序
	 */
	private boolean exitProgram() {
		// The first press shows a toast, sets the count to 1 and schedules a reset to 0 after 2000
		// ms. A second press inside that window releases resources and returns true, so
		// super.onKeyDown finishes the activity. Returning false makes onKeyDown consume the key.
		boolean exit = false;
		if (mKeyBackCount == 0) {
			Toast.makeText(DeviceManageActivity.this, R.string.press_again_quit,
					Toast.LENGTH_SHORT).show();
			mKeyBackCount++;

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mKeyBackCount = 0;
				}
			}, 2000);
		} else if (1 == mKeyBackCount) { 
			//资源释放
			handler.removeCallbacksAndMessages(null);
			G.dmc.terminate();
			if(mHiWifiManager!= null){
			    mHiWifiManager.removeEnableState();
				mHiWifiManager.clearConfigure(mHiWifiManager.getLastConnectDeviceInfo());
				// Before exiting, the Wi-Fi state saved by HiWifiManager is cleared and the last
				// device configuration is removed.
				mHiWifiManager.connectStartInternet();
			}
			exit = true;
		} else {
			exit = true;
		}
		return exit;
	}
	
	@Override
	public void onDeviceByebye(String ip) {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Rebuilds the grid from fresh scan results plus the remaining DMS list.
		wifiScanList = wifiManager.getScanResults();
		adapter.loadData();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDeviceAlive(String ip) {
		// 关闭等待对话框，并刷新列表
		if (bConnecting) {//已经搜索到了设备
			handler.removeMessages(MSG_SEARCH_TIMEOUT);
			bConnecting = false;
			closeWaitDialog();
		}
		if (adapter != null) {
			adapter.loadData();
			adapter.notifyDataSetChanged();
		}
		Log.d(TAG, "onDeviceAlive");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final GridItem item = adapter.data.get(position);
		if (!item.bOnline){
			Toast.makeText(DeviceManageActivity.this, R.string.wifi_not_online,
					Toast.LENGTH_SHORT).show();
			return;  
		} 
		
		
		G.dv.setIP(item.ipaddr);
		Log.i(TAG, "modify dv, IP:" + item.ipaddr);
		// DMS模式的设备直接进入主界面
		if (item.bIsDMS) {
			Log.i(TAG, "will connect to a DV work in DMS mode, friendly name:" + item.ssid);
			G.dv.prefer.dvName = item.ssid;
			final Intent intent = new Intent(DeviceManageActivity.this,MainActivity.class);
			startActivity(intent);
			return;
		}
		connectingSSID = item.ssid;
		connectingKey = mHiWifiManager.getDevicePassword(connectingSSID);
		// 如果当前已连接该摄像头,直接进入主界面
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo currentInfo = wifiManager.getConnectionInfo();
		DetailedState detailState= WifiInfo.getDetailedStateOf(currentInfo.getSupplicantState());
		Log.d(TAG,"detailState="+detailState.toString());
		// Counts as already joined only when the SSID matches without quotes, the state is
		// CONNECTED or OBTAINING_IPADDR, and the IP address is nonzero.
		if(currentInfo != null && currentInfo.getSSID()!= null && currentInfo.getSSID().replace("\"", "").equals(item.ssid) && (detailState == DetailedState.CONNECTED || detailState== DetailedState.OBTAINING_IPADDR) && currentInfo.getIpAddress()!= 0){
				Log.i(TAG, "already connected to DV:" + currentInfo.getSSID());
				Log.i(TAG, "currentInfo.getSupplicantState():"
						+ currentInfo.getSupplicantState());
				Log.i(TAG, "wifiManager.getWifiState():"
						+ wifiManager.getWifiState());
				G.dv.prefer.dvName = item.ssid;
				// Sets the device address to the .1 host on the phone's subnet before MainActivity
				// uses it.
				guessDeviceIP();
				
				final Intent intent = new Intent(DeviceManageActivity.this,MainActivity.class);
				startActivity(intent);

		} else {
			// With a stored key the join starts at once. Otherwise the password dialog opens, and
			// its result comes back as handler message 2.
			if (connectingKey != null) {
				Log.i(TAG, "will connect to a new DV:" + item.ssid);
				startConnectThread();
			} else {// 弹出密码框
				mWifi_passwdInput = Wifipasswdinputfrag
						.newInstance(connectingSSID);
				mWifi_passwdInput.setHandler(handler);
				mWifi_passwdInput.show(getFragmentManager(), null);
			}
		}
	}

	/**
	 * Disconnect and connect run on a worker thread so the UI thread never blocks. After the
	 * thread starts, the 13-second timeout is armed and bConnecting is set. The attempt ends in
	 * NetworkStateReceiver, in MSG_CONNECT_TIMEOUT, or on an authentication error.
	 */
	private void startConnectThread() {
		// 开始连接
		Thread thread = new Thread() {

			public void run() {
				mHiWifiManager.disconnectWifi();
				mHiWifiManager.connectNetwork(
						Utility.doubleQuote(connectingSSID),
						Utility.doubleQuote(connectingKey));
				if (networkStateReceiver == null) {
					networkStateReceiver = new NetworkStateReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
					DeviceManageActivity.this.registerReceiver(
							networkStateReceiver, filter);
				}
			}

		};
		thread.start();
		//启动连接超时判断计时器
		handler.removeMessages(MSG_CONNECT_TIMEOUT);
    	handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
		bConnecting = true;
		showWaitDialog();
	}

	/**
	 * One grid cell. Wi-Fi items keep ipaddr at G.dv.getDefaultIP(), and onItemClick passes that
	 * value to G.dv.setIP.
	 */
	static class GridItem {
		String ssid;
		boolean bOnline = false;
		boolean bIsDMS = false;
		String ipaddr = G.dv.getDefaultIP();
	}

	static class ViewHolder {
		ImageView ivCameraIcon;
		TextView tvWifiName;
	}

	
	class DeviceAdapter extends BaseAdapter {
		public List<GridItem> data = new ArrayList<DeviceManageActivity.GridItem>();
		public DeviceAdapter() {
		}

		/**
		 * Rebuilds data from scratch, with DMS devices first and then camera networks from
		 * wifiScanList. Each scan result is added separately, so one SSID seen on several access
		 * points appears more than once. The method is synchronized on the adapter.
		 */
		public synchronized void loadData() {
			 data.clear();
				//下面动作主要是在手机已经处于某wifi网络中，进行dlna设备列表显示
				List<IRemoteDevice> dmsList = G.dmc.getDMSs();
				for (IRemoteDevice dms : dmsList) {
					GridItem item = new GridItem();
					item.ssid = dms.getName();
					item.bOnline = true;
					item.bIsDMS = true;
					item.ipaddr = dms.getIP();
					Log.i(TAG, "item is DMS, IP:" + item.ipaddr);
					data.add(item);
				}
				
			 // With no scan list yet, the grid shows only DMS devices.
			 if (wifiScanList == null) {
				 return;
			 }
			 for (ScanResult result : wifiScanList) {
				GridItem item = new GridItem();
				item.ssid = result.SSID;
				item.bOnline = true;
				if (!Utility.isCameraWifi(item.ssid)) {
					continue;
				}
				data.add(item);
				//若未连接，去尝试连接该AP
				if(!waitforToConnectSSID.equals("") && waitforToConnectSSID.equals(item.ssid) && isNedgApConnect){ 
					handler.removeMessages(MSG_SEARCH_TIMEOUT);
					handler.sendEmptyMessage(MSG_CONNECT_AP);
					isNedgApConnect = false;
				}
				
			 }
		}

		@Override
		public boolean isEmpty()
		{
			return data.size() == 0;
		}
		 
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.device_item, null);

				holder = new ViewHolder();
				holder.tvWifiName = (TextView) convertView.findViewById(R.id.tvWifiName);
				holder.ivCameraIcon = (ImageView) convertView.findViewById(R.id.ivCameraIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GridItem item = data.get(position);
			String ssid = data.get(position).ssid;
			holder.tvWifiName.setText(ssid);
			// DMS devices and Wi-Fi cameras get different icons.
			if(item.bIsDMS) {
				holder.ivCameraIcon.setImageResource(R.drawable.selector_device);
			} else {
				holder.ivCameraIcon.setImageResource(R.drawable.selector_device_wifi);
			}

			return convertView;
		}
	}
	
	
	

	
	/**
	 * Creates the help dialog lazily on first use. Showing or hiding is skipped when it is already
	 * in that state.
	 */
	private void showLoadingDialog(boolean bShow) {
	    if(dlHelp == null) 	{
	    	dlHelp= new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	    	dlHelp.setContentView(R.layout.device_manage_help_dialog); 
	    }
		
		if(bShow) {
			if(!dlHelp.isShowing()){
				dlHelp.show();
			}
		}else {
			if(dlHelp.isShowing()){
				dlHelp.dismiss();
			}			
		}

	}
	
    @Override
	protected void onDestroy() {
		// Dismisses the help dialog so its window does not outlive the activity.
		if(dlHelp != null){
			dlHelp.dismiss();
			dlHelp= null;
		}
		super.onDestroy();
	}

	/**
	 * The dialog cannot be cancelled by touch or back. Instead, back presses go through
	 * exitProgram: the first shows the toast and returns false, and a second press within 2 s ends
	 * in finish().
	 */
	private void showWaitDialog() {
		if (mProgressdlg == null) {

			CustomDialog_Progress.Builder builder1 = new CustomDialog_Progress.Builder(DeviceManageActivity.this);

			builder1.setTitle(getString(R.string.device_connect));
			builder1.setMessage(getString(R.string.please_wait));
			mProgressdlg = builder1.create();
			mProgressdlg.setCanceledOnTouchOutside(false);
			mProgressdlg.setCancelable(false);
			mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							Log.d(TAG, "KeyEvent.KEYCODE_BACK"
									+ KeyEvent.KEYCODE_BACK);
							if (!exitProgram()) {
								return false;
							}
							finish();
						}
					}
					return false;
				}
			});

		}
		mProgressdlg.show();
	}

	private void closeWaitDialog() {
		// The dialog reference is cleared, so the next showWaitDialog builds a new one. Nothing is
		// done while the activity is finishing.
		if (mProgressdlg != null && !isFinishing()) {
			mProgressdlg.dismiss();
			mProgressdlg = null;
		}
	}
	class ScanResultReceiver extends BroadcastReceiver { 
		 public void onReceive(Context context, final Intent intent) { 
			 	final String action = intent.getAction(); 
			 	final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);//获得WifiManager对象
			 	
				if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)||action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
					// Only network-state broadcasts carry this extra; scan-result broadcasts give
					// null and skip the state check.
					NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if(info != null){
						 DetailedState detailed = info.getDetailedState();
						 Log.d(TAG,"info.state = " + detailed);

						switch(detailed){	
							// A DISCONNECTED state turns Wi-Fi on, which does nothing when it is
							// already enabled.
							case DISCONNECTED:wifiManager.setWifiEnabled(true); break;
							default: break;
						} 
					  }
					 	wifiScanList = wifiManager.getScanResults();
					 

					
					adapter.loadData();
					adapter.notifyDataSetChanged();
	                    
	                	List<IRemoteDevice> dmsList = G.dmc.getDMSs();
				    	if (!dmsList.isEmpty())
				    	onDeviceAlive(null);
	                    
				} else if(action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
					// -1 is the default when the supplicant broadcast carries no error.
					int errCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR,-1);
					if(errCode == WifiManager.ERROR_AUTHENTICATING) {//错误码为密码错误时
						Toast.makeText(DeviceManageActivity.this,getString(R.string.password_error), Toast.LENGTH_SHORT).show();
						// A wrong password ends both kinds of attempt: both timeouts are removed,
						// the wait dialog closes and the stored key is dropped.
						handler.removeMessages(MSG_SEARCH_TIMEOUT);
						handler.removeMessages(MSG_CONNECT_TIMEOUT);
						bConnecting = false;
						closeWaitDialog();
						cleanKey();
					}
				}
		 }

		 
	} 
	
	
	class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				 
			    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				       
			    	  DetailedState state = info.getDetailedState();
			    	  Log.d(TAG,"NetworkInfo.DetailedState="+state.toString());
			    	  
			    	  // OBTAINING_IPADDR also counts, so the join can be detected before DHCP
			    	  // finishes.
			    	  if (state == DetailedState.CONNECTED || state == DetailedState.OBTAINING_IPADDR) {
			    		  

			    		  String ssid = mHiWifiManager.getConnectWifiName();
			    		  if(adapter.data != null && ssid != null){
			    			  // The AP-switch join ends here by clearing the waitfor fields and
			    			  // closing the dialog, and the user stays on this screen.
			    			  if(!waitforToConnectSSID.equals("") && ssid.equals(Utility.removeDoubleQuote(waitforToConnectSSID))){
			    				  handler.removeMessages(MSG_CONNECT_TIMEOUT);
			    				  waitforToConnectSSID = "";
			    				  waitforToConnectKey = "";
			    				  bConnecting = false;
				    			  closeWaitDialog();
			    			  } else if(!connectingSSID.equals("") && ssid.equals(Utility.removeDoubleQuote(connectingSSID)) && mHiWifiManager.getConnectWifiInfo().getIpAddress()!= 0){
			    			
					    			  // A tapped network additionally needs a nonzero IP. Under
					    			  // the lock, only the first event that still sees bConnecting
					    			  // saves the key, sets the device IP and opens MainActivity.
					    			  synchronized (mConnectLock) {
					    				  if (bConnecting) {
					    					  // 已连接上，去掉连接超时的消息
					    					  handler.removeMessages(MSG_CONNECT_TIMEOUT);
					    					  bConnecting = false;
					    					  closeWaitDialog();
					    					  
					    					  Log.d(TAG, "startActivity MainActivity."+state.toString());
										      
					    					  saveKey();
					    					  guessDeviceIP();
										      startActivity(new Intent(DeviceManageActivity.this,MainActivity.class));
					    				  }
					    			  }
			    			  }
			    		  }
			    	  }
			} else {
				Log.d(TAG, "NetworkStateReceiver:" + action);
			}
		}
	}
	
	

}
