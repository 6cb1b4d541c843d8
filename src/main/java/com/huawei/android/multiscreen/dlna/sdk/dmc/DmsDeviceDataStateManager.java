/*
 * Keeps one DmsDataCacheState record for each media server device that has come online, holding
 * per-media-kind search states, result counts, failure flags, a continue flag, a SystemUpdateID
 * and a lock for each media type, all reached by device id. As a DeviceChangedListener it appends
 * a fresh record when a device comes up and drops that device's records when it goes down, so
 * reads and writes only reach announced devices. Each accessor scans the shared list and compares
 * device ids. Getters stop at the first match and fall back to a fixed default when none is found.
 * Setters touch each matching record and do nothing for an unknown id. The lock and unLock pair
 * hands out the record's ReentrantLock for a media type, so callers must pair them for the same id
 * and type.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsDataCacheState;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.ESearchState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**************************************************************************
 * 类名: DmsDeviceDataStateManager
 * 功能: Dms数据缓存状态管理类
 **************************************************************************/
public class DmsDeviceDataStateManager implements DeviceChangedListener {
    private static final String Tag = "DmsDeviceDataStateManager";

    /**
     * 各DMS设备的数据缓存状态
     */
    private List<DmsDataCacheState> dataCacheStateList = new ArrayList<DmsDataCacheState>();

    /**
     * [获取Dms的音乐查询状态]
     */
    public ESearchState getAudioSearchState(int deviceId) {
        // An unknown device id, including one whose record was removed by onDeviceDown, yields
        // NO_SEARCH rather than null, so callers can compare the result without a null check.
        ESearchState searchState = ESearchState.NO_SEARCH;
        // Linear scan in list order, so with n online servers a lookup costs up to n id
        // comparisons.
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                // The break makes the first record with this id win; if onDeviceUp ran twice for
                // one id, getters never read the later duplicate.
                searchState = dataCacheStateList.get(i).getAudioSearchState();
                break;
            }
        }
        return searchState;
    }

    /**
     * [获取Dms的图像查询状态]
     */
    public ESearchState getImageSearchState(int deviceId) {
        ESearchState searchState = ESearchState.NO_SEARCH;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                searchState = dataCacheStateList.get(i).getImageSearchState();
                break;
            }
        }
        return searchState;
    }

    /**
     * [获取Dms的视频查询状态]
     */
    public ESearchState getVideoSearchState(int deviceId) {
        ESearchState searchState = ESearchState.NO_SEARCH;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                searchState = dataCacheStateList.get(i).getVideoSearchState();
                break;
            }
        }
        return searchState;

    }

    /**
     * [获取Dms的图像+视频查询状态]
     */
    public ESearchState getImageVideoSearchState(int deviceId) {
        // The combined image-plus-video state is read from its own field of the record, not
        // computed from the separate image and video states.
        ESearchState searchState = ESearchState.NO_SEARCH;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                searchState = dataCacheStateList.get(i).getImageVideoSearchState();
                break;
            }
        }
        return searchState;
    }

    /**
     * [获取Dms的电视查询状态]
     */
    public ESearchState getTunerSearchState(int deviceId) {
        ESearchState searchState = ESearchState.NO_SEARCH;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                searchState = dataCacheStateList.get(i).getTunerSearchState();
                break;
            }
        }
        return searchState;
    }

    /**
     * [获取查询的音乐媒体数量]
     */
    public int getAudioSearchCount(int deviceId) {
        // 0 comes back both for an unknown device and for a known device whose stored count is 0,
        // so this value alone cannot tell the two apart.
        int searchCount = 0;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                searchCount = dataCacheStateList.get(i).getAudioSearchCount();
                break;
            }
        }
        return searchCount;
    }

    /**
     * [获取查询的图像媒体数量]
     */
    public int getImageSearchCount(int deviceId) {
        int searchCount = 0;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                searchCount = dataCacheStateList.get(i).getImageSearchCount();
                break;
            }
        }
        return searchCount;
    }

    /**
     * [获取查询的视频媒体数量]
     */
    public int getVideoSearchCount(int deviceId) {
        int searchCount = 0;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                searchCount = dataCacheStateList.get(i).getVideoSearchCount();
                break;
            }
        }
        return searchCount;
    }

    /**
     * [获取查询的图像+视频媒体数量]
     */
    public int getImageVideoSearchCount(int deviceId) {
        // Like the combined search state, this count is a separate stored field, not the sum of
        // the image and video counts.
        int searchCount = 0;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                searchCount = dataCacheStateList.get(i).getImageVideoSearchCount();
                break;
            }
        }
        return searchCount;
    }

    /**
     * [获取查询的电视媒体数量]
     */
    public int getTunerSearchCount(int deviceId) {
        int searchCount = 0;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                searchCount = dataCacheStateList.get(i).getTunerSearchCount();
                break;
            }
        }
        return searchCount;
    }

    /**
     * [获取Dms的音乐查询失败状态]
     */

    public boolean getIsAudioSearchFailed(int deviceId) {
        // Defaults to true, so a device with no record is reported as failed, unlike the state
        // getters, which report NO_SEARCH for the same case.
        boolean isSearchFailed = true;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                isSearchFailed = dataCacheStateList.get(i).getIsAudioSearchFailed();
                break;
            }
        }
        return isSearchFailed;
    }

    /**
     * [获取Dms的图像查询失败状态]
     */

    public boolean getIsImageSearchFailed(int deviceId) {
        // As with the audio variant, true also comes back for a device that was never announced,
        // so true alone does not show that a search ran and failed.
        boolean isSearchFailed = true;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                isSearchFailed = dataCacheStateList.get(i).getIsImageSearchFailed();
                break;
            }
        }
        return isSearchFailed;
    }

    /**
     * [获取Dms的视频查询失败状态]
     */
    public boolean getIsVideoSearchFailed(int deviceId) {
        boolean isSearchFailed = true;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                isSearchFailed = dataCacheStateList.get(i).getIsVideoSearchFailed();
                break;
            }
        }
        return isSearchFailed;
    }

    /**
     * [获取Dms的图像+视频查询失败状态]
     */
    public boolean getIsImage_VideoSearchFailed(int deviceId) {
        boolean isSearchFailed = true;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                isSearchFailed = dataCacheStateList.get(i).getIsImage_VideoSearchFailed();
                break;
            }
        }
        return isSearchFailed;
    }

    /**
     * [获取Dms的电视查询失败状态]
     */
    public boolean getIsTunerSearchFailed(int deviceId) {
        boolean isSearchFailed = true;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                isSearchFailed = dataCacheStateList.get(i).getIsTunerSearchFailed();
                break;
            }
        }
        return isSearchFailed;
    }

    /**
     * [获取Dms的isContinue标志]
     */
    public boolean getIsContinue(int deviceId) {
        // An unknown id reports false, the same value a known device gives when its flag is
        // cleared.
        boolean isContinue = false;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                isContinue = dataCacheStateList.get(i).getIsContinue();
                break;
            }
        }
        return isContinue;
    }

    /**
     * [获取Dms的SystemUpdateID]
     */
    public int getSystemUpdateID(int deviceId) {
        // 0 is the fallback for an unknown id, so a caller comparing a saved SystemUpdateID with
        // this value sees 0 once the device's record is gone.
        int systemUpdateID = 0;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                systemUpdateID = dataCacheStateList.get(i).getSystemUpdateID();
                break;
            }
        }
        return systemUpdateID;
    }

    /**
     * [设置Dms的音乐查询失败状态]
     * 
     * @param state
     *            音乐查询失败状态
     */
    public void setIsAudioSearchFailed(int deviceId, Boolean state) {
        // Unlike the getters there is no break, so every record with this id is updated; with no
        // match nothing is stored, because setters never create records.
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setIsAudioSearchFailed(state);
            }
        }
    }

    /**
     * [设置Dms的图像查询失败状态]
     * 
     * @param state
     *            图像查询失败状态
     */
    public void setIsImageSearchFailed(int deviceId, Boolean state) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setIsImageSearchFailed(state);
            }
        }
    }

    /**
     * [设置Dms的视频查询失败状态]
     * 
     * @param state
     *            视频查询失败状态
     */
    public void setIsVideoSearchFailed(int deviceId, Boolean state) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setIsVideoSearchFailed(state);
            }
        }
    }

    /**
     * [设置Dms的图像+视频查询失败状态]
     * 
     * @param state
     *            图像+视频查询失败状态
     */
    public void setIsImage_VideoSearchFailed(int deviceId, Boolean state) {
        // Only the combined image-plus-video failure flag is written; the separate image and video
        // flags keep their values.
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setIsImage_VideoSearchFailed(state);
            }
        }
    }

    /**
     * [设置Dms的电视查询失败状态]
     * 
     * @param state
     *            电视查询失败状态
     */
    public void setIsTunerSearchFailed(int deviceId, Boolean state) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setIsTunerSearchFailed(state);
            }
        }
    }

    /**
     * [上锁方法]
     * 
     * @param type
     *            数据类型
     */
    public boolean lock(int deviceId, EMediaInfoType type) {
        // Stays null when no record has this id, so the method then returns false without
        // blocking.
        ReentrantLock lock = null;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            // No break here: if duplicate records share the id, the lock of the last one in the
            // list is used, whereas the getters read the first.
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                lock = dataCacheStateList.get(i).getLock(type);
            }
        }
        if (lock != null) {
            // Blocks until the lock is free; being reentrant, the same thread may call lock again
            // and then needs as many unLock calls to release it.
            lock.lock();
            // true means the caller now holds the lock and should release it with unLock for the
            // same id and type.
            return true;
        }
        return false;
    }

    /**
     * [解锁方法]
     * 
     * @param type
     *            数据类型
     */
    public boolean unLock(int deviceId, EMediaInfoType type) {
        // The lookup matches the one in lock, so both resolve to the same record while the list is
        // unchanged; once onDeviceDown has removed the record, nothing is found and false is
        // returned.
        ReentrantLock lock = null;
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                lock = dataCacheStateList.get(i).getLock(type);
            }
        }
        // isLocked is true while any thread holds the lock; a lock that nobody holds gives false
        // here instead of reaching unlock.
        if (lock != null && lock.isLocked()) {
            // Releases one hold count, so a lock the same thread took twice stays held after a
            // single unLock.
            lock.unlock();
            return true;
        }
        return false;

    }

    /**
     * [设置Dms的音乐查询状态]
     * 
     * @param state
     *            音乐查询状态
     */
    public void setAudioSearchState(int deviceId, ESearchState state) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setAudioSearchState(state);
            }
        }
    }

    /**
     * [设置Dms的图像状态]
     * 
     * @param state
     *            图像状态
     */
    public void setImageSearchState(int deviceId, ESearchState state) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setImageSearchState(state);
            }
        }
    }

    /**
     * [设置Dms的视频状态]
     * 
     * @param state
     *            视频状态
     */
    public void setVideoSearchState(int deviceId, ESearchState state) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setVideoSearchState(state);
            }
        }
    }

    /**
     * [设置Dms的图像+视频状态]
     * 
     * @param state
     *            图像+视频状态
     */
    public void setImageVideoSearchState(int deviceId, ESearchState state) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setImageVideoSearchState(state);
            }
        }
    }

    /**
     * [设置Dms的电视状态]
     * 
     * @param state
     *            电视状态
     */
    public void setTunerSearchState(int deviceId, ESearchState state) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setTunerSearchState(state);
            }
        }
    }

    /**
     * [设置Dms的音乐查询数量]
     * 
     * @param count
     *            音乐查询数量
     */
    public void setAudioSearchCount(int deviceId, int count) {
        // The count is stored as given; nothing checks that it is non-negative or consistent with
        // the audio search state.
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setAudioSearchCount(count);
            }
        }
    }

    /**
     * [设置Dms的图像查询数量]
     * 
     * @param count
     *            图像查询数量
     */
    public void setImageSearchCount(int deviceId, int count) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setImageSearchCount(count);
            }
        }
    }

    /**
     * [设置Dms的视频查询数量]
     * 
     * @param count
     *            视频查询数量
     */
    public void setVideoSearchCount(int deviceId, int count) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setVideoSearchCount(count);
            }
        }
    }

    /**
     * [设置Dms的图像+视频查询数量]
     * 
     * @param count
     *            图像+视频查询数量
     */
    public void setImageVideoSearchCount(int deviceId, int count) {
        // Writes only the combined count field; the separate image and video counts are not
        // touched.
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setImageVideoSearchCount(count);
            }
        }
    }

    /**
     * [设置Dms的电视查询数量]
     * 
     * @param count
     *            电视查询数量
     */
    public void setTunerSearchCount(int deviceId, int count) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setTunerSearchCount(count);
            }
        }
    }

    /**
     * [设置Dms的SystemUpdateID]
     */
    public void setSystemUpdateID(int deviceId, int systemUpdateID) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setSystemUpdateID(systemUpdateID);
            }
        }
    }

    /**
     * [设置Dms的isContinue标志]
     */
    public void setIsContinue(int deviceId, boolean isContinue) {
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == deviceId) {
                dataCacheStateList.get(i).setIsContinue(isContinue);
            }
        }
    }

    /**
     * [移除所有DMS的数据缓存状态信息]
     */
    public void removeAllDeviceSearchState() {
        // Drops every record at once, so all getters return their defaults and lock and unLock
        // return false until onDeviceUp adds records again.
        dataCacheStateList.clear();
    }

    /**
     * [移除DMS的数据缓存状态信息]
     * 
     * @param removeDeviceId
     *            设备ID
     */
    public void removeDeviceSearchState(int removeDeviceId) {
        // Scans by index and removes records whose id matches; an id with no record leaves the
        // list unchanged.
        for (int i = 0; i < dataCacheStateList.size(); i++) {
            if (dataCacheStateList.get(i).getDeviceId() == removeDeviceId) {
                dataCacheStateList.remove(i);
            }
        }
    }

    /**
     * [设备上线]
     * 
     * @param device
     *            远程设备
     */
    @Override
    public void onDeviceUp(IRemoteDevice device) {
        // The record is built from the device id alone, and its initial values come from the
        // DmsDataCacheState constructor; there is no check for an existing record, so a repeated
        // up event for the same id appends a second one.
        DmsDataCacheState dataCacheState = new DmsDataCacheState(device.getDeviceId());
        dataCacheStateList.add(dataCacheState);
    }

    /**
     * [设备下线]
     * 
     * @param device
     *            远程设备
     */
    @Override
    public void onDeviceDown(IRemoteDevice device) {
        // Only the device id is used; all of that device's cache state is discarded, so a later
        // onDeviceUp for it starts again from a fresh record.
        removeDeviceSearchState(device.getDeviceId());
    }

}
