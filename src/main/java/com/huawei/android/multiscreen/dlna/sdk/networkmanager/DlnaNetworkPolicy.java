package com.huawei.android.multiscreen.dlna.sdk.networkmanager;

/**
 * <p>
 * 描述：网络策略
 * </p>
 * 
 */

public interface DlnaNetworkPolicy
{
    /**
     * 查询投屏历史对象是否可以进行投屏
     * 
     * @param oldNet
     *            老网络对象
     * @param newNet
     *            新网络对象
     * @return
     *            true:可以继续投屏,false:不能继续投屏
     */
    boolean isContinueShare(DlnaNetworkInfo oldNet, DlnaNetworkInfo newNet);
}
