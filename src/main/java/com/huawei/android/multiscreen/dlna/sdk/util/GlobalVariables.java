/*
 * Remembers the renderer the user last pushed to by saving its UDN in the app's default
 * SharedPreferences. Later, it maps that UDN back to the id of a device in the current renderer
 * list. Because the UDN is saved rather than the device id, the record still works after the
 * device is found again under a new id. Also holds a static flag showing whether the current
 * device has gone down.
 */
package com.huawei.android.multiscreen.dlna.sdk.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;

import java.util.ArrayList;

public class GlobalVariables
{
    private static boolean    mCurrentDeviceDown = false;

    /**
     * Key for the saved UDN in the default preferences.
     */
    private static String     LAST_DMR_UDN       = "last dmr und";

    private static boolean    isSaveXML          = false;

    /**
     * 设置上次投屏记录
     * @param mOtherDeviceID
     */
    public static void setLastPushDMR(int mOtherDeviceID)
    {

        IRemoteDevice device = DlnaManager.getInstance().getDmcManager().getDeviceById(mOtherDeviceID);
        // Only renderer devices are saved; an unknown id or another device type leaves the saved
        // value unchanged.
        if (null != device && device instanceof IRemoteDmrDevice)
        {
            String udn = device.getUDN();
            SharedPreferences.Editor editor;
            SharedPreferences sharedPerferences =
                    PreferenceManager.getDefaultSharedPreferences(DlnaManager.getInstance().getContext());
            editor = sharedPerferences.edit();
            editor.putString(LAST_DMR_UDN, udn);
            // commit writes the change at once and blocks the caller until it is stored.
            editor.commit();
        }

    }
    /**
     * 获取上次投屏设备的ID
     * @return 设备ID，未找到时为0
     */
    public static int getLastPushDMR()
    {

        // Stays 0 when there is no context, nothing matches, or the device is no longer in the
        // renderer list.
        int returnDid = 0;
        if(DlnaManager.getInstance().getContext() != null) {
            SharedPreferences sharedPerferences =
                    PreferenceManager.getDefaultSharedPreferences(DlnaManager.getInstance().getContext());
            String udn = sharedPerferences.getString(LAST_DMR_UDN, "");
            // The loop runs over a copy, so later changes to the manager's list do not affect it.
            ArrayList<IRemoteDmrDevice> mDMRDeviceList = new ArrayList<IRemoteDmrDevice>(DlnaManager.getInstance().getDmcManager().getRemoteDmrDeviceList());

            for (IRemoteDmrDevice device : mDMRDeviceList)
            {
                if (udn.equals(device.getUDN()))
                {
                    returnDid =  device.getDeviceId();
                    // The first device with a matching UDN wins.
                    break;
                }
            }
        }
        return returnDid;

    }  
    public static void setmCurrentDeviceDown(boolean mCurrentDeviceDown)
    {
        GlobalVariables.mCurrentDeviceDown = mCurrentDeviceDown;
    }
    public static boolean ismCurrentDeviceDown()
    {
        return mCurrentDeviceDown;
    }
}
