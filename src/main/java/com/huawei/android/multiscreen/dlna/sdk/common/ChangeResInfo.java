/*
 * Mutable holder describing a content change: a system update ID, a list of deleted entries, a
 * flag and a changed-types string. A new instance starts with an empty list, the flag false,
 * systemUpdateID 0 and changedTypes null.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

import java.util.ArrayList;
import java.util.List;

public class ChangeResInfo {

    private int systemUpdateID;
    private List<String> delList;
    private boolean isFromHuaWei;
    private String changedTypes;
    
	
	/**
     * <默认构造器>
     */
	public ChangeResInfo()
	{
		delList = new ArrayList<String>();
		isFromHuaWei=false;
	}
	

	/**
     * <systemUpdateID值的设置函数>
     */
	public void setSystemUpdateID(int systemUpdateID) {
		this.systemUpdateID = systemUpdateID;
	}

	/**
     * <systemUpdateID值的获取函数>
     */
	public int getSystemUpdateID() {
		return systemUpdateID;
	}
	

	/**
     * <delList值的设置函数>
     */
	public void setDelList(List<String> delList) {
		// Stores the caller's list reference itself, so later changes made by the caller show
		// through getDelList; null is accepted and replaces the default empty list.
		this.delList = delList;
	}

	/**
     * <delList值的获取函数>
     */
	public List<String> getDelList() {
		// Returns the held list, not a copy, so callers that modify it change this object's state.
		return delList;
	}
	
	/**
     * <isFromHuaWei值的设置函数>
     */
	public void setIsFromHuaWei(boolean isFromHuaWei) {
		this.isFromHuaWei = isFromHuaWei;
	}

	/**
     * <isFromHuaWei值的获取函数>
     */
	public boolean getIsFromHuaWei() {
		return isFromHuaWei;
	}
	
	/**
     * <changedType值的设置函数>
     */
	public void setChangedType(String changedTypes) {
		this.changedTypes = changedTypes;
	}
	
	/**
     * <changedType值的获取函数>
     */
	public String getChangedType() {
		return changedTypes;
	}
}
