/*
 * Carries out scheduled-recording and tuner requests against one remote media server by turning
 * SDK objects into native info objects and calling the DlnaUniswitch singleton with the current
 * device id. Create and delete calls reject null input locally before reaching the native layer,
 * and boolean results mean the native call returned 0. Browse calls receive a page of records as
 * an XML string plus counts; parseXML feeds that string through a SAX ScheduleRecordHandler that
 * writes into the same result object the counts were stored in. setDeviceId re-targets every later
 * call.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsTVMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.ESRDelType;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ChannelScheduleRecordInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ECreateScheduleRecordType;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.EPGScheduleRecordInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ScheduleRecordBrowseResult;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNADmsTVMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaBrowseRecordResultInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaChannelScheduleRecordInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDiskSpace;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaEPGScheduleRecordInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSRCapabilities;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSRDelInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.xml.ScheduleRecordHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TVManager implements ITVManager {
    public static final String TAG = "TVManager";

    private DlnaUniswitch instance = DlnaUniswitch.getInstance();

    /**
     * Starts at -1 but is always overwritten by the constructor; setDeviceId changes it for all
     * later calls.
     */
    private int deviceId = -1;

    public TVManager(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 设置目标设备的id.
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public int queryTuner(DmsTVMediaInfo dmsMediaInfo) {
        // dmsMediaInfo and its media type, stream operation type and signal type must be non-null,
        // since each getValue() is called unchecked; the native result code is returned unchanged.
        DLNADmsTVMediaInfo mediaInfo = new DLNADmsTVMediaInfo();
        mediaInfo.setMediaId(dmsMediaInfo.getMediaId());
        mediaInfo.setMediaType(dmsMediaInfo.getMediaType().getValue());
        mediaInfo.setStreamOperationType(dmsMediaInfo.getStreamOperationType().getValue());
        mediaInfo.setSignalType(dmsMediaInfo.getSignalType().getValue());
        int ret = DlnaUniswitch.getInstance().dlnaApiDmcQueryTunerUsability(deviceId, 0, mediaInfo);
        return ret;
    }

    @Override
    public String createEPGScheduelRecord(EPGScheduleRecordInfo scheduleInfo) {
        // A null info or title returns null without a native call; the media id is copied
        // unchecked. The returned string is the record id given back by the native layer.
        if (scheduleInfo == null || scheduleInfo.getScheduleRecordTitle() == null) {
            return null;
        }
        DlnaEPGScheduleRecordInfo info = new DlnaEPGScheduleRecordInfo();

        info.setMediaId(scheduleInfo.getMediaId());

        info.setScheduleRecordTitle(scheduleInfo.getScheduleRecordTitle());

        return instance.DlnaApiDmcCreateRecordSchedule(deviceId,
                ECreateScheduleRecordType.RECORD_EPG.getValue(), info);
    }

    @Override
    public String createChannelScheduelRecord(ChannelScheduleRecordInfo scheduleInfo) {
        // Duration, start time and title are required; channel id and signal type are passed
        // through as they are.
        if (scheduleInfo == null || scheduleInfo.getScheduelRecordDuration() == null
                || scheduleInfo.getScheduleRecordStartedTime() == null || scheduleInfo.getScheduleRecordTitle() == null) {
            return null;
        }

        DlnaChannelScheduleRecordInfo info = new DlnaChannelScheduleRecordInfo();
        info.setChannleId(scheduleInfo.getChannleId());
        info.setScheduelRecordDuration(scheduleInfo.getScheduelRecordDuration());
        info.setScheduleRecordStartedTime(scheduleInfo.getScheduleRecordStartedTime());
        info.setScheduleRecordTitle(scheduleInfo.getScheduleRecordTitle());
        info.setSingalType(scheduleInfo.getSingalType());

        return instance.DlnaApiDmcCreateRecordSchedule(deviceId,
                ECreateScheduleRecordType.RECORD_CHANNEL.getValue(), info);
    }

    @Override
    public String createPVRScheduelRecord(String recorderScript) {
        if (recorderScript == null) {
            return null;
        }

        // The script is handed to the native layer as the record info itself, with the PVR create
        // type.
        return instance.DlnaApiDmcCreateRecordSchedule(deviceId, ECreateScheduleRecordType.RECORD_PVR.getValue(),
                recorderScript);
    }

    @Override
    public boolean deleteSchedueRecordById(String recordId) {
        if (recordId == null) {
            return false;
        }
        // True only when the native delete returns 0; the same native call serves deletion by
        // state below with a different type.
        return instance.DlnaApiDmcDeleteRecordSchedule(deviceId, ESRDelType.DEL_BY_ID.getValue(), recordId) == 0;
    }

    @Override
    public boolean deleteSchedueRecordByState(DlnaSRDelInfo delInfo) {
        if (delInfo == null) {
            return false;
        }
        return instance.DlnaApiDmcDeleteRecordSchedule(deviceId, ESRDelType.DEL_BY_STATE.getValue(), delInfo) == 0;
    }

    @Override
    public int getScheduleRecordTotalCount() {
        int totalCount = 0;
        // Only one record is requested from index 0 because only the reported total is needed; a
        // null answer gives 0.
        DlnaBrowseRecordResultInfo searchResultInfo = instance.DlnaApiDmcBrowseRecordSchedules(this.deviceId, "*:*", 0,
                1, "+srs:title");
        if (searchResultInfo != null) {
            totalCount = searchResultInfo.getMediaTotalCount();
        }
        return totalCount;
    }

    @Override
    public ScheduleRecordBrowseResult browseScheduleRecord(int startIndex, int requestCount) {
        // Invalid ranges return null, while a valid range with no records returns an empty result
        // object, so the two cases differ: (0, 0) gives null, (0, 10) on an empty list gives an
        // empty object.
        if (startIndex < 0 || requestCount <= 0) {
            return null;
        }
        ScheduleRecordBrowseResult scheduleRecordBrowseInfoList = new ScheduleRecordBrowseResult();
        DlnaBrowseRecordResultInfo searchResultInfo = instance.DlnaApiDmcBrowseRecordSchedules(this.deviceId, "*:*",
                startIndex, requestCount, "+srs:title");
        if (searchResultInfo == null || searchResultInfo.getResultCount() == 0) {
            return scheduleRecordBrowseInfoList;
        }

        // Counts are stored before parsing, so they stay set even when parseXML fails and no
        // entries are added.
        scheduleRecordBrowseInfoList.setMediaTotalCount(searchResultInfo.getMediaTotalCount());
        scheduleRecordBrowseInfoList.setResultCount(searchResultInfo.getResultCount());
        parseXML(searchResultInfo.getSearchResult(), scheduleRecordBrowseInfoList);

        return scheduleRecordBrowseInfoList;
    }

    private boolean parseXML(String xml, ScheduleRecordBrowseResult scheduleRecordBrowseResult) {
        // Returns true only when the whole document parses; null or empty XML and each
        // configuration, parse or I/O failure give false after logging.
        if (TextUtils.isEmpty(xml)) {
            return false;
        }
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(xml.getBytes("utf-8"));
            // A new factory and parser are made on each call, so no parser state is shared between
            // browses.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            if (parser == null) {
                return false;
            }
            XMLReader xmleader = parser.getXMLReader();
            if (xmleader == null) {
                return false;
            }
            // external entities from the remote device are never resolved
            xmleader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The handler receives the caller's result object, so parsed records land in it
            // directly.
            xmleader.setContentHandler(new ScheduleRecordHandler(scheduleRecordBrowseResult));
            InputSource source = new InputSource(is);

            xmleader.parse(source);
            return true;
        }
        catch (FactoryConfigurationError e) {
            DebugLog.e(TAG, "XmlSAXParser.parseXml FactoryConfigurationError");
            return false;
        }
        catch (ParserConfigurationException e) {
            DebugLog.e(TAG, "XmlSAXParser.parseXml ParserConfigurationException");
            return false;
        }
        catch (SAXException e) {
            DebugLog.e(TAG, "XmlSAXParser.parseXml SAXException");
            return false;
        }
        catch (IOException e) {
            DebugLog.e(TAG, "XmlSAXParser.parseXml IOException");
            return false;
        }
        finally {
            // The stream is closed on every exit path, including the early returns above.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    DebugLog.e(TAG, "parseXML() has IOException");
                }
            }
        }
    }

    @Override
    public ScheduleRecordBrowseResult browseAllScheduleRecord() {
        ScheduleRecordBrowseResult scheduleRecordBrowseInfoList = new ScheduleRecordBrowseResult();
        // Records are fetched ten at a time starting at 0; startIndex advances by the number
        // actually returned, not by requestCount.
        int requestCount = 10;
        int startIndex = 0;
        while (true) {
            DlnaBrowseRecordResultInfo searchResultInfo = instance.DlnaApiDmcBrowseRecordSchedules(this.deviceId, "*:*",
                    startIndex, requestCount, "+srs:title");
            // The loop ends only when a page comes back null or empty, e.g. 23 records give pages
            // of 10, 10 and 3, then an empty fourth call, leaving resultCount at 23.
            if (searchResultInfo == null || searchResultInfo.getResultCount() == 0) {
                break;
            }
            // The total is overwritten with each page's value, while the result count is summed
            // across pages.
            scheduleRecordBrowseInfoList.setMediaTotalCount(searchResultInfo.getMediaTotalCount());
            scheduleRecordBrowseInfoList.setResultCount(scheduleRecordBrowseInfoList.getResultCount()
                    + searchResultInfo.getResultCount());
            parseXML(searchResultInfo.getSearchResult(), scheduleRecordBrowseInfoList);
            startIndex += searchResultInfo.getResultCount();
        }
        return scheduleRecordBrowseInfoList;
    }

    @Override
    public DlnaSRCapabilities getRecordScheduleCapabilities() {
        // Capabilities and disk space are passed straight through from the native layer without
        // conversion.
        return instance.DlnaApiDmcGetRecordScheduleCapabilities(deviceId);
    }

    @Override
    public DlnaDiskSpace getDiskSpace() {
        return instance.DlnaApiDmcGetDiskSpace(deviceId);
    }

    @Override
    public boolean disableRecordSchedule(String id) {
        // A null id returns false without a native call; otherwise true means the native call
        // returned 0, as in enableRecordSchedule.
        if (id == null)
        {
            return false;
        }
        return instance.DlnaApiDmcDisableRecordSchedule(deviceId, id) == 0;
    }

    @Override
    public boolean enableRecordSchedule(String id) {
        if (id == null)
        {
            return false;
        }
        return instance.DlnaApiDmcEnableRecordSchedule(deviceId, id) == 0;
    }

}
