/*
 * Collects EPG search results from a SAX parse into a list of EPGMediaInfo objects. startElement
 * copies each element's attributes into a shared map and marks that text may be read, characters
 * gathers that text into a buffer, and endElement either files the trimmed text under the
 * element's qualified name or, at an item end tag, turns the whole map into one EPGMediaInfo,
 * appends it and clears the map. An item's values must therefore arrive before its own end tag.
 * The finished list is read with getEPGSearchlist once parsing is done.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.EPGMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * EPG-结果的xml的DefaultHandler的子类
 */
public class EPGResultXmlHandle extends DefaultHandler {
    // item中的属性
    public static final String ID = "id";

    public static final String PARENTID = "parentID";

    public static final String CHANNELNR = "upnp:channelNr";

    public static final String CHANNELNAME = "upnp:channelName";

    public static final String CHANNELID = "upnp:channelID";

    public static final String CONTENTSOURCE = "contentSource";

    public static final String PROGRAMTITLE = "upnp:programTitle";

    public static final String PROGRAMID = "upnp:programID";

    public static final String SCHEDULEDSTARTTIME = "upnp:scheduledStartTime";

    public static final String SCHEDULEDENDTIME = "upnp:scheduledEndTime";

    public static final String TITLE = "dc:title";

    public static final String ACTOR = "upnp:actor";

    public static final String DIRECTOR = "upnp:director";

    public static final String DESCRIPTION = "dc:description";

    public static final String GENRE = "upnp:genre";

    public static final String LANGUAGE = "dc:language";

    public static final String PRIC = "upnp:price";

    public static final String PUBLISHER = "dc:publisher";

    public static final String PROGRAMRATING = "programRating";

    public static final String EPGPROVIDERNAME = "upnp:epgProviderName";

    public static final String CLASS = "upnp:class";

    public static final String RECORDABLE = "upnp:recordable";

    public static final String IPTVCONTENTID = "iptvContentID";

    public static final String IPTVUSERID = "iptvUserID";

    public static final String RES = "res";

    public static final String PROTOCOLINFO = "protocolInfo";

    public static final String TYPE = "type";

    public static final String PLAYSTATE = "playstate";

    /**
     * Holds the values of the item being parsed, keyed by qualified name; a key that never
     * appeared gives null to the matching setter.
     */
    private Map<String, String> map = new HashMap<String, String>();

    /**
     * Grows by one entry per item end tag and is only ever added to, so one handler keeps every
     * item from every parse it takes part in.
     */
    private List<EPGMediaInfo> epgSearchResultList = new ArrayList<EPGMediaInfo>();

    /**
     * Set at each start tag and cleared at each end tag, so characters only buffer text between a
     * start tag and the next end tag.
     */
    private String tagName;
    
    /**
     * Whitespace seen after a parent's start tag also lands here and is carried into the first
     * child's text; the trim in endElement removes it.
     */
    private StringBuilder temp = new StringBuilder(0);

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Attributes and child-element text share one map, keyed by qualified name, and it is
        // cleared after each item. An element text with the same name as an attribute overwrites it.
        if (attributes != null) {
            tagName = qName;
            int length = attributes.getLength();
            for (int i = 0; i < length; i++) {
                map.put(attributes.getQName(i), attributes.getValue(i));
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (null != tagName){
            // Chunks are joined as delivered; the whole text is trimmed at the closing tag.
            String str = new String(ch, start, length);
            temp.append(str);            
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Trimming drops indentation around values; text that is only whitespace becomes empty and
        // is not stored below.
        String tagText = temp.toString().trim();        
        if (qName.equals("item")) {
            EPGMediaInfo media = new EPGMediaInfo();
            media.setActor(map.get(ACTOR));
            media.setChannelId(map.get(CHANNELID));
            media.setChannelIdType(map.get(TYPE));
            media.setChannelName(map.get(CHANNELNAME));

            // 避免.getChannelNr()等返回空值导致异常
            if (null != map.get(CHANNELNR)) {
                try {
                    // Only reached when a channel number exists; an absent one leaves the setter
                    // uncalled. For example "12" stores 12, while "abc" logs an error and stores
                    // -1.
                    media.setChannelNr(Integer.parseInt(map.get(CHANNELNR)));
                } catch (NumberFormatException e) {
                    DebugLog.e("EPGResultXmlHandle", "endElement() happened NumberFormatException at setChannelNr()");
                    media.setChannelNr(-1);
                }
            }

            if (null != map.get(CONTENTSOURCE)) {
                try {
                    // Same rule as the channel number: "3" stores 3, a non-numeric value stores
                    // -1, and an absent value leaves the setter uncalled.
                    media.setContentSource(Integer.parseInt(map.get(CONTENTSOURCE)));
                } catch (NumberFormatException e) {
                    DebugLog.e("EPGResultXmlHandle",
                            "endElement() happened NumberFormatException at setContentSource()");
                    media.setContentSource(-1);
                }
            }
            
            // The res element's text becomes the media data; every field here is read from the
            // same map, whether it came from an attribute or from element text.
            media.setData(map.get(RES));
            media.setDescription(map.get(DESCRIPTION));
            media.setDirector(map.get(DIRECTOR));
            media.setEPGProviderName(map.get(EPGPROVIDERNAME));
            media.setGenre(map.get(GENRE));
            media.setItemId(map.get(ID));
            media.setLanguage(map.get(LANGUAGE));
            media.setParentId(map.get(PARENTID));
            media.setPlaystate(map.get(PLAYSTATE));
            media.setPrice(map.get(PRIC));
            media.setProgramId(map.get(PROGRAMID));
            media.setProgramRating(map.get(PROGRAMRATING));
            media.setProgramTitle(map.get(PROGRAMTITLE));
            media.setProtocolInfo(map.get(PROTOCOLINFO));
            media.setPublisher(map.get(PUBLISHER));

            // 是否可被录制：1表示可被录，其他表示不可被录
            media.setRecordable("1".equals(map.get(RECORDABLE)));
            media.setScheduledStartTime(map.get(SCHEDULEDSTARTTIME));
            media.setScheduledEndTime(map.get(SCHEDULEDENDTIME));
            media.setTitle(map.get(TITLE));
            media.setUpnpClass(map.get(CLASS));
            media.setIPTVContentID(map.get(IPTVCONTENTID));
            media.setIPTVUserID(map.get(IPTVUSERID));

            // 存入集合中
            epgSearchResultList.add(media);
            // Clearing at each item end keeps one item's values from being read into the next
            // item.
            map.clear();
        }
        // 其他标签的内容，保存到map中
        else {            
            // Empty text is skipped so a container end tag cannot overwrite a stored value with an
            // empty string; a later element with the same name does replace the earlier value.
            if (!TextUtils.isEmpty(tagText)){
                map.put(qName, tagText);               
            }
        } 
        // Resetting both means text that follows an end tag, before the next start tag, is
        // ignored.
        tagName = null;
        temp = new StringBuilder(0);        
    }

    /**
     * 获取解析结果
     * 
     * @return 解析结果
     */
    public List<EPGMediaInfo> getEPGSearchlist() {
        // Returns the handler's own list, so items added by any later parsing with this handler
        // appear in it.
        return epgSearchResultList;
    }
}
