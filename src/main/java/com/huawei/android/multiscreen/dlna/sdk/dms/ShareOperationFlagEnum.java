/*
 * Names the two share operations, each with its native integer code, and lets them cross process
 * boundaries as a Parcelable. A value is written as its constant name and read back through
 * valueOf, so the integer code never travels in the parcel and renaming a constant breaks parcels
 * written under the old name.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareDir;

/**
 * 共享操作: add or remove a path, with the native codes of DlnaDmsShareDir.
 */
public enum ShareOperationFlagEnum implements Parcelable {
    REMOVE_SHARE_FLAG(DlnaDmsShareDir.REMOVE_SHARE_FLAG),
    ADD_SHARE_FLAG(DlnaDmsShareDir.ADD_SHARE_FLAG);

    private int value;

    private ShareOperationFlagEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<ShareOperationFlagEnum> CREATOR = new Creator<ShareOperationFlagEnum>() {
        @Override
        public ShareOperationFlagEnum createFromParcel(Parcel source) {
            // valueOf throws IllegalArgumentException for a name not in this enum and
            // NullPointerException when the string read is null.
            return ShareOperationFlagEnum.valueOf(source.readString());
        }

        @Override
        public ShareOperationFlagEnum[] newArray(int size) {
            return new ShareOperationFlagEnum[size];
        }
    };
}
