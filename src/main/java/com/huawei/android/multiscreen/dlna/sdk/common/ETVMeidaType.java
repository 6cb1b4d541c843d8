package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * the media type enum class represents the different media type, TV stream
 * source or normal media file.
 * 
 * 
 */
public enum ETVMeidaType {

	/** invalid tv media type. */
	INVALID(-1),
	/** normal media type, url value is an unicast http path. */
	NORMAL_MEDIA(0),
	/** channel media type, url value is an multicast rtsp path. */
	CHANNEL(1),
	/** EPG media type. */
	EPG(2),
	/** PVR media type. */
	PVR(3);

	/**
	 * The int value differs from ordinal by one, since INVALID is first at -1.
	 */
	ETVMeidaType(int enumValue) {
		this.value = enumValue;
	}

	/** the enum value. */
	private int value = -1;

	/**
	 * get the enum value.
	 * 
	 * @return the enum value.
	 */
	public int getValue() {
		return value;
	}

}
