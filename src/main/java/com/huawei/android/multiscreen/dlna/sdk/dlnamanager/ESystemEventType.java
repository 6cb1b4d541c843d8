package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

/**
 * Dlna服务监听事件的事件类型
 */
public enum ESystemEventType {
	/**Dlna服务关闭事件*/
	DlnaServiceDown,
	/**Dlna服务启动事件*/
	DlnaServiceUp
}
