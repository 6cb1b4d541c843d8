package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * The TV Media info class represent base class of tv stream source and record
 * stream source {@link #setMediaType(ETVMeidaType)}, and add the stream type
 * info {@link #setStreamOperationType(ETVStreamType)} and signal type info
 * {@link #setSignalType(ETVSignalType)}
 * 
 * 
 */
public class DmsTVMediaInfo {
	/**
	 * The id of the media.
	 */
	protected int mediaId;

	/**
	 * set or get the type of the media {@link #setMediaType(ETVMeidaType)}
	 * {@link #getMediaType()} the enum value is the same as it's int value.
	 */
	protected ETVMeidaType mediaType;

	/**
	 * set or get the type of the stream {@link #setStreamOperationType(ETVStreamType)}
	 * {@link #getStreamOperationType()} the enum value is the same as it's int value.
	 */
	protected ETVStreamType streamOperationType;

	/**
	 * set or get the type of the signal {@link #setSignalType(ETVSignalType)}
	 * {@link #getSignalType()} the enum value is the same as it's int value.
	 */
	protected ETVSignalType signalType;

	/**
	 * Plain holder of a media id and three type tags; all fields start null or zero until set.
	 */
	public int getMediaId() {
		return mediaId;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	/**
	 * May return null when no type was set; nothing here defaults it to INVALID.
	 */
	public ETVMeidaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(ETVMeidaType mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Null until setStreamOperationType is called.
	 */
	public ETVStreamType getStreamOperationType() {
		return streamOperationType;
	}

	public void setStreamOperationType(ETVStreamType streamOperationType) {
		this.streamOperationType = streamOperationType;
	}

	/**
	 * Null until setSignalType is called.
	 */
	public ETVSignalType getSignalType() {
		return signalType;
	}

	public void setSignalType(ETVSignalType signalType) {
		this.signalType = signalType;
	}

}
