/*
 * Defines the contract each playback module implements. A caller sets a source, prepares, controls
 * and releases the player through boolean-returning calls, while one listener receives transport,
 * progress, error and seek-buffering events. The nested enums describe the player kind, media
 * type, transport status and seek phase.
 */
package com.selnelor.dv.player;

/*
 *
 *@brief 该接口提供各个播放模块(视频,音频,图像,dmr渲染)实现接口定义
 *
 */
public interface HiDVPlayerInterface {

	public static enum HiDVPlayerType {
		LOCAL_FILE_PLAYER, REMOTE_FILE_PLAYER, DMR_PLAYER

	}

	public static enum HiDVMediaType {
		PICTURE, VIDEO
	}

	public static enum HiDVPlayerStatus {
		PREPARED, PLAYING, PAUSED, STOPED, RELEASE, ERROR
	}

	public static enum HiDVPlayerSeekStatus {
/**
 * seek开始 中间 结束
 */
		SEEK_START, SEEK_MID, SEEK_END
	}

	void registerListener(HiDVPlayerListener listener);

	void unRegisterListener(HiDVPlayerListener listener);

	boolean setDataSource(String url, HiDVPlayerInterface.HiDVMediaType mediaType);

	boolean prepare();

	boolean play();

	boolean seek(int when);

	boolean pause();

	boolean stop();

	void release();

	boolean setVolume(int volume);

	int getDuration();

	int getCurrentPosition();

	int getVideoWidth();

	int getVideoHeight();

	HiDVPlayerStatus getStatus();

	HiDVPlayerType getType();

	/**
	 * These are callbacks a player raises toward its UI; onSeekBufferringState pairs a seek phase
	 * with a percentage.
	 */
	public static interface HiDVPlayerListener {
		void onTransportStateChange(HiDVPlayerStatus state);

		void onMediaChanged(String nextMediaUri);

		void onUpdateVolume(int curVolume);

		void onUpdateProgress(int curPos, int duration);

		void onError(String message);

		void onBufferring(int bufferingRatio);

		void onSeekBufferringState(HiDVPlayerSeekStatus state, int per);
	}

}
