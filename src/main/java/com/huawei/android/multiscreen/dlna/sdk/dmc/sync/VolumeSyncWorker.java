/*
 * Reads and sets the remote renderer's volume through the native DLNA control interface, always
 * for the device id given at construction. Native failures come back as a null result or false
 * instead of exceptions. runSync is empty, so the volume is read only when getVolumeInfo is
 * called.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

/**
 * 音量大小更新处理器
 * [处理远程设备音量大小的获取以及音量大小的设置]
 */
public class VolumeSyncWorker implements IVolumeSyncWorker {

	/**
	 * 日志打印标志
	 */
	protected static final String TAG = "VolumeSyncWorker";

	protected boolean isLastFailed = false;

	/**
	 * 上次设置成功的音量内容
	 */
	private VolumeInfo lastSucessValue = null;

	protected ISyncWorkerManager manager;

	/**
	 * Fixed at construction and passed to every native volume call.
	 */
	private int deviceId = -1;

	/**
	 * 构造方法,初始化内容
	 * @param manager 音量更新管理器
	 * @param deviceID 当前设备编号
	 */
	public VolumeSyncWorker(ISyncWorkerManager manager, int deviceID) {
		this.manager = manager;
		this.deviceId = deviceID;
	}

	/**
	 * 获取上次设置成功的音量信息
	 * @return 上次音量信息
	 */
	public VolumeInfo getLastValue() {
		return lastSucessValue;
	}

	/**
	 * 运行同步控制方法,音量无需同步,空实现
	 */
	public void runSync(int instanceID) {

	}

	/**
	 * 获得音量信息 <br>
	 * 从dmc接口获取到的种种的异常值不作为exception抛出，如果获取到的值为空或者错误码为非0,直接返回空值<br>
	 * @return 音量信息
	 */
	public VolumeInfo getVolumeInfo(int instanceID, int channel) {
		// Returns null when the native call gives null or a nonzero return code; only the current
		// volume is copied into the result.
		VolumeInfo info = null;
		DLNAVolumeInfo volumeInfo = DlnaUniswitch.getInstance()
				.dlnaApiDmcGetVolume(deviceId, instanceID, channel);
		if (volumeInfo != null
				&& volumeInfo.getReturnValue() == 0) {
			info = new VolumeInfo();
			info.setCurrentVolume(volumeInfo.getCurrentVolume());
		}

		return info;
	}

	/**
	 * 设置远程设备的音量大小 <br>
	 * 从dmc接口获取到的种种的异常值不作为exception抛出，如果设置失败直接返回false<br>
	 * 此方法在dmc接口返回值非0时返回false<br>
	 * 每次调用都会把lastSucessValue置空
	 * @param volume
	 *            要设置的音量大小
	 * @return 设置是否成功
	 */
	public boolean setVolume(int instanceID, int channel, int volume) {
		lastSucessValue = null;
		boolean result;
		int returnValue = DlnaUniswitch.getInstance().dlnaApiDmcSetVolume(deviceId, instanceID,
				channel, volume);
		// Only a native code of 0 counts as success; the requested volume is passed through with
		// no range check here.
		if (returnValue == 0) {
			result = true;
		} else {
			result = false;
		}
		DebugLog.d(TAG, "desiredVolume:" + volume + "," + "setVolume:" + result);
		return result;
	}
}
