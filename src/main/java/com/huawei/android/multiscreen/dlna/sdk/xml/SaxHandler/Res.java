package com.huawei.android.multiscreen.dlna.sdk.xml.SaxHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 定义Didl- lite标签实体类
 */
class Res {
    // res标签的名字
    public String tagName;

    // res标签中的text
    public String tagText;

    // res标签属性
    public Map<String, String> attributes = new HashMap<String, String>();
}
