/*
 * Gives a DLNA client its view of one remote media server's content, chosen by the deviceId field.
 * List, count, child and local-search queries are answered from a local database through
 * RemoteDBProvider. cacheAllMedia fills that database in the background: it pages through UPnP
 * searches sent with DlnaUniswitch, parses each page and inserts it through BrowseResultDao. The
 * progress of each media type is shared through DmsDeviceDataStateManager as a search state, a
 * running count, a failure flag and a per-type lock, plus a per-device continue flag. A list read
 * that finds a failed partial cache restarts the fill from the point where the stored rows end.
 * EPG queries skip the database and parse the server's reply directly.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.EPGMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.ESearchState;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;
import com.huawei.android.multiscreen.dlna.sdk.dmc.db.BrowseResultDao;
import com.huawei.android.multiscreen.dlna.sdk.dmc.db.RemoteDBProvider;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.MediaInfoUtil;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSearchResultInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DIDLiteHeaderManager;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.util.StringUtil;
import com.huawei.android.multiscreen.dlna.sdk.xml.EPGResultXmlHandle;
import com.huawei.android.multiscreen.dlna.sdk.xml.ParseResult;
import com.huawei.android.multiscreen.dlna.sdk.xml.XmlSAXParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 大媒体查询管理类，通过数据库，实现对特定设备大媒体的查询管理功能
 */
public class MediaManager implements IMediaManager
{

    private static final String TAG = "MeidaManager";

    /**
     * Local database access used by every list, count, child and folder query, and for the resume
     * index when a partial cache restarts.
     */
    private RemoteDBProvider provider = new RemoteDBProvider();

    public static final String image_videoSearchCriteria = "(upnp:class derivedfrom \"object.item.imageItem\"  or upnp:class = \"object.item.videoItem\") "
            + "and @refID exists false";

    public static final String audioSearchCriteria = "upnp:class derivedfrom \"object.item.audioItem\""
            + " and @refID exists false";

    public static final String imageSearchCriteria = "upnp:class derivedfrom \"object.item.imageItem\""
            + " and @refID exists false";

    public static final String videoSearchCriteria = "upnp:class = \"object.item.videoItem\""
            + " and @refID exists false";

    public static final String tunerSearchCriteria = "upnp:class derivedfrom \"object.item.videoItem.videoBroadcast\"";

    public static final String image_videoSearchCriteria_without_refID = "upnp:class derivedfrom \"object.item.imageItem\"  or upnp:class = \"object.item.videoItem\"";

    public static final String audioSearchCriteria_without_refID = "upnp:class derivedfrom \"object.item.audioItem\"";

    public static final String imageSearchCriteria_without_refID = "upnp:class derivedfrom \"object.item.imageItem\"";

    public static final String videoSearchCriteria_without_refID = "upnp:class = \"object.item.videoItem\"";

    /**
     * Container "0" is the UPnP root, so the background cache searches cover the whole tree of the
     * server.
     */
    private static final String parentNodeID = "0";

    private static final String sortCriteria = "";

    /**
     * 根节点ID
     */
    private static final String ROOT_FOLDERID = "0";

    /**
     * The property filter "*" asks the server to return every property of each result item.
     */
    private static final String filter = "*";

    /**
     * isSamsungMobile matches this manufacturer string ignoring case, and leaves out device names
     * that start with STRING_PC.
     */
    public static final String STRING_SAMSUNG = "SAMSUNG Electronics";

    public static final String STRING_PC = "[P";

    /**
     * This id keys every state-manager, provider and search call in this class. It is -1 until the
     * constructor sets it.
     */
    private int deviceId = -1;

    /**
     * Number of items asked for in each background search request, which is the page size of the
     * cache loop.
     */
    private int cacheSize = 30;

    /**
     * Start index for the next cache thread: 0 for a new search, or the stored row count when a
     * partial search resumes. One field serves all types, so each branch of cacheAllMedia sets it
     * again just before it starts its thread.
     */
    private int cacheStartIndex = 0;

    private DmsDeviceDataStateManager dmsDeviceDataStateManager = null;

    public MediaManager(int deviceId)
    {
        this.deviceId = deviceId;
        // The state manager comes from the DmcManager singleton, so all MediaManager instances
        // share one store of states, counts, locks and flags. The cast requires getDmcManager to
        // return a DmcManager.
        this.dmsDeviceDataStateManager = ((DmcManager) (DlnaManager.getInstance().getDmcManager()))
                .getDmsDeviceDataStateManager();
    }

    /**
     * Points this manager at another device, so later calls read and write that device's rows and
     * state entries. A running cache thread reads this field on each call, not a copy of it.
     */
    public void setDeviceId(int deviceId)
    {
        this.deviceId = deviceId;
    }

    /**
     * 获取DMS下面某一类型文件
     * @param type 媒体类型
     * @return list
     */
    @Override
    public List<DmsMediaInfo> getMediaInfo(EMediaInfoType type)
    {
        // A null type gives null, and no database read or cache start happens.
        if (type == null)
        {
            return null;
        }
        // 实例化
        List<DmsMediaInfo> list = new ArrayList<DmsMediaInfo>();

        // 改方法每次都是从头开始，暂时不支持分页功能。
        switch (type)
        {
            // Each case reads the rows already stored for its type. It then checks whether an
            // earlier fill stopped on a failed page, shown by PART_SEARCH together with the
            // failure flag, and if so calls cacheAllMedia to resume it. Resumed rows arrive later
            // on another thread, so they are missing from the list returned now; listeners learn
            // of them through notifyMediaChanged.
            case IMAGE:
                list = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceId(type, deviceId));
                if(dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    if(dmsDeviceDataStateManager.getIsImageSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }
                break;
            case AUDIO:
                list = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceId(type, deviceId));
                if(dmsDeviceDataStateManager.getAudioSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    if(dmsDeviceDataStateManager.getIsAudioSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }
                break;
            case VIDEO:
                list = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceId(type, deviceId));
                if(dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    if(dmsDeviceDataStateManager.getIsVideoSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }
                break;
            case TUNER:
                list = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceId(type, deviceId));
                if(dmsDeviceDataStateManager.getTunerSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    if(dmsDeviceDataStateManager.getIsTunerSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }
                break;
            // IMAGE_VIDEO checks only the combined state and flag. For devices whose product type
            // is Unknown, cacheAllMedia tracks this content under the IMAGE and VIDEO entries
            // instead.
            case IMAGE_VIDEO:
                list = MediaInfoUtil.convert(provider.getMediaInfoListByDeviceId(type, deviceId));
                if(dmsDeviceDataStateManager.getImageVideoSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    if(dmsDeviceDataStateManager.getIsImage_VideoSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }
                break;
            // Any other enum value is logged and rejected with null.
            default:
                DebugLog.d(TAG, "GetMediaInfo MediaType Err");
                return null;
        }
        // An empty result is reported as null rather than as an empty list, so a caller needs to
        // test for null only.
        if (list.size() <= 0)
        {
            list = null;
        }
        return list;
    }

    /**
     * 分页查询某一类型文件
     * @param type
     * @param startIndex
     * @param requestCount
     * @return list
     */
    @Override
    public List<DmsMediaInfo> getMediaInfoWithPagination(EMediaInfoType type, int startIndex, int requestCount)
    {
        if (type == null)
        {
            return null;
        }
        // 实例化
        List<DmsMediaInfo> list = new ArrayList<DmsMediaInfo>();

        // A negative start or a count of zero or less is rejected with null before any database
        // read. Otherwise startIndex and requestCount go unchanged to the provider's windowed
        // query, for example (IMAGE, 30, 30) for the second page of 30.
        if (startIndex < 0 || requestCount <= 0)
        {
            return null;
        }
        switch (type)
        {
            // The resume check is the same as in getMediaInfo. The returned page holds only rows
            // stored before this call.
            case IMAGE:
                list =
                        MediaInfoUtil.convert(provider.getMediaInfoListByDeviceIdWithStartAndLimit(type, deviceId,
                                startIndex, requestCount));
                if(dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    if(dmsDeviceDataStateManager.getIsImageSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }
                break;
            case AUDIO:
                list =
                        MediaInfoUtil.convert(provider.getMediaInfoListByDeviceIdWithStartAndLimit(type, deviceId,
                                startIndex, requestCount));
                if(dmsDeviceDataStateManager.getAudioSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    if(dmsDeviceDataStateManager.getIsAudioSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }
                break;
            case VIDEO:
                list =
                        MediaInfoUtil.convert(provider.getMediaInfoListByDeviceIdWithStartAndLimit(type, deviceId,
                                startIndex, requestCount));
                if(dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    if(dmsDeviceDataStateManager.getIsVideoSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }
                break;
            case TUNER:
                list =
                        MediaInfoUtil.convert(provider.getMediaInfoListByDeviceIdWithStartAndLimit(type, deviceId,
                                startIndex, requestCount));
                if(dmsDeviceDataStateManager.getTunerSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    if(dmsDeviceDataStateManager.getIsTunerSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }
                break;
            case IMAGE_VIDEO:
                list =
                        MediaInfoUtil.convert(provider.getMediaInfoListByDeviceIdWithStartAndLimit(type, deviceId,
                                startIndex, requestCount));
                if(dmsDeviceDataStateManager.getImageVideoSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    if(dmsDeviceDataStateManager.getIsImage_VideoSearchFailed(deviceId))
                    {
                        cacheAllMedia(type);
                    }
                }
                break;
            default:
                DebugLog.w(TAG, "getMediaInfoWithPagination MediaType Err");
                return null;
        }
        // An empty page is reported as null, the same as in getMediaInfo.
        if (list.size() <= 0)
        {
            list = null;
        }
        return list;
    }

    /**
     * @param type
     * @return total
     */
    @Override
    public int getMediaTotalCount(EMediaInfoType type, int cacheSize)
    {
        int mediaTotalCount = 0;
        // An unknown device gives a count of 0. The lookup also has to succeed before the
        // product-type test in the IMAGE_VIDEO branch.
        if (DlnaManager.getInstance().getDmcManager().getDeviceById(deviceId) == null)
        {
            return mediaTotalCount;
        }
        
        // For a type that was never searched, the code tries the lock and, if it gets it, releases
        // it at once; the state is then read again. A COMPLETED search returns the stored row
        // total. Any other state returns the server-reported total that the cache thread last
        // saved. Example: after two pages of a 70-item audio search, 60 rows are stored but the
        // saved count is already 70.
        if(type == EMediaInfoType.AUDIO)
        {
            if (dmsDeviceDataStateManager.getAudioSearchState(deviceId) == ESearchState.NO_SEARCH)
            {
                if (dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.AUDIO))
                {
                    dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.AUDIO);
                }
            }
            
            if (dmsDeviceDataStateManager.getAudioSearchState(deviceId) == ESearchState.COMPLETED)
            {
                return provider.getTotalMediaByDeviceId(type, deviceId);
            }
            else
            {
                return dmsDeviceDataStateManager.getAudioSearchCount(deviceId);
            }
        }
        else if (EMediaInfoType.IMAGE_VIDEO == type)
        {
            // For devices of Unknown product type, cacheAllMedia caches images and videos as two
            // separate searches. The total is therefore the sum of the IMAGE and VIDEO totals,
            // each found as for a single type. Example: images COMPLETED with 40 stored rows and
            // videos IN_SEARCH with a saved total of 25 give 65.
            if (DlnaManager.getInstance().getDmcManager().getDeviceById(deviceId).getProductType() == EDlnaProductType.Unknown)
            {
                int mediaTotalImageCount = 0;
                int mediaTotalVideoCount = 0;
                if (dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.NO_SEARCH)
                {
                    // In the NO_SEARCH case the saved count is read only when the lock attempt
                    // succeeds; otherwise this part stays 0.
                    if (dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.IMAGE))
                    {
                        dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.IMAGE);
                        mediaTotalImageCount = dmsDeviceDataStateManager.getImageSearchCount(deviceId);
                    }
                }
                else if (dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.COMPLETED)
                {
                    mediaTotalImageCount = provider.getTotalMediaByDeviceId(EMediaInfoType.IMAGE, deviceId);
                }
                else
                {
                    mediaTotalImageCount = dmsDeviceDataStateManager.getImageSearchCount(deviceId);
                }

                // The video half follows the same three cases as the image half above.
                if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.NO_SEARCH)
                {
                    if (dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.VIDEO))
                    {
                        dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.VIDEO);
                        mediaTotalVideoCount = dmsDeviceDataStateManager.getVideoSearchCount(deviceId);
                    }
                }
                else if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.COMPLETED)
                {
                    mediaTotalVideoCount = provider.getTotalMediaByDeviceId(EMediaInfoType.VIDEO, deviceId);
                }
                else
                {
                    mediaTotalVideoCount = dmsDeviceDataStateManager.getVideoSearchCount(deviceId);
                }
                mediaTotalCount = mediaTotalVideoCount + mediaTotalImageCount;
            }
            else
            {
                // Other devices keep one combined IMAGE_VIDEO search. A COMPLETED search returns
                // its stored rows; every other state falls through to the saved combined count.
                if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId) == ESearchState.NO_SEARCH)
                {
                    if (dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.IMAGE_VIDEO))
                    {
                        dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.IMAGE_VIDEO);
                    }
                }
                else if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId) == ESearchState.COMPLETED)
                {
                    return provider.getTotalMediaByDeviceId(EMediaInfoType.IMAGE_VIDEO, deviceId);
                }
                mediaTotalCount = dmsDeviceDataStateManager.getImageVideoSearchCount(deviceId);
            }
        }
        else if (EMediaInfoType.IMAGE == type)
        {
            if (dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.NO_SEARCH)
            {
                if (dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.IMAGE))
                {
                    dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.IMAGE);
                }
            }
            
            if (dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.COMPLETED)
            {
                return provider.getTotalMediaByDeviceId(type, deviceId);
            }
            else
            {
                return dmsDeviceDataStateManager.getImageSearchCount(deviceId);
            }
        }
        else if (EMediaInfoType.VIDEO == type)
        {
            if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.NO_SEARCH)
            {
                if (dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.VIDEO))
                {
                    dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.VIDEO);
                }
            }
            if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.COMPLETED)
            {
                return provider.getTotalMediaByDeviceId(type, deviceId);
            }
            else
            {
                return dmsDeviceDataStateManager.getVideoSearchCount(deviceId);
            }
        }
        else if (EMediaInfoType.TUNER == type)
        {
            if (dmsDeviceDataStateManager.getTunerSearchState(deviceId) == ESearchState.NO_SEARCH)
            {
                if (dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.TUNER))
                {
                    dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.TUNER);
                }
            }
            if (dmsDeviceDataStateManager.getTunerSearchState(deviceId) == ESearchState.COMPLETED)
            {
                return provider.getTotalMediaByDeviceId(type, deviceId);
            }
            else
            {
                return dmsDeviceDataStateManager.getTunerSearchCount(deviceId);
            }
        }
        
        // Reached by the IMAGE_VIDEO branches and by any type with no branch of its own, which
        // gives 0.
        return mediaTotalCount;
    }

    /**
     * Starts one background thread that pages through a server search for a single type and stores
     * each page. The caller must already have set that type's state to IN_SEARCH. When a page
     * returns no items, the thread moves the state to COMPLETED. When a search call returns null,
     * it moves the state to PART_SEARCH and sets the failure flag, which getMediaInfo and
     * cacheAllMedia later use to resume.
     */
    private void createCacheAllThread(final EMediaInfoType type, int start, final int size, final String criteria)
    {
        final EMediaInfoType typeTemp = type;
        // The continue flag is per device, not per type. Setting it here lets every loop for this
        // device go on, and a false value ends each of those loops after its current page.
        dmsDeviceDataStateManager.setIsContinue(deviceId, true);
        
        // The anonymous class needs a final value here. Its own start field then advances page by
        // page without changing the caller's argument or cacheStartIndex.
        final int startIndex = start;
        
        Thread t = new Thread(new Runnable()
        {
            int start = startIndex;

            @Override
            public void run()
            {
                try
                {
                    // The per-type lock lets at most one thread fill a type at a time. The thread
                    // gives up at once if another holder has it.
                    if(!dmsDeviceDataStateManager.lock(deviceId, typeTemp))
                    {
                        return;
                    }
                    
                    DlnaSearchResultInfo resultInfo = null;
                    // Each pass fetches one page at start and moves start forward by the number of
                    // items the server returned. Example with page size 30 and 70 items: requests
                    // at 0, 30 and 60 return 30, 30 and 10; the request at 70 returns 0, the loop
                    // ends and the state becomes COMPLETED.
                    do
                    {
                        resultInfo = cacheMedia(criteria, start, size, sortCriteria);
                        if (resultInfo != null)
                        {
                            start += resultInfo.getResultCount();
                            // The saved count is the total the server reports, not the number
                            // stored so far. Any page that arrives also clears an earlier failure
                            // flag for the type.
                            switch(typeTemp)
                            {
                            case IMAGE:
                                dmsDeviceDataStateManager.setImageSearchCount(deviceId, resultInfo.getMediaTotalCount());
                                dmsDeviceDataStateManager.setIsImageSearchFailed(deviceId, false);
                                break;
                            case AUDIO:
                                dmsDeviceDataStateManager.setAudioSearchCount(deviceId, resultInfo.getMediaTotalCount());
                                dmsDeviceDataStateManager.setIsAudioSearchFailed(deviceId, false);
                                break;
                            case VIDEO:
                                dmsDeviceDataStateManager.setVideoSearchCount(deviceId, resultInfo.getMediaTotalCount());
                                dmsDeviceDataStateManager.setIsVideoSearchFailed(deviceId, false);
                                break;
                            case TUNER:
                                dmsDeviceDataStateManager.setTunerSearchCount(deviceId, resultInfo.getMediaTotalCount());
                                dmsDeviceDataStateManager.setIsTunerSearchFailed(deviceId, false);
                                break;
                            case IMAGE_VIDEO:
                                dmsDeviceDataStateManager.setImageVideoSearchCount(deviceId, resultInfo.getMediaTotalCount());
                                dmsDeviceDataStateManager.setIsImage_VideoSearchFailed(deviceId, false);
                                break;
                            }
                            
                            // Listeners are told of each page only while the search is still
                            // wanted, together with the server's latest system update id. IMAGE
                            // and VIDEO pages also notify IMAGE_VIDEO, so listeners of the
                            // combined type hear of them too.
                            if (dmsDeviceDataStateManager.getIsContinue(deviceId))
                            {
                                DmcManager dmcManager = (DmcManager) (DlnaManager.getInstance().getDmcManager());
                                dmsDeviceDataStateManager.setSystemUpdateID(deviceId, resultInfo.getSystemUpdateId());
                                dmcManager.notifyMediaChanged(deviceId, typeTemp);
                                if (typeTemp == EMediaInfoType.IMAGE || typeTemp == EMediaInfoType.VIDEO)
                                {
                                    dmcManager.notifyMediaChanged(deviceId, EMediaInfoType.IMAGE_VIDEO);
                                }
                            }
                        }
                    } while (resultInfo != null && resultInfo.getResultCount() > 0 && dmsDeviceDataStateManager.getIsContinue(deviceId));
                    // A loop that ended on an empty page, with the continue flag still set, marks
                    // the type as fully cached.
                    if (resultInfo != null && dmsDeviceDataStateManager.getIsContinue(deviceId))
                    {
                        switch(typeTemp)
                        {
                        case IMAGE:
                            dmsDeviceDataStateManager.setImageSearchState(deviceId, ESearchState.COMPLETED);
                            break;
                        case AUDIO:
                            dmsDeviceDataStateManager.setAudioSearchState(deviceId, ESearchState.COMPLETED);
                            break;
                        case VIDEO:
                            dmsDeviceDataStateManager.setVideoSearchState(deviceId, ESearchState.COMPLETED);
                            break;
                        case TUNER:
                            dmsDeviceDataStateManager.setTunerSearchState(deviceId, ESearchState.COMPLETED);
                            break;
                        case IMAGE_VIDEO:
                            dmsDeviceDataStateManager.setImageVideoSearchState(deviceId, ESearchState.COMPLETED);
                            break;
                        }
                    }
                    else if (null == resultInfo)
                    {
                        switch(typeTemp)
                        {
                        case IMAGE:
                            dmsDeviceDataStateManager.setImageSearchState(deviceId, ESearchState.PART_SEARCH);
                            dmsDeviceDataStateManager.setIsImageSearchFailed(deviceId, true);
                            break;
                        case AUDIO:
                            dmsDeviceDataStateManager.setAudioSearchState(deviceId, ESearchState.PART_SEARCH);
                            dmsDeviceDataStateManager.setIsAudioSearchFailed(deviceId, true);
                            break;
                        case VIDEO:
                            dmsDeviceDataStateManager.setVideoSearchState(deviceId, ESearchState.PART_SEARCH);
                            dmsDeviceDataStateManager.setIsVideoSearchFailed(deviceId, true);
                            break;
                        case TUNER:
                            dmsDeviceDataStateManager.setTunerSearchState(deviceId, ESearchState.PART_SEARCH);
                            dmsDeviceDataStateManager.setIsTunerSearchFailed(deviceId, true);
                            break;
                        case IMAGE_VIDEO:
                            dmsDeviceDataStateManager.setImageVideoSearchState(deviceId, ESearchState.PART_SEARCH);
                            dmsDeviceDataStateManager.setIsImage_VideoSearchFailed(deviceId, true);
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Exceptions from the search, parse or database steps are logged and end the
                    // thread, and the finally block then releases the type lock.
                    DebugLog.e(TAG, "createCacheAllThread error", e);
                }
                finally
                {
                    dmsDeviceDataStateManager.unLock(deviceId, typeTemp);
                }
            }
        });
        t.start();
    }

    /**
     * @param type
     */
    @Override
    public void cacheAllMedia(EMediaInfoType type)
    {
        // A null type, or a device id with no known device, ends the call before any state changes
        // or any thread starts.
        if (type == null)
        {
            return;
        }

        boolean isProductType = true;
        if (DlnaManager.getInstance().getDmcManager().getDeviceById(deviceId) == null)
        {
            return;
        }
        else
        {
            // isProductType is true only for devices of Unknown product type. The IMAGE_VIDEO case
            // below uses it to choose one combined search or separate IMAGE and VIDEO searches.
            if (DlnaManager.getInstance().getDmcManager().getDeviceById(deviceId).getProductType() == EDlnaProductType.Unknown)
            {
                isProductType = true;
            }
            else
            {
                isProductType = false;
            }
        }
        switch (type)
        {
            case IMAGE:
                // A search that is running or finished is not started again. NO_SEARCH starts at
                // index 0, and PART_SEARCH resumes at the number of rows already stored for the
                // type, so 60 stored images resume at 60. The state becomes IN_SEARCH before the
                // thread starts, so a second call right after this one returns early.
                if (dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.IN_SEARCH
                        || dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.COMPLETED)
                {
                    return;
                }
                else if (dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.NO_SEARCH)
                {
                    cacheStartIndex = 0;
                }
                else if (dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    cacheStartIndex = provider.getTotalMediaByDeviceId(EMediaInfoType.IMAGE, deviceId);
                }
                dmsDeviceDataStateManager.setImageSearchState(deviceId, ESearchState.IN_SEARCH);
                createCacheAllThread(type,
                                     cacheStartIndex,
                                     cacheSize,
                                     getSearchCriteriaByDevice(DlnaManager.getInstance()
                                             .getDmcManager()
                                             .getDeviceById(deviceId), type));

                break;
            case AUDIO:
                // Same start rules as IMAGE, applied to the audio state and rows.
                if (dmsDeviceDataStateManager.getAudioSearchState(deviceId) == ESearchState.IN_SEARCH
                        || dmsDeviceDataStateManager.getAudioSearchState(deviceId) == ESearchState.COMPLETED)
                {
                    return;
                }
                else if (dmsDeviceDataStateManager.getAudioSearchState(deviceId) == ESearchState.NO_SEARCH)
                {
                    cacheStartIndex = 0;
                }
                else if (dmsDeviceDataStateManager.getAudioSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    cacheStartIndex = provider.getTotalMediaByDeviceId(EMediaInfoType.AUDIO, deviceId);
                }
                dmsDeviceDataStateManager.setAudioSearchState(deviceId, ESearchState.IN_SEARCH);
                createCacheAllThread(type,
                                     cacheStartIndex,
                                     cacheSize,
                                     getSearchCriteriaByDevice(DlnaManager.getInstance()
                                             .getDmcManager()
                                             .getDeviceById(deviceId), type));

                break;
            case VIDEO:
                // Same start rules as IMAGE, applied to the video state and rows.
                if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.IN_SEARCH
                        || dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.COMPLETED)
                {
                    return;
                }
                else if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.NO_SEARCH)
                {
                    cacheStartIndex = 0;
                }
                else if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    cacheStartIndex = provider.getTotalMediaByDeviceId(EMediaInfoType.VIDEO, deviceId);
                }
                dmsDeviceDataStateManager.setVideoSearchState(deviceId, ESearchState.IN_SEARCH);
                createCacheAllThread(type,
                                     cacheStartIndex,
                                     cacheSize,
                                     getSearchCriteriaByDevice(DlnaManager.getInstance()
                                             .getDmcManager()
                                             .getDeviceById(deviceId), type));
                break;
            case TUNER:
                // Same start rules as IMAGE, applied to the tuner state with the broadcast
                // criteria.
                if (dmsDeviceDataStateManager.getTunerSearchState(deviceId) == ESearchState.IN_SEARCH
                        || dmsDeviceDataStateManager.getTunerSearchState(deviceId) == ESearchState.COMPLETED)
                {
                    return;
                }
                else if (dmsDeviceDataStateManager.getTunerSearchState(deviceId) == ESearchState.NO_SEARCH)
                {
                    cacheStartIndex = 0;
                }
                else if (dmsDeviceDataStateManager.getTunerSearchState(deviceId) == ESearchState.PART_SEARCH)
                {
                    cacheStartIndex = provider.getTotalMediaByDeviceId(EMediaInfoType.TUNER, deviceId);
                }
                dmsDeviceDataStateManager.setTunerSearchState(deviceId, ESearchState.IN_SEARCH);
                createCacheAllThread(type,
                                     cacheStartIndex,
                                     cacheSize,
                                     getSearchCriteriaByDevice(DlnaManager.getInstance()
                                             .getDmcManager()
                                             .getDeviceById(deviceId), type));
                break;
            case IMAGE_VIDEO:
                // For Unknown product types, two independent threads cache images and videos. Each
                // half is skipped on its own when its type is already running or finished, so one
                // skipped half does not stop the other.
                if (isProductType)
                { // product
                    if (dmsDeviceDataStateManager.getImageSearchState(deviceId) != ESearchState.IN_SEARCH
                            && dmsDeviceDataStateManager.getImageSearchState(deviceId) != ESearchState.COMPLETED)
                    {
                        if (dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.NO_SEARCH)
                        {
                            cacheStartIndex = 0;
                        }
                        else if (dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.PART_SEARCH)
                        {
                            cacheStartIndex = provider.getTotalMediaByDeviceId(EMediaInfoType.IMAGE, deviceId);
                        }
                        dmsDeviceDataStateManager.setImageSearchState(deviceId, ESearchState.IN_SEARCH);
                        // The thread is given IMAGE as its type to match its criteria. Its counts,
                        // state and lock therefore go to the IMAGE entries, and its pages also
                        // notify IMAGE_VIDEO.
                        createCacheAllThread(EMediaInfoType.IMAGE,
                                             cacheStartIndex,
                                             cacheSize,
                                             getSearchCriteriaByDevice(DlnaManager.getInstance()
                                                     .getDmcManager()
                                                     .getDeviceById(deviceId), EMediaInfoType.IMAGE));
                    }

                    // cacheStartIndex is set again here because the image half above may have just
                    // changed it.
                    if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) != ESearchState.IN_SEARCH
                            && dmsDeviceDataStateManager.getVideoSearchState(deviceId) != ESearchState.COMPLETED)
                    {
                        if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.NO_SEARCH)
                        {
                            cacheStartIndex = 0;
                        }
                        else if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.PART_SEARCH)
                        {
                            cacheStartIndex = provider.getTotalMediaByDeviceId(EMediaInfoType.VIDEO, deviceId);
                        }
                        dmsDeviceDataStateManager.setVideoSearchState(deviceId, ESearchState.IN_SEARCH);
                        createCacheAllThread(EMediaInfoType.VIDEO,
                                             cacheStartIndex,
                                             cacheSize,
                                             getSearchCriteriaByDevice(DlnaManager.getInstance()
                                                     .getDmcManager()
                                                     .getDeviceById(deviceId), EMediaInfoType.VIDEO));
                    }
                }
                else
                { // MediaServer

                    // Other devices use one combined search with its own state. A partial one
                    // resumes from the stored IMAGE_VIDEO row count.
                    if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId) == ESearchState.IN_SEARCH
                            || dmsDeviceDataStateManager.getImageVideoSearchState(deviceId) == ESearchState.COMPLETED)
                    {
                        return;
                    }
                    else if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId) == ESearchState.NO_SEARCH)
                    {
                        cacheStartIndex = 0;
                    }
                    else if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId) == ESearchState.PART_SEARCH)
                    {
                        cacheStartIndex = provider.getTotalMediaByDeviceId(type, deviceId);
                    }
                    dmsDeviceDataStateManager.setImageVideoSearchState(deviceId, ESearchState.IN_SEARCH);
                    createCacheAllThread(type,
                                         cacheStartIndex,
                                         cacheSize,
                                         getSearchCriteriaByDevice(DlnaManager.getInstance()
                                                 .getDmcManager()
                                                 .getDeviceById(deviceId), type));
                }
                break;
            default:
                // Any other enum value is logged, and nothing starts.
                DebugLog.w(TAG, "cacheAllMedia MediaType Err");
                return;
        }
    }

    /**
     * @param channelNr
     * @param startIndex
     * @param requestCount
     * @param startTime
     * @param endTime
     * @return EPG查询结果
     */
    @Override
    public EPGSearchResult getEPGMediaInfo(String channelNr, int startIndex, int requestCount, String startTime,
            String endTime)
    {
        // Queries the server directly, without the database, for programme guide items of one
        // channel in a date range, sorted by channel number. The returned object is always new,
        // and it stays unfilled when the search returns null or the reply cannot be parsed.
        EPGSearchResult epgSearchResult = new EPGSearchResult();
        // The dates are widened to whole days: a start D becomes DT00:00:00 and an end E becomes
        // ET24:00:00, so the whole end day is included. Both values are expected without a time
        // part.
        startTime += "T00:00:00";
        endTime += "T24:00:00";
        
        DlnaSearchResultInfo dlnaSearchResultInfo = new DlnaSearchResultInfo();
        // channelNr is placed between quotes exactly as given, so it must not itself hold a quote
        // character.
        String searchCriteria = "upnp:class derivedfrom \"object.item.epgItem\" and upnp:scheduledStartTime:["
                + startTime + "," + endTime + "] and upnp:channelNr = \"" + channelNr + "\"";

        dlnaSearchResultInfo = DlnaUniswitch.getInstance()
                .dlnaApiDmcSearch(deviceId, ROOT_FOLDERID, startIndex, requestCount, filter, searchCriteria, "upnp:channelNr");
        // Counts and list are copied only when both the search and the parse succeed.
        if (null != dlnaSearchResultInfo)
        {
            List<EPGMediaInfo> epgSearchList =
                    parseEPGMediaInfo(dlnaSearchResultInfo.getSearchResult());
            if (epgSearchList != null)
            {
                epgSearchResult.setResultCount(dlnaSearchResultInfo.getResultCount());
                epgSearchResult.setEPGMediaTotalCount(dlnaSearchResultInfo.getMediaTotalCount());
                epgSearchResult.setEPGMediaInfoList(epgSearchList);
            }
        }
        return epgSearchResult;
    }

    @Override
    public EPGSearchResult getPlayingEPGMediaInfo(int startIndex, int requestCount)
    {
        // Same flow as getEPGMediaInfo, but it asks for guide items whose playstate is "Playing"
        // on any channel, with no date range.
        EPGSearchResult epgSearchResult = new EPGSearchResult();
        DlnaSearchResultInfo dlnaSearchResultInfo = new DlnaSearchResultInfo();
        String searchCriteria = "upnp:class derivedfrom \"object.item.epgItem\" and playstate = \"Playing\"";

        // The last argument is the sort criteria, so results come ordered by channel number.
        dlnaSearchResultInfo = DlnaUniswitch.getInstance()
                .dlnaApiDmcSearch(deviceId, ROOT_FOLDERID, startIndex, requestCount, filter, searchCriteria, "upnp:channelNr");
        if (null != dlnaSearchResultInfo)
        {
            List<EPGMediaInfo> epgSearchList =
                    parseEPGMediaInfo(dlnaSearchResultInfo.getSearchResult());
            if (epgSearchList != null)
            {
                epgSearchResult.setResultCount(dlnaSearchResultInfo.getResultCount());
                epgSearchResult.setEPGMediaTotalCount(dlnaSearchResultInfo.getMediaTotalCount());
                epgSearchResult.setEPGMediaInfoList(epgSearchList);
            }
        }
        return epgSearchResult;
    }

    @Override
    public EPGSearchResult getNextPlayEPGMediaInfo(int startIndex, int requestCount)
    {
        // Same flow as getPlayingEPGMediaInfo, but it asks for guide items whose playstate is
        // "Next".
        EPGSearchResult epgSearchResult = new EPGSearchResult();
        DlnaSearchResultInfo dlnaSearchResultInfo = new DlnaSearchResultInfo();
        String searchCriteria = "upnp:class derivedfrom \"object.item.epgItem\" and playstate = \"Next\"";

        dlnaSearchResultInfo = DlnaUniswitch.getInstance()
                .dlnaApiDmcSearch(deviceId, ROOT_FOLDERID, startIndex, requestCount, filter, searchCriteria, "upnp:channelNr");
        if (null != dlnaSearchResultInfo)
        {
            List<EPGMediaInfo> epgSearchList =
                    parseEPGMediaInfo(dlnaSearchResultInfo.getSearchResult());
            if (epgSearchList != null)
            {
                epgSearchResult.setResultCount(dlnaSearchResultInfo.getResultCount());
                epgSearchResult.setEPGMediaTotalCount(dlnaSearchResultInfo.getMediaTotalCount());
                epgSearchResult.setEPGMediaInfoList(epgSearchList);
            }
        }
        return epgSearchResult;
    }

    @Override
    public List<DmsMediaInfo> searchMediaInfo(EMediaInfoType mediaType, String searchCriteria)
    {
        // This searches the local database for this device, not the server, passing mediaType and
        // searchCriteria unchanged. A null criteria returns null, and so does a search with no
        // matches.
        if (searchCriteria == null)
        {
            return null;
        }

        // 实例化
        List<DmsMediaInfo> list = new ArrayList<DmsMediaInfo>();
        list.addAll(MediaInfoUtil.convert(provider.getMediaBySearchQuery(deviceId, mediaType, searchCriteria)));

        if (list.size() <= 0)
        {
            list = null;
        }
        return list;
    }

    private List<EPGMediaInfo> parseEPGMediaInfo(String epgMediaRes)
    {
        // Returns null for null input, for a parser that cannot be built, or for a failed parse;
        // otherwise it returns the list collected by EPGResultXmlHandle.
        List<EPGMediaInfo> epgSearchResult = null;
        if (epgMediaRes == null)
        {
            return epgSearchResult;
        }
        // This list only marks success; after a clean parse it is replaced by the handler's list.
        epgSearchResult = new ArrayList<EPGMediaInfo>();
        EPGResultXmlHandle epgResultXmlHandle = new EPGResultXmlHandle();

        // 初始化SAXParserFactory
        SAXParserFactory factory = SAXParserFactory.newInstance();

        SAXParser saxParser = null;
        try
        {
            saxParser = factory.newSAXParser();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (SAXException e)
        {
            e.printStackTrace();
            return null;
        }
        
        XMLReader xmlReader = null;
        try
        {
            xmlReader = saxParser.getXMLReader();
        }
        catch (SAXException e1)
        {
            e1.printStackTrace();
            return null;
        }

        // 禁止解析外部实体，解析器不支持时沿用默认配置
        try
        {
            // The reply comes from a network device, and with these features on, its entity
            // declarations could make the parser read local files or URLs.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e)
        {
            DebugLog.w(TAG, "disable external entities not supported");
        }
        
        // EPGResultXmlHandle receives the SAX events and builds the EPG item list that is read
        // after the parse.
        xmlReader.setContentHandler(epgResultXmlHandle);

        StringReader reader = null;
        try
        {
            // The result arrives with its markup escaped, so the common entities are turned back
            // into characters before parsing. Other entities, such as &amp;, are left as they are.
            epgMediaRes = epgMediaRes.replace("&lt;", "<");
            epgMediaRes = epgMediaRes.replace("&quot;", "\"");
            epgMediaRes = epgMediaRes.replace("&gt;", ">");

            reader = new StringReader(epgMediaRes);
            InputSource is = new InputSource(reader);
            xmlReader.parse(is);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            epgSearchResult = null;
        }
        catch (SAXException e)
        {
            e.printStackTrace();
            epgSearchResult = null;
        }
        finally
        {
            // The reader is closed on success and on failure alike.
            if (reader != null)
            {
                reader.close();
            }

        }
        // The list is still set only when neither parse exception was thrown.
        if (epgSearchResult != null)
        {
            epgSearchResult = epgResultXmlHandle.getEPGSearchlist();
        }
        return epgSearchResult;
    }

    /**
     * Fetches one page of a server search starting at startIndex and stores it. The DIDL-Lite
     * header of the reply is saved for this device before parsing. The parsed page is inserted
     * only while the continue flag holds, so a stopped search writes no late page. The raw result
     * is returned whatever the parse gives, so the caller pages by the server's counts, and null
     * means the search call itself failed.
     */
    private DlnaSearchResultInfo cacheMedia(String searchCriteria, int startIndex, int requestCount, String sortCriteria)
    {
        DebugLog.d(TAG, "cacheAllMedia searchCriteria:" + searchCriteria);
        long start = System.currentTimeMillis();
        DlnaSearchResultInfo dlnaSearchResultInfo = DlnaUniswitch.getInstance()
                .dlnaApiDmcSearch(deviceId, parentNodeID, startIndex, requestCount, filter, searchCriteria, sortCriteria);
        // Logs how long the server search took, in milliseconds.
        DebugLog.d(TAG, "搜索 " + searchCriteria + " id=" + deviceId + " 条件： 用时:" + (System.currentTimeMillis() - start));
        if (null != dlnaSearchResultInfo)
        {
            String searchResult = dlnaSearchResultInfo.getSearchResult();
            // An empty or null result text skips the header, parse and insert steps, but the
            // result is still returned to the cache loop.
            if (!TextUtils.isEmpty(searchResult))
            {
                // 设备DIDLite Header保存
                String DIDLITEHeader = StringUtil.getDIDLITEHeader(searchResult);
                DIDLiteHeaderManager.getInstance().setDeviceDIDLLiteHeader(deviceId, DIDLITEHeader);

                ParseResult result = XmlSAXParser.parseXML(searchResult,deviceId,false);
                if (result != null)
                {
                    
                    if(dmsDeviceDataStateManager.getIsContinue(deviceId))
                    {
                        BrowseResultDao.getIntance().insertData(result);
                    }
                    
                }
            }
        }
        DebugLog.d(TAG, "cacheAllMedia   cacheMedia end");
        return dlnaSearchResultInfo;
    }

    @Override
    public String getRootFolderId()
    {
        // This is the same root container "0" that the cache searches start from.
        return ROOT_FOLDERID;
    }

    @Override
    public List<DmsMediaInfo> getChildren(String folderId)
    {
        // 实例化
        List<DmsMediaInfo> list = new ArrayList<DmsMediaInfo>();
        
        // Reads the stored children of one folder for this device from the local database, with no
        // server call. An empty folder gives null.
        list.addAll(MediaInfoUtil.convert(provider.getChildrenByDeviceIdAndFolderId_together(deviceId, folderId)));

        if (list.size() <= 0)
        {
            list = null;
        }
        return list;
    }

    /**
     * 获取文件夹实体，拥有文件夹的具体信息
     */
    @Override
    public DmsMediaInfo getFolderInfoByFolderId(String folderId)
    {
        // The folder row is read from the local database and converted to a DmsMediaInfo; there is
        // no server call.
        DmsMediaInfo dmsMediaInfo = MediaInfoUtil.convertFromFolderInfo(provider.getFolderInfoByFolderId(deviceId,
                                                                                                         folderId));
        return dmsMediaInfo;
    }

    public static String getSearchCriteriaByDevice(IRemoteDevice rd, EMediaInfoType type)
    {
        String searchCriterial = null;
        switch (type)
        {
            case IMAGE:
                searchCriterial = imageSearchCriteria;
                if (isSamsungMobile(rd))
                {
                    searchCriterial = imageSearchCriteria_without_refID;
                }
                break;
            case AUDIO:
                searchCriterial = audioSearchCriteria;
                if (isSamsungMobile(rd))
                {
                    searchCriterial = audioSearchCriteria_without_refID;
                }
                break;
            case VIDEO:
                searchCriterial = videoSearchCriteria;
                if (isSamsungMobile(rd))
                {
                    searchCriterial = videoSearchCriteria_without_refID;
                }
                break;
            case IMAGE_VIDEO:
                searchCriterial = image_videoSearchCriteria;
                if (isSamsungMobile(rd))
                {
                    searchCriterial = image_videoSearchCriteria_without_refID;
                }
                break;
            case TUNER:
                searchCriterial = tunerSearchCriteria;
                break;
            default:
                break;
        }
        return searchCriterial;
    }

    /**
     * True only when the device is non-null, its manufacturer equals STRING_SAMSUNG ignoring case,
     * and its name does not start with STRING_PC. Example: manufacturer "samsung electronics" with
     * name "Phone" gives true, while the same manufacturer with a name starting "[P" gives false.
     */
    private static boolean isSamsungMobile(IRemoteDevice rd)
    {
        boolean res = false;
        if (rd != null)
        {
            if (STRING_SAMSUNG.equalsIgnoreCase(rd.getManufacturer()))
            {
                if (!rd.getName().startsWith(STRING_PC))
                {
                    res = true;
                }
            }
        }
        else
        {
            // A null device is logged and treated as not matching, so the caller keeps the
            // standard criteria.
            DebugLog.e(TAG, "remoteDevice is null");
        }
        return res;
    }
}
