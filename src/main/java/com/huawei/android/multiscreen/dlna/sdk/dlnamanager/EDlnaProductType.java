/*
 * Maps product types to the integer codes the native stack uses, and getValue hands that code on.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaParas;

/**
 * 产品类型, with the native stack's codes (DlnaParas.DlnaProductTypeEn). Unknown is a device of
 * another maker, whose images and videos are browsed separately.
 */
public enum EDlnaProductType {
    /**
     * The only constant; its code is taken from DlnaParas.
     */
    Unknown(DlnaParas.DlnaProductTypeEn.DLNA_OTHER_PRODUCT);

    private int value;

    private EDlnaProductType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
