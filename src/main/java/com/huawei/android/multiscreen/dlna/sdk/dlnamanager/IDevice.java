package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

/**
 * 设备接口
 */
public interface IDevice {
	/**
	 * 获取本设备名称 
	 * @return 设备名称
	 */
	String getName();

	/**
	 * 获取本设备产品类型 
	 * @return 设备产品类型
	 */
	EDlnaProductType getProductType();

	/**
	 * 设置本设备名称 
	 * 
	 * @param name 设备名称
	 */
	void setName(String name);

	/**
	 * 设置设备类型
	 * @param productType  设备类型
	 */
	void setProductType(EDlnaProductType productType);
}
