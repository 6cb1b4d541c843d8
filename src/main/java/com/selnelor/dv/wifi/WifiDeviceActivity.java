/*
 * Shows nearby Wi-Fi networks in a HiWifiScrollView and rebuilds the list on demand. startScan
 * asks HiWifiManager to scan, clears the scroll view, may place the currently connected network
 * first, then passes on the full result list. Rescans come from the refresh button, from findView
 * during creation, and from the hanRefresh handler, which the network-state receiver signals on
 * connect and disconnect. The scroll view can turn refreshing off through its setEnable callback,
 * which disables the button and makes the handler ignore its messages.
 */
package com.selnelor.dv.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.wifi.HiWifiScrollView.OnSetActivity;

import java.util.List;

public class WifiDeviceActivity extends Activity {
	 private final String TAG = "WifiDeviceActivity";
	private List<ScanResult> mListScanResult = null;
	
	
	
	
	private HiWifiManager mWifiManager = null;
	
	private ImageView imgScanRefresh = null;
	private ImageView imgBack = null;
	private HiWifiScrollView mWifiScrollView = null;
	
	
	private wifiStateBrodcast mWifiStateBrodcast = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_device_list);
		
		mWifiStateBrodcast=new wifiStateBrodcast();
		// onReceive runs on the main thread, so it cannot fire before findView has created
		// mWifiManager within this same onCreate call.
		registerReceiver(mWifiStateBrodcast, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		
		findView();
		
		
		imgScanRefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startScan();
				
				
			}
		});
		
		
		mWifiScrollView.setActivity(new OnSetActivity() {
			
			@Override
			public void setEnable(boolean bEnable) {
				// While false, neither the button nor handler-driven rescans can rebuild the list.
				imgScanRefresh.setEnabled(bEnable);
				mBfreshWifiList=bEnable;
			}
		});
		
		
		imgBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	}
	
	@Override
	protected void onResume()
	{
		
		super.onResume();
		
	}
	
	private void findView(){
		
		mWifiScrollView=(HiWifiScrollView)findViewById(R.id.wifi_scroll_view);
		mWifiScrollView.setActivity(this);
		
		mWifiManager=new HiWifiManager(this);
		mWifiScrollView.setHandler(hanRefresh, mWifiManager);
		imgScanRefresh =(ImageView)findViewById(R.id.ibScanWifi);
		imgBack =(ImageView)findViewById(R.id.ibback);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		startScan();
	}
	
	
	/**
	 * Gate for handler-triggered rescans; written only by the scroll view's setEnable callback and
	 * read in hanRefresh.
	 */
	private boolean mBfreshWifiList=true;
	
	private void startScan(){
		
		 mWifiManager.startScan();
		 
			 mListScanResult = mWifiManager.getWifiScanResult();
			 mWifiScrollView.clearList();
			 // With no results the list stays cleared, and only the null or empty list is passed
			 // on below.
			 if (mListScanResult != null&&mListScanResult.size()>0) {
				 
				 String strSSID=mWifiManager.getConnectWifiName();
				 // The connected network is promoted only when its SSID is non-empty and
				 // HiWifiManager holds a stored password for it.
				 if(strSSID!=null&&!strSSID.equals("")&&mWifiManager.getDevicePassword(strSSID)!=null)
				 {
				 int nIndex=mWifiManager.findScanResult(strSSID);
				 
				 Log.d(TAG, "startScan "+strSSID);
				 if(nIndex>=0)//insert connect wifi to head first
				 {
					  // nIndex from findScanResult is applied to the list fetched just above;
					  // camera networks are kept out of the head slot.
					  ScanResult scanResult = mListScanResult.get(nIndex);
					  
					  if(!Utility.isCameraWifi(scanResult.SSID))
					  	mWifiScrollView.setScanWifi(scanResult);
					  
				 }
				 }
			}
			mWifiScrollView.setListScanWifi(mListScanResult);
		 
	}
	private Handler hanRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mBfreshWifiList)
				startScan();
		}
	};
	
	@Override
	protected void onDestroy() {
		
		// Nulling the field after unregistering stops a second pass from unregistering twice.
		if(mWifiStateBrodcast!=null)
		{
			unregisterReceiver(mWifiStateBrodcast);
			mWifiStateBrodcast=null;
		}
		super.onDestroy();
	}
	
	
	class wifiStateBrodcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				NetworkInfo info=(NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				DetailedState state=info.getDetailedState();
				Log.d(TAG,"info.state = "+state+ ":"+mWifiManager.getConnectWifiName()   );
				switch(state)
				{
					// Only the settled connected or disconnected states trigger a rescan;
					// intermediate states are ignored.
					case CONNECTED:
					case DISCONNECTED:
						hanRefresh.sendEmptyMessage(0);
						break ;
					default:
						break;
				}
			}
		}
		
	}
	
	
	
}
