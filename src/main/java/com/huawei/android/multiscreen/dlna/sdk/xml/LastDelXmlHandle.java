/*
 * Reads a state-change event document and extracts its update counter, the IDs of deleted objects,
 * whether a LastDel element appeared, and which media types changed. Element names are looked up
 * in a name-to-index table; startElement acts on attributes and sets the current index, characters
 * collect text only inside SystemUpdateID, and endElement turns that text into a number. The
 * update ID buffer is created only by an e:propertyset start tag, so that element must enclose
 * SystemUpdateID. The getters are read after parsing ends.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LastDelXmlHandle extends DefaultHandler {

    /**
     * Index of the element just started, or -1 for a name not in the table; set back to -1 at
     * every end tag, so text after a child closes is not taken as update ID text.
     */
    private int currentIndex = -1;

    private Map<String, Integer> map = new HashMap<String, Integer>();

    /**
     * Stays 0 when no SystemUpdateID is seen or its text is not a number.
     */
    private int systemUpdateID = 0;

    /**
     * Null until an e:propertyset start tag, so SystemUpdateID text outside that element is
     * dropped.
     */
    private StringBuilder updateIdStr;

    /**
     * Created on the first objDel that carries an objID, so getDelList returns null rather than an
     * empty list when nothing was deleted.
     */
    private List<String> delList = null;

    private boolean isFromHuawei = false;
    
    /**
     * Type names are appended with no separator; for example objClass elements for an audio item
     * and then an image item give "AUDIOIMAGE".
     */
    private StringBuffer changedType = new StringBuffer();

    public LastDelXmlHandle() {
        map.put("e:propertyset", 0);// 表头
        map.put("SystemUpdateID", 1);// 更新Id
        map.put("objDel", 2);// 删除项
        map.put("LastDel", 3);// 定位事件来源
        map.put("objClass", 4);// 变化类型
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        Integer i = map.get(qName);
        if (i == null) {
            currentIndex = -1;
        } else {
            currentIndex = i;
        }
        switch (currentIndex) {
            case 0:
                updateIdStr = new StringBuilder();
                break;
            case 2:
                String objID = attributes.getValue("objID");
                if (objID != null) {
                    if (delList == null) {
                        delList = new ArrayList<String>();
                    }
                    delList.add(objID);
                }
                break;
            case 3:
                isFromHuawei = true;
                break;
            case 4:
                String objClass = attributes.getValue("class");
                if (objClass != null) {
                    // The checks are independent, so one class string can add more than one type
                    // name.
                    if (objClass.contains("audioItem")) {
                        changedType.append(EMediaInfoType.AUDIO.name());
                    }
                    if (objClass.contains("imageItem")) {
                        changedType.append(EMediaInfoType.IMAGE.name());
                    }
                    if (objClass.contains("epgItem")) {
                        changedType.append(EMediaInfoType.EPG.name());
                    }
                    if (objClass.contains("videoBroadcast")) {
                        changedType.append(EMediaInfoType.TUNER.name());
                    }
                    // The exclusion stops a videoBroadcast class, already counted as TUNER above,
                    // from also adding VIDEO.
                    if (objClass.contains("video")
                            && !objClass.contains("videoBroadcast")) {
                        changedType.append(EMediaInfoType.VIDEO.name());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        switch (currentIndex) {
            case 1:// 更新Id
                if (updateIdStr != null) {
                    // Each chunk is trimmed before it is appended, so whitespace around the number
                    // is dropped even when the parser splits the text.
                    String tempUpdateID = new String(ch, start, length).trim();
                    updateIdStr.append(tempUpdateID);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        Integer i = map.get(qName);
        if (i != null) {
            switch (i) {
                case 1:// SystemUpdateID
                    if (updateIdStr != null) {
                        try {
                            // For example the text "57" gives 57; empty or non-numeric text such
                            // as "5a" falls back to 0.
                            systemUpdateID = Integer
                                    .valueOf(updateIdStr.toString());
                        } catch (NumberFormatException e) {
                            systemUpdateID = 0;
                        }
                        // A fresh buffer keeps a second SystemUpdateID in the same document from
                        // being joined onto the first.
                        updateIdStr = new StringBuilder();
                    }
                    break;
                default:
                    break;
            }
        }
        currentIndex = -1;
    }

    public List<String> getDelList() {
        return delList;
    }

    public int getSystemUpdateId() {
        return systemUpdateID;
    }

    public boolean getIsFromHuawei() {
        return isFromHuawei;
    }
    
    public String getChangedClass(){
    	// Concatenation of the type names found in every objClass element; empty when none
    	// matched.
    	return changedType.toString();
    }

}
