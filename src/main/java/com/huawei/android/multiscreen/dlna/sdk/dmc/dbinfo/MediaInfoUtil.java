/*
 * Turns DLNA database records into the SDK's DmsMediaInfo objects. convert walks a list of base
 * records, picks a per-kind converter by runtime type checks, and collects one result per input
 * element in input order. Each convertFrom method returns null for a null argument. Otherwise it
 * builds a fresh DmsMediaInfo, copies the shared fields, tags it with the matching EMediaInfoType
 * and fills kind-specific extras. The methods share no state, so any of them can be called on its
 * own.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static converters and no fields.
 */
public class MediaInfoUtil {

	/**
	 * Returns a new list with one entry appended per element of baseList, so it is the same size
	 * and in the same order; baseList itself is only iterated. The branches test image, audio,
	 * video, tuner and folder in that order, so a record passing more than one test is handled by
	 * the first one it passes.
	 */
	public static List<DmsMediaInfo> convert(List<DlnaBaseInfo> baseList) {
		List<DmsMediaInfo> mediaList = new ArrayList<DmsMediaInfo>();

		DmsMediaInfo mediaInfo = new DmsMediaInfo();
		for (DlnaBaseInfo baseInfo : baseList) {
			if (baseInfo instanceof DlnaImageInfo) {
				DlnaImageInfo imageinfo = (DlnaImageInfo) baseInfo;
				mediaInfo = convertFromImageInfo(imageinfo);
			} else if (baseInfo instanceof DlnaAudioInfo) {
				DlnaAudioInfo audioInfo = (DlnaAudioInfo) baseInfo;
				mediaInfo = convertFromAudioInfo(audioInfo);
			} else if (baseInfo instanceof DlnaVideoInfo) {
				DlnaVideoInfo videoInfo = (DlnaVideoInfo) baseInfo;
				mediaInfo = convertFromVideoInfo(videoInfo);
			} else if (baseInfo instanceof DlnaTunerInfo) {
				DlnaTunerInfo tunerinfo = (DlnaTunerInfo) baseInfo;
				mediaInfo = convertFromTunerInfo(tunerinfo);
			} else if (baseInfo instanceof DlnaFolderInfo) {
				DlnaFolderInfo folderInfo = (DlnaFolderInfo) baseInfo;
				mediaInfo = convertFromFolderInfo(folderInfo);

			}

			mediaList.add(mediaInfo);
		}

		return mediaList;
	}

	/**
	 * Builds an IMAGE entry, or returns null when imageInfo is null. Width and height are written
	 * as 0 rather than copied, and the URL comes from the record's data field.
	 */
	public static DmsMediaInfo convertFromImageInfo(DlnaImageInfo imageInfo) {
		DmsMediaInfo mediaInfo = null;
		if (imageInfo != null) {
			mediaInfo = new DmsMediaInfo();
			mediaInfo.setAddDate(imageInfo.getAddDate());
			mediaInfo.setUrl(imageInfo.getData());
			mediaInfo.setDeviceId(imageInfo.getDeviceId());
			mediaInfo.setHeight(0);
			mediaInfo.setIconUri(imageInfo.getAlbumArtUri());
			mediaInfo.setId(imageInfo.getId());
			mediaInfo.setItemId(imageInfo.getItemId());
			mediaInfo.setItemParentId(imageInfo.getParentId());
			mediaInfo.setMediaInfoType(EMediaInfoType.IMAGE);
			mediaInfo.setMimeType(imageInfo.getMimeType());
			mediaInfo.setName(imageInfo.getName());
			mediaInfo.setSize(imageInfo.getSize());
			mediaInfo.setTitle(imageInfo.getTitle());
			mediaInfo.setUpnpClass(imageInfo.getUpnpClass());
			mediaInfo.setWidth(0);

			// Every image gets this constant zero-length duration string, so callers read a
			// formatted value rather than null.
			mediaInfo.setDuration("0:00:00.000");
			// This second setAddDate replaces the value written from getAddDate above, so the
			// created date is what the result keeps.
			mediaInfo.setAddDate(imageInfo.getCreatedDate());
		}

		return mediaInfo;

	}

	/**
	 * Same shared-field mapping as the image converter, tagged AUDIO, except that the duration is
	 * copied from the record and the artist is added; no other converter sets an artist.
	 */
	public static DmsMediaInfo convertFromAudioInfo(DlnaAudioInfo audioInfo) {
		DmsMediaInfo mediaInfo = null;
		if (audioInfo != null) {
			mediaInfo = new DmsMediaInfo();
			mediaInfo.setAddDate(audioInfo.getAddDate());
			mediaInfo.setUrl(audioInfo.getData());
			mediaInfo.setDeviceId(audioInfo.getDeviceId());
			mediaInfo.setHeight(0);
			mediaInfo.setIconUri(audioInfo.getAlbumArtUri());
			mediaInfo.setId(audioInfo.getId());
			mediaInfo.setItemId(audioInfo.getItemId());
			mediaInfo.setItemParentId(audioInfo.getParentId());
			mediaInfo.setMediaInfoType(EMediaInfoType.AUDIO);
			mediaInfo.setMimeType(audioInfo.getMimeType());
			mediaInfo.setName(audioInfo.getName());
			mediaInfo.setSize(audioInfo.getSize());
			mediaInfo.setTitle(audioInfo.getTitle());
			mediaInfo.setUpnpClass(audioInfo.getUpnpClass());
			mediaInfo.setWidth(0);
			mediaInfo.setDuration(audioInfo.getDuration());
			mediaInfo.setArtist(audioInfo.getArtist());
			// As in the image converter, the created date overwrites the add date assigned first.
			mediaInfo.setAddDate(audioInfo.getCreatedDate());
		}

		return mediaInfo;
	}

	/**
	 * Matches the audio mapping except for the VIDEO tag and the absence of an artist.
	 */
	public static DmsMediaInfo convertFromVideoInfo(DlnaVideoInfo videoInfo) {
		DmsMediaInfo mediaInfo = null;
		if (videoInfo != null) {
			mediaInfo = new DmsMediaInfo();

			mediaInfo.setAddDate(videoInfo.getAddDate());
			mediaInfo.setUrl(videoInfo.getData());
			mediaInfo.setDeviceId(videoInfo.getDeviceId());
			mediaInfo.setHeight(0);
			mediaInfo.setIconUri(videoInfo.getAlbumArtUri());
			mediaInfo.setId(videoInfo.getId());
			mediaInfo.setItemId(videoInfo.getItemId());
			mediaInfo.setItemParentId(videoInfo.getParentId());
			mediaInfo.setMediaInfoType(EMediaInfoType.VIDEO);
			mediaInfo.setMimeType(videoInfo.getMimeType());
			mediaInfo.setName(videoInfo.getName());
			mediaInfo.setSize(videoInfo.getSize());
			mediaInfo.setTitle(videoInfo.getTitle());
			mediaInfo.setUpnpClass(videoInfo.getUpnpClass());
			mediaInfo.setWidth(0);
			mediaInfo.setDuration(videoInfo.getDuration());
			mediaInfo.setAddDate(videoInfo.getCreatedDate());
		}

		return mediaInfo;
	}

	/**
	 * Applies the shared mapping tagged TUNER, then copies the channel number, id and id type,
	 * price, recordable flag, content source, program rating, and IPTV user and content ids
	 * unchanged.
	 */
	public static DmsMediaInfo convertFromTunerInfo(DlnaTunerInfo tunerInfo) {
		DmsMediaInfo mediaInfo = null;
		if (tunerInfo != null) {
			mediaInfo = new DmsMediaInfo();

			mediaInfo.setAddDate(tunerInfo.getAddDate());
			mediaInfo.setUrl(tunerInfo.getData());
			mediaInfo.setDeviceId(tunerInfo.getDeviceId());
			mediaInfo.setHeight(0);
			mediaInfo.setIconUri(tunerInfo.getAlbumArtUri());

			mediaInfo.setId(tunerInfo.getId());
			mediaInfo.setItemId(tunerInfo.getItemId());
			mediaInfo.setItemParentId(tunerInfo.getParentId());
			mediaInfo.setMediaInfoType(EMediaInfoType.TUNER);
			mediaInfo.setMimeType(tunerInfo.getMimeType());
			mediaInfo.setName(tunerInfo.getName());
			mediaInfo.setSize(tunerInfo.getSize());
			mediaInfo.setTitle(tunerInfo.getTitle());
			mediaInfo.setUpnpClass(tunerInfo.getUpnpClass());
			mediaInfo.setWidth(0);
			mediaInfo.setDuration(tunerInfo.getDuration());
			// The created date replaces the add date assigned at the top, as in the other item
			// converters.
			mediaInfo.setAddDate(tunerInfo.getCreatedDate());
			mediaInfo.setChannelNr(tunerInfo.getChannelNr());
			mediaInfo.setChannelId(tunerInfo.getChannelId());
			mediaInfo.setPrice(tunerInfo.getPrice());
			mediaInfo.setRecordable(tunerInfo.getRecordable());
			mediaInfo.setContentSource(tunerInfo.getContentSource());
			mediaInfo.setProgramRating(tunerInfo.getProgramRating());
			mediaInfo.setChannelIdType(tunerInfo.getChannelIdType());
			mediaInfo.setIPTVUserID(tunerInfo.getIPTVUserID());
			mediaInfo.setIPTVContentID(tunerInfo.getIPTVContentID());
		}

		return mediaInfo;
	}

	/**
	 * Only the URL, device id, id, parent id and name are copied, and the item id comes from
	 * getFolderId. Add date, icon, MIME type, title, UPnP class and duration are set to null,
	 * while size, width and height are 0. Unlike the item converters, no created date is read.
	 */
	public static DmsMediaInfo convertFromFolderInfo(DlnaFolderInfo dlnaFolderInfo) {
		DmsMediaInfo mediaInfo = null;

		if (dlnaFolderInfo != null) {
			mediaInfo = new DmsMediaInfo();

			mediaInfo.setAddDate(null);
			mediaInfo.setUrl(dlnaFolderInfo.getData());
			mediaInfo.setDeviceId(dlnaFolderInfo.getDeviceId());
			mediaInfo.setHeight(0);
			mediaInfo.setIconUri(null);
			mediaInfo.setId(dlnaFolderInfo.getId());
			mediaInfo.setItemId(dlnaFolderInfo.getFolderId());
			mediaInfo.setItemParentId(dlnaFolderInfo.getParentId());
			mediaInfo.setMediaInfoType(EMediaInfoType.FOLDER);
			mediaInfo.setMimeType(null);
			mediaInfo.setName(dlnaFolderInfo.getName());
			mediaInfo.setSize(0);
			mediaInfo.setTitle(null);
			mediaInfo.setUpnpClass(null);
			mediaInfo.setWidth(0);

			mediaInfo.setDuration(null);
		}

		return mediaInfo;
	}


}
