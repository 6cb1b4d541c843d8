/*
 * Adapts HiCamPlayer to HiDVPlayerInterface so that a remote video plays onto a given
 * SurfaceHolder. Control calls are forwarded to the wrapped player, and its exceptions become
 * false returns. The player's state, finish, error and seek-buffering callbacks are translated
 * into the interface's enums and passed to a single registered listener. Volume is set on the
 * system music stream through AudioManager, not on the player. The expected order is
 * setDataSource, prepare, play, and release when done.
 */
package com.selnelor.dv.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.selnelor.camplayer.HiCamPlayer;

import java.io.IOException;

public class HiDVRemoteFilePlayer implements HiDVPlayerInterface,
		HiCamPlayer.HiDVPlayerStateListener, HiCamPlayer.onSeekBufferingStateListener {
	private String TAG = "HiDVRemoteFilePlayer";

	private HiCamPlayer player;

	/**
	 * Only one listener is held, so registering another replaces the previous one.
	 */
	private HiDVPlayerListener mPlayerListeners;
	private AudioManager audioManager;

	public HiDVRemoteFilePlayer(Context mContext,
			SurfaceHolder surfaceHolder)  {
		audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// If construction or setDisplay throws, the constructor returns early. The player may then
		// be null, which every method checks, or it may exist without its callbacks attached.
		try {
			player = new HiCamPlayer();
			player.setDisplay(surfaceHolder);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} 
		player.setHiDVPlayerListener(this);
		player.setOnSeekBufferingStateListener(this);
	}

	@Override
	public void registerListener(HiDVPlayerListener listener) {
		synchronized (this) {
			mPlayerListeners = listener;
		}

	}

	@Override
	public void unRegisterListener(HiDVPlayerListener listener) {
		synchronized (this) {
			// The slot is cleared only when the same listener is passed, so a stale unregister
			// does not drop a newer listener; a null argument throws.
			if (listener.equals(mPlayerListeners)) {
				mPlayerListeners = null;
			}
		}
	}

	@Override
	public boolean setDataSource(String url,
			com.selnelor.dv.player.HiDVPlayerInterface.HiDVMediaType type) {
		if (player == null)
			return false;
		// Pictures and any other media type are refused, so only video sources reach the player.
		if (type != HiDVMediaType.VIDEO) {
			return false;
		}
		try {
			//设置播放路径
			player.setDataSource(url);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		}
		return false;
	}

	@Override
	public boolean prepare() {
		if (player == null)
			return false;
		try {
			player.prepare();
			return true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		}

		return false;
	}

	@Override
	public boolean play() {
		if (player == null)
			return false;
		try {
			player.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		}
		return false;
	}

	@Override
	public boolean pause() {
		if (player == null)
			return false;
		try {
			player.pause();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		}
		return false;
	}

	@Override
	public boolean stop() {
		if (player == null)
			return false;
		try {
			player.stop();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		}
		return false;
	}

	@Override
	public boolean seek(int when) {
		if (player == null)
			return false;
		// Unlike the other controls, this call does not catch exceptions from seekTo, so they
		// reach the caller.
		player.seekTo(when);
		return true;
	}

	@Override
	public HiDVPlayerStatus getStatus() {
		// TODO 未实现

		return null;
	}

	@Override
	public int getCurrentPosition() {
		// When no player was created, the getters return 0, which callers cannot tell apart from a
		// real position or size of 0.
		if (player == null)
			return 0;
		return player.getCurrentPosition();

	}

	@Override
	public int getDuration() {
		if (player == null)
			return 0;
		return player.getDuration();
	}

	@Override
	public int getVideoWidth() {
		if (player == null)
			return 0;
		return player.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		if (player == null)
			return 0;
		return player.getVideoHeight();
	}

	@Override
	public void release() {
		if (player == null)
			return;
		try {
			player.release();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "reason=" + e.getMessage());
		}

	}

	@Override
	public boolean setVolume(int volume) {
		if (audioManager != null) {
			// Flag 0 changes the music stream volume without showing system UI; the value must
			// fall within the stream's range as reported by AudioManager.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			return true;
		}
		return false;
	}

	@Override
	public HiDVPlayerType getType() {
		return HiDVPlayerType.REMOTE_FILE_PLAYER;
	}

	@Override
	public void onError(HiCamPlayer mplayer, String msg, int extra) {
		// Each callback handler drops its event when no listener is registered.
		if (mPlayerListeners != null) {
			Log.i(TAG, "onError=" + msg);
			mPlayerListeners.onError(msg);
		}
	}

	@Override
	public void onASRChange(HiCamPlayer mplayer) {
	}

	@Override
	public void onFinish(HiCamPlayer mplayer) {
		if (mPlayerListeners != null) {
			mPlayerListeners
					.onTransportStateChange(HiDVPlayerStatus.STOPED);
		}

	}

	@Override
	public void onStateChange(HiCamPlayer mplayer, HiCamPlayer.HiDVPlayerState state) {
		// Only the play, pause and prepared states are forwarded, and others are ignored. The
		// stopped status is reported from onFinish instead.
		switch (state) {
		case HIDVPLAYER_STATE_PLAY:
			if (mPlayerListeners != null) {
				mPlayerListeners
						.onTransportStateChange(HiDVPlayerStatus.PLAYING);
			}
			break;
		case HIDVPLAYER_STATE_PAUSE:
			if (mPlayerListeners != null) {
				mPlayerListeners
						.onTransportStateChange(HiDVPlayerStatus.PAUSED);
			}
			break;
		case HIDVPLAYER_STATE_PREPARED:
			if (mPlayerListeners != null) {
				mPlayerListeners
						.onTransportStateChange(HiDVPlayerStatus.PREPARED);
			}
			break;
		}

	}

	@Override
	public void onBufferingUpdate(HiCamPlayer mplayer, int percent) {
	}

	@Override
	public void onSeekBufferingStart(HiCamPlayer mplayer) {
		if (mPlayerListeners != null) {
			// Start and end pass -1 as the percentage, because only the mid phase, from
			// onSeekBufferingLoadingPercent, reports progress.
			mPlayerListeners.onSeekBufferringState(HiDVPlayerSeekStatus.SEEK_START, -1);
		}

	}

	@Override
	public void onSeekBufferingEnd(HiCamPlayer mplayer) {
		if (mPlayerListeners != null) {
			mPlayerListeners.onSeekBufferringState(HiDVPlayerSeekStatus.SEEK_END, -1);
		}

	}

	@Override
	public void onSeekBufferingLoadingPercent(HiCamPlayer mplayer, int percent) {
		if (mPlayerListeners != null) {
			Log.i(TAG, "bufferingpercent=" + percent);
			mPlayerListeners.onSeekBufferringState(HiDVPlayerSeekStatus.SEEK_MID, percent);
		}
	}

}
