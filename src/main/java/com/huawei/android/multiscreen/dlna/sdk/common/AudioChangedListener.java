/*
 * Callback interface with one argument-less notification that audio has changed.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public interface AudioChangedListener {

    public void onAudioChanged();
}
