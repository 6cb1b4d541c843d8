package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.ECursorStatus;
import com.huawei.android.multiscreen.dlna.sdk.common.ESendTextType;

/**************************************************************************
 * 类名: IRcuController
 * 功能: Rcu控制器接口
 **************************************************************************/
public interface IRcuController
{
    /**
     * 发送按键信息
     * @param key 按键信息
     * @return 发送结果
     */
    boolean sendKey(String key);

    /**
     * 发送内容信息
     * @param sendTextType 发送信息类型
     * @param content 发送内容
     * @return 发送结果
     */
    boolean sendText(ESendTextType sendTextType, String content);

    /**
     * 获取远程文本
     * @return 远程文本
     */
    String getRemoteText();

    /**
     * 获取远程光标状态
     * @return 光标状态
     */
    ECursorStatus getRemoteCursorStatus();
}
