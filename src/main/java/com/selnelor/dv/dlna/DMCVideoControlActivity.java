/*
 * Plays a list of video URLs either locally on a SurfaceView or on a remote renderer chosen from
 * DMRListPopupWindow, switching between the two modes on the push button. Taps, gestures and
 * lifecycle calls become messages posted to PlayControlThread through mPlayControlHandler. The
 * thread reports results back through PlayStateChangedHandler on the main thread, which updates
 * the play icon, seek bar, labels and loading dialog. A second handler, EventHandler, runs the 500
 * ms progress poll for local playback and the timers that hide the overlay, volume and brightness
 * panels. Vertical drags on the left half of the screen change brightness and on the right half
 * change volume.
 */
package com.selnelor.dv.dlna;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.player.PlayControlThread;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DMCVideoControlActivity extends Activity {
	private static final String TAG = "DMCVideoControlActivity";
	
	static {
		G.loadLibrarys();
	}
	
	/**
	 * Intent extra keys read in onCreate: the URI list, the start index into it, and whether
	 * playback starts on the remote renderer.
	 */
	public static final String 	INTENT_FLAD_IS_PUSH = "isPush";
	public static final String 	INTENT_FLAG_LIST = "list";
	public static final String 	INTENT_FLAG_START_INDEX = "start";

	/**
	 * Codes for mEventHandler; HIDE_PUSH_EXCEPTION and SHOW_DMR_DEVICE_SELECT are handled by
	 * PlayStateChangedHandler instead, alongside the PlayControlThread report codes.
	 */
	private static final int 	MSG_REFRESH_PROGRESS = 1;
	private static final int 	MSG_SHOW_OVERLAY = 2;
	private	static final int 	MSG_HIDE_OVERLAY = 3;
	private static final int 	MSG_HIDE_VOLUME = 4;
	private static final int 	MSG_HIDE_BRIGHTNESS = 5;
	private static final int    HIDE_PUSH_EXCEPTION = 7;
	private static final int    SHOW_DMR_DEVICE_SELECT = 9;
	/**
	 * Used only to hide the volume panel after UPDATE_VOLUME; the overlay itself uses a literal
	 * 8000 ms.
	 */
	private static final int 	OVERLAY_TIME_AUTO_HIDE = 3000;

	/**
	 * If a drag has moved less than this on both axes, guessTouchAction leaves the gesture
	 * undecided.
	 */
	private static final int 	MIN_MOVE_DISTANCE = 20;	// px

	/**
	 * Classification of the current drag; it is fixed by the first move past the threshold and
	 * reset on ACTION_DOWN, so a drag that starts horizontal (seek) can never turn into brightness
	 * or volume.
	 */
	private static final int	TOUCH_ACTION_NULL = 0;
	private static final int	TOUCH_ACTION_SEEK = 1;
	private static final int 	TOUCH_ACTION_VOLUME = 2;
	private static final int 	TOUCH_ACTION_BRIGHTNESS = 3;

	private ImageView ivBack = null;
	private ImageView ivPlay = null;
	private ImageView ivNext = null;
	private ImageView ivPrev = null;
	private RelativeLayout layoutOverlay = null;
	private LinearLayout layoutBrightness = null;
	private LinearLayout layoutVolume = null;
	private TextView tvCurrentPosition = null;
	private TextView tvDuration = null;
	private TextView tvTitle = null;
	private TextView tvBrightnessLevel = null;
	private TextView tvVolumeLevel = null;
	private View viewBrightnessLevel = null;
	private View viewVolumeLevel = null;
	private View viewBrightnessMax = null;
	private View viewVolumeMax = null;
	private SeekBar seekBar = null;
	private SurfaceView surface = null;
	
	private int 		touchAction = TOUCH_ACTION_NULL;
	/**
	 * True while the user drags the seek bar, so the progress poll does not move the thumb under
	 * the finger.
	 */
	private boolean		bSeeking = false;
	/**
	 * Remembered in onStart so onStop restores automatic brightness only if it was on before.
	 */
	private boolean 	bAutoBrightness = false;
	/**
	 * Last portrait surface height computed from a known video size, reused when the thread
	 * reports no video size.
	 */
	private int 		srcVideoHeight = 0;
	private int 		screenWidth;
	private int 		screenHeight;
	/**
	 * Fallback value until the first volume gesture replaces it with the stream maximum.
	 */
	private int 		maxAudioVolume = 15;
	private AudioManager audioManager = null;
	private float 		density;
	private RelativeLayout relPushToast;
	private TextView	txtPushToast;
	private ArrayList<String> mAllURIs = null;
	/**
	 * Index into mAllURIs; onCreate resets an index past the end to 0, and prev/next never move it
	 * outside the list.
	 */
	private int 		playingIndex = 0;
	/**
	 * Set in onDestroy; stops the progress refresh and suppresses the loading dialog.
	 */
	private boolean 	isDestory = false;
	/**
	 * While true, showLoadingDialog does nothing, neither showing nor dismissing the dialog.
	 */
	private boolean		isPause = false;
	/**
	 * True when playback goes to the remote renderer; the surface is then hidden and the push
	 * placeholder shown.
	 */
	private boolean		isRenderingOnDMR = false;
	/**
	 * Decides what the play button does: true sends pause, false sends play or a new push.
	 */
	private boolean 	isPlaying = true;
	/**
	 * Set once a URL has been sent; cleared on failure or stop, so the next play tap re-sends the
	 * URL instead of a plain VIDEO_PLAY.
	 */
	private boolean		isClickPlay = false;
	private boolean 	isShowOverlay = true;
	/**
	 * Volume on a 0 to 15 scale in remote mode (from UPDATE_VOLUME), otherwise the last stream
	 * volume set by a gesture; sent with SET_VOLUME when the finger lifts.
	 */
	private int 		mCurrentVolume;
	private int			mCurrentPosition;
	/**
	 * Media length in seconds; 0 means unknown and disables seeking.
	 */
	private int			mDuration = 0;
	private DMRListPopupWindow mDMRListPopup;
	private Dialog mLoadingDialog;
	private RelativeLayout relPushException;
	private ImageView ivPush;
	private ImageView imageLine;	
	private ImageView imgChangeDMR;
	private PlayControlThread mPlayControlThread = null;
	/**
	 * mPlayControlHandler stays null until startPlayControlHandler runs; mPlayStateChangedHandler
	 * is built during construction and is therefore bound to the main thread's looper.
	 */
	private Handler mPlayControlHandler, mPlayStateChangedHandler = new PlayStateChangedHandler();
	private WifiDisconnectReceiver disconnectReceiver;

	private View vDialog;
	private TextView txtDialog;
	
	/**
	 * Holds the activity only weakly, so delayed messages still queued after the activity is gone
	 * do not keep it alive; such messages are dropped.
	 */
	private static class EventHandler extends Handler {
		private WeakReference<DMCVideoControlActivity> activity = null;
		
		public EventHandler(DMCVideoControlActivity anActivity) {
			activity = new WeakReference<DMCVideoControlActivity>(anActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			DMCVideoControlActivity outer = activity.get();
			if (outer == null) {
				Log.d(TAG, "WeakReference Outer Activity is NULL");
				return;
			}

			switch (msg.what) {
			case MSG_REFRESH_PROGRESS:
				Log.d(TAG, "isRenderingOnDMR="+outer.isRenderingOnDMR+" isDestory="+outer.isDestory+" bSeeking="+outer.bSeeking);
				// The poll reschedules itself every 500 ms only while playing locally, not
				// destroyed and not seeking; once any condition fails, the loop ends until
				// MSG_REFRESH_PROGRESS is sent again by a seek result, a playing state or a
				// successful local start.
				if (!outer.isRenderingOnDMR && !outer.isDestory && !outer.bSeeking && outer.isPlaying){
					outer.refreshProgress();
					sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 500);
				}
				break;
			case MSG_SHOW_OVERLAY:
				Log.d(TAG, "MSG_SHOW_OVERLAY");
				// Showing the overlay restarts the 8 s auto-hide timer; an already visible overlay
				// is left alone.
				if (!outer.isShowOverlay) {
					outer.isShowOverlay = true;
					outer.layoutOverlay.setVisibility(View.VISIBLE);
					
					removeMessages(MSG_HIDE_OVERLAY);
					sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000);
				}
				break;
			case MSG_HIDE_OVERLAY:
				Log.d(TAG, "MSG_HIDE_OVERLAY");
				// Hiding the overlay also hides the brightness and volume panels and the push
				// error banner.
				if(outer.isShowOverlay){
					outer.isShowOverlay = false;
					outer.layoutOverlay.setVisibility(View.GONE);
					outer.layoutBrightness.setVisibility(View.GONE);
					outer.layoutVolume.setVisibility(View.GONE);
					outer.relPushException.setVisibility(View.GONE);
				}
				break;
			case MSG_HIDE_VOLUME:
				// INVISIBLE rather than GONE keeps the panel's layout space.
				outer.layoutVolume.setVisibility(View.INVISIBLE);
				break;
			case MSG_HIDE_BRIGHTNESS:
				outer.layoutBrightness.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	}
	
	private void startPlayControlHandler(){
		// Creates a new thread only if there is none or the old one has ended. The handler posts
		// to the thread's looper and dispatches to the thread as its Handler.Callback. onCreate
		// calls this before anything uses mPlayControlThread or mPlayControlHandler.
		if (mPlayControlThread == null || !mPlayControlThread.isAlive()) {
			mPlayControlThread = new PlayControlThread("PlayControlThread", mPlayStateChangedHandler, this);
			mPlayControlThread.start();
			mPlayControlHandler = new Handler(mPlayControlThread.getLooper(), mPlayControlThread);
		}
	}
	
	private void stopMessageHandler(){
		// Called last in onDestroy, after both message queues have been cleared.
		mPlayControlThread.quit();
	}
	
	/**
	 * Built during construction, so it runs on the main looper like PlayStateChangedHandler.
	 */
	private Handler mEventHandler = new EventHandler(this);
	
	private class SurfaceHolderCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			Log.d(TAG, "surfaceCreated()");
			// The local player gets the holder first, then the current URI is requested; in local
			// mode this is where playback starts, because the push button handler sends nothing
			// itself when switching to local.
			mPlayControlThread.startPlayer(surfaceHolder);
			videoPushDmr(null);
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			Log.d(TAG, String.format("surfaceChanged(), [%d,%d], format:%d", width, height, format));
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			Log.d(TAG, "surfaceDestroyed()");
			// In remote mode the surface is hidden and playback continues on the renderer. In
			// local mode, pending requests are dropped before the player stops.
			if(!isRenderingOnDMR){
				mPlayControlHandler.removeCallbacksAndMessages(null); //Clean message queue firstly
				if(mPlayControlThread != null)mPlayControlThread.stopPlayer();				
			}
		}
	}

	private class SeekListener implements OnSeekBarChangeListener {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// With an unknown duration the drag is not treated as a seek.
			if(mDuration != 0)bSeeking = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Previews the target time while dragging, e.g. mDuration 3600 s at progress 25 of max
			// 100 gives 900 s, shown as 00:15:00.
			if(mDuration != 0)tvCurrentPosition.setText(seconds2String((int) (mDuration * seekBar.getProgress() / seekBar.getMax())));
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// With an unknown duration the thumb snaps back to 0 and no request is sent.
			if (mDuration == 0) seekBar.setProgress(0);
			else {
				bSeeking = false;
				showLoadingDialog(true);
				Message sbMsg = mPlayControlHandler.obtainMessage();
				sbMsg.what = PlayControlThread.VIDEO_SEEK;	// seek request for PlayControlThread
				// Carries mDuration times the raw progress, e.g. 3600 at progress 25 gives 90000;
				// PlayControlThread interprets the value.
				sbMsg.obj = (mDuration * seekBar.getProgress());
				Log.d(TAG, "setSeekP="+ (mDuration * seekBar.getProgress() / seekBar.getMax()));
				mPlayControlHandler.sendMessage(sbMsg);
			}
		}	
	}
	
	/**
	 * Used on the overlay controls: a press cancels the pending auto-hide and a release restarts
	 * the 8 s timer. It returns false, so the view still handles its own click or seek.
	 */
	private class setOntouchListen implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mEventHandler.removeMessages(MSG_HIDE_OVERLAY);
				break;
			case MotionEvent.ACTION_UP:
				mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000);
				break;

			}
			return false;
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmc_video_control);
		Log.d(TAG, "onCreate");
		// Views must be found before anything below touches them; screen size feeds the gesture
		// math.
		findAllViews();
		updateScreenWidthHeight();
		
		if (mDMRListPopup == null) mDMRListPopup = new DMRListPopupWindow(this);
		
		Intent intent = getIntent();
		if (intent != null) {
        	mAllURIs = intent.getStringArrayListExtra(INTENT_FLAG_LIST);
        	if(mAllURIs != null) {
        		playingIndex = intent.getIntExtra(INTENT_FLAG_START_INDEX, 0);
                if (playingIndex >= mAllURIs.size()) playingIndex = 0;
        	}
        	isRenderingOnDMR = intent.getBooleanExtra(INTENT_FLAD_IS_PUSH, false);
            isDestory = false;
    	} else {
            finish();
    	}

		// Started before setListener and setCallbacks, because the popup listener and the surface
		// callback both use mPlayControlThread.
		startPlayControlHandler();
		mDMRListPopup.setListener(mPlayControlThread);
		setCallbacks();
		refreshViewStatus();
		refreshTitleBar();
		
		// Only remote mode pushes immediately; in local mode the request waits for surfaceCreated.
		if (isRenderingOnDMR) videoPushDmr(null);

		mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000);
	}

    /**
     * Resets the duration, position, seek bar and play icon to idle, then shows either the surface
     * or the push placeholder according to isRenderingOnDMR. Called on start, mode switch, track
     * change, renderer selection, play error and stop.
     */
    private void refreshViewStatus() {
    	mDuration = 0;
		mCurrentPosition = 0;
		seekBar.setProgress(0);
		isPlaying = false;
		ivPlay.setImageResource(R.drawable.selector_button_play);
		tvDuration.setText("00:00:00");
		tvCurrentPosition.setText("00:00:00");

		if (isRenderingOnDMR == true) {
	    	surface.setVisibility(View.GONE);
			relPushToast.setVisibility(View.VISIBLE);
	    	txtPushToast.setText(R.string.push_waiting);
	    	ivPush.setImageResource(R.drawable.selector_button_pull);
			imgChangeDMR.setVisibility(View.VISIBLE);
    	} else {
			relPushToast.setVisibility(View.GONE);
	    	surface.setVisibility(View.VISIBLE);
			ivPush.setImageResource(R.drawable.selector_button_push);
			imgChangeDMR.setVisibility(View.INVISIBLE);
    	}
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		bAutoBrightness = isAutoBrightness();
    	
    	// Automatic mode is switched off so window brightness and gesture changes take effect;
    	// onStop switches it back.
    	if (bAutoBrightness == true) {
        	Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	        
	        WindowManager.LayoutParams lp = getWindow().getAttributes();
	        lp.screenBrightness = 0.5f;
	        getWindow().setAttributes(lp);
    	}
	        
		// Registered here and unregistered in onStop, so the receiver exists only while the
		// activity is started.
		disconnectReceiver = new WifiDisconnectReceiver(this);
		IntentFilter wifiFilterDisconnectReceiver = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiFilterDisconnectReceiver.addAction("com.selnelor.dv.DV_ISALIVE_ACTION");
		registerReceiver(disconnectReceiver, wifiFilterDisconnectReceiver);
    	
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		isPause = false;
		// The push button and its divider appear only when G.dv.ip differs from G.DEFAULTE_IP.
		if(!G.dv.ip.equals(G.DEFAULTE_IP)){
			ivPush.setVisibility(View.VISIBLE);
			imageLine.setVisibility(View.VISIBLE);
		}
		else {
			ivPush.setVisibility(View.GONE);
			imageLine.setVisibility(View.GONE);
		}
		super.onResume();
	};
	
	@Override
	protected void onPause() {
		isPause = true;
		super.onPause();
	};

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
	    // Restores automatic brightness only if onStart found it enabled.
	    if(bAutoBrightness == true)Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	    
	    // The field is cleared after unregistering, so a second onStop does not unregister again.
	    if (disconnectReceiver != null) {
			disconnectReceiver.release();
			DMCVideoControlActivity.this.unregisterReceiver(disconnectReceiver);
			disconnectReceiver = null;
		}
	
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
    	// Flag first, so any refresh or dialog call made during teardown becomes a no-op.
    	isDestory = true;
    	if(mDMRListPopup != null){
    		mDMRListPopup.dismiss();
    		mDMRListPopup = null;
    	}
    	
    	if(mLoadingDialog != null){
    		mLoadingDialog.dismiss();
    		mLoadingDialog = null;
    	}
    	
		mEventHandler.removeCallbacksAndMessages(null);
		mPlayControlHandler.removeCallbacksAndMessages(null);
		// The remote player is stopped here only in remote mode; in local mode surfaceDestroyed
		// stops it.
		if (isRenderingOnDMR) mPlayControlThread.stopPlayer();
		
    	stopMessageHandler();
    	
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged()");
		// Orientation changes swap the screen size, so the surface is sized again.
		resizeSurfaceView(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Anchor of the current drag; set on ACTION_DOWN and moved after each applied volume or
	 * brightness step, so each step is measured from the last one applied.
	 */
	private int savedX = 0;
	private int savedY = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			savedX = (int) event.getRawX();
			savedY = (int) event.getRawY();
			touchAction = TOUCH_ACTION_NULL;
            Log.d(TAG, "ACTION_DOWN MSG_REFRESH_PROGRESS");
			mEventHandler.removeMessages(MSG_HIDE_OVERLAY);
			mTouchHandUp = false;
			// Tap detection: if the finger has lifted when runOnclick runs 350 ms later, the
			// overlay toggles; a longer press or drag leaves mTouchHandUp false and nothing
			// toggles.
			mEventHandler.postDelayed(runOnclick, 350);
			break;
		case MotionEvent.ACTION_UP:
			mTouchHandUp = true;
			mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000);
			// The new volume is sent once, when the finger lifts; SET_VOLUME_RESULT then hides the
			// panel after 2 s. Only remote mode shows the loading dialog for it.
			if(touchAction == TOUCH_ACTION_VOLUME){
				if(isRenderingOnDMR)showLoadingDialog(true);
				Message volumeMsg = mPlayControlHandler.obtainMessage();
				volumeMsg.what = PlayControlThread.SET_VOLUME;	// volume request for PlayControlThread
				volumeMsg.obj = mCurrentVolume;
				mPlayControlHandler.sendMessage(volumeMsg);
			}
			else if(touchAction == TOUCH_ACTION_BRIGHTNESS) mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_BRIGHTNESS, 1000);
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag stays undecided until it passes MIN_MOVE_DISTANCE; after that its class is
			// kept until the next ACTION_DOWN.
			if(touchAction == TOUCH_ACTION_NULL){
				touchAction = guessTouchAction(event);
			}
			switch (touchAction) {
			case TOUCH_ACTION_BRIGHTNESS:
				doTouchBrightness(event);
				break;
			case TOUCH_ACTION_VOLUME:
				doTouchVolume(event);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private void videoPushDmr(View v) {
		// With no renderer selected the popup opens instead; picking one comes back as
		// DMR_SELECTED, which calls this method again.
		if (isRenderingOnDMR && G.dmc.getSelectedDMR() == null) {
			mDMRListPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			return;
		}
		
		showLoadingDialog(true);
		if(mPlayControlThread != null){
			// The listener is unregistered before the new URL is sent. Code 11 or 12 goes with the
			// current URI, so mAllURIs must be set.
			mPlayControlThread.unRegisterPlayListener();
			Message pushMessage = mPlayControlHandler.obtainMessage();
			// 11: play the URL on the DMR, 12: play it in this activity
			pushMessage.what = isRenderingOnDMR ? 11 : 12;
			pushMessage.obj = mAllURIs.get(playingIndex);
			mPlayControlHandler.sendMessage(pushMessage);
		}
		isClickPlay = true;
	}
	
	private void doTouchVolume(MotionEvent event) {
		
		// The audio service and the stream maximum are fetched lazily on the first volume gesture.
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			maxAudioVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		
		// Pixels per volume step, e.g. 1920 / 15 = 128; an upward drag of 300 px gives 300 / 128 =
		// 2 steps up, since savedY - y is positive when moving up.
		int level = screenHeight / maxAudioVolume;
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		int volumeOffset = savedY - y;
		// Below one step it returns without moving the anchor, so small moves add up until they
		// reach a full step.
		if (Math.abs(volumeOffset) < level) return;

		// In remote mode the base is the renderer volume from UPDATE_VOLUME; locally it is the
		// current music stream volume.
		int volume = isRenderingOnDMR ? mCurrentVolume :  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int newVolume = volume + volumeOffset / level;
		newVolume = Math.min(maxAudioVolume, newVolume);
		newVolume = Math.max(0, newVolume);
		if (volume != newVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
			mCurrentVolume = newVolume;
		}

		mEventHandler.removeMessages(MSG_HIDE_VOLUME);
		LayoutParams params = viewVolumeLevel.getLayoutParams();
		// The bar height is proportional, e.g. volume 5 of 15 fills a third of viewVolumeMax.
		params.height = (int) (viewVolumeMax.getHeight() * ((newVolume * 1.f) / maxAudioVolume));
		viewVolumeLevel.setLayoutParams(params);
		tvVolumeLevel.setText(Integer.toString(newVolume));
		layoutVolume.setVisibility(View.VISIBLE);

		savedX = x;
		savedY = y;
	}
	
	/**
	 * Decides the drag type from the displacement since savedX/savedY. E.g. on a 1080 px wide
	 * screen, a press at (100, 500) moved to (110, 440) gives xShift 10 and yShift 60: vertical,
	 * left half, so brightness. A vertical drag that starts and ends on different halves stays
	 * NULL and is evaluated again on the next move; equal shifts of at least 20 fall to the
	 * vertical branch.
	 */
	private int guessTouchAction(MotionEvent event) {
		int ret = TOUCH_ACTION_NULL;

		int halfScreenWidth = screenWidth / 2;
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		int xShift = Math.abs(savedX - x);
		int yShift = Math.abs(savedY - y);

		if ((xShift < MIN_MOVE_DISTANCE) && (yShift < MIN_MOVE_DISTANCE))
			ret = TOUCH_ACTION_NULL;
		else if (xShift > yShift)
			ret = TOUCH_ACTION_SEEK;
		else if (yShift > MIN_MOVE_DISTANCE) {
			if ((savedX < halfScreenWidth) && (x < halfScreenWidth))
				ret = TOUCH_ACTION_BRIGHTNESS;
			else if ((savedX > halfScreenWidth) && (x > halfScreenWidth))
				ret = TOUCH_ACTION_VOLUME;
		}

		return ret;
	}
	
	/** 设置回调函数 */
	private void setCallbacks() {
		surface.getHolder().addCallback(new SurfaceHolderCallback());
		seekBar.setOnSeekBarChangeListener(new SeekListener());

		// 播放/暂停/继续
		ivPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While playing, the tap pauses. Otherwise it re-sends the URL if nothing has been
				// started since the last failure or stop, or else resumes; each path shows the
				// loading dialog until the thread's result arrives.
				if (isPlaying == true) {
					showLoadingDialog(true);
					Log.i(TAG, "Pause");
					mPlayControlHandler.sendEmptyMessage(PlayControlThread.VIDEO_PAUSE);
				} else {
					if(!isClickPlay) videoPushDmr(v);
					else {
						showLoadingDialog(true);
						Log.i(TAG, "Play");
						mPlayControlHandler.sendEmptyMessage(PlayControlThread.VIDEO_PLAY);
					}
				}
			}
		});

		// 上一个/下一个
		OnClickListener listenerNextPrev = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps past either end are ignored. A valid move re-sends the new URI, then
				// updates the title and resets the progress display.
				if (mAllURIs != null && mAllURIs.size() > 0) {
					if (v == ivPrev && playingIndex > 0) {
						playingIndex--;
						Log.d(TAG, "Prev");
					} else if (v == ivNext && playingIndex < mAllURIs.size() - 1) {
						playingIndex++;
						Log.d(TAG, "Next");
					} else {
						return;
					}
					videoPushDmr(null);
					refreshTitleBar();
					refreshViewStatus();
				}
			}
		};

		ivPrev.setOnClickListener(listenerNextPrev);
		ivNext.setOnClickListener(listenerNextPrev);

		// 返回上一层
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 本地播放/远程播放
		ivPush.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to remote needs at least one discovered renderer. Switching to local
				// only flips the flag; making the surface visible lets surfaceCreated start local
				// playback.
				if (isRenderingOnDMR) {
					Log.i(TAG, "set local play");
					isRenderingOnDMR = false;
				} else {
					if (G.dmc.getDMRs().size() == 0){
						Toast.makeText(getApplicationContext(), R.string.do_not_find_any_dmr_devices,Toast.LENGTH_SHORT).show();
						return;
					}
					Log.i(TAG, "set DMR play");
					isRenderingOnDMR = true;

				}
				refreshViewStatus();
				if(isRenderingOnDMR){
					videoPushDmr(null);
				}
			}
		});
		
		// 更改DMR设备
		imgChangeDMR.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen renderer is reported back to PlayStateChangedHandler as DMR_SELECTED
				// through the popup's listener.
				mDMRListPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
		});
	}

	/** 更新顶部视频标题 */
	private void refreshTitleBar() {
		// Shows the last path segment and a 1-based position, e.g. ".../clips/a.mp4" at index 1 of
		// 3 gives "a.mp4 (2/3)"; without a slash, lastIndexOf returns -1 and the whole string is
		// used.
		if (mAllURIs != null) {
			String index = String.format(" (%d/%d)", playingIndex + 1,
					mAllURIs.size());
			String fileName = mAllURIs.get(playingIndex);
			int lastSlash = fileName.lastIndexOf('/');

			tvTitle.setText(fileName.substring(lastSlash + 1) + index);
		}
	}
	
    private void refreshProgress() {
		if (!isRenderingOnDMR && !isDestory && mDuration != 0 && !bSeeking) {
			tvDuration.setText(seconds2String(mDuration));
				
			// The thread's position is in milliseconds while mDuration is in seconds; e.g. 90000
			// ms with mDuration 3600 gives progress 90000 * 100 / 3600 / 1000 = 2 and a label of
			// 90 s.
			int position = mPlayControlThread.getCurrentPosition();
			mCurrentPosition = position/1000;
			Log.d(TAG, "position="+position+" mDuration="+mDuration);
			seekBar.setProgress(position * 100 / mDuration / 1000);
			tvCurrentPosition.setText(seconds2String(mCurrentPosition));
		}
    }
	
	/** 当前屏是否启用自动亮度调节 */
	private boolean isAutoBrightness() {
		// A missing setting counts as manual mode.
		boolean bMode = false;
		try {
			bMode = android.provider.Settings.System.getInt(getContentResolver(),
									android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}

		return bMode;
	}

	/** 更新屏幕宽度和高度 */
	@SuppressWarnings("deprecation")
	private void updateScreenWidthHeight() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Reads the default display's pixel size; onConfigurationChanged calls this again, because
		// width and height swap on rotation.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		density = displaymetrics.density;	// density of pixel
	}

	/** 调节屏幕亮度 */
	private void doTouchBrightness(MotionEvent event) {
		// Pixels per brightness step, e.g. 1920 / 255 = 7, so a 70 px upward drag raises
		// brightness by 10.
		int level = screenHeight / 255;
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		int bShift = savedY - y;

		if (Math.abs(bShift) < level) return;

		// 128 is used when the system setting cannot be read; the base is read fresh on each step.
		int bright = 128;
		try {
			bright = android.provider.Settings.System.getInt(getContentResolver(),
								android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}

		int newBright = bright + (bShift / level);
		newBright = Math.min(255, newBright);
		// Kept within 1 to 255 and applied both to this window and to the system setting, with
		// observers of the setting notified.
		newBright = Math.max(1, newBright);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = newBright / 255f;
		getWindow().setAttributes(lp);
		
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, newBright);
        getContentResolver().notifyChange(uri, null);

		LayoutParams params = viewBrightnessLevel.getLayoutParams();
		params.height = (int) (viewBrightnessMax.getHeight() * (newBright / 255.f));
		viewBrightnessLevel.setLayoutParams(params);
		// The label uses a 0 to 15 scale, e.g. 128 * 15 / 255 = 7.
		tvBrightnessLevel.setText(Integer.toString((newBright * 15) / 255));
		layoutBrightness.setVisibility(View.VISIBLE);

		savedX = x;
		savedY = y;
	}

	/** 找到所有UI控件 */
	private void findAllViews() {
		surface = (SurfaceView) findViewById(R.id.surfaceView);

		layoutOverlay = (RelativeLayout) findViewById(R.id.layoutOverlay);

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivPlay = (ImageView) findViewById(R.id.ivPlay);
		ivNext = (ImageView) findViewById(R.id.ivNext);
		ivPrev = (ImageView) findViewById(R.id.ivPrev);

		tvCurrentPosition = (TextView) findViewById(R.id.tvCurrentPosition);
		tvDuration = (TextView) findViewById(R.id.tvDuration);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		seekBar = (SeekBar) findViewById(R.id.sbProgress);
		layoutBrightness = (LinearLayout) findViewById(R.id.layoutBrightness);
		layoutVolume = (LinearLayout) findViewById(R.id.layoutVolume);
		
		viewBrightnessLevel = (View) findViewById(R.id.viewBrightnessLevel);
		viewVolumeLevel = (View) findViewById(R.id.viewVolumeLevel);
		tvBrightnessLevel = (TextView) findViewById(R.id.tvBrightnessLevel);
		tvVolumeLevel = (TextView) findViewById(R.id.tvVolumeLevel);
		viewBrightnessMax = (View) findViewById(R.id.viewBrightnessMax);
		viewVolumeMax = (View) findViewById(R.id.viewVolumeMax);

		// The gesture panels start hidden until a drag shows them.
		layoutVolume.setVisibility(View.INVISIBLE);
		layoutBrightness.setVisibility(View.INVISIBLE);
		
		relPushToast = (RelativeLayout) findViewById(R.id.relPushToast);
		txtPushToast = (TextView) findViewById(R.id.txtPushToast);
		relPushException = (RelativeLayout) findViewById(R.id.relPushException);
		
		ivPush = (ImageView) findViewById(R.id.ivPush);
		imageLine = (ImageView)findViewById(R.id.imageLine);		
		imgChangeDMR = (ImageView) findViewById(R.id.imgChangeDmrDevice);

		// The loading dialog's content is inflated once here and reused by showLoadingDialog.
		vDialog = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dmc_control_loading_dialog, null, true);
		txtDialog = (TextView)vDialog.findViewById(R.id.txtDialog);
		
		//用于延迟自动隐藏浮动按钮
		ivPlay.setOnTouchListener(new setOntouchListen());
		ivNext.setOnTouchListener(new setOntouchListen());
		ivPrev.setOnTouchListener(new setOntouchListen());
		ivPush.setOnTouchListener(new setOntouchListen());	
		seekBar.setOnTouchListener(new setOntouchListen());
		
	}
	
	private void showLoadingDialog(boolean show) {
		// Does nothing once destroyed or while paused; the dialog is built on first use.
		if(!isDestory && !isPause){
			if(mLoadingDialog == null) {
				mLoadingDialog = new Dialog(this, R.style.ott_process_dialog);
				mLoadingDialog.setContentView(vDialog);
				mLoadingDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog, e.g. with the back key, closes the activity.
						DMCVideoControlActivity.this.finish();
					}
				});
			}
					
			if(show) {
				if(!mLoadingDialog.isShowing()) {
					mLoadingDialog.setCanceledOnTouchOutside(false);
					// The text is reset on each show, because SEEK_BUFFERRING_LOAD writes
					// percentages into the same view.
					txtDialog.setText(R.string.push_waiting);
					mLoadingDialog.show();					
				}
			} else {
				if(mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
			}			
		}
	}
	
	// 秒转换为hh:mm:ss格式
	@SuppressLint("DefaultLocale")
	private String seconds2String(int time) {
		// E.g. 3725 gives 1 hour, then 125 gives 2 min 5 s, so "01:02:05"; hours are not capped at
		// 24.
		int hour = time / 3600;
		time %= 3600;
		int min = time / 60;
		int second = time % 60;
		return String.format("%02d:%02d:%02d", hour, min, second);
	}
	

	private void resizeSurfaceView(Configuration newConfig) {
		updateScreenWidthHeight();
		Configuration cfg = newConfig != null ? newConfig : getResources()
				.getConfiguration();

		LayoutParams params = surface.getLayoutParams();

		// Landscape fills the whole screen. Portrait keeps the full width and derives the height
		// from the video's aspect ratio, e.g. 1080 wide with a 1280x720 video gives 607 px.
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
			params.width = screenWidth;
			params.height = screenHeight;

			surface.setLayoutParams(params);
		} else { // 竖屏
			params.width = screenWidth;
			params.height = (int) (getResources().getDimension(
					R.dimen.video_default_height)
					* density);

			int videoHeight = mPlayControlThread.getVideoHeight();
			int videoWidth = mPlayControlThread.getVideoWidth();

			// 如果视频分辨率已经知道，则按实际宽高比例调节surfaceview高度
			if (videoWidth > 0 && videoHeight > 0) {
				params.height = (int) (screenWidth * videoHeight * 1.f / videoWidth);

				srcVideoHeight = params.height;

				Log.d(TAG, String.format(
						"Screen:[%d,%d], Video:[%d,%d], Set Surface:[%d,%d]",
						screenWidth, screenHeight, videoWidth, videoHeight,
						screenWidth, params.height));
			} else {
				// Without a known video size, as happens when rendering remotely, the last
				// computed height is kept.
				if(srcVideoHeight > 0) params.height = srcVideoHeight;
			}
			
			// The push placeholder gets the same size as the surface, so switching modes does not
			// change the layout.
			relPushToast.setLayoutParams(params);
			surface.setLayoutParams(params);		
		}
	}
	
	/**
	 * True while no finger is down; runOnclick toggles the overlay only if the finger lifted
	 * within 350 ms.
	 */
	private boolean mTouchHandUp = true;
	Runnable runOnclick = new Runnable() {

		@Override
		public void run() {
			if (mTouchHandUp) {
				if (isShowOverlay) mEventHandler.sendEmptyMessage(MSG_HIDE_OVERLAY);
				else mEventHandler.sendEmptyMessage(MSG_SHOW_OVERLAY);
			}
		}
	};

	/** 处理PlayControlThread上报的播放状态 */
	private class PlayStateChangedHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d("DMCVideoControlActivity", "msg.what = " + msg.what);
			switch (msg.what) {
			case PlayControlThread.DMR_SET_AVT_URI_RESULT:
				// On success the view switches to playing and the placeholder shows the selected
				// renderer's name. On failure the error banner appears for 1 s and isClickPlay is
				// cleared, so the next play tap pushes again.
				if (msg.arg1 == PlayControlThread.CONTROL_SUCCESS) {
					ivPlay.setImageResource(R.drawable.selector_button_pause);
					isPlaying = true;
					DMCVideoControlActivity.this.resizeSurfaceView(getResources().getConfiguration());
					txtPushToast.setText(getApplicationContext().getResources().getString(R.string.push_to_device_play,G.dmc.getSelectedDMR().getName()));
				} else {
					showLoadingDialog(false);
					isClickPlay = false;
					relPushException.setVisibility(View.VISIBLE);
					txtPushToast.setText(R.string.push_exception);
					this.sendEmptyMessageDelayed(HIDE_PUSH_EXCEPTION, 1000);
				}
				break;
			case PlayControlThread.VIDEO_PLAY_RESULT:
				showLoadingDialog(false);
				if (msg.arg1 == PlayControlThread.CONTROL_SUCCESS) {
					isPlaying = true;
					ivPlay.setImageResource(R.drawable.selector_button_pause);
				}
				break;
			case PlayControlThread.VIDEO_PAUSE_RESULT:
				showLoadingDialog(false);
				if (msg.arg1 == PlayControlThread.CONTROL_SUCCESS) {
					isPlaying = false;
					ivPlay.setImageResource(R.drawable.selector_button_play);
				}
				break;
			case PlayControlThread.DMR_SELECTED:
				// The view is reset first, then the current URI is pushed to the newly selected
				// renderer.
				refreshViewStatus();
				videoPushDmr(null);
				break;
			case PlayControlThread.VIDEO_SEEK_RESULT:
				showLoadingDialog(false);
				bSeeking = false;
				// The local poll stopped while bSeeking was set, so it is restarted here.
				if(!isRenderingOnDMR) mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
				break;
			case PlayControlThread.SET_VOLUME_RESULT:
				showLoadingDialog(false);
				mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 2000);
				break;
			case PlayControlThread.UPDATE_VOLUME:
				// Maps the renderer's percent to the 0 to 15 scale, e.g. 60 gives 9.
				mCurrentVolume = msg.arg1 * 15/ 100;
                LayoutParams params = viewVolumeLevel.getLayoutParams();
                params.height = (int) (viewVolumeMax.getHeight() * (mCurrentVolume / 15.0));
                viewVolumeLevel.setLayoutParams(params);
                tvVolumeLevel.setText(Integer.toString(mCurrentVolume));
                layoutVolume.setVisibility(View.VISIBLE);
				mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, OVERLAY_TIME_AUTO_HIDE);
				break;
			case PlayControlThread.UPDATE_POSITION:
				showLoadingDialog(false);
				// arg1 is the duration and arg2 the position, both in seconds; a position beyond
				// the duration is ignored, e.g. 90 of 3600 gives progress 2.
				mDuration = msg.arg1;
				if (mDuration > 0) tvDuration.setText(seconds2String(mDuration));
				if(msg.arg2 <= msg.arg1){
					mCurrentPosition = msg.arg2;
					tvCurrentPosition.setText(seconds2String(mCurrentPosition));
					seekBar.setProgress(mDuration > 0 ? (mCurrentPosition * 100 / mDuration) : 0);
				}
				Log.i(TAG, "duration=" + mDuration);
				Log.i(TAG, "current position=" + mCurrentPosition);
				break;
			case PlayControlThread.SEEK_BUFFERRING_END:
				// Falls through, so the end of buffering also gets the playing-state handling,
				// which restarts the poll.
				showLoadingDialog(false);
			case PlayControlThread.UPDATE_PLAY_STATE_PLAYING:
				ivPlay.setImageResource(R.drawable.selector_button_pause);
				isPlaying = true;
				mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
				break;
			case PlayControlThread.SEEK_BUFFERRING_START:
				// Falls through, so the start of buffering also switches the view to paused.
				showLoadingDialog(true);
			case PlayControlThread.UPDATE_PLAY_STATE_PAUSED:
				isPlaying = false;
				ivPlay.setImageResource(R.drawable.selector_button_play);
				break;
			case PlayControlThread.UPDATE_PLAY_STATE_STOPPED:
			case PlayControlThread.UPDATE_PLAY_STATE_NO_MEDIA_PRESENT:
				showLoadingDialog(false);
				isClickPlay = false;
				isPlaying = false;
				// An end or error of playback asks the thread to stop.
				mPlayControlHandler.sendEmptyMessage(PlayControlThread.VIDEO_STOP);
				break;
			case HIDE_PUSH_EXCEPTION:
				relPushException.setVisibility(View.GONE);
				break;
			case PlayControlThread.PLAY_ERROR:
				showLoadingDialog(false);
				isClickPlay = false;
				relPushException.setVisibility(View.VISIBLE);
				txtPushToast.setText(R.string.push_exception);
				this.sendEmptyMessageDelayed(HIDE_PUSH_EXCEPTION, 1000);
				// The banner is started before the reset, since refreshViewStatus does not touch
				// relPushException.
				refreshViewStatus();
				break;				
			case PlayControlThread.LOCAL_PLAY_SET_URI_RESULT:
				showLoadingDialog(false);
				if(msg.arg1 == PlayControlThread.CONTROL_SUCCESS){
					isPlaying = true;
					// sendEmptyMessage only queues the refresh on the main looper, so mDuration
					// below is already set when refreshProgress first runs.
					mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
					resizeSurfaceView(getResources().getConfiguration());
					ivPlay.setImageResource(R.drawable.selector_button_pause);
					// 获取视频时长
					mDuration = mPlayControlThread.getDuration() / 1000;
				}
				else{
					isClickPlay = false;
	                // Playback error
					Toast.makeText(DMCVideoControlActivity.this, R.string.video_play_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			case SHOW_DMR_DEVICE_SELECT:
				Toast.makeText(getApplicationContext(), R.string.dmr_devices_select_toast,Toast.LENGTH_SHORT).show();
				break;
			case PlayControlThread.VIDEO_STOP_RESULT:
				showLoadingDialog(false);
				isRenderingOnDMR = false;
				// refreshViewStatus zeroes mDuration, so the old length is saved and shown again;
				// mDuration itself stays 0 and seeking stays disabled until a new duration
				// arrives.
				final int nDuration = mDuration;
				refreshViewStatus();
				if (nDuration > 0) tvDuration.setText(seconds2String(nDuration));
				break;
			case PlayControlThread.SEEK_BUFFERRING_LOAD:
				// arg1 is a percentage shown in the loading dialog's text.
				txtDialog.setText((msg.arg1)+"%");
				break;
			case PlayControlThread.DMS_OFFLINE:
				Intent intent = new Intent(DMCVideoControlActivity.this, DeviceManageActivity.class);
				// Returns to DeviceManageActivity, clearing the activities above it, and closes
				// this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			default:
				// Any other report only dismisses the loading dialog.
				showLoadingDialog(false);
				break;
			}
			super.handleMessage(msg);
		}
	}	

}
