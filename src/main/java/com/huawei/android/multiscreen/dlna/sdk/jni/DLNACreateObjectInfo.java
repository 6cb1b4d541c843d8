/*
 * Holds the outcome of an object creation request: an integer return value, the ID of the new
 * object and a string named rescharStr, each set and read through plain accessors with no checks.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * DLNA创建对象info
 *     
 */
public class DLNACreateObjectInfo {
    private int returnValue;
    
    private String objectID;
    
    private String rescharStr;

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getRescharStr() {
        return rescharStr;
    }

    public void setRescharStr(String rescharStr) {
        this.rescharStr = rescharStr;
    }

    @Override
    public String toString() {
        // Prints all three fields in bracketed name=value form, and a null string shows as the
        // text null.
        return "DLNACreateObjectInfo [returnValue=" + returnValue
                + ", objectID=" + objectID + ", rescharStr=" + rescharStr + "]";
    }
}
