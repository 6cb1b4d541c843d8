/*
 * Status code and current volume from a volume query; both default to 0 and have setters, so an
 * unfilled object reads as status 0 and volume 0.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * GetVolume 的结果, filled by the native stack.
 */
public class DLNAVolumeInfo {

    private int returnValue;

    private int currentVolume;

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }
}
