/*
 * Keeps the device name and product type in static fields, so every instance of every subclass
 * reads and writes the same pair. Each setter also passes the new value down to the native layer
 * through DlnaUniswitch.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

//设备基类
public abstract class BaseDevice implements IDevice {
	private static String name;
	private static EDlnaProductType productType;
	
	private static void setStaticName(String _name) {
		name = _name;
	}
	
	private static void setStaticProductType(EDlnaProductType _productType) {
		productType = _productType;
	}
	
	@Override
	public String getName(){
		return name;
	}
	
	@Override
	public EDlnaProductType getProductType() {
		return productType;
	}
	
	@Override
	public void setName(String name){
		setStaticName(name);
		//同时调用底层参数设置接口，保存name
		DlnaUniswitch.getInstance().dlnaApiSetDeviceName(name);
	}

	@Override
	public void setProductType(EDlnaProductType productType){
	    setStaticProductType(productType);
		//同时调用底层参数设置接口，保存productType
		DlnaUniswitch.getInstance().dlnaApiSetProductType(productType.getValue());
	}

}
