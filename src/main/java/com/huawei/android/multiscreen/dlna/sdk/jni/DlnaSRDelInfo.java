/*
 * Describes which recordings to delete by listing PVR states and record type strings, each array
 * paired with its own count field.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

import com.huawei.android.multiscreen.dlna.sdk.common.EPVRState;

/**
 * 智能电视删除录制任务相关信息结构
 * 
 */
public class DlnaSRDelInfo {
    /**
     * 录制状态
     */
    protected EPVRState[] PVRState;
    
    /**
     * 录制状态数目
     */
    protected int stateCount;
    
    /**
     * 录制类型
     */
    protected String[] recordType;
    
    /**
     * 录制类型数目
     */
    protected int typeCount;

    public EPVRState[] getPVRState() {
        return PVRState;
    }

    /**
     * Stores the array reference as given, so later changes to the caller's array show through
     * getPVRState.
     */
    public void setPVRState(EPVRState[] pVRState) {
        PVRState = pVRState;
    }

    public int getStateCount() {
        return stateCount;
    }

    /**
     * stateCount is set apart from the PVRState array and is not checked against its length;
     * typeCount and recordType work the same way.
     */
    public void setStateCount(int stateCount) {
        this.stateCount = stateCount;
    }

    public String[] getRecordType() {
        return recordType;
    }

    public void setRecordType(String[] recordType) {
        this.recordType = recordType;
    }

    public int getTypeCount() {
        return typeCount;
    }

    public void setTypeCount(int typeCount) {
        this.typeCount = typeCount;
    }
}
