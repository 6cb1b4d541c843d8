/*
 * Runs playback commands one at a time on its own looper thread and reports each outcome to a UI
 * handler. Commands either push media to a renderer through the shared DMC player or pull it for
 * local playback through a remote-file player bound to a surface. Player callbacks and device
 * discovery events are also turned into UI messages. All player access goes through mPlayLock.
 * start() registers discovery callbacks before the looper runs, quit() removes them, startPlayer()
 * must supply the surface before a local pull, and stopPlayer() tears the player down and blocks
 * further commands.
 */
package com.selnelor.dv.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.selnelor.dv.biz.G;
import com.selnelor.dv.dlna.DMC;
import com.selnelor.dv.dlna.DMRListPopupWindow;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;

public class PlayControlThread extends HandlerThread implements Handler.Callback,
		DMRListPopupWindow.SelectDMRListener, HiDVPlayerInterface.HiDVPlayerListener,
		DMC.IActionCameraDiscoveryCallback,DMC.IDmrDiscoveryCallback {

	private static final String TAG = "DMCControlThread";
	/**
	 * Put in arg1 of every result message that handleMessage sends to the UI handler.
	 */
	public static final int CONTROL_SUCCESS = 100;
	public static final int CONTROL_FAIL = 101;
	public static final int UPDATE_POSITION = 201;
	public static final int UPDATE_VOLUME = 202;
	public static final int UNSUPPORT_OPERATE = 200;
	public static final int UPDATE_PLAY_STATE_PLAYING = 203;
	public static final int UPDATE_PLAY_STATE_PAUSED = 204;
	public static final int UPDATE_PLAY_STATE_STOPPED = 205;
	public static final int UPDATE_PLAY_STATE_NO_MEDIA_PRESENT = 206;
	public static final int PLAY_ERROR = 400;
	public static final int DMR_SELECTED = 107;
	public static final int DMS_OFFLINE = 108;

	/**
	 * Command codes read from msg.what in handleMessage.
	 */
	public static final int VIDEO_PUSH = 11;
	public static final int VIDEO_PLAY = 13;
	public static final int VIDEO_STOP = 14;
	public static final int VIDEO_PAUSE = 15;
	public static final int VIDEO_SEEK = 16;
	public static final int SET_VOLUME = 17;
	public static final int IMAGE_PUSH = 102;
	public static final int IMAGE_PLAY = 103;

	/**
	 * Result codes sent back as msg.what. Each one pairs with the command that produced it.
	 */
	public static final int VIDEO_PLAY_RESULT = 22;

	public static final int VIDEO_STOP_RESULT = 106;
	public static final int VIDEO_PAUSE_RESULT = 21;
	public static final int VIDEO_SEEK_RESULT = 23;
	public static final int DMR_SET_AVT_URI_RESULT = 25;

	public static final int SET_VOLUME_RESULT = 24;
	public static final int LOCAL_PLAY_SET_URI_RESULT = 26;
	
	
	public static final int VIDEO_PUSH_RESULT = 20;
	public static final int VIDEO_PULL = 12;
	public static final int IMAGE_PLAY_RESULT = 104;
	public static final int IMAGE_STOP_RESULT = 105;
	/**
	 * Divisor applied to the seek value in VIDEO_SEEK.
	 */
	public static final int SEEKBAR_MAX = 100;
	
	/**
	 * Sent from onSeekBufferringState. For the load step, arg1 carries the level.
	 */
	public static final int SEEK_BUFFERRING_START = 300;
	public static final int SEEK_BUFFERRING_LOAD = 301;
	public static final int SEEK_BUFFERRING_END = 302;

	/**
	 * The current player, either G.dmc or a HiDVRemoteFilePlayer. It is guarded by mPlayLock and
	 * is null after a stop or teardown.
	 */
	private HiDVPlayerInterface mPlayer;
	
	private Context mContext;
	private SurfaceHolder videoSurfaceHolder;
	/**
	 * Gates onUpdateProgress, so no position updates reach the UI while paused, stopped or
	 * seeking.
	 */
	private boolean bPlaying = false;
	private final Object mPlayLock = new Object();
	private Handler mUIHandler;
	/**
	 * Volatile because stopPlayer sets it outside the lock while handleMessage reads it inside.
	 * Once it is set, commands are dropped and no result is sent.
	 */
	private volatile boolean mBquit = false;

	/**
	 * A null context selects renderer mode and binds to G.dmc right away. With a context, mPlayer
	 * stays null until a push or pull command creates it.
	 */
	public PlayControlThread(String name, Handler handler, Context context) {
		super(name);
		mUIHandler = handler;
		if (context ==  null)
		{
			// Without a context the thread drives the DMC directly
			synchronized (mPlayLock) {
				mPlayer = G.dmc;
				mPlayer.registerListener(this);
				}
		}

		mContext = context;
	}

	public PlayControlThread(String name, Handler handler) {
		this(name, handler, null);
	}

	/**
	 * The quit flag is set before the lock is taken, so any command waiting on the lock returns
	 * without acting. Pending UI messages are cleared so stale results are not delivered.
	 */
	public void stopPlayer() {
		mBquit = true;
		mUIHandler.removeCallbacksAndMessages(null);
		synchronized (mPlayLock) {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.unRegisterListener(this);
				mPlayer.release();
				mPlayer = null;

			}
		}
	}
	
	/**
	 * This must run before VIDEO_PULL, which builds the local player from videoSurfaceHolder. It
	 * also clears the quit flag so commands are handled again.
	 */
	public void startPlayer(SurfaceHolder surfaceHolder)
	{
		videoSurfaceHolder = surfaceHolder;
		mBquit = false;		
	}
	
	/**
	 * The casts choose which addCallback overload gets this object. Registration happens before
	 * the looper starts.
	 */
	@Override
	public synchronized void start() {
		G.dmc.addCallback((DMC.IActionCameraDiscoveryCallback)this);
		G.dmc.addCallback((DMC.IDmrDiscoveryCallback)this);
		super.start();
	}
	
	@Override
	public boolean quit() {
		unRegisterDeviceListener();
		return super.quit();
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean bControlSuccess = false;
		Message msgControlResult = mUIHandler.obtainMessage();
		msgControlResult.what = UNSUPPORT_OPERATE;
		
		synchronized (mPlayLock) {
			
			// Returning here sends nothing to the UI.
			if (mBquit)
				return true;
			
		switch (msg.what) {
		case VIDEO_PUSH:
			// A local player is released before switching to the renderer. An existing DMR player
			// is reused as G.dmc.
			if (mPlayer != null && mPlayer.getType() != HiDVPlayerInterface.HiDVPlayerType.DMR_PLAYER) { 
				Log.d(TAG, "mPlayer.getType() == VIDEO_PUSH"); 
				mPlayer.unRegisterListener(this); 
				mPlayer.stop(); 
				mPlayer.release(); 
			}
			mPlayer = G.dmc; 
			mPlayer.registerListener(this); 

			// Renderers get the .MP4 file instead of the .LRV one
			String dataSource = msg.obj.toString();
			if (dataSource.startsWith("http://"))
				dataSource = dataSource.replace(".LRV", ".MP4");
			
			Log.i(TAG,"DMR DataSource="+dataSource);
			bControlSuccess = mPlayer.setDataSource(dataSource,HiDVPlayerInterface.HiDVMediaType.VIDEO);		
			msgControlResult.what = DMR_SET_AVT_URI_RESULT;
			bPlaying = bControlSuccess;			
			break;
		case VIDEO_PULL:
			if(mPlayer != null){
				mPlayer.unRegisterListener(this);
				mPlayer.stop();
				mPlayer.release();
			}
			// Built with mContext and the surface given to startPlayer.
			mPlayer = new HiDVRemoteFilePlayer(mContext, videoSurfaceHolder);
			
			mPlayer.registerListener(this);
			Log.i(TAG,"REMOTE DataSource="+msg.obj);
			// Local playback uses the .LRV file instead of the .MP4 one
			String source = msg.obj.toString(); 
			if (source.startsWith("http://")) source=source.replace(".MP4",".LRV"); 

			bControlSuccess = mPlayer.setDataSource(source,HiDVPlayerInterface.HiDVMediaType.VIDEO);
			// The &= operator does not short-circuit, so prepare() and play() still run after a
			// failed setDataSource.
			bControlSuccess &= mPlayer.prepare();
			bControlSuccess &= mPlayer.play();
			msgControlResult.what = LOCAL_PLAY_SET_URI_RESULT;			
			bPlaying = bControlSuccess;
			break;
		case VIDEO_PLAY:
			if (mPlayer != null) {
				bControlSuccess = mPlayer.play();			
				bPlaying = bControlSuccess;				
				msgControlResult.what = VIDEO_PLAY_RESULT;
			}
			break;
		case VIDEO_STOP:
			if (mPlayer != null) {
				mPlayer.unRegisterListener(this);
				bControlSuccess = mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
				// If stop fails, playback is assumed to still be running.
				bPlaying = bControlSuccess?false:true;			
				msgControlResult.what = VIDEO_STOP_RESULT;
			}
			break;
		case VIDEO_PAUSE:
			if (mPlayer != null) {
				bControlSuccess = mPlayer.pause();
				bPlaying = bControlSuccess?false:true;			
				msgControlResult.what = VIDEO_PAUSE_RESULT;
			}
			break;
		case VIDEO_SEEK: {
			if (mPlayer != null) {				
                // The integer in msg.obj is multiplied by 1000 for the remote-file player and by 1
                // otherwise, then integer-divided by SEEKBAR_MAX. For example, 5000 seeks to 50000
                // on the remote-file player and to 50 on a renderer.
                int multiple = mPlayer.getType()==HiDVPlayerInterface.HiDVPlayerType.REMOTE_FILE_PLAYER ? 1000:1;
				int dest = ((Integer)msg.obj) * multiple;
				bControlSuccess = mPlayer.seek((dest)/SEEKBAR_MAX);				
				msgControlResult.what = VIDEO_SEEK_RESULT;
			}
		}
			break;
		case SET_VOLUME:
			if (mPlayer != null) {
				bControlSuccess = mPlayer.setVolume(((Integer) msg.obj));

			}
			// This is set outside the null check, so the UI gets SET_VOLUME_RESULT with
			// CONTROL_FAIL when no player exists.
			msgControlResult.what = SET_VOLUME_RESULT;
			break;
		// Uses whatever player is current and does not switch to G.dmc the way VIDEO_PUSH does.
		case IMAGE_PUSH:
			if (mPlayer != null) {
				Log.i(TAG,"IMG DMR DataSource="+msg.obj);
				bControlSuccess = mPlayer.setDataSource((String) msg.obj,HiDVPlayerInterface.HiDVMediaType.PICTURE);
				msgControlResult.what = DMR_SET_AVT_URI_RESULT;
			}
			break;
		case IMAGE_PLAY:
			if (mPlayer != null) {
				bControlSuccess = mPlayer.play();				
				msgControlResult.what = IMAGE_PLAY_RESULT;
			}
			break;
		default:
			msgControlResult.what = UNSUPPORT_OPERATE;
			break;
		}

		Log.i(TAG,"operate:"+msg.what+(bControlSuccess?" success":" failed"));
		msgControlResult.arg1 = (bControlSuccess ? CONTROL_SUCCESS
				: CONTROL_FAIL);
		
		// Checked again because stopPlayer may set the flag, without the lock, while this command
		// runs.
		if (!mBquit)
			mUIHandler.sendMessage(msgControlResult);
		}
		return true;
	}

	/**
	 * Returns 0 when no player exists. The lock keeps mPlayer from being released during the call.
	 */
	public int getVideoHeight() {
		synchronized (mPlayLock) {
			return mPlayer != null ? mPlayer.getVideoHeight() : 0;
		}
	}

	public int getVideoWidth() {
		synchronized (mPlayLock) {
			return mPlayer != null ? mPlayer.getVideoWidth() : 0;
		}
	}

	public int getDuration() {
		synchronized (mPlayLock) {
			return mPlayer != null ? mPlayer.getDuration() : 0;
		}
	}

	public int getCurrentPosition() {
		synchronized (mPlayLock) {
			return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
		}
	}
	
	/**
	 * Detaches callbacks but keeps the player alive.
	 */
	public void unRegisterPlayListener()
	{
		synchronized (mPlayLock) {
			if (mPlayer != null) {
				mPlayer.unRegisterListener(this);
			}
		}
	}
	
	public void unRegisterDeviceListener()
	{
		G.dmc.removeCallback((DMC.IActionCameraDiscoveryCallback)this);
	    G.dmc.removeCallback((DMC.IDmrDiscoveryCallback)this);
	}
	
	@Override
	public void onDMRSelected(IRemoteDmrDevice device) {
		if(null != device) {
			synchronized (mPlayLock) {
				if (mPlayer != null) {
					mPlayer.stop();
				}
			}
			G.dmc.selectDMR(device);
			Message msgSendToUI = mUIHandler.obtainMessage();
			msgSendToUI.what = DMR_SELECTED;
			mUIHandler.sendMessage(msgSendToUI);
		}
	}

	@Override
	public void onTransportStateChange(HiDVPlayerInterface.HiDVPlayerStatus currentStatus) {
		Log.d(TAG, "currentStatus=" + currentStatus.toString());
		switch (currentStatus) {
		case PLAYING:
			bPlaying = true;
			mUIHandler.sendEmptyMessage(UPDATE_PLAY_STATE_PLAYING);
			Log.i(TAG, "onTransportStateChange: Playing");
			break;
		case STOPED:
			bPlaying = false;
			mUIHandler.sendEmptyMessage(UPDATE_PLAY_STATE_STOPPED);
			Log.i(TAG, "onTransportStateChange: Stoped");
			break;
		case PAUSED:
			bPlaying = false;
			mUIHandler.sendEmptyMessage(UPDATE_PLAY_STATE_PAUSED);
			Log.i(TAG, "onTransportStateChange: Paused");
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(String msg) {
		// Clears bPlaying so progress updates stop, and forwards the error text as obj.
		bPlaying = false;
		Message playErrorMsg = mUIHandler.obtainMessage();
		playErrorMsg.what = PLAY_ERROR;
		playErrorMsg.obj = msg;
		mUIHandler.sendMessage(playErrorMsg);
	}

	@Override
	public void onMediaChanged(String currentURI) {

	}

	@Override
	public void onUpdateProgress(int durantion, int currentPostion) {
		// arg1 carries the duration and arg2 the current position.
		if (bPlaying) {
			Message msg = mUIHandler.obtainMessage();
			msg.what = PlayControlThread.UPDATE_POSITION;
			msg.arg1 = durantion;
			msg.arg2 = currentPostion;
			mUIHandler.sendMessage(msg);
		}
	}

	@Override
	public void onUpdateVolume(int volume) {
		Message msg = mUIHandler.obtainMessage();
		msg.what = PlayControlThread.UPDATE_VOLUME;
		msg.arg1 = volume;
		mUIHandler.sendMessage(msg);
	}

	@Override
	public void onBufferring(int percent) {
		
	}
	
	@Override
	public void onDmrDeviceAlive(IRemoteDevice client) {
	}
	
	/**
	 * Only acts in local-pull mode, where a context was supplied. The UI is told when the
	 * departing address matches G.dv's IP.
	 */
	@Override
	public void onDeviceByebye(String ip) {
		if(mContext != null) {
			if (G.dv.getIP().equals(ip))
				mUIHandler.sendEmptyMessage(DMS_OFFLINE);
		}
	}
	
	@Override
	public void onDmrDeviceByebye(IRemoteDevice device) {
		// Reports a stop only while the renderer player is active. This happens when either no DMR
		// is selected or the selected DMR has the departing device's IP.
		if(mPlayer!=null &&	mPlayer.getType() ==  HiDVPlayerInterface.HiDVPlayerType.DMR_PLAYER) { 
			if (G.dmc.getSelectedDMR() == null || (G.dmc.getSelectedDMR()!=null && G.dmc.getSelectedDMR().getIP().equals(device.getIP())))
				mUIHandler.sendEmptyMessage(UPDATE_PLAY_STATE_STOPPED); 
		} 
	}
	@Override
	public void onDeviceAlive(String ip) {
		
	}

	@Override
	public void onSeekBufferringState(HiDVPlayerInterface.HiDVPlayerSeekStatus status,int level) {
		// SEEK_START clears bPlaying and SEEK_END sets it, so progress updates pause for the
		// length of a seek.
		Message seekBufferringMsg = mUIHandler.obtainMessage();
		
		switch(status){
		case SEEK_START:
			bPlaying = false;
			seekBufferringMsg.what = SEEK_BUFFERRING_START;
			break;
		case SEEK_MID:
			seekBufferringMsg.what = SEEK_BUFFERRING_LOAD;
			seekBufferringMsg.arg1 = level;
			break;
		case SEEK_END:
			bPlaying = true;
			seekBufferringMsg.what = SEEK_BUFFERRING_END;
			break;
		default:
			break;
		}
		
		mUIHandler.sendMessage(seekBufferringMsg);
	}
}
