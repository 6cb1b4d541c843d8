package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * 播放进度信息; times are "H:MM:SS" strings as the renderer reports them.
 */
public class PositionInfo {

    private String relTime;

    private String trackDur;

    private String trackURI;

    private String trackMetaData;

    public String getRelTime() {
        return relTime;
    }

    public void setRelTime(String relTime) {
        this.relTime = relTime;
    }

    public String getTrackDur() {
        return trackDur;
    }

    public void setTrackDur(String trackDur) {
        this.trackDur = trackDur;
    }

    public String getTrackURI() {
        return trackURI;
    }

    public void setTrackURI(String trackURI) {
        this.trackURI = trackURI;
    }

    public String getTrackMetaData() {
        return trackMetaData;
    }

    public void setTrackMetaData(String trackMetaData) {
        this.trackMetaData = trackMetaData;
    }

    @Override
    public String toString() {
        return "PositionInfo [relTime=" + relTime + ", trackDur=" + trackDur + ", trackURI=" + trackURI + "]";
    }
}
