/*
 * Callback receiving a device id and the new contents of its text box.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

/**
 * 投屏内容中可编辑文本框改变值后， 监听文本框内容值改变监听器。 通过该监听器用户可以获取当前可编辑文本框里的值。
 * 
 */
public interface TextChangedListener {

    void onTextChange(int deviceId, String text);

}
