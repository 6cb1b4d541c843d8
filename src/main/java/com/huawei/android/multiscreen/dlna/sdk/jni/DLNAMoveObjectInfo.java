/*
 * Holds the outcome of a move request: an integer return value and the ID the object carries after
 * the move, with plain accessors and a toString that prints both in name=value form.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * DLNA移动对象info
 *     
 */
public class DLNAMoveObjectInfo {
    private int returnValue;
    
    private String newObjectID;

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public String getNewObjectID() {
        return newObjectID;
    }

    public void setNewObjectID(String newObjectID) {
        this.newObjectID = newObjectID;
    }

    @Override
    public String toString() {
        return "DLNAMoveObjectInfo [returnValue=" + returnValue
                + ", newObjectID=" + newObjectID + "]";
    }
}
