/*
 * Log levels whose values 0 to 3 go to the native layer, while DlnaManager maps them separately to
 * Android log levels.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

/**
 * Dlna服务日志级别
 */
public enum ELogLevel {
	/**错误信息*/
	ERROR(0),
	/**告警信息*/
	WARNING(1),
	/**关键提示信息*/
	INFO(2),
	/**跟踪与Debug信息*/
	TRACE(3);
	
	private int value;
	
	
	private ELogLevel(int value){
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
