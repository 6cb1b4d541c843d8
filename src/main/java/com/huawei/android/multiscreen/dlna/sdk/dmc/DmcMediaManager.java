/*
 * Answers local media queries by asking a RemoteDBProvider for rows of one media type and turning
 * them into DmsMediaInfo lists with MediaInfoUtil.convert. Full listing, paged listing and title
 * search share one rule: an empty result or a null or empty argument comes back as null, never as
 * an empty list, so callers must check for null. The count query returns 0 for the same cases
 * instead. Only IMAGE, AUDIO, VIDEO and IMAGE_VIDEO are accepted; other types are logged and
 * treated as empty.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.dmc.db.RemoteDBProvider;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.MediaInfoUtil;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * DMC本地媒体查询实现类 <p>
 */
public class DmcMediaManager implements IDmcMediaManager
{
    
    /**
     * Tag passed to DebugLog for this class's messages.
     */
    private static String TAG = "DmcMediaManager";
    
    /**
     * DMC 端数据库操作类
     */
    private RemoteDBProvider provider = null;
    
    public DmcMediaManager()
    {
        // One provider is created per manager and reused by every query.
        provider = new RemoteDBProvider();
    }
    
    @Override
    public List<DmsMediaInfo> getMediaInfo(EMediaInfoType aMediaType)
    {
    
        // A null type returns null at once, without logging, unlike an unsupported type, which is
        // logged first.
        if (null == aMediaType)
        {
            return null;
        }
        
        List<DmsMediaInfo> ret = new ArrayList<DmsMediaInfo>();
        
        // Each case passes the same constant it matched, so the switch only limits which types are
        // allowed; a type outside the four logs an error, leaves ret as the empty list and ends as
        // null below.
        switch (aMediaType)
        {
            case IMAGE:
                ret = MediaInfoUtil.convert(provider.getAllMediaInfoList(EMediaInfoType.IMAGE));
                break;
            case AUDIO:
                ret = MediaInfoUtil.convert(provider.getAllMediaInfoList(EMediaInfoType.AUDIO));
                break;
            case VIDEO:
                ret = MediaInfoUtil.convert(provider.getAllMediaInfoList(EMediaInfoType.VIDEO));
                break;
            case IMAGE_VIDEO:
                ret = MediaInfoUtil.convert(provider.getAllMediaInfoList(EMediaInfoType.IMAGE_VIDEO));
                break;
            default:
                DebugLog.d(TAG, "getMediaInfo MediaType Err");
                break;
        }
        
        // Turns an empty list into null; for example, a device with no stored images gets null
        // from getMediaInfo(IMAGE).
        if (ret.size() > 0)
        {
            return ret;
        }
        else
        {
            return null;
        }
    }
    
    @Override
    public List<DmsMediaInfo> getMediaInfoWithPagination(EMediaInfoType aMediaType, int aStartIndex, int items)
    {
        
        if (null == aMediaType)
        {
            return null;
        }
        
        List<DmsMediaInfo> ret = new ArrayList<DmsMediaInfo>();
        switch (aMediaType)
        {
            case IMAGE:
                // aStartIndex and items are handed to the provider unchanged; no range check is
                // made here.
                ret = MediaInfoUtil.convert(provider.getMediaInfoWithStartAndLimit(EMediaInfoType.IMAGE,
                    aStartIndex,
                    items));
                break;
            case AUDIO:
                ret = MediaInfoUtil.convert(provider.getMediaInfoWithStartAndLimit(EMediaInfoType.AUDIO,
                    aStartIndex,
                    items));
                break;
            case VIDEO:
                ret = MediaInfoUtil.convert(provider.getMediaInfoWithStartAndLimit(EMediaInfoType.VIDEO,
                    aStartIndex,
                    items));
                break;
            case IMAGE_VIDEO:
                ret = MediaInfoUtil.convert(provider.getMediaInfoWithStartAndLimit(EMediaInfoType.IMAGE_VIDEO,
                    aStartIndex,
                    items));
                break;
            default:
                DebugLog.d(TAG, "getMediaInfoWithPagination MediaType Err");
                break;
        }
        
        if (ret.size() > 0)
        {
            return ret;
        }
        else
        {
            return null;
        }
    }
    
    @Override
    public int getTotalMedia(EMediaInfoType aMediaType)
    {
        
        if (null == aMediaType)
        {
            return 0;
        }
        
        // An unsupported type falls through to return 0, the same value as a type with no media,
        // so the two cases cannot be told apart.
        switch (aMediaType)
        {
            case IMAGE:
                return provider.getTotalMedia(EMediaInfoType.IMAGE);
            case AUDIO:
                return provider.getTotalMedia(EMediaInfoType.AUDIO);
            case VIDEO:
                return provider.getTotalMedia(EMediaInfoType.VIDEO);
            case IMAGE_VIDEO:
                return provider.getTotalMedia(EMediaInfoType.IMAGE_VIDEO);
            default:
                DebugLog.d(TAG, "getTotalMedia MediaType Err");
                break;
        }
        
        return 0;
    }
    
    @Override
    public List<DmsMediaInfo> searchMediaInfo(String title)
    {
        List<DmsMediaInfo> ret = new ArrayList<DmsMediaInfo>();
        
        // TextUtils.isEmpty is true for both null and "", so neither reaches the database and both
        // return null.
        if (!TextUtils.isEmpty(title))
        {
            ret.addAll(MediaInfoUtil.convert(provider.getMediaBySearchQuery(title)));
            if (ret.size()>0)
            {
                return ret;
            }
            else
            {
                return null;
            }
        }
        return null;
    }
}
