/*
 * Shows a live video preview from a device reached over Wi-Fi, with overlay bars for changing
 * capture mode and settings, starting and stopping recording or photo commands, browsing files and
 * putting the device to sleep or waking it. Control runs through MsgHandler: worker threads, the
 * background HandlerThread, broadcast receivers, timers and player callbacks post MSG_* messages,
 * and the main thread then redraws views from the mode and workState values held in G.dv. Commands
 * run one at a time on mBackgroundHandler and come back as MSG_COMMAND_RESULT. The player is
 * created and released only while holding the static lock. Lifecycle methods register and
 * unregister receivers and the 5-second state timer, and doSleep and onWakeupSuccess call those
 * methods directly to tear down and rebuild the session without leaving the screen.
 */
package com.selnelor.dv.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.R;
import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.net.KeepAliveService;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.setting.PreferActivity;
import com.selnelor.dv.ui.PopupWindowMode;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class MainActivity extends Activity
{
	// log
	private static final String TAG = "MainActivity";

	// Message Definition
	private static final int MSG_COMMAND_RESULT       = 0;  // result of doCommand
	private static final int MSG_STATE_INFO           = 1;  // sd/sys Info
	private static final int MSG_HIDE_SAVED           = 2;  // hidden Saved informtion
	private static final int MSG_PLAYER_CONNECT       = 3;  // connect player action
	private static final int MSG_SETTING_CHANGED  =4;// result of a setting change
	private static final int MSG_STOP_TIMER           = 5;  // stop timer message
	private static final int MSG_PREFERENCE_LOADED    = 7;  // load Preference over
	private static final int MSG_CONFIGURATION_CHANGED= 8;  // configuration changed
	private static final int MSG_SLEEP                = 9;  // put the dv to sleep
	private static final int MSG_CHECK_WAKEUP         =10;  // CHECK_WAKEUP message
	private static final int MSG_WAKEUP_SUCCESS       =11;  // wake up succeeded
	private static final int MSG_WAKEUP_FAILED        =12;  // wake up failed
	private static final int MSG_ENABLE_BUTTONS       =13;  // enable button message
	private static final int MSG_DESTROY_PLAYER       =14;  // destroy player
	private static final int MSG_BLACK_SURFACE        =15;  // paint the surface black
	private static final int MSG_DV_IS_SLEEPING       =16;  // dv is sleeping

	private TextView tvResolution		       = null;
	private TextView tvCaptureInfo            = null;
	private TextView tvStorageAvailable       = null;
	private TextView tvStorage                = null;
	private TextView tvRecordTime             = null;
	private TextView tvCountDownTime          = null;
	private TextView tvPrompt                 = null;
	private ImageView ivBatteryCapacity       = null;
	private ImageView ivModeMenu              = null;
	private ImageView ivCaptureType           = null;
	private ImageView ivWifiSignal            = null;
	private ImageView ivSettings              = null;
	private ImageView ivBrowseFile            = null;
	private ImageView ivCommand               = null;
	private ImageView ivLoopRecording	       = null;
	private ImageView ivRecordSign            = null;
	private ImageView ivSavedSign             = null;
	private ImageView ivCountDownBackground   = null;
	private View coverOnPowerOff              = null;
	private ImageView ivPower                 = null;
	private SurfaceView surface               = null;
	private ProgressBar pbStorgeUsageVolume   = null;
	private RelativeLayout layoutFragLand     = null;
	private RelativeLayout layoutFragPort     = null;
	private RelativeLayout layoutSetCapture   = null;
	private RelativeLayout layoutSetMode      = null;
	private LinearLayout layoutInfoBar        = null;
	private RelativeLayout layoutSettingBar   = null;
	private RelativeLayout layoutCommandBar   = null;
	private View grayArea				       = null;


	/**
	 * The surface callbacks set and clear this flag. initAndStartPlayer and setSurfaceBlack act
	 * only while it is true, so neither of them draws into a surface that has already been
	 * destroyed.
	 */
	private volatile boolean bSurfaceOK = false;

	/**
	 * Main-thread handler for every MSG_* code. Worker threads post results here rather than
	 * touching views themselves.
	 */
	private final MsgHandler handler = new MsgHandler(this);

	private SurfaceHolder holder      = null;
	/**
	 * Static lock that guards the static player. The init thread and destroyPlayer both take it,
	 * so creating a player and releasing one can never overlap.
	 */
	private static final Object     lock=new Object();
	/**
	 * volatile so that main-thread checks such as player.isPlaying() see the instance most
	 * recently assigned by the init thread.
	 */
	private static volatile HiCamPlayer player;

	private WifiBroadcastReceiver wifiReceiver         = null;
	private WifiDisconnectReceiver disconnectReceiver  = null;

	/**
	 * Becomes false when FullScreenTask hides the bars and true again on touch down.
	 * processMsgConfigurationChanged and updateSettingBar read it, so rotation and the power
	 * button follow the current overlay state.
	 */
	private boolean isShowOverlay           = true;

	/**
	 * Becomes true once a getDeviceAttr call returns 0. Until then UpdateStateTask retries the
	 * query on every run.
	 */
	private boolean deviceAttrLoaded       = false;
	/**
	 * Cleared in onStart and set by the Wi-Fi connect thread or by UpdateStateTask, so remote
	 * preferences are loaded about once per start. updateInfoBar leaves the resolution text blank
	 * until it is set.
	 */
	private boolean remotePreferLoaded        = false;

	/**
	 * Bound to mHandlerThread's looper. Posted commands and the sleep request therefore run off
	 * the main thread, one after another, in the order they were posted.
	 */
	private Handler mBackgroundHandler;

	private FullScreenTask fullScreenTask = null;
	private MessageReceiver messageReceiver       = null;

	private HandlerThread                 mHandlerThread;

	private Timer timer				= null;

	/**
	 * Non-null only while a count is running. startSecondTimer does nothing while it is set, and
	 * stopSecondTimer cancels it and clears it.
	 */
	private SecondTimer secondTimer		= null;

	private HomeKeyReceiver   homeKeyReceiver;

	/**
	 * The popup shown most recently. hidePopwinMenu dismisses it before a new one opens and
	 * whenever the work state changes.
	 */
	private PopupWindow mWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Log.d(TAG, "onCreate");

		// Local views are bound first so that layoutFragLand and layoutFragPort exist when
		// findIncludedViews picks one of them. The listeners then need the fields that were just
		// bound.
		findLocalViews();
		findIncludedViews();
		setButtonListeners();
		// With a null argument, resizeSurfaceView uses the current configuration.
		resizeSurfaceView(null);

		// set callback for surfaceview
		holder = surface.getHolder();
		// surfaceCreated in this callback posts the first MSG_PLAYER_CONNECT, so preview starts
		// once the surface exists.
		holder.addCallback(new SurfaceHolderCallback());

		fullScreenTask = new FullScreenTask();

		// Start MessageServcie and keepAliveService
		startService(new Intent(this, MessageService.class));
		startService(new Intent(this, KeepAliveService.class));

		//start HandlerThread and attach it's MessageQueue to a look-ahead Handler
		mHandlerThread		   = new HandlerThread( "Thread for PHOTO/RECORD CGI" );
		mHandlerThread.start();
		// A Handler on the worker looper, so that Runnables posted to it run on that thread in
		// queue order.
		mBackgroundHandler		= new Handler( mHandlerThread.getLooper());

        // Starting value of deviceAttr.type. pressCommandButton, MessageReceiver and
        // updateVideoArea all branch on "117".
        G.dv.deviceAttr.type = "117";
        G.dv.isSleeping = false;

		homeKeyReceiver		   = new HomeKeyReceiver();
		IntentFilter intentFilter              = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registered for the whole life of the activity and unregistered only in onDestroy, so the
		// home key is still seen while the screen is stopped.
		registerReceiver(homeKeyReceiver, intentFilter);

		// get BSSID
		WifiManager wifiManager              = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo                    = wifiManager.getConnectionInfo();
		if (null != wifiInfo)
		{
			// The BSSID is copied here and copied again on each Wi-Fi CONNECTED broadcast.
			G.dv.macAddress         = wifiInfo.getBSSID();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		Log.d(TAG, "onStart");
		// While sleeping, the state timer and the message receiver stay off. onWakeupSuccess calls
		// onStart again after a successful wake.
		if (!G.dv.isSleeping)
		{
			// Cleared so that UpdateStateTask, or the Wi-Fi connect thread, loads remote
			// preferences again for this session.
			remotePreferLoaded        = false;

			// every 5s to get SDCARD status
			timer = new Timer("updateStateTimer", true);
			// Daemon timer that runs first at once (new Date()) and then every 5000 ms. It is
			// cancelled in onStop.
			timer.schedule(new UpdateStateTask(), new Date(), 5000);

			messageReceiver = new MessageReceiver();
			registerReceiver(messageReceiver, new IntentFilter("com.selnelor.dv.MESSAGE_ACTION"));
		}

		// Runs even while sleeping, so the bars reflect the current state.
		updateUIByModeAndWorkState();
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "onResume");
		super.onResume();
		if (!G.dv.isSleeping)
		{
			disconnectReceiver = new WifiDisconnectReceiver(this);
			// If Wi-Fi is off, the screen closes. The field is reset to null first, so onPause
			// does not unregister a receiver that was never registered.
			if (!disconnectReceiver.mHiWifiManager.isWifiEnabled())
			{
				disconnectReceiver = null;
				finish();
				return;
			}

			// register receiver for wifi
			IntentFilter intentFilter = new IntentFilter( WifiManager.RSSI_CHANGED_ACTION );
			// wifiReceiver handles signal strength and network state. disconnectReceiver gets
			// network state and the DV_ISALIVE action.
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			IntentFilter filterDisconnect = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filterDisconnect.addAction("com.selnelor.dv.DV_ISALIVE_ACTION");

			registerReceiver(disconnectReceiver,filterDisconnect);
			wifiReceiver = new WifiBroadcastReceiver();
			registerReceiver(wifiReceiver, intentFilter);

			// Shows the bars and schedules them to hide after 5 s.
			resetFullScreenTask();
		}
		// Runs on every resume, whether or not the device is sleeping.
		FileListManager.clearDownloadCache();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.d(TAG, "onStop");
		// Stores G.dv.mode under the key "mode" in the default preferences.
		saveCurrentMode();
		stopSecondTimer();
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

		if (messageReceiver != null)
		{
			unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}

		// Cancels any pending auto-hide so it cannot fire while the screen is stopped.
		handler.removeCallbacks(fullScreenTask);
		// Resets workState to idle. mStrSSID is cleared so that the next CONNECTED broadcast
		// records a fresh reference SSID.
		G.dv.workState = 3; // idle
		mStrSSID = null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause");

		if (wifiReceiver != null)
		{
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}

		if (disconnectReceiver != null)
		{
			// The receiver is released before it is unregistered and the field is cleared.
			disconnectReceiver.release();
			unregisterReceiver(disconnectReceiver);
			disconnectReceiver = null;
		}

		// The player is torn down whenever the screen leaves the foreground. It reconnects later
		// through surfaceCreated or the Wi-Fi CONNECTED broadcast, not from onResume.
		destroyPlayer();
	}

	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		stopService(new Intent(this, MessageService.class));
		stopService(new Intent(this, KeepAliveService.class));

		// Drops every pending message and posted Runnable, including the delayed reconnects and
		// FullScreenTask, so none of them runs after destroy.
		handler.removeCallbacksAndMessages(null);

		// Quitting the looper discards commands that are queued but not yet run.
		mHandlerThread.quit();
		mBackgroundHandler.removeCallbacksAndMessages(null);

		if(homeKeyReceiver != null)
		{
			unregisterReceiver(homeKeyReceiver);
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");

		// The surface is resized at once. Rebinding views is left to the message, and removing any
		// queued copy first folds several quick changes into a single rebind.
		resizeSurfaceView(newConfig);

		handler.removeMessages(MSG_CONFIGURATION_CHANGED);
		handler.sendEmptyMessage(MSG_CONFIGURATION_CHANGED);
	}

	private void processMsgConfigurationChanged()
	{
		// find new views, and set listeners for it
		findIncludedViews();
		setButtonListeners();

		if (null != secondTimer)
		{
			// Redraws the running count in the newly bound text views without changing its value.
			secondTimer.refreshUi();
		}

		if (!isShowOverlay)
		{
			layoutInfoBar.setVisibility(View.INVISIBLE);
			layoutSettingBar.setVisibility(View.INVISIBLE);
			layoutCommandBar.setVisibility(View.INVISIBLE);
		}
		else
		{
			layoutInfoBar.setVisibility(View.VISIBLE);
			layoutSettingBar.setVisibility(View.VISIBLE);
			layoutCommandBar.setVisibility(View.VISIBLE);
		}

		updateUIByModeAndWorkState();
		hidePopwinMenu();
		// Buttons in the newly bound fragment are enabled whatever command may be in flight.
		setCmdMsgEnable(true);
	}

	private void saveCurrentMode()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("mode", G.dv.mode);
		// commit writes the change synchronously before onStop goes on.
		editor.commit();
	}

	private void resetFullScreenTask()
	{
		Log.d(TAG, "reset FullScreenTask");
		// Removing before posting keeps at most one hide pending.
		handler.removeCallbacks(fullScreenTask);
		handler.postDelayed(fullScreenTask, 5000);
		layoutInfoBar.setVisibility(View.VISIBLE);
		layoutSettingBar.setVisibility(View.VISIBLE);
		layoutCommandBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies a work state reported by MessageReceiver. State 5 stops the preview and any other
	 * state reconnects it. G.dv.mode is set to match the state, and time is passed on as the
	 * starting count of the second timer.
	 */
	private void switchWorkState(int newWorkState,int time)
	{
		// no live preview while recording timelapse
		if (newWorkState == 5)
		{
			handler.removeMessages(MSG_PLAYER_CONNECT);
			// Destroy is queued before the black paint, so the handler clears the surface only
			// after the player has stopped.
			handler.sendEmptyMessage(MSG_DESTROY_PLAYER);
			handler.sendEmptyMessage(MSG_BLACK_SURFACE);
			tvPrompt.setText(R.string.recording_timelapse);
		}
		else
		{
			// Cancels a queued destroy so that it cannot undo the reconnect sent next.
			handler.removeMessages(MSG_DESTROY_PLAYER);
			handler.sendEmptyMessage(MSG_PLAYER_CONNECT);

			// Keeps the "saved" text so promptSaved's short flash is not cut off. MSG_HIDE_SAVED
			// clears it later.
			if (!this.getString(R.string.saved).equals(tvPrompt.getText().toString()))
			{
				tvPrompt.setText("");
			}
		}

		G.dv.workState = newWorkState;
		switch(newWorkState)
		{
			case 0: // recording
				// begin SecondTimer
				startSecondTimer(time);
				G.dv.mode = 0;
				break;

			case 1: // timelapse
				startSecondTimer(time);
				G.dv.mode = 3;
				break;

			case 2: // timer capture
				// time: the rest
				startSecondTimer(time);
				G.dv.mode = 4;
				break;

			case 3: // idle
				// Idle stops the count but leaves G.dv.mode as it was.
				stopSecondTimer();
				break;

			case 4: // loop record
				startSecondTimer(time);
				G.dv.mode = 6;
				break;

			case 5: // record timelapse
				startSecondTimer(time);
				G.dv.mode = 5;
				break;

			default:
				stopSecondTimer();
				break;
		}

		updateUIByModeAndWorkState();
	}

	private void setButtonListeners()
	{
		// press Capture-setting Button
		layoutSetCapture.setOnClickListener(new CaptureSettingListener());

		// browse files
		ivBrowseFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MainActivity.this, PriviewImageActvity.class);
				// Opens the file browser with the DV browser type.
				intent.putExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_DV);
				startActivity(intent);
			}
		});

		// press mode Button
		layoutSetMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Stops the auto-hide while the menu is open. ModeWindowDismissListener schedules
				// it again on dismiss.
				handler.removeCallbacks(fullScreenTask);
				hidePopwinMenu();

				mWindow = new PopupWindowMode(MainActivity.this, G.dv.mode);
				mWindow.setOnDismissListener(new ModeWindowDismissListener());

				if (MainActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					// show at modebutton's left
					mWindow.showAtLocation(layoutSetMode, Gravity.RIGHT | Gravity.TOP,(int)layoutSetMode.getX()+layoutSetMode.getWidth(),32);
				}
				else
				{
					// show at modebutton's top
					mWindow.showAtLocation(layoutSetMode, Gravity.BOTTOM | Gravity.RIGHT, 32, (int)layoutSetMode.getY()+layoutSetMode.getHeight());
				}
			}
		});

		// press command-setting Button, take photo, or recording
		ivCommand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// A null sdCardInfo skips both checks. A full card (state 1) blocks only when
				// idle, so a running recording can still be stopped.
				if(G.dv.sdCardInfo != null)
				{
					int sdState                = G.dv.sdCardInfo.sdState;
					if ((sdState == 3) || (sdState == 2))
					{
						Toast.makeText(MainActivity.this, R.string.no_sd_card, Toast.LENGTH_SHORT).show();
						return;
					}
					else if ((sdState == 1) && (G.dv.workState == 3))
					{
						Toast.makeText(MainActivity.this, R.string.sd_full, Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// Buttons stay disabled until processMsgCommand enables them, either directly or
				// through a delayed MSG_ENABLE_BUTTONS.
				setCmdMsgEnable(false);
				pressCommandButton();
			}
		});

		// press setting button, to preference activity
		ivSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(MainActivity.this, PreferActivity.class));
			}
		});

		// remove FullScreenTask message when touch setting-bar
		layoutSetMode.setOnTouchListener(new setTouchListener());
		// These touch listeners pass button touches on to onTouchEvent, so pressing a button also
		// restarts the overlay timer.
		ivCommand.setOnTouchListener(new setTouchListener());
		ivBrowseFile.setOnTouchListener(new setTouchListener());
		layoutSetCapture.setOnTouchListener(new setTouchListener());
		ivSettings.setOnTouchListener(new setTouchListener());

		// for sleep or wakeup
		coverOnPowerOff.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// consume the touch event on coverOnPowerOff
				return true;
			}
		});
		ivPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (G.dv.isSleeping)
				{
					tryWakeup();
				}
				else
				{
					doSleep();
				}
			}
		});
	}


	/**
	 * Blocking probe: it runs the check on its own thread and waits for it. It sets
	 * G.dv.isSleeping from the result, and when the device does not answer it posts
	 * MSG_DV_IS_SLEEPING, which MsgHandler turns into doSleep.
	 */
	private void checkSleep(){
		Thread tCheck = new Thread(){
			@Override
			public void run(){
				// the dv does not answer twice: treat it as sleeping
				if(((G.dv.getDeviceAttr(G.dv.deviceAttr)) != 0) &&
						(G.dv.getDeviceAttr(G.dv.deviceAttr)) != 0){
					G.dv.isSleeping = true;
					handler.sendEmptyMessage(MSG_DV_IS_SLEEPING);
				}else
				{
					G.dv.isSleeping = false;
				}
			}
		};
		// join blocks the calling thread until both queries return. This is called from a worker
		// thread started by a runnable posted to handler, so the UI thread does not wait for it.
		tCheck.start();
		try{
			tCheck.join();
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}

	/**
	 * Sends G.dv.sleep() to the background thread, then tears down the session in place. It stops
	 * the timer and receivers through onStop and onPause, stops both services, and redraws the
	 * setting bar so the power button and cover appear.
	 */
	private void doSleep() {
		mBackgroundHandler.post( new Runnable(){
			@Override
			public void run()
			{
				G.dv.sleep();
			}
		});
		// Set before onStop and onPause run, so updateSettingBar below sees the sleeping state.
		G.dv.isSleeping = true;
		onStop();
		onPause();

		// Stop MessageServcie and keepAliveService
		stopService(new Intent(this, MessageService.class));
		stopService(new Intent(this, KeepAliveService.class));

		updateSettingBar();
		// The power button is disabled for 3 s, so a quick second tap cannot start a wakeup right
		// after the sleep request.
		ivPower.setClickable(false);
		handler.postDelayed( new Runnable() {
			@Override
			public void run() {
                ivPower.setClickable(true);
            }
        }, 3*1000);
		Toast.makeText( this, R.string.camera_off, Toast.LENGTH_SHORT).show();
	}

	private void tryWakeup() {
		// do not wakeup more than once
		handler.removeMessages( MSG_CHECK_WAKEUP);

		new Thread() {
			@Override
			public void run() {
				// Runs on a new thread. The first check is posted 3 s later with count 1.
				G.dv.wakeup();
				Log.d(TAG,"Wake up Start");
				// 3s later, begin to check wake up
				Message msg = handler.obtainMessage();
				msg.what = MSG_CHECK_WAKEUP;
				msg.arg1 = 1;
				handler.sendMessageDelayed(msg, 3 * 1000);
			}
		}.start();

		Toast.makeText(this, R.string.camera_on, Toast.LENGTH_SHORT).show();
	}

	private void processMsgCheckWakeup(Message msg) {
		/*
		 * 3s后, 开始以.5s为周期检测是否唤醒成功
		 * 检测是否成功从休眠中唤醒的方法为: 调用getLedState, 成功则已唤醒成功. 如果超过一定次数, 则弹出唤醒失败
		 */
		int count = msg.arg1;

		// 以0.5s为周期重复检测, 直到计数达到20
		if (count < 20) {
			Message msgAgain = handler.obtainMessage();
			msgAgain.what = MSG_CHECK_WAKEUP;
			msgAgain.arg1 = count + 1;
			// The next check is scheduled before the probe starts, so a slow getLedState does not
			// hold up the polling.
			handler.sendMessageDelayed(msgAgain, 500);
			
			new Thread(){
				@Override
				public void run(){
					String ledState = G.dv.getLedState();
					if (null != ledState) {
						handler.sendEmptyMessage(MSG_WAKEUP_SUCCESS);
						// On success, pending checks are removed from the worker thread.
						// MsgHandler removes them again after onWakeupSuccess.
						handler.removeMessages(MSG_CHECK_WAKEUP);
					}
				}
			}.start();
			
		} else {
			handler.sendEmptyMessage(MSG_WAKEUP_FAILED);
		}
	}

	private synchronized void onWakeupSuccess() {
		// Overlapping probes can each send a success message. This guard makes every one after the
		// first do nothing.
		if (G.dv.isSleeping) {
			G.dv.isSleeping = false;
			handler.sendEmptyMessage(MSG_PLAYER_CONNECT);

			startService(new Intent(this, MessageService.class));
			startService(new Intent(this, KeepAliveService.class));

			// Rebuilds the timer, receivers and full-screen task that doSleep took down, because
			// isSleeping is now false.
			onStart();
			onResume();

			coverOnPowerOff.setVisibility(View.GONE);
		}
	}

	private void promptSaved()
	{
		// Removing any pending hide restarts the 1.5 s window when a save is reported twice in a
		// row.
		handler.removeMessages(MSG_HIDE_SAVED);
		tvPrompt.setText(R.string.saved);
		tvPrompt.setVisibility(View.VISIBLE);
		ivSavedSign.setVisibility(View.VISIBLE);
		grayArea.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(MSG_HIDE_SAVED, 1500);
	}

	private void processMsgSettingChanged(Message msg)
	{
		// arg1 is the setter's result. 0 means the worker thread has already updated the
		// preference, so only the setting bar needs redrawing.
		if(msg.arg1 == 0)
		{
			updateSettingBar();
		}
		else
		{
			Toast.makeText(this, this.getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Eleven consecutive error codes, each one greater than the one before, map to their own
	 * messages. Any other code gets the generic failure text.
	 */
	private String commandError2String(int errorCode)
	{
		int errorRes;

		switch(errorCode)
		{
			case -1560182784:
				errorRes = R.string.error_no_sd;
				break;

			case -1560182783:
				errorRes = R.string.error_sd_full;
				break;

			case -1560182782:
				errorRes = R.string.error_sd_error;
				break;

			case -1560182781:
				errorRes = R.string.error_record_no_space;
				break;

			case -1560182780:
				errorRes = R.string.error_loop_no_space;
				break;

			case -1560182779:
				errorRes = R.string.error_snapshot_no_space;
				break;

			case -1560182778:
				errorRes = R.string.error_get_channel_state_fail;
				break;

			case -1560182777:
				errorRes = R.string.error_channel_busy;
				break;

			case -1560182776:
				errorRes = R.string.error_start_channel_fail;
				break;

			case -1560182775:
				errorRes = R.string.error_stop_channel_fail;
				break;

			case -1560182774:
				errorRes = R.string.error_snapshot_param_error;
				break;

			default:
				errorRes = R.string.operation_failed;
				break;
		}

		return getString(errorRes);
	}

	private void setCmdMsgEnable(boolean bEnable)
	{
		ivCommand.setEnabled(bEnable);
		ivSettings.setEnabled(bEnable);
		ivBrowseFile.setEnabled(bEnable);
		layoutSetCapture.setEnabled(bEnable);
		layoutSetMode.setEnabled(bEnable);
	}

	private void processMsgCommand(Message msg)
	{
		// obj is the Common.Result from executeCommandAndSendResult, and arg1 is the command
		// number that was sent.
		Common.Result ret=(Common.Result)msg.obj;
		// On failure, workState is left unchanged, the UI is redrawn from the current state and
		// the buttons are enabled again.
		if(ret.returnCode==-1)
		{
			Toast.makeText(this,commandError2String(ret.errorCode), Toast.LENGTH_SHORT).show();

			updateUIByModeAndWorkState();
			setCmdMsgEnable(true);
		}
		else
		{
			// Play Sounds for video and photo recording
			if(G.dv.prefer.soundPrompt)
			{
				// Commands 0, 1 and 8 to 13 play the video sound, and 2 and 3 play the shutter
				// click. The timelapse and timer commands 4 to 7 play none.
				switch(msg.arg1)
				{
					case 0:
					case 1:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
						Utility.playSound(this, R.raw.sound_video_record);
						break;

					case 2:
					case 3:
						Utility.playSound(this, R.raw.sound_camera_click);
						break;

					default:
						break;
				}
			}

			switch(msg.arg1)
			{
				case 2:    /* shot */
					promptSaved();
					setCmdMsgEnable(true);
					break;
				case 3:    /* start burst */
					// After a burst, the buttons stay disabled for 1.5 s before MSG_ENABLE_BUTTONS
					// enables them.
					handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1500);
					break;
				case 0:   /* start record*/
				case 8:
				case 10:
					// Command 10 starts loop recording, work state 4. Commands 0 and 8 start plain
					// recording, work state 0.
					G.dv.workState = msg.arg1 == 10 ? 4 : 0; // loop recording is state 4
					startSecondTimer(0);
					handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
					break;
				case 1:		   /* stop_record */
				case 9:
				case 11:
					stopSecondTimer();
					G.dv.workState=3;
					promptSaved();
					handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
					break;
				case 4:    /* start timelapse */
					startSecondTimer(0);
					G.dv.workState=1;
					setCmdMsgEnable(true);
					break;
				case 5:    /* stop timelapse */
					int cnt=0;
					if (secondTimer != null)
					{
						// how many photos has been taken
						cnt=secondTimer.time;
					}
					// Elapsed seconds divided by the interval gives the number of photos. For
					// example, 30 s at a 3 s interval gives 10 and shows "saved", while 2 s at 3 s
					// gives 0 and shows no prompt.
					cnt /= G.dv.prefer.timelapseInterval;
					if (cnt > 0)
					{
						promptSaved();
					}
					stopSecondTimer();
					G.dv.workState=3;
					setCmdMsgEnable(true);
					break;
				case 6:    /* start timer */
					G.dv.workState = 2;

					// The count starts at the timer preference and SecondTimer counts it down
					// while workState is 2.
					int countdown = G.dv.prefer.timerCountDown;
					Log.d(TAG, "dv.prefer.timerCountDown" + G.dv.prefer.timerCountDown);
					// second timer
					startSecondTimer(countdown);
					setCmdMsgEnable(true);
					break;

				case 7:		/* stop timer */
					stopSecondTimer();
					G.dv.workState=3;
					setCmdMsgEnable(true);
					break;

				case 12:    /* start record timelapse */
					G.dv.workState=5;
					startSecondTimer(0);
					handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
					break;

				case 13:    /* stop record timelapse */
					stopSecondTimer();
					G.dv.workState=3;
					promptSaved();
					handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS,1000);
					break;

				default:
					setCmdMsgEnable(true);
					break;
			}
			updateUIByModeAndWorkState();
		}
	}

	private void resizeSurfaceView(Configuration config)
	{
		if(config == null)
		{
			config = this.getResources().getConfiguration();
		}

		// resize surfaceview
		ViewGroup.LayoutParams p = surface.getLayoutParams();
		// Landscape fills the parent. Portrait sets explicit pixel sizes below.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			p.width = ViewGroup.LayoutParams.MATCH_PARENT;
			p.height = ViewGroup.LayoutParams.MATCH_PARENT;
			surface.setLayoutParams(p);
		}
		else
		{
			// Portrait metrics are read once, on the first portrait call, and reused after that.
			if(mPortraitDM == null)
			{
				mPortraitDM = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(mPortraitDM);
			}

			int surfWidth = mPortraitDM.widthPixels;
			int surfHeight = mPortraitDM.heightPixels;
			p.width = surfWidth;
			// Until the video size is known, the height is 208 dp, for example 624 px at density
			// 3.
			p.height = (int)(mPortraitDM.density * 208);

			if(player != null)
			{
				// maybe not got format from Server
				int videoHeight = player.getVideoHeight();
				int videoWidth = player.getVideoWidth();

				if((videoWidth > 0) && (videoHeight > 0))
				{
					// Keeps the video's aspect ratio at full width. For example, a 1080 px wide
					// screen with 1280x720 video gives 1080*720/1280 = 607 px.
					p.height = (int) (surfWidth * videoHeight * 1.0f / videoWidth);
					Log.d(TAG, String.format("Screen:[%d,%d], Video:[%d,%d], Set Surface:[%d,%d]", surfWidth, surfHeight, videoWidth, videoHeight, surfWidth, p.height));
				}
			}

			surface.setLayoutParams(p);
		}
	}

	/**
	 * SSID of the first network seen as CONNECTED in this session. It is cleared in onStop.
	 */
	private String mStrSSID= null;

	/*---------------------------------------------------------------------------*/
	class WifiBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (action.equals(WifiManager.RSSI_CHANGED_ACTION))
			{
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

				// calculateSignalLevel with 5 gives a level from 0 to 4 for the level-list icon.
				ivWifiSignal.setImageLevel(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5));
			}
			else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				// receive for WIFI connected ,begin to connect DV server
				NetworkInfo networkInfo =intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				Log.d(TAG, "networkInfo.getDetailedState:" +networkInfo.getDetailedState());

				if(networkInfo.getDetailedState()==NetworkInfo.DetailedState.CONNECTED)
				{
					String strSSID = disconnectReceiver.mHiWifiManager.getConnectWifiName();
					// Once a reference SSID exists, a connection to a different named network
					// returns early without loading or reconnecting. A null current name still
					// goes ahead.
					if ((mStrSSID != null) && !mStrSSID.equals(""))
					{
						if ( strSSID != null && !mStrSSID.equals(strSSID) )
						{
							// connected to another network
							Log.d(TAG,"startWifiSet");
							return;
						}
					}
					else
					{
						mStrSSID = strSSID;
					}
					WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
					if (null != wifiInfo)
					{
						G.dv.macAddress = wifiInfo.getBSSID();
					}

					new Thread("loadPreferenceThread" ){
						@Override
						public void run(){
							// First attempt at the device attributes. UpdateStateTask keeps
							// retrying while deviceAttrLoaded is false.
							if((G.dv.getDeviceAttr(G.dv.deviceAttr)) == 0)
							{
								deviceAttrLoaded = true;
							}

							// The flag is set before the load finishes, so UpdateStateTask does
							// not start a second load at the same time.
							remotePreferLoaded        = true;
							G.dv.loadRemotePreferences();
							// Redraws everything once the loaded preferences are in place.
							handler.sendEmptyMessage(MSG_PREFERENCE_LOADED);
						}
					}.start();

					if((player == null) || (!player.isPlaying()))
					{
						Log.d(TAG, "WIFI connected, reconnect our player");

						// If the surface is not valid yet, the connect is retried after 1 s.
						// initAndStartPlayer also requires bSurfaceOK.
						if(holder.getSurface().isValid())
						{
							handler.sendEmptyMessage(MSG_PLAYER_CONNECT);
						}
						else
						{
							handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 1000);
						}
					}
				}
				else if(networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED)
				{
					Log.d(TAG, "destroyPlayer");
					// On disconnect the player is dropped. The next CONNECTED broadcast starts it
					// again.
					destroyPlayer();
				}
			}
		}
	}

	/*---------------------------------------------------------------------------*/
	class MessageReceiver extends BroadcastReceiver
	{
		public static final int CMD_START_LOOPRECORD            = 0;
		public static final int CMD_START_RECORD                = 1;
		public static final int CMD_START_TIMELAPSE             = 2;
		public static final int CMD_START_TIMER                 = 3;
		public static final int CMD_STOP_RECORD                 = 4;
		public static final int CMD_STOP_TIMELAPSE              = 5;
		public static final int CMD_STOP_TIMER                  = 6;
		public static final int CMD_START_RECORD_TIMELAPSE         = 8;

		/**
		 * Indexed by event code, with 19 entries for codes 0 to 18.
		 */
		final int[] aEventRes = { R.string.event_normal, R.string.event_record_space_full, R.string.event_record_error,
				R.string.event_snapshot_space_full, R.string.event_snapshot_error, R.string.event_sdcard_not_exist,
				R.string.event_sdcard_error, R.string.event_chip_temperature_high, R.string.event_battery_temperature_high,
				R.string.event_low_power, R.string.event_usb_connected, R.string.event_shutdown, R.string.event_usb_disconnected,
				R.string.event_chip_temperature_alarm, R.string.event_battery_temperature_alarm, R.string.event_low_power_alarm,
				R.string.event_sdcard_mounted, R.string.event_ac_on, R.string.event_ac_off };

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each extra defaults to -1 when absent.
			int cmd = intent.getIntExtra("state", -1);
			int event = intent.getIntExtra("event", -1);
			int time = intent.getIntExtra("pasttime", -1);

			Log.d(TAG, String.format("RECEIVE MSG: {%d,%d,%d}", cmd, event, time));

			int state;
			switch (cmd)
			{
				case CMD_START_LOOPRECORD:
					// For device type "117", loop recording is its own work state, 4. Otherwise it
					// is plain recording, 0, and loopRecord marks it.
					state = G.dv.deviceAttr.type.equals("117") ? 4 : 0;
					G.dv.prefer.loopRecord = true;
					break;
				case CMD_START_RECORD:
					state = 0;
					G.dv.prefer.loopRecord = false;
					break;
				case CMD_START_TIMELAPSE:
					state = 1;
					break;
				case CMD_START_TIMER:
					state = 2;
					break;
				case CMD_START_RECORD_TIMELAPSE:
					state = 5;
					break;
				case CMD_STOP_RECORD:
				case CMD_STOP_TIMELAPSE:
				case CMD_STOP_TIMER:
				// Stop commands and unknown codes both map to idle.
				default:
					state = 3;
					break;
			}

			// A missing pasttime leaves time at -1, so only the event part of the broadcast is
			// handled.
			if((state >= 0) && (time >=0))
			{
				hidePopwinMenu();
				switchWorkState(state, time);
				Log.d(TAG, String.format("PROCESS MSG: switchWorkState"));
			}

			// The range keeps the array index valid. Event 0 (normal) and 16 (card mounted) show
			// no toast.
			if((event > 0) && (event < 19) && (event != 16))
			{
				Toast.makeText(MainActivity.this, aEventRes[event], Toast.LENGTH_SHORT).show();
			}

			// update UI according to Event
			switch(event)
			{
				case 5: // SD卡不存在
				case 6: // SD卡错误
					// A null sdCardInfo makes updateInfoBar hide the storage bar and lets
					// ivCommand skip the card checks.
					G.dv.sdCardInfo = null;
					updateInfoBar();
					break;

				case 18: // 拔电源线
					if(G.dv.batteryInfo != null)
					{
						G.dv.batteryInfo.bAC = false;
						G.dv.batteryInfo.bCharging = false;
						updateInfoBar();
					}
					break;

				case 17: // 插电源线
					if(G.dv.batteryInfo != null)
					{
						G.dv.batteryInfo.bAC = true;
						G.dv.batteryInfo.bCharging = true;
						updateInfoBar();
					}
					break;

				default:
					break;
			}
		}
	}

	/*---------------------------------------------------------------------------*/
	class SurfaceHolderCallback implements SurfaceHolder.Callback
	{
		@Override
		public void surfaceChanged(SurfaceHolder hold, int format, int width, int height)
		{
			Log.d(TAG, String.format("surfaceChanged:%d,%d", width, height));
		}

		@Override
		public void surfaceCreated(SurfaceHolder hold)
		{
			Log.d(TAG, "surfaceCreated");
			bSurfaceOK = true;
			// Connects as soon as a surface exists, unless a player is already playing.
			if((player == null) || (!player.isPlaying()))
			{
				handler.sendEmptyMessage(MSG_PLAYER_CONNECT);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder hold)
		{
			Log.d(TAG,"surfaceDestroyed");
			bSurfaceOK = false;
			// Stops the player so it no longer renders into the destroyed surface.
			destroyPlayer();
		}
	}

	/*---------------------------------------------------------------------------*/
	private class HomeKeyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
			{
				String reason = intent.getStringExtra("reason");
				// A close-system-dialogs broadcast whose reason is "homekey" ends the activity and
				// then the whole process.
				if ((reason != null) && reason.equals("homekey"))
				{
					finish();
					System.exit(0);
				}
			}
		}
	}
	/*---------------------------------------------------------------------------*/
	class AhPlayerListener implements HiCamPlayer.HiDVPlayerStateListener
	{
		@Override
		public void onStateChange(HiCamPlayer mp,HiCamPlayer.HiDVPlayerState msg){
		}

		@Override
		public void onBufferingUpdate(HiCamPlayer mp,int percent){

		}

		@Override
		public void onError(HiCamPlayer mp,String msg,int ret){
			Log.e(TAG,"player onError "+msg);
			// Retries 50 ms later only while Wi-Fi is connected. Otherwise the next CONNECTED
			// broadcast reconnects.
			if(disconnectReceiver!=null&& disconnectReceiver.mHiWifiManager!=null&&
					disconnectReceiver.mHiWifiManager.isWifiConnected(MainActivity.this)){
				handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT,50);
			}
		}

		@Override
		public void onFinish(HiCamPlayer mp){
		}

		@Override
		public void onASRChange(HiCamPlayer mp) {
		}

	}

	/*---------------------------------------------------------------------------*/
	class FullScreenTask implements Runnable
	{
		@Override
		public void run()
		{
			Log.d(TAG, "Set FullScreen");
			// Hides the three bars and the power button until the next touch down. This runs 5 s
			// after a resume, a touch up or a popup dismissal.
			isShowOverlay = false;
			layoutInfoBar.setVisibility(View.INVISIBLE);
			layoutSettingBar.setVisibility(View.INVISIBLE);
			layoutCommandBar.setVisibility(View.INVISIBLE);
			ivPower.setVisibility(View.INVISIBLE);
		}
	}

	/*---------------------------------------------------------------------------*/
	class CaptureSettingListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			handler.removeCallbacks(fullScreenTask);
			hidePopwinMenu();
			// The button is visible only in modes 2 to 5, because updateSettingBar hides it in
			// modes 0, 1 and 6.
			switch(G.dv.mode)
			{
				case 3: // timelapse
					mWindow = new PopupWindowTime(MainActivity.this, G.dv.prefer.timelapseInterval);
					break;
				case 4: // timer capture
					mWindow = new PopupWindowTime(MainActivity.this, G.dv.prefer.timerCountDown);
					break;
				case 2: // burst
					mWindow = new PopupWindowBurst(MainActivity.this, G.dv.prefer.burstTime, G.dv.prefer.burstCount );
					break;
				case 5: // record timelapse
					mWindow = new PopupWindowRecordTimelapse(MainActivity.this, G.dv.prefer.recordTimelapse);
					break;
				default:
					break;
			}

			mWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					Log.d(TAG, "PopupWindow onDismiss()");
					resetFullScreenTask();
				}
			});

			if (MainActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				// show beside the capture setting button
				mWindow.showAtLocation(layoutSetCapture, Gravity.LEFT|Gravity.BOTTOM, (int)layoutSetCapture.getX() + layoutSetCapture.getWidth() + layoutInfoBar.getWidth(),32);
			}
			else
			{
				// show below the capture setting button
				mWindow.showAsDropDown(layoutSetCapture, 0, 0);
			}
		}
	}

	/*---------------------------------------------------------------------------*/
	class setTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			onTouchEvent(event);
			// Returning false lets the button's own click handling still run after the overlay is
			// reset.
			return false;
		}
	}

	/*---------------------------------------------------------------------------*/
	class ModeWindowDismissListener implements PopupWindow.OnDismissListener
	{
		@Override
		public void onDismiss()
		{
			Log.d(TAG, "Mode Window onDismiss()");
			// Redraws from G.dv.mode so that a choice made in the mode menu shows, then schedules
			// the auto-hide again.
			updateUIByModeAndWorkState();
			updateInfoBar();
			resetFullScreenTask();
		}
	}

	/*---------------------------------------------------------------------------*/
	class PopupWindowBurst extends PopupWindow
	{
		private ImageView[] ivSelectedMarks;
		private LinearLayout[] layoutBurstRows;

		/**
		 * Burst menu that marks the current time/count pair and sends a new pair to the device on
		 * a worker thread.
		 */
		public PopupWindowBurst(Context context, int burstTime, int burstCount)
		{
			super(LayoutInflater.from(context).inflate(R.layout.menu_burst, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			View menuView = getContentView();

			layoutBurstRows = new LinearLayout[5];
			ivSelectedMarks = new ImageView[5];
			layoutBurstRows[0] = (LinearLayout) menuView.findViewById(R.id.layoutRowBurst_1_3);
			layoutBurstRows[1] = (LinearLayout) menuView.findViewById(R.id.layoutRowBurst_1_5);
			layoutBurstRows[2] = (LinearLayout) menuView.findViewById(R.id.layoutRowBurst_1_6);
			layoutBurstRows[3] = (LinearLayout) menuView.findViewById(R.id.layoutRowBurst_3_9);
			layoutBurstRows[4] = (LinearLayout) menuView.findViewById(R.id.layoutRowBurst_3_18);
			ivSelectedMarks[0] = (ImageView) menuView.findViewById(R.id.ivBurst13Selected);
			ivSelectedMarks[1] = (ImageView) menuView.findViewById(R.id.ivBurst15Selected);
			ivSelectedMarks[2] = (ImageView) menuView.findViewById(R.id.ivBurst16Selected);
			ivSelectedMarks[3] = (ImageView) menuView.findViewById(R.id.ivBurst39Selected);
			ivSelectedMarks[4] = (ImageView) menuView.findViewById(R.id.ivBurst318Selected);

			setOutsideTouchable(true);
			setTouchable(true);
			setBackgroundDrawable(new ColorDrawable(0));

			// init UI
			int selectIndex = 0;
			// A pair with no matching row falls back to marking row 0.
			if ((burstTime == 1) && (burstCount == 3))
			{
				selectIndex = 0;
			}
			else if ((burstTime == 1) && (burstCount == 5))
			{
				selectIndex = 1;
			}
			else if ((burstTime == 1) && (burstCount == 6))
			{
				selectIndex = 2;
			}
			else if ((burstTime == 3) && (burstCount == 9))
			{
				selectIndex = 3;
			}
			else if ((burstTime == 3) && (burstCount == 18))
			{
				selectIndex = 4;
			}

			ivSelectedMarks[selectIndex].setVisibility(View.VISIBLE);

			View.OnClickListener listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int time, count;
					switch (v.getId())
					{
						case R.id.layoutRowBurst_1_3:
							time = 1;
							count = 3;
							break;

						case R.id.layoutRowBurst_1_5:
							time = 1;
							count = 5;
							break;

						case R.id.layoutRowBurst_1_6:
							time = 1;
							count = 6;
							break;

						case R.id.layoutRowBurst_3_9:
							time = 3;
							count = 9;
							break;

						case R.id.layoutRowBurst_3_18:
							time = 3;
							count = 18;
							break;

						default:
							time = G.dv.prefer.burstTime;
							count = G.dv.prefer.burstCount;
							break;
					}

					// Choosing the current setting just closes the menu without calling the
					// device.
					if ((time == G.dv.prefer.burstTime) && (count == G.dv.prefer.burstCount))
					{
						PopupWindowBurst.this.dismiss();
					}
					else
					{
						final int burstTimeToSet = time;
						final int burstCountToSet = count;

						new Thread()
						{
							@Override
							public void run()
							{
								// The preferences change only when the setter returns 0. Either
								// way MSG_SETTING_CHANGED carries the result to the main thread.
								int result = G.dv.setBurstInfo(burstTimeToSet, burstCountToSet);
								if (0 == result)
								{
									G.dv.prefer.burstTime = burstTimeToSet;
									G.dv.prefer.burstCount = burstCountToSet;
								}

								Message msg = handler.obtainMessage();
								msg.what = MSG_SETTING_CHANGED;
								msg.arg1 = result;
								handler.sendMessage(msg);
							}
						}.start();

						// The menu closes at once without waiting for the result.
						PopupWindowBurst.this.dismiss();
					}
				}
			};

			for (int i = 0; i < 5; i++)
			{
				layoutBurstRows[i].setOnClickListener(listener);
			}

			// The two 3-second rows are hidden, so only the 1/3, 1/5 and 1/6 choices can be
			// picked.
			layoutBurstRows[3].setVisibility(View.GONE);
			layoutBurstRows[4].setVisibility(View.GONE);
		}
	}

	/*---------------------------------------------------------------------------*/
	class PopupWindowTime extends PopupWindow
	{
		private ImageView[] ivSelectedMarks;
		private LinearLayout[] layoutTimeRows;
		private TreeMap<String, Integer> map;

		/**
		 * One menu serves both timelapse (mode 3) and timer capture (mode 4). Mode decides which
		 * preference it compares against and which setter it calls.
		 */
		public PopupWindowTime(Context context, int time)
		{
			super(LayoutInflater.from(context).inflate(R.layout.menu_time, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			View menuView = getContentView();
			layoutTimeRows = new LinearLayout[6];
			ivSelectedMarks = new ImageView[6];

			// Maps each time's text to its row index.
			map = new TreeMap<String, Integer>();
			map.put("1", 0);
			map.put("3", 1);
			map.put("5", 2);
			map.put("10", 3);
			map.put("30", 4);
			map.put("60", 5);

			layoutTimeRows[0] = (LinearLayout) menuView.findViewById(R.id.layoutRowTime_1);
			layoutTimeRows[1] = (LinearLayout) menuView.findViewById(R.id.layoutRowTime_3);
			layoutTimeRows[2] = (LinearLayout) menuView.findViewById(R.id.layoutRowTime_5);
			layoutTimeRows[3] = (LinearLayout) menuView.findViewById(R.id.layoutRowTime_10);
			layoutTimeRows[4] = (LinearLayout) menuView.findViewById(R.id.layoutRowTime_30);
			layoutTimeRows[5] = (LinearLayout) menuView.findViewById(R.id.layoutRowTime_60);
			ivSelectedMarks[0] = (ImageView) menuView.findViewById(R.id.ivTime1Selected);
			ivSelectedMarks[1] = (ImageView) menuView.findViewById(R.id.ivTime3Selected);
			ivSelectedMarks[2] = (ImageView) menuView.findViewById(R.id.ivTime5Selected);
			ivSelectedMarks[3] = (ImageView) menuView.findViewById(R.id.ivTime10Selected);
			ivSelectedMarks[4] = (ImageView) menuView.findViewById(R.id.ivTime30Selected);
			ivSelectedMarks[5] = (ImageView) menuView.findViewById(R.id.ivTime60Selected);

			setOutsideTouchable(true);
			setTouchable(true);
			setBackgroundDrawable(new ColorDrawable(0));

			// Expects time to be one of the six keys, since the lookup result is unboxed directly
			// to an index.
			ivSelectedMarks[map.get(Integer.toString(time))].setVisibility(View.VISIBLE);

			// set button listener
			View.OnClickListener listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int newTime;
					switch (v.getId())
					{
						case R.id.layoutRowTime_1:
							newTime = 1;
							break;

						case R.id.layoutRowTime_3:
							newTime = 3;
							break;

						case R.id.layoutRowTime_5:
							newTime = 5;
							break;

						case R.id.layoutRowTime_10:
							newTime = 10;
							break;

						case R.id.layoutRowTime_30:
							newTime = 30;
							break;

						case R.id.layoutRowTime_60:
							newTime = 60;
							break;

						default:
						{
							if (G.dv.mode == 4)
							{
								newTime = G.dv.prefer.timerCountDown;
							}
							else
							{
								newTime = G.dv.prefer.timelapseInterval;
							}

							break;
						}
					}

					if (((G.dv.mode == 3) && (newTime == G.dv.prefer.timelapseInterval))
							|| ((G.dv.mode == 4) && (newTime == G.dv.prefer.timerCountDown)))
					{
						PopupWindowTime.this.dismiss();
					}
					else
					{
						final int timeToSet = newTime;
						new Thread()
						{
							@Override
							public void run()
							{
								// If the mode is neither 3 nor 4, result stays -1 and
								// processMsgSettingChanged shows the failure toast.
								int result = -1;
								if (G.dv.mode == 3)
								{
									result = G.dv.setTimelapseInfo(timeToSet);
									if (0 == result)
									{
										G.dv.prefer.timelapseInterval = timeToSet;
									}
								}
								else if (G.dv.mode == 4)
								{
									result = G.dv.setTimerInfo(timeToSet);
									if (0 == result)
									{
										G.dv.prefer.timerCountDown = timeToSet;
									}
								}

								Message msg = handler.obtainMessage();
								msg.what = MSG_SETTING_CHANGED;
								msg.arg1 = result;
								handler.sendMessage(msg);
							}
						}.start();

						PopupWindowTime.this.dismiss();
					}
				}
			};

			for (int i = 0; i < 6; i++)
			{
				layoutTimeRows[i].setOnClickListener(listener);
			}
		}
	}

	/*---------------------------------------------------------------------------*/
	class PopupWindowRecordTimelapse extends PopupWindow
	{
		private ImageView[] ivSelectedMarks;
		private LinearLayout[] layoutTimeRows;

		public PopupWindowRecordTimelapse(Context context, int time)
		{
			super(LayoutInflater.from(context).inflate(R.layout.menu_timelapse, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			View menuView = getContentView();
			layoutTimeRows = new LinearLayout[7];
			ivSelectedMarks = new ImageView[7];

			layoutTimeRows[0] = (LinearLayout) menuView.findViewById(R.id.layoutRowTimelapse_0);
			layoutTimeRows[1] = (LinearLayout) menuView.findViewById(R.id.layoutRowTimelapse_1);
			layoutTimeRows[2] = (LinearLayout) menuView.findViewById(R.id.layoutRowTimelapse_2);
			layoutTimeRows[3] = (LinearLayout) menuView.findViewById(R.id.layoutRowTimelapse_5);
			layoutTimeRows[4] = (LinearLayout) menuView.findViewById(R.id.layoutRowTimelapse_10);
			layoutTimeRows[5] = (LinearLayout) menuView.findViewById(R.id.layoutRowTimelapse_30);
			layoutTimeRows[6] = (LinearLayout) menuView.findViewById(R.id.layoutRowTimelapse_60);
			// Each row's tag holds its interval. Tag 0 shows as "0.5" in updateSettingBar.
			layoutTimeRows[0].setTag(0);
			layoutTimeRows[1].setTag(1);
			layoutTimeRows[2].setTag(2);
			layoutTimeRows[3].setTag(5);
			layoutTimeRows[4].setTag(10);
			layoutTimeRows[5].setTag(30);
			layoutTimeRows[6].setTag(60);

			ivSelectedMarks[0] = (ImageView) menuView.findViewById(R.id.ivTimelapse0Selected);
			ivSelectedMarks[1] = (ImageView) menuView.findViewById(R.id.ivTimelapse1Selected);
			ivSelectedMarks[2] = (ImageView) menuView.findViewById(R.id.ivTimelapse2Selected);
			ivSelectedMarks[3] = (ImageView) menuView.findViewById(R.id.ivTimelapse5Selected);
			ivSelectedMarks[4] = (ImageView) menuView.findViewById(R.id.ivTimelapse10Selected);
			ivSelectedMarks[5] = (ImageView) menuView.findViewById(R.id.ivTimelapse30Selected);
			ivSelectedMarks[6] = (ImageView) menuView.findViewById(R.id.ivTimelapse60Selected);

			setOutsideTouchable(true);
			setTouchable(true);
			setBackgroundDrawable(new ColorDrawable(0));

			// set UI
			int i;
			for (i = 0; i < 7; i++)
			{
				// If no tag matches, no row is marked.
				if (time == (Integer) layoutTimeRows[i].getTag())
				{
					ivSelectedMarks[i].setVisibility(View.VISIBLE);
					break;
				}
			}

			// set button listener
			View.OnClickListener listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int newTime = (Integer) v.getTag();
					// The shortcut that closes without a device call applies only in mode 5. Any
					// other mode sends the chosen value.
					if ((G.dv.mode == 5)
							&& (newTime == G.dv.prefer.recordTimelapse))
					{
						PopupWindowRecordTimelapse.this.dismiss();
					}
					else
					{
						new Thread()
						{
							@Override
							public void run()
							{
								// The preference changes only when the setter returns 0.
								int result = G.dv.setRecordTimelapseInfo(newTime);
								if (0 == result)
								{
									G.dv.prefer.recordTimelapse = newTime;
								}

								Message msg = handler.obtainMessage();
								msg.what = MSG_SETTING_CHANGED;
								msg.arg1 = result;
								handler.sendMessage(msg);
							}
						}.start();

						PopupWindowRecordTimelapse.this.dismiss();
					}
				}
			};

			for (i = 0; i < 7; i++)
			{
				layoutTimeRows[i].setOnClickListener(listener);
			}
		}
	}

	/*---------------------------------------------------------------------------*/
	class UpdateStateTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Runs on the Timer thread. Only while the player is playing does it poll battery and,
			// once each, device attributes and remote preferences, and then ask the main thread to
			// redraw the info bar.
			if((player != null) && player.isPlaying())
			{
				G.dv.getSdCardInfo();
				G.dv.getBatteryInfo();

				if (!deviceAttrLoaded)
				{
					if((G.dv.getDeviceAttr(G.dv.deviceAttr)) == 0)
					{
						deviceAttrLoaded = true;
					}
				}

				if (!remotePreferLoaded)
				{
					G.dv.loadRemotePreferences();
					remotePreferLoaded = true;
				}
				handler.sendEmptyMessage(MSG_STATE_INFO);
			}
			else
			{
				// When not playing, it refreshes only the SD card data, which the ivCommand click
				// reads, and posts no redraw.
				G.dv.getSdCardInfo();
			}
		}
	}

	/*---------------------------------------------------------------------------*/
	class SecondTimer extends CountDownTimer
	{
		/**
		 * Seconds elapsed while recording or timelapsing, and seconds remaining during timer
		 * capture.
		 */
		int time;

		public SecondTimer(int sec)
		{
			// With a 1000 ms interval it ticks once a second until cancelled. Callbacks run on the
			// looper of the thread that built it, which here is the main thread.
			super(0x7FFFFFFFFFFFFFFFL, 1000);   // 0x7FFFFFFFFFFFFFFFL is biggest number for long
			time = sec;
		}

		@Override
		public void onTick(long imillis)
		{
			Log.d(TAG, String.format("SecondTimer  time=%d, workstate=%d", time, G.dv.workState));

			boolean bCacelTime=false;

			switch(G.dv.workState)
			{
				case 0: /* Video Recording */
				case 4: /* Loop Recording */
				case 5: /* Record Timelapse */
					tvRecordTime.setText(Utility.time2String(time));
					time++;
					break;

				case 1: /* Time Lapse */
					// For example, time 7 with a 3 s interval shows 2P.
					tvRecordTime.setText(String.format("%s/%dP", Utility.time2String(time), (time / G.dv.prefer.timelapseInterval)));
					time++;
					break;

				case 2: /* Timer Capture */
					// The count shows 3, 2, 1 for a 3 s timer, and on the tick where it reaches 0
					// the capture is treated as done: state goes back to idle, the click plays and
					// "saved" flashes.
					if (time <= 0)
					{
						G.dv.workState = 3;
						tvCountDownTime.setText("");
						updateUIByModeAndWorkState();
						Utility.playSound(MainActivity.this, R.raw.sound_camera_click);
						promptSaved();
						bCacelTime=true;
					}
					tvCountDownTime.setText(Integer.toString(time));
					time--;
					break;

				default:
					bCacelTime=true;
					break;
			}

			if(bCacelTime){
				// The stop goes through MSG_STOP_TIMER, so the cancel and clearing of secondTimer
				// run after this tick has returned.
				handler.sendEmptyMessage(MSG_STOP_TIMER);
			}
		}

		/**
		 * Redraws the current count into the newly bound views without changing time. It is used
		 * after rotation.
		 */
		public void refreshUi()
		{
			switch(G.dv.workState)
			{
				case 0: /* Video Recording */
				case 5: /* Record Timelapse */
					tvRecordTime.setText(Utility.time2String(time));
					break;

				case 1: /* Time Lapse */
					tvRecordTime.setText(String.format("%s/%dP", Utility.time2String(time), (time / G.dv.prefer.timelapseInterval)));
					break;

				case 2: /* Timer Capture */
					tvCountDownTime.setText(Integer.toString(time));
					break;

				default:
					break;
			}
		}

		@Override
		public void onFinish()
		{
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.d(TAG,"KeyEvent.KEYCODE_BACK4");
			// Back finishes the activity, and the key is then still passed to the default
			// handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Touch down shows the bars again and cancels any hide that is pending.
				isShowOverlay = true;
				handler.removeCallbacks(fullScreenTask);
				layoutInfoBar.setVisibility(View.VISIBLE);
				layoutSettingBar.setVisibility(View.VISIBLE);
				layoutCommandBar.setVisibility(View.VISIBLE);

				updateSettingBar();
				updateCommandBar();
				updateInfoBar();
				break;

			case MotionEvent.ACTION_UP:
				// set "FullScreen" after 5 seconds
				handler.postDelayed(fullScreenTask, 5000);
				break;

			default:
				break;
		}

		return true;
	}

	/*---------------------------------------------------------------------------*/
	private static class MsgHandler extends Handler
	{
		/**
		 * A weak reference, so delayed messages left in the queue do not keep a finished activity
		 * alive.
		 */
		private WeakReference<MainActivity> activity = null;
		public MsgHandler(MainActivity anActivity)
		{
			activity = new WeakReference<MainActivity>(anActivity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			MainActivity adex = activity.get();
			if(adex == null)
			{
				// Messages that arrive after the activity has been collected are dropped.
				Log.d(TAG, "MsgHandler: weakReference is NULL, gave up handle message");
				return;
			}

			switch(msg.what)
			{
				case MSG_COMMAND_RESULT: /* doOperation */
					adex.processMsgCommand(msg);
					break;

				case MSG_STATE_INFO:     /* getStateinfo */
					adex.updateInfoBar();
					break;

				case MSG_PREFERENCE_LOADED:
					adex.updateUIByModeAndWorkState();
					break;

				case MSG_CONFIGURATION_CHANGED:
					adex.processMsgConfigurationChanged();
					break;

				case MSG_HIDE_SAVED:
					adex.tvPrompt.setText("");
					adex.ivSavedSign.setVisibility(View.GONE);
					adex.grayArea.setVisibility(View.INVISIBLE);
					break;

				case MSG_PLAYER_CONNECT:
					adex.initAndStartPlayer();
					break;

				case MSG_STOP_TIMER:
					adex.stopSecondTimer();
					break;

				case MSG_SETTING_CHANGED:
					adex.processMsgSettingChanged(msg);
					break;

				case MSG_SLEEP:
					adex.doSleep();
					break;

				case MSG_CHECK_WAKEUP:
					adex.processMsgCheckWakeup(msg);
					break;

				case MSG_WAKEUP_SUCCESS:
					Log.d(TAG,"Wake up Success");
					adex.onWakeupSuccess();
					// Clears any checks still queued so no failure toast follows a success.
					this.removeMessages(MSG_CHECK_WAKEUP);
					break;

				case MSG_WAKEUP_FAILED:
					Toast.makeText(adex, R.string.wakeup_failed, Toast.LENGTH_SHORT).show();
					break;

				case MSG_ENABLE_BUTTONS:
					adex.setCmdMsgEnable(true);
					break;

				case MSG_DESTROY_PLAYER:
					adex.destroyPlayer();
					break;

				case MSG_BLACK_SURFACE:
					adex.setSurfaceBlack();
					break;
				case MSG_DV_IS_SLEEPING:
					adex.doSleep();
					break;
				default:
					break;
			}

			super.handleMessage(msg);
		}
	}

	private void initAndStartPlayer()
	{
		//  can't play while recording time lapse
		if(bSurfaceOK && (G.dv.workState != 5))
		{
			initPlayerThread = new Thread("initPlayerThread"){
				@Override
				public void run(){
					synchronized(lock){
						// Skips creation if a player is already playing, so duplicate connect
						// messages do no harm.
						if((player== null)||(!player.isPlaying())){
							if (player!= null)
							{
								// A player that exists but is not playing is taken to have failed,
								// and it is released before a new one is built.
								Log.d(TAG, "Destroy Player --- init Exception");
								player.stop();
								player.release();
								player= null;
							}

							try {
								Log.d(TAG, "Create Player +++++++++");
								player=new HiCamPlayer();
								player.setHiDVPlayerListener(new AhPlayerListener());
								player.setDataSource(G.dv.getVideoHttpURL());
								player.setDisplay(holder);
								player.prepare();
								player.start();

								// player started: drop pending reconnect requests
								handler.removeMessages(MSG_PLAYER_CONNECT);
								Log.d(TAG, "Player Started");
							}catch (Exception e){
								e.printStackTrace();
								Log.e(TAG,"Start Player Exception");
							}finally {
								// The outcome is checked on the main thread after both success and
								// exception.
								handler.post(new Runnable(){
									@Override
									public void run(){
										if((player != null) && player.isPlaying())
										{
											// Resizes now, because the video width and height are
											// known once the player plays.
											resizeSurfaceView(null);
										}
										else
										{
											Log.d(TAG, "start player failed, reconnect later");

											// checkSleep blocks until its probe ends, so it runs
											// on its own thread. A retry follows 1 s later unless
											// the device was found sleeping.
											new Thread("checkSleepThread"){
												@Override
												public void run(){
													checkSleep();
													if(!G.dv.isSleeping)
													{
														handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 1000);
													}
												}
											}.start();
										}
									}
								});
							}
						}
					}
				}
			};

			initPlayerThread.start();
		}
	}

	private void destroyPlayer()
	{
		// Takes the same lock as the init thread, so it waits for any creation in progress.
		// Pending connects are removed only when there was a player to release.
		synchronized(lock)
		{
			if(player != null)
			{
				Log.d(TAG, "Destroy Player ---");
				player.stop();
				player.release();
				player = null;
				Log.d(TAG, "Destroy Player FINISH");
				handler.removeMessages(MSG_PLAYER_CONNECT);
			}
		}
	}

	private void findLocalViews()
	{
		grayArea = findViewById(R.id.grayArea);
		surface = (SurfaceView) findViewById(R.id.surfaceView);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
		tvCountDownTime = (TextView) findViewById(R.id.tvCountDownTime);
		ivSavedSign = (ImageView) findViewById(R.id.ivSavedSign);
		ivCountDownBackground = (ImageView) findViewById(R.id.ivCountDownBackground);
		layoutFragLand = (RelativeLayout) findViewById(R.id.layoutFragLand);
		layoutFragPort = (RelativeLayout) findViewById(R.id.layoutFragPort);
	}

	/**
	 * Both fragments use the same view IDs, so the same code binds whichever one is visible.
	 */
	private void findViewsFromFrag(RelativeLayout frag)
	{
		tvResolution = (TextView) frag.findViewById(R.id.tvResolution);
		tvCaptureInfo = (TextView) frag.findViewById(R.id.tvCaptureInfo);
		tvStorageAvailable = (TextView) frag.findViewById(R.id.tvStorageAvailable);
		tvStorage = (TextView) frag.findViewById(R.id.tvStorge);
		tvRecordTime = (TextView) frag.findViewById(R.id.tvRecordTime);
		ivLoopRecording = (ImageView) frag.findViewById(R.id.ivLoopRecording);
		ivRecordSign = (ImageView) frag.findViewById(R.id.ivRecordSign);
		ivBatteryCapacity = (ImageView) frag.findViewById(R.id.ivBatteryCapacity);
		ivModeMenu = (ImageView) frag.findViewById(R.id.ivModeMenu);
		ivCaptureType = (ImageView) frag.findViewById(R.id.ivCaptureType);
		ivWifiSignal = (ImageView) frag.findViewById(R.id.ivWifiSignal);
		ivSettings = (ImageView) frag.findViewById(R.id.ivSettings);
		ivBrowseFile = (ImageView) frag.findViewById(R.id.ivBrowseFile);
		ivCommand = (ImageView) frag.findViewById(R.id.ivCommand);
		layoutSetCapture = (RelativeLayout) frag.findViewById(R.id.layoutSetCapture);
		layoutSetMode = (RelativeLayout) frag.findViewById(R.id.layoutSetMode);
		layoutInfoBar = (LinearLayout) frag.findViewById(R.id.layoutInfoBar);
		layoutSettingBar = (RelativeLayout) frag.findViewById(R.id.layoutSettingBar);
		layoutCommandBar = (RelativeLayout) frag.findViewById(R.id.layoutCommandBar);
		pbStorgeUsageVolume = (ProgressBar) frag.findViewById(R.id.pbStorgeUsageVolume);
		coverOnPowerOff = frag.findViewById(R.id.viewCoverOnPowerOff);
		ivPower = (ImageView)frag.findViewById(R.id.ivPower);
	}

	private void startSecondTimer(int time)
	{
		// A second start while a count is running is ignored, and the new time is lost.
		if (secondTimer == null)
		{
			secondTimer = new SecondTimer(time);
			secondTimer.start();
		}
	}

	private void stopSecondTimer()
	{
		if (null != secondTimer)
		{
			secondTimer.cancel();
			secondTimer = null;
		}
	}

	private void pressCommandButton()
	{
		// Maps mode and work state to a command number: record start/stop 0/1, or 8/9 on device
		// type "117"; shot 2; burst 3; timelapse 4/5; timer 6/7; record timelapse 12/13; loop
		// 10/11. Unknown modes send 0.
		int command = 0;
		switch (G.dv.mode)
		{
			case 0: // record
				if(G.dv.deviceAttr.type.equals("117"))
				{
					command =  G.dv.workState == 0 ? 9 : 8;
				}
				else
				{
					command =  G.dv.workState == 0 ? 1 : 0;
				}
				break;
			case 1: // capture
				command = 2;
				break;
			case 2: // burst
				command = 3;
				break;
			case 3: // timelapse
				command = 4;
				if(G.dv.workState == 1)
				{
					command = 5;
				}
				break;
			case 4: // timer capture
				if(G.dv.workState == 2)
				{
					command = 7;
				}
				else
				{
					command =  6;
				}
				break;
			case 5: // record timelapse
				command =  G.dv.workState == 5 ? 13 : 12;
				break;

			case 6: // loop record
				command =  G.dv.workState == 4 ? 11 : 10;
				break;

			default:
				break;
		}

		executeCommandAndSendResult(command);
	}

	private void executeCommandAndSendResult(final int cmd)
	{
		// post a runnable to background thread to excecute server command
		mBackgroundHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on the background thread. arg1 carries the command, so processMsgCommand
				// knows which state change follows.
				Common.Result result = G.dv.executeCommand(cmd);
				// send the result to UI
				Message msg = handler.obtainMessage();
				msg.what = MSG_COMMAND_RESULT;
				msg.arg1 = cmd;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}

	private void updateInfoBar()
	{
		// resolution and frame rate
		String resolution = G.dv.prefer.videoResolution;
		// Video modes (0, 5, 6) show the frame rate and photo modes (1 to 4) show the field of
		// view in degrees.
		if (remotePreferLoaded)
		{
			switch(G.dv.mode)
			{
				case 0:
				case 5:
				case 6:
					tvResolution.setText(String.format("%s/%s", resolution, G.dv.prefer.frameRate));
					break;

				case 1:
				case 2:
				case 3:
				case 4:
					tvResolution.setText(String.format("%s/%s°", resolution, G.dv.prefer.fieldOfView));
					break;

				default:
					break;
			}
		}
		else
		{
			tvResolution.setText("");
		}

		// battery
		if (G.dv.batteryInfo == null)
		{
			ivBatteryCapacity.setImageBitmap(null);
		}
		else
		{
			if(G.dv.batteryInfo.bCharging)
			{
				/* animation of  charging */
				ivBatteryCapacity.setImageResource(R.drawable.animation_charging);
				// The charging drawable is an animation list and only moves after start().
				AnimationDrawable animtion = (AnimationDrawable) ivBatteryCapacity.getDrawable();
				animtion.start();
			}
			else if(G.dv.batteryInfo.bAC)
			{
				// full
				ivBatteryCapacity.setImageResource(R.drawable.top_icon_battery_5);
			}
			else
			{
				// level_0 to level_5
				ivBatteryCapacity.setImageResource(R.drawable.level_battery);
				// level_battery is a level list chosen by the reported capacity.
				ivBatteryCapacity.setImageLevel(G.dv.batteryInfo.capactiy);
			}
		}

		// progress of free space of SD Card
		if ((G.dv.sdCardInfo != null) && ((G.dv.sdCardInfo.sdState == 0)||(G.dv.sdCardInfo.sdState == 1))
				&& (G.dv.sdCardInfo.total > 0) && (G.dv.sdCardInfo.used >= 0))
		{
			pbStorgeUsageVolume.setVisibility(View.VISIBLE);
			tvStorageAvailable.setVisibility(View.VISIBLE);
			tvStorage.setVisibility(View.VISIBLE);
			pbStorgeUsageVolume.setMax(G.dv.sdCardInfo.total);
			pbStorgeUsageVolume.setProgress(G.dv.sdCardInfo.used);
			// Values are divided by 1000 for display. For example, used 12500 and total 30000 show
			// "12.5G/30.0G".
			tvStorageAvailable.setText(String.format("%.1fG/%.1fG", G.dv.sdCardInfo.used / 1000.0f, G.dv.sdCardInfo.total / 1000.0f));
		}
		else
		{
			pbStorgeUsageVolume.setVisibility(View.INVISIBLE);
			tvStorageAvailable.setVisibility(View.INVISIBLE);
			tvStorage.setVisibility(View.INVISIBLE);
		}
	}

	private void updateSettingBar()
	{
		// Settings: to Activity Preferences.
		if (G.dv.workState == 3)
		{
			ivSettings.setVisibility(View.VISIBLE);
			layoutSetCapture.setEnabled(true);
		}
		else
		{
			ivSettings.setVisibility(View.INVISIBLE);
			layoutSetCapture.setEnabled(false);
		}

		switch (G.dv.mode)
		{
			case 0:
			case 1:
			case 6:
				// Record, capture and loop modes have no capture option, so the button is removed
				// from the layout.
				layoutSetCapture.setVisibility(View.GONE);
				break;

			case 2: // burst
				layoutSetCapture.setVisibility(View.VISIBLE);
				ivCaptureType.setImageLevel(2);
				// 1/1s/6P
				tvCaptureInfo.setText(getString(R.string.format_burst_rate, G.dv.prefer.burstTime, G.dv.prefer.burstCount));
				break;

			case 3: // timelapse
				layoutSetCapture.setVisibility(View.VISIBLE);
				ivCaptureType.setImageLevel(3);
				// 3s
				tvCaptureInfo.setText(getString(R.string.format_timelpase, G.dv.prefer.timelapseInterval));
				break;

			case 5: // record timelapse
				layoutSetCapture.setVisibility(View.VISIBLE);
				ivCaptureType.setImageLevel(5);
				// 0.5s
				String value = "0.5";
				// A stored 0 is shown as "0.5". Any positive value is shown as a whole number.
				if (G.dv.prefer.recordTimelapse > 0)
				{
					value = Integer.toString(G.dv.prefer.recordTimelapse);
				}
				tvCaptureInfo.setText(getString(R.string.format_recordtimelapse, value));
				break;

			case 4: // timer capture
				layoutSetCapture.setVisibility(View.VISIBLE);
				ivCaptureType.setImageLevel(4);
				// 3s
				tvCaptureInfo.setText(getString(R.string.format_timer, G.dv.prefer.timerCountDown));
				break;

			default:
				break;
		}

		// sleep
		if(G.dv.canSleep())
		{
			if(G.dv.isSleeping)
			{
				ivPower.setVisibility(View.VISIBLE);
				coverOnPowerOff.setVisibility(View.VISIBLE);
			}
			else if (isShowOverlay && (G.dv.workState == 3))
			{
				ivPower.setVisibility(View.VISIBLE);
				coverOnPowerOff.setVisibility(View.INVISIBLE);
			}
			else
			{
				ivPower.setVisibility(View.INVISIBLE);
				coverOnPowerOff.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			ivPower.setVisibility(View.INVISIBLE);
			coverOnPowerOff.setVisibility(View.INVISIBLE);
		}
	}

	private void updateCommandBar()
	{
		// Browsing and mode changes are offered only while idle.
		if (G.dv.workState == 3)
		{
			ivBrowseFile.setVisibility(View.VISIBLE);
			layoutSetMode.setVisibility(View.VISIBLE);
		}
		else
		{
			ivBrowseFile.setVisibility(View.INVISIBLE);
			layoutSetMode.setVisibility(View.INVISIBLE);
		}

		// The mode icon's level equals the mode number, 0 to 6.
		ivModeMenu.setImageLevel(G.dv.mode);
		switch (G.dv.mode)
		{
			case 0:
			case 5:
			case 6:
				if ((G.dv.workState == 0)
						|| (G.dv.workState == 5)
						|| (G.dv.workState == 4))
				{
					ivCommand.setImageResource(R.drawable.selector_record_stop);
				}
				else
				{
					// idle
					ivCommand.setImageResource(R.drawable.selector_record_start);
				}
				break;

			case 1: // capture
				ivCommand.setImageResource(R.drawable.selector_capture);
				break;

			case 2: // burst
				ivCommand.setImageResource(R.drawable.selector_capture);
				break;

			case 3: // timelapse
				if (G.dv.workState == 1)
				{
					ivCommand.setImageResource(R.drawable.selector_capture_stop);
				}
				else
				{
					ivCommand.setImageResource(R.drawable.selector_capture);
				}

				break;

			case 4: // timer capture
				if (G.dv.workState == 2)
				{
					ivCommand.setImageResource(R.drawable.selector_capture_stop);
				}
				else
				{
					ivCommand.setImageResource(R.drawable.selector_capture);
				}

				break;

			default:
				break;
		}

	}

	private void updateVideoArea()
	{
		switch (G.dv.mode)
		{
			case 0:
			case 5:
			case 6:
				if ((G.dv.workState == 0)
						|| (G.dv.workState == 5)
						|| (G.dv.workState == 4))
				{
					tvCountDownTime.setVisibility(View.INVISIBLE);
					ivCountDownBackground.setVisibility(View.INVISIBLE);
					ivRecordSign.setVisibility(View.VISIBLE);
					tvRecordTime.setVisibility(View.VISIBLE);
					// loop recording sign
					if (G.dv.prefer.loopRecord && !G.dv.deviceAttr.type.equals("117"))
					{
						ivLoopRecording.setVisibility(View.VISIBLE);
					}
					else
					{
						ivLoopRecording.setVisibility(View.GONE);
					}
				}
				else
				{
					// idle
					hideAllVideoOSD();
				}
				break;

			case 1: // capture
				hideAllVideoOSD();
				break;

			case 2: // burst
				hideAllVideoOSD();
				break;

			case 3: // timelapse
				if (G.dv.workState == 1)
				{
					// Sign Recording
					tvCountDownTime.setVisibility(View.INVISIBLE);
					ivCountDownBackground.setVisibility(View.INVISIBLE);
					ivRecordSign.setVisibility(View.GONE);
					ivLoopRecording.setVisibility(View.GONE);
					tvRecordTime.setVisibility(View.VISIBLE);
				}
				else
				{
					hideAllVideoOSD();
				}
				break;

			case 4: // timer capture
				if (G.dv.workState == 2)
				{
					// count down
					tvCountDownTime.setVisibility(View.VISIBLE);
					ivCountDownBackground.setVisibility(View.VISIBLE);
					ivLoopRecording.setVisibility(View.GONE);
					ivRecordSign.setVisibility(View.INVISIBLE);
					tvRecordTime.setVisibility(View.INVISIBLE);
				}
				else
				{
					hideAllVideoOSD();
				}
				break;

			default:
				break;
		}

	}

	private void findIncludedViews()
	{
		// Shows the fragment that matches the orientation, hides the other, and binds every bar
		// field to the visible one.
		Configuration config = this.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			layoutFragPort.setVisibility(View.GONE);
			layoutFragLand.setVisibility(View.VISIBLE);
			findViewsFromFrag(layoutFragLand);
		}
		else
		{
			layoutFragLand.setVisibility(View.GONE);
			layoutFragPort.setVisibility(View.VISIBLE);
			findViewsFromFrag(layoutFragPort);
		}
	}

	private void updateUIByModeAndWorkState()
	{
		// The video area is updated last, after the three bars.
		updateInfoBar();
		updateCommandBar();
		updateSettingBar();

		updateVideoArea();
	}

	/**
	 * Portrait display metrics cached by resizeSurfaceView.
	 */
	private DisplayMetrics mPortraitDM = null;

	private void setSurfaceBlack()
	{
		if(bSurfaceOK)
		{
			SurfaceHolder holder = surface.getHolder();
			// lockCanvas can return null, and the canvas is then skipped.
			Canvas canvas = holder.lockCanvas();
			if(canvas != null)
			{
				canvas.drawARGB(255, 0, 0, 0);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Holds the most recent init thread.
	 */
	private Thread initPlayerThread = null;

	private void hidePopwinMenu() {
		if (null != mWindow) {
			if (mWindow.isShowing()) {
				mWindow.dismiss();
			}
		}
	}

	private void hideAllVideoOSD() {
		ivRecordSign.setVisibility(View.INVISIBLE);
		tvRecordTime.setVisibility(View.INVISIBLE);
		ivLoopRecording.setVisibility(View.GONE);
		ivCountDownBackground.setVisibility(View.INVISIBLE);
		tvCountDownTime.setVisibility(View.INVISIBLE);
	}
}
