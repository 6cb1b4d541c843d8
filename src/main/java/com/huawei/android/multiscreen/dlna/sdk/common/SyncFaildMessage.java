package com.huawei.android.multiscreen.dlna.sdk.common;

/**
 * 同步失败消息: what failed, with the last value that was read successfully before it.
 */
public class SyncFaildMessage {

    private Object lastValue;

    private String message;

    public void setLastValue(Object lastValue) {
        this.lastValue = lastValue;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SyncFaildMessage [message=" + message + ", lastValue=" + lastValue + "]";
    }
}
