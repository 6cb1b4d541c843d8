/*
 * Lists the stack module combinations. getValue gives the integer passed to the native stack init,
 * numbered 0 to 10 in declaration order.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

/**
 * Dlna协议栈的模块工作模式
 */
public enum EDlnaInitMode{ 
	@Deprecated
	DMS_DMR_DMP(0),
	DMS_DMR(1),
	@Deprecated
	DMS_DMP(2),
	DMS(3),
	@Deprecated
	DMP(4),
	DMR(5),
	@Deprecated
	DMR_DMP(6),
	/** DMS + DMC模式 */
	DMS_DMC(7),
	/** DMR + DMC模式 */
	DMR_DMC(8),
	/** 精简模式 */
	DMC(9),
	/** DMS + DMR + DMC模式 */
	DMS_DMR_DMC(10);
	
	private int value;
	
	private EDlnaInitMode(int value){
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	
}
