package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

/**
 * 系统事件监听回调接口
 */
public interface DlnaSystemEventListener {
	/**
	 * 回调方法，在Dlna协议栈状态发生变化的时候被调用
	 * @param eventType 系统事件类型
	 * @param object 系统事件数据
	 */
	void onEvent(ESystemEventType eventType, Object object);
}
