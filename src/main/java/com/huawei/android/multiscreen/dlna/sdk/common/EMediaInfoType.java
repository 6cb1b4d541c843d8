/*
 * Lists the kinds of media item the SDK handles, including tuner and EPG entries.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * 媒体类型. The name is what travels: parcels carry it and change notices are matched against it.
 */
public enum EMediaInfoType {
    IMAGE, AUDIO, VIDEO, FOLDER, IMAGE_VIDEO, TUNER, EPG
}
