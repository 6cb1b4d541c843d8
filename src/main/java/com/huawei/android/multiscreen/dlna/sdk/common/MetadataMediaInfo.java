package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * This class represent the media info with metadata
 * 
 * 
 */
public class MetadataMediaInfo extends MediaInfo {

	private boolean isLocalFile;

	/** {@inheritDoc} */
	@Override
	public boolean isLocalFile() {
		return isLocalFile;
	}

	private String metadata;

	/**
	 * if the media info is used by DMR to cast, it must be local file.
	 * 
	 * @param url
	 *            the metadata's url.
	 * @param isLocalFile
	 *            if the media is local file.
	 * @param type
	 *            the media type.
	 * @param metadata
	 *            the metadata.
	 */
	public MetadataMediaInfo(String url, EMediaInfoType type, String metadata,
			boolean isLocalFile) {
		// Sets only url, type and metadata; other inherited fields stay at their defaults.
		this.isLocalFile = isLocalFile;
		this.url = url;
		this.mediaInfoType = type;
		this.metadata = metadata;
	}

	/** {@inheritDoc} */
	@Override
	public String getMetaData() {
		// Returns the string given to the constructor as is, without building any DIDL-Lite from
		// the fields.
		return this.metadata;
	}
}
