/*
 * Gives clients read access to the DLNA media database by forwarding each query to static
 * DBManager methods, picking the method from the EMediaInfoType argument and, for list queries,
 * copying the results into a new ArrayList. The class holds no fields, so its methods share no
 * state and can be called in any order. It is Parcelable only so an instance can be handed across
 * a Parcel: nothing is written, and the receiving side gets a fresh instance whose calls go to
 * DBManager wherever that instance is rebuilt.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaBaseInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaFolderInfo;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * RemoteDBProvider, Provider the DBInfo Access From Client
 */
public class RemoteDBProvider implements Parcelable {
    /**
     * Used only as the log tag for the warnings emitted by the default branches of the type
     * switches.
     */
    private static final String TAG = "RemoteDBProvider";

    /**
     * The creator ignores the parcel's contents and builds a new empty instance, which stays
     * consistent only because writeToParcel writes nothing; if fields are ever added, both sides
     * must read and write them in the same order.
     */
    public static final Parcelable.Creator<RemoteDBProvider> CREATOR = new Parcelable.Creator<RemoteDBProvider>() {

        @Override
        public RemoteDBProvider[] newArray(int size) {
            return new RemoteDBProvider[size];
        }

        @Override
        public RemoteDBProvider createFromParcel(Parcel source) {
            return new RemoteDBProvider();

        }
    };
    

    /**
     * getFolderInfoByFolderId method.
     * 
     * @param deviceId
     *            int
     * @param folderId
     *            String
     * @return DlnaFolderInfo
     */
    public DlnaFolderInfo getFolderInfoByFolderId(int deviceId, String folderId) {
        // Returns whatever DBManager returns for this device and folder id, with no checks or
        // copying here.
        return DBManager.getFolderInfoByFolderId(deviceId, folderId);
    }
    
    /**
     * Get BaseInfo List by deviceId
     * 
     * @param mediaInfoType
     *            ImageInfo/AudioInfo/VideoInfo/TunerInfo
     * @param deviceId
     *            deviceID
     * @return List of ImageInfo / AudioInfo / VideoInfo / TunerInfo
     */
    public List<DlnaBaseInfo> getMediaInfoListByDeviceId(EMediaInfoType mediaInfoType, int deviceId) {
        // The result is always a new list, so callers may add or remove entries without changing
        // the collection DBManager returned, since addAll copies the element references.
        List<DlnaBaseInfo> mediaInfoList = new ArrayList<DlnaBaseInfo>();
        // Switching on a null type throws NullPointerException; FOLDER and any other constant not
        // listed here fall through to the default branch.
        switch (mediaInfoType) {
        case IMAGE:
            mediaInfoList.addAll(DBManager.getImagesByDeviceId(deviceId));
            break;
        case AUDIO:
            mediaInfoList.addAll(DBManager.getAudioByDeviceId(deviceId));
            break;
        case VIDEO:
            mediaInfoList.addAll(DBManager.getVideoByDeviceId(deviceId));
            break;
        case TUNER:
        	mediaInfoList.addAll(DBManager.getTunerByDeviceId(deviceId));
        	break;
        case IMAGE_VIDEO:
            mediaInfoList.addAll(DBManager.getImageAndVideoByDeviceId(deviceId));
            break;
        default:
            // An unsupported type only logs a warning and returns the empty list, so a caller
            // cannot tell it apart from a device with no media of that type.
            DebugLog.w(TAG, "GetMediaInfoListById Err, MediaType can't distinguished!");
            break;
        }

        return mediaInfoList;
    }

    /**
     * Get All the Display, reConstruct the List
     * 
     * @param mediaInfoType
     *            ImageInfo/VideoInfo/AudioInfo
     * @return List of ImageInfo / VideoInfo / AudioInfo
     */
    public List<DlnaBaseInfo> getAllMediaInfoList(EMediaInfoType mediaInfoType) {
        // Same dispatch as the per-device variant but with no device filter, so results cover
        // every device known to DBManager.
        List<DlnaBaseInfo> mediaInfoList = new ArrayList<DlnaBaseInfo>();
        switch (mediaInfoType) {
        case IMAGE:
            mediaInfoList.addAll(DBManager.getAllImages());
            break;
        case AUDIO:
            mediaInfoList.addAll(DBManager.getAllAudios());
            break;
        case VIDEO:
            mediaInfoList.addAll(DBManager.getAllVideos());
            break;
        case TUNER:
        	mediaInfoList.addAll(DBManager.getAllTuners());
        	break;
        case IMAGE_VIDEO:
            mediaInfoList.addAll(DBManager.getAllImagesAndVideos());
            break;
        default:
            // An unrecognized type, FOLDER included, yields an empty list after the warning.
            DebugLog.w(TAG, "GetAllMediaInfoList error, mediaType cann't distinguished!");
            break;
        }

        return mediaInfoList;
    }

    /**
     * Get Total Media according from DeviceID
     * 
     * @param mediaInfoType
     *            ImageInfo / VideoInfo / AudioInfo
     * @param deviceId
     *            deviceID
     * @return mediaInfoListSize
     */
    public int getTotalMediaByDeviceId(EMediaInfoType mediaInfoType, int deviceId) {

        // Starts at 0 so an unsupported type returns 0, the same value as a genuinely empty
        // device.
        int mediaInfoListSize = 0;
        switch (mediaInfoType) {
        case IMAGE:
            // Counts come straight from DBManager rather than from the size of a fetched list, so
            // no rows are loaded to answer this.
            mediaInfoListSize = DBManager.getTotalImageByDeviceId(deviceId);
            break;
        case AUDIO:
            mediaInfoListSize = DBManager.getTotalAudioByDeviceId(deviceId);
            break;
        case VIDEO:
            mediaInfoListSize = DBManager.getTotalVideoByDeviceId(deviceId);
            break;
        case TUNER:
        	mediaInfoListSize = DBManager.getTotalTunerByDeviceId(deviceId);
        	break;
        case IMAGE_VIDEO:
            mediaInfoListSize = DBManager.getTotalImageAndVideoByDeviceId(deviceId);
            break;
        default:
            DebugLog.w(TAG, "GetTotalMediaByDeviceId error, mediaType cann't distinguished!");
            break;
        }

        return mediaInfoListSize;
    }

    /**
     * Get Media total num
     * 
     * @param mediaInfoType
     *            ImageInfo/VideoInfo/AudioInfo
     * @return mediaInfoListSize
     */
    public int getTotalMedia(EMediaInfoType mediaInfoType) {

        // Counts across all devices; unsupported types again return 0 after logging.
        int mediaInfoListSize = 0;
        switch (mediaInfoType) {
        case IMAGE:
            mediaInfoListSize = DBManager.getTotalImage();
            break;
        case AUDIO:
            mediaInfoListSize = DBManager.getTotalAudio();
            break;
        case VIDEO:
            mediaInfoListSize = DBManager.getTotalVideo();
            break;
        case TUNER:
        	mediaInfoListSize = DBManager.getTotalTuner();
        	break;
        case IMAGE_VIDEO:
            mediaInfoListSize = DBManager.getTotalImageAndVideo();
            break;
        default:
            DebugLog.w(TAG, "GetTotalMedia error, mediaType cann't distinguished!");
            break;
        }

        return mediaInfoListSize;
    }
    
    /**
     * getChildrenByDeviceIdAndFolderId_together method.
     * 
     * @param deviceId
     *            int
     * @param folderId
     *            String
     * @return List<DlnaBaseInfo>
     */
    public List<DlnaBaseInfo> getChildrenByDeviceIdAndFolderId_together(int deviceId, String folderId) {
        // Folders come first in the combined list, then images, audio, video and tuners, in that
        // fixed order, because each addAll appends; a caller showing folders above files depends
        // on this order.
        List<DlnaBaseInfo> baseInfoList = new ArrayList<DlnaBaseInfo>();

        baseInfoList.addAll(DBManager.getFolderChildrenByDeviceIdAndFolderId(deviceId, folderId));
        baseInfoList.addAll(DBManager.getImageChildrenByDeviceIdAndFolderId(deviceId, folderId));
        baseInfoList.addAll(DBManager.getAudioChildrenByDeviceIdAndFolderId(deviceId, folderId));
        baseInfoList.addAll(DBManager.getVideoChildrenByDeviceIdAndFolderId(deviceId, folderId));
        baseInfoList.addAll(DBManager.getTunerChildrenByDeviceIdAndFolderId(deviceId, folderId));
        return baseInfoList;
    }
    
    /**
     * getTotalFolderByDeviceIdAndFolderId method.
     * 
     * @param deviceId
     *            int
     * @param folderId
     *            String
     * @return int
     */
    public int getTotalFolderByDeviceIdAndFolderId(int deviceId, String folderId){
    	// Forwards to DBManager; only folder children are counted, not the media items that
    	// getChildrenByDeviceIdAndFolderId_together also returns.
    	return DBManager.getTotalFolderByDeviceIdAndFolderId(deviceId,  folderId);
    }
    
    /**
     * Get media list by Serach Query
     * 
     * @param deviceId
     *            DeviceId
     * @param mediaInfoType
     *            ImageInfo/VideoInfo/AudioInfo
     * @param mQuery
     *            search query
     * @return List of ImageInfo / AudioInfo / VideoInfo
     */
    public List<DlnaBaseInfo> getMediaBySearchQuery(int deviceId, EMediaInfoType mediaInfoType, String mQuery) {
        List<DlnaBaseInfo> mediaInfoList = new ArrayList<DlnaBaseInfo>();

        // A negative deviceId, a null query or an empty query returns an empty list without
        // touching DBManager or reading mediaInfoType.
        if ((deviceId >= 0) && (mQuery != null) && (!mQuery.equals(""))) {
            // Matching is by substring of the type's toString(), not by switch, so with enum
            // default names IMAGE_VIDEO matches both "IMAGE" and "VIDEO" and returns images
            // followed by videos; a type such as FOLDER matches none and gives an empty list.
            if (mediaInfoType.toString().contains("IMAGE")) {
                mediaInfoList.addAll(DBManager.getImageBySearchQuery(deviceId, mQuery));
            }
            if (mediaInfoType.toString().contains("AUDIO")) {
                mediaInfoList.addAll(DBManager.getAudioBySearchQuery(deviceId, mQuery));
            }
            if (mediaInfoType.toString().contains("VIDEO")) {
                mediaInfoList.addAll(DBManager.getVideoBySearchQuery(deviceId, mQuery));
            }
            if (mediaInfoType.toString().contains("TUNER")) {
                mediaInfoList.addAll(DBManager.getTunerBySearchQuery(deviceId, mQuery));
            }
        }
        return mediaInfoList;
    }
    
    /**
     * Get media list by SearchQuery
     * 
     * @param mQuery
     *            search query
     * @return List of ImageInfo / AudioInfo / VideoInfo / TunerInfo
     */
    public List<DlnaBaseInfo> getMediaBySearchQuery(String mQuery) {
        List<DlnaBaseInfo> mediaInfoList = new ArrayList<DlnaBaseInfo>();
        // Searches every media kind on every device and concatenates images, audio, video and
        // tuners in that order; unlike the per-device overload there is no device check.
        if ((mQuery != null) && (!mQuery.equals(""))) {
                mediaInfoList.addAll(DBManager.getImageBySearchQuery(mQuery));
                mediaInfoList.addAll(DBManager.getAudioBySearchQuery(mQuery));
                mediaInfoList.addAll(DBManager.getVideoBySearchQuery(mQuery));
                mediaInfoList.addAll(DBManager.getTunerBySearchQuery(mQuery));
        }
        return mediaInfoList;
    }

    /**
     * Get a page of media of the given type on a device.
     * 
     * @param mediaInfoType
     *            EMediaInfoType
     * @param deviceId
     *            int
     * @param start
     *            int
     * @param limit
     *            int
     * @return List<DlnaBaseInfo>
     */
    public List<DlnaBaseInfo> getMediaInfoListByDeviceIdWithStartAndLimit(EMediaInfoType mediaInfoType, int deviceId,
            int start, int limit) {
        List<DlnaBaseInfo> mediaInfoList = new ArrayList<DlnaBaseInfo>();
        // Rejects a negative start or a non-positive limit before querying, for example start -1
        // or limit 0 returns an empty list, while start 40 with limit 20 is passed on unchanged
        // for DBManager to apply.
        if (start< 0 || limit <= 0) {
            return mediaInfoList;
        }
        switch (mediaInfoType) {
        case IMAGE:
            mediaInfoList.addAll(DBManager.getImagesByDeviceIdWithPagination(deviceId,start,limit));
            break;
        case AUDIO:
            mediaInfoList.addAll(DBManager.getAudioByDeviceIdWithPagination(deviceId,start,limit));
            break;
        case VIDEO:
            mediaInfoList.addAll(DBManager.getVideoByDeviceIdWithPagination(deviceId,start,limit));
            break;
        case TUNER:
        	mediaInfoList.addAll(DBManager.getTunerByDeviceIdWithPagination(deviceId,start,limit));
        	break;
        case IMAGE_VIDEO:
            mediaInfoList.addAll(DBManager.getImageAndVideoByDeviceIdWithPagination(deviceId,start,limit));
            break;
        default:
            // The warning text names GetTotalMedia although it comes from this method, so search
            // logs for that text when tracing paging failures.
            DebugLog.w(TAG, "GetTotalMedia error, mediaType cann't distinguished!");
            break;
        }

        return mediaInfoList;
    }

    /**
     * Pages through media of one type across all devices; it applies the same start and limit
     * checks and the same type dispatch as the per-device version, returning an empty list for an
     * invalid range or an unsupported type.
     */
    public List<DlnaBaseInfo> getMediaInfoWithStartAndLimit(EMediaInfoType mediaInfoType, int start, int limit) {
        List<DlnaBaseInfo> mediaInfoList = new ArrayList<DlnaBaseInfo>();
        if (start < 0 || limit <= 0) {
            return mediaInfoList;
        }
        switch (mediaInfoType) {
        case IMAGE:
            mediaInfoList.addAll(DBManager.getImagesWithPagination(start,limit));
            break;
        case AUDIO:
            mediaInfoList.addAll(DBManager.getAudioWithPagination(start,limit));
            break;
        case VIDEO:
            mediaInfoList.addAll(DBManager.getVideoWithPagination(start,limit));
            break;
        case TUNER:
        	mediaInfoList.addAll(DBManager.getTunerWithPagination(start,limit));
        	break;
        case IMAGE_VIDEO:
            mediaInfoList.addAll(DBManager.getImageAndVideoWithPagination(start,limit));
            break;
        default:
            DebugLog.w(TAG, "GetTotalMedia error, mediaType cann't distinguished!");
            break;
        }

        return mediaInfoList;
    }
    /**
     * Looks up a single item by id; unlike the list methods it accepts FOLDER but not IMAGE_VIDEO,
     * and an unsupported type leaves info null, so callers must null-check the result.
     */
    public DlnaBaseInfo getBaseInfoById(EMediaInfoType mediaInfoType, int deviceId, int id) {
        DlnaBaseInfo info = null;
        switch (mediaInfoType) {
        case IMAGE:
            info = DBManager.getImageInfoById(deviceId,id);
            break;
        case AUDIO:
            info = DBManager.getAudioInfoById(deviceId,id);
            break;
        case VIDEO:
            info = DBManager.getVideoInfoById(deviceId,id);
            break;
        case TUNER:
        	info = DBManager.getTunerInfoById(deviceId,id);
        	break;
        case FOLDER:
            info = DBManager.getFolderInfoById(deviceId,id);
            break;
        default:
            DebugLog.w(TAG, "GetTotalMedia error, mediaType cann't distinguished!");
            break;
        }
        return info;
    }

    /**
     * describeContents
     * 
     * @return describeContents
     */
    public int describeContents() {
        // Zero tells the Parcelable framework the parcel holds no special objects such as file
        // descriptors.
        return 0;
    }

    /**
     * writeToParcel method.
     * 
     * @param dest
     *            Parcel
     * @param flags
     *            int
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing because the instance has no state; CREATOR relies on this by reading
        // nothing back.
        return;
    }

}
