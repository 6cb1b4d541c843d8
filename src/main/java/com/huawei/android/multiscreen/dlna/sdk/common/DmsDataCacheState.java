/*
 * Per-device bookkeeping for media searches, kept separately for five media kinds: audio, image,
 * video, combined image-video and tuner. Each kind has its own search state, failure flag, search
 * count and ReentrantLock. getLock hands out these locks so callers can serialize work on one kind
 * without blocking the others. The class also stores a system update ID and a continue flag. None
 * of the accessors take a lock, so the locks guard only what callers explicitly protect with them.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * 设备的搜索状态、搜索次数和各媒体类型的锁。
 */
public class DmsDataCacheState {

    /**
     * Starts true in the constructor and changes only through setIsContinue.
     */
    private boolean isContinue;

    private ESearchState audioSearchState;

    private ESearchState image_videoSearchState;

    private ESearchState videoSearchState;

    private ESearchState imageSearchState;

    private ESearchState tunerSearchState;

    /**
     * Stays zero until setSystemUpdateID is called.
     */
    private int systemUpdateID = 0;

    private boolean isAudioSearchFailed = false;

    private boolean isImageSearchFailed = false;

    private boolean isVideoSearchFailed = false;

    private boolean isImage_VideoSearchFailed = false;

    private boolean isTunerSearchFailed = false;

    /**
     * All counts start at zero and change only through their setters; nothing in this class
     * increments them.
     */
    private int audioSearchCount = 0;

    private int imageSearchCount = 0;

    private int videoSearchCount = 0;

    private int image_videoSearchCount = 0;

    private int tunerSearchCount = 0;

    /**
     * There is one lock per media kind. Each is created once in the constructor and never
     * replaced, so getLock returns the same instance on every call for a given kind.
     */
    private ReentrantLock audioLock;

    private ReentrantLock imageLock;

    private ReentrantLock videoLock;

    private ReentrantLock image_VideoLock;

    private ReentrantLock tunerLock;

    private int deviceId;

    /**
     * All five search states start at NO_SEARCH, the failure flags at false, the counts at zero
     * and isContinue at true.
     */
    public DmsDataCacheState(int deviceId) {
        audioLock = new ReentrantLock();


        imageLock = new ReentrantLock();


        videoLock = new ReentrantLock();

        image_VideoLock = new ReentrantLock();

        tunerLock = new ReentrantLock();

        this.deviceId = deviceId;
        audioSearchState = ESearchState.NO_SEARCH;
        image_videoSearchState = ESearchState.NO_SEARCH;
        videoSearchState = ESearchState.NO_SEARCH;
        imageSearchState = ESearchState.NO_SEARCH;
        tunerSearchState = ESearchState.NO_SEARCH;
        isContinue = true;
    }

    /**
     ** <getDeviceId>获取deviceId<br/>
     * deviceId.
     * 
     * @return 返回 deviceId
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     ** <setDeviceId>设置deviceId<br/>
     * deviceId.
     * 
     * @param deviceId 对deviceId进行赋值
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }


    /**
     * Maps a media kind to its lock; for example, getLock(AUDIO) returns audioLock. A null kind,
     * or any kind outside the five cases, returns null, so callers need a null check before
     * calling lock().
     */
    public ReentrantLock getLock(EMediaInfoType kind) {
        ReentrantLock mLock = null;

        if (null != kind) {
            switch (kind) {
            case IMAGE:
                mLock = imageLock;
                break;
            case AUDIO:
                mLock = audioLock;
                break;
            case VIDEO:
                mLock = videoLock;
                break;
            case IMAGE_VIDEO:
                mLock = image_VideoLock;
                break;
            case TUNER:
                mLock = tunerLock;
                break;
            default:
                break;

            }
        }

        return mLock;

    }


    public boolean getIsContinue() {
        return isContinue;
    }


    public int getSystemUpdateID() {
        return systemUpdateID;
    }


    public ESearchState getAudioSearchState() {
        return audioSearchState;
    }

    public ESearchState getImageSearchState() {
        return imageSearchState;
    }


    public ESearchState getVideoSearchState() {
        return videoSearchState;
    }


    public ESearchState getImageVideoSearchState() {
        return image_videoSearchState;
    }
    
    
    public ESearchState getTunerSearchState() {
        return tunerSearchState;
    }

    public void setAudioSearchState(ESearchState audioSearchState) {
        this.audioSearchState = audioSearchState;
    }

    public void setImageSearchState(ESearchState imageSearchState) {
        this.imageSearchState = imageSearchState;
    }

    public void setVideoSearchState(ESearchState videoSearchState) {
        this.videoSearchState = videoSearchState;
    }

    public void setImageVideoSearchState(ESearchState image_VideoSearchState) {
        this.image_videoSearchState = image_VideoSearchState;
    }
    
    public void setTunerSearchState(ESearchState tunerSearchState) {
        this.tunerSearchState = tunerSearchState;
    }


    /**
     * Takes a boxed Boolean and unboxes it on assignment, so passing null throws
     * NullPointerException; the same holds for every other Boolean setter here.
     */
    public void setIsAudioSearchFailed(Boolean isAudioSearchFailed) {
        this.isAudioSearchFailed = isAudioSearchFailed;
    }

    public void setIsImageSearchFailed(Boolean isImageSearchFailed) {
        this.isImageSearchFailed = isImageSearchFailed;
    }

    public void setIsVideoSearchFailed(Boolean isVideoSearchFailed) {
        this.isVideoSearchFailed = isVideoSearchFailed;
    }


    public void setIsImage_VideoSearchFailed(Boolean isImage_VideoSearchFailed) {
        this.isImage_VideoSearchFailed = isImage_VideoSearchFailed;
    }
    
    public void setIsTunerSearchFailed(Boolean isTunerSearchFailed) {
        this.isTunerSearchFailed = isTunerSearchFailed;
    }
    
    
    public boolean getIsAudioSearchFailed() {
        return this.isAudioSearchFailed;
    }

    public boolean getIsImageSearchFailed() {
        return this.isImageSearchFailed;
    }

    public boolean getIsVideoSearchFailed() {
        return this.isVideoSearchFailed;
    }

    public boolean getIsImage_VideoSearchFailed() {
        return this.isImage_VideoSearchFailed;
    }
    
    public boolean getIsTunerSearchFailed() {
        return this.isTunerSearchFailed;
    }


    public int getAudioSearchCount() {
        return this.audioSearchCount;
    }


    public int getImageSearchCount() {
        return this.imageSearchCount;
    }


    public int getVideoSearchCount() {
        return this.videoSearchCount;

    }


    public int getImageVideoSearchCount() {
        return this.image_videoSearchCount;

    }
    
    

    public int getTunerSearchCount() {
        return this.tunerSearchCount;

    }


    public void setAudioSearchCount(int audioSearchCount) {
        this.audioSearchCount = audioSearchCount;
    }


    public void setImageSearchCount(int imageSearchCount) {
        this.imageSearchCount = imageSearchCount;

    }


    public void setVideoSearchCount(int videoSearchCount) {
        this.videoSearchCount = videoSearchCount;
    }


    public void setImageVideoSearchCount(int image_videoSearchCount) {
        this.image_videoSearchCount = image_videoSearchCount;
    }
    
    public void setTunerSearchCount(int tunerSearchCount) {
        this.tunerSearchCount = tunerSearchCount;
    }

    /**
     * The boxed parameter is unboxed on assignment, so null throws NullPointerException.
     */
    public void setIsContinue(Boolean isContinue) {
        this.isContinue = isContinue;
    }


    public void setSystemUpdateID(int updateID) {
        this.systemUpdateID = updateID;
    }

}
