package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * When DLNA on step exception, synchronize exception listening interface,<br/>
 * DLNA item exception stage information see {@link ESyncFailedType}.
 * <p>
 * 
 */
public interface SyncFailedListener {

	/**
	 * When TV fails to start, should stop immediately away DLNA SDK system
	 * methods, and then callback with the given exception information
	 * processing, cleaning work.
	 * 
	 * @param type
	 *            DLNA exception stage, DLNA SDK for some of the SDK data
	 *            structure information.
	 * @param message
	 *            Synchronous exception information, if the exception by the
	 *            SDK, message does not exist.
	 */
	void OnFaild(ESyncFailedType type, SyncFaildMessage message);
}
