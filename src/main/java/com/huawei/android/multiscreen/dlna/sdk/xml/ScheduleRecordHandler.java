/*
 * Fills a caller-supplied ScheduleRecordBrowseResult with one schedule record per item element of
 * a record-schedule listing. Element names map to integer indexes; startElement reads attributes,
 * characters buffer text, and endElement stores the trimmed text in the record being built. The
 * record object exists only once the class element has ended, because its text chooses between a
 * channel-type and an EPG-type record, so the item id and title wait in temporary fields until
 * then and every other field element must come after class. At each item end tag the record is
 * appended to the result's list and the per-item state is reset.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml;

import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ChannelScheduleRecordBrowseInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.EPGScheduleRecordBrowseInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ScheduleRecordBrowseInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord.ScheduleRecordBrowseResult;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScheduleRecordHandler extends DefaultHandler {

    /**
     * Text is buffered only while this is non-null; it is set at every start tag and cleared by
     * the reset at the bottom of endElement.
     */
    private String tagName;

    /**
     * Names not in the table become INDEX_INVALID, so the switches never unbox a null Integer.
     */
    private Integer curTag = null;

    private StringBuilder temp = new StringBuilder(0);

    /**
     * Holds both tag names and the two class values, so the class element's text is looked up in
     * the same table as tag names.
     */
    private Map<String, Integer> map = new HashMap<String, Integer>();

    /**
     * The list returned by getListScheduleRecord must accept additions, as each finished record is
     * added to it.
     */
    private ScheduleRecordBrowseResult scheduleRecordBrowseResult = null;
    /**
     * Null between items and until class ends for the current item; field elements must not appear
     * while it is null.
     */
    private ScheduleRecordBrowseInfo scheduleRecord = null;

    /**
     * The item id and title are held here because the record is not created until class ends; both
     * are cleared once copied.
     */
    private String temp_item_id = null;
    private String temp_title = null;
    
    /**
     * Chooses which recordDestination slot the next element fills; it flips at each
     * recordDestination end tag and is set back to true at each item end.
     */
    private boolean key_first_recordDestination = true;
    
    public static final String TAG = "ScheduleRecordHandler";

    public ScheduleRecordHandler(
            ScheduleRecordBrowseResult scheduleRecordBrowseResult) {
        this.scheduleRecordBrowseResult = scheduleRecordBrowseResult;
        // The INDEX_ constants below repeat these numbers and are what the switches compare
        // against, so a change here must be matched there.
        map.put("srs", 0);// 根标签
        map.put("item", 1);// 记录
        map.put("title", 2);// 名字，例如：33D
        map.put("class", 3);// class
        map.put("OBJECT.RECORDSCHEDULE.DIRECT.MANUAL", 30);// OBJECT.RECORDSCHEDULE.DIRECT.MANUAL
        map.put("OBJECT.RECORDSCHEDULE.DIRECT.CDSEPG", 31);// OBJECT.RECORDSCHEDULE.DIRECT.CDSEPG
        map.put("priority", 4);// priority
        map.put("recordDestination", 5);// recordDestination
        map.put("scheduledChannelID", 60);// scheduledChannelID
        map.put("scheduledCDSObjectID", 61);// scheduledCDSObjectID
        map.put("scheduledStartDateTime", 7);// scheduledStartDateTime
        map.put("scheduledDuration", 8);// scheduledDuration
        map.put("scheduleState", 9);// scheduleState
        map.put("abnormalTasksExist", 10);// abnormalTasksExist
        map.put("currentRecordTaskCount", 11);// currentRecordTaskCount
    }

    public static final int INDEX_INVALID = -1;
    public static final int INDEX_SRS = 0;
    public static final int INDEX_ITEM = 1;
    public static final int INDEX_TITLE = 2;
    public static final int INDEX_CLASS = 3;
    public static final int INDEX_CLASS_CHANNEL = 30;
    public static final int INDEX_CLASS_EPG = 31;
    public static final int INDEX_PRIORITY = 4;
    public static final int INDEX_RECORDDESTINATION = 5;
    public static final int INDEX_SCHEDULEDCHANNELID = 60;
    public static final int INDEX_SCHEDULEDCDSOBJECTID = 61;
    public static final int INDEX_SCHEDULEDSTARTDATETIME = 7;
    public static final int INDEX_SCHEDULEDDURATION = 8;
    public static final int INDEX_SCHEDULESTATE = 9;
    public static final int INDEX_ABNORMALTASKSEXIST = 10;
    public static final int INDEX_CURRENTRECORDTASKCOUNT = 11;

    public static final String STRING_SRS = "srs";
    public static final String STRING_ITEM = "item";
    public static final String STRING_ID = "id";
    public static final String STRING_TITLE = "title";
    public static final String STRING_CLASS = "class";
    public static final String STRING_CLASS_CHANNEL = "OBJECT.RECORDSCHEDULE.DIRECT.MANUAL";
    public static final String STRING_CLASS_EPG = "OBJECT.RECORDSCHEDULE.DIRECT.CDSEPG";
    public static final String STRING_PRIORITY = "priority";
    public static final String STRING_RECORDDESTINATION = "recordDestination";//embedded
    public static final String STRING_RECORDDESTINATION_MEDIATYPE = "mediaType";
    public static final String STRING_RECORDDESTINATION_PREFERENCE = "preference";
    public static final String STRING_SCHEDULEDCHANNELID = "scheduledChannelID";//embedded
     public static final String STRING_SCHEDULEDCHANNELID_TYPE = "type";
    public static final String STRING_SCHEDULEDCDSOBJECTID = "scheduledCDSObjectID";
    public static final String STRING_SCHEDULEDSTARTDATETIME = "scheduledStartDateTime";
    public static final String STRING_SCHEDULEDDURATION = "scheduledDuration";
    public static final String STRING_SCHEDULESTATE = "scheduleState";
    public static final String STRING_ABNORMALTASKSEXIST = "abnormalTasksExist";
    public static final String STRING_CURRENTRECORDTASKCOUNT = "currentRecordTaskCount";

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        this.tagName = qName;
        this.curTag = map.get(qName);
        if (null == this.curTag) {
            this.curTag = INDEX_INVALID;
        }
        switch (curTag) {
            case INDEX_ITEM:
                temp_item_id = attributes.getValue(STRING_ID);
                break;
            // The cast needs a channel-type record, that is one whose class text was
            // OBJECT.RECORDSCHEDULE.DIRECT.MANUAL.
            case INDEX_SCHEDULEDCHANNELID:
            	((ChannelScheduleRecordBrowseInfo) scheduleRecord).setScheduledChannelIDType(attributes.getValue(STRING_SCHEDULEDCHANNELID_TYPE));
                break;
            case INDEX_RECORDDESTINATION: 
            	// The flag only flips at the end tag, so the start and end of one
            	// recordDestination element write the same slot.
            	if(this.key_first_recordDestination){
            		this.scheduleRecord.setRecordDestination1mediaType(attributes.getValue(STRING_RECORDDESTINATION_MEDIATYPE));
            		this.scheduleRecord.setRecordDestination1preference(attributes.getValue(STRING_RECORDDESTINATION_PREFERENCE));
            	}else{
            		this.scheduleRecord.setRecordDestination2mediaType(attributes.getValue(STRING_RECORDDESTINATION_MEDIATYPE));
            		this.scheduleRecord.setRecordDestination2preference(attributes.getValue(STRING_RECORDDESTINATION_PREFERENCE));
            	}
            	break;
            default:
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Chunks are joined as delivered; a single trim happens in endElement.
        if (null != this.tagName) {
            String str = new String(ch, start, length);
            this.temp.append(str);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
    	// Looked up again from the end tag's name because a child's start tag may have changed
    	// curTag since this element opened.
    	this.curTag = map.get(qName);
        if (null == this.curTag) {
            this.curTag = INDEX_INVALID;
        }
        // The trim also removes whitespace picked up between a parent's start tag and its first
        // child.
        String tagText = this.temp.toString().trim();
        switch (curTag) {
            case INDEX_TITLE:
                this.temp_title = tagText;
                break;
            case INDEX_PRIORITY:
                this.scheduleRecord.setPriority(tagText);
                break;
            case INDEX_RECORDDESTINATION:
                //第一个保存为recordDestination1，第二个保存为recordDestination2
            	if(this.key_first_recordDestination){
            		this.scheduleRecord.setRecordDestination1(tagText);
            		// A third recordDestination in one item would wrap back to slot 1 and
            		// overwrite it.
            		this.key_first_recordDestination = false;
            	}else{
            		this.scheduleRecord.setRecordDestination2(tagText);
            		this.key_first_recordDestination = true;
            	}
                break;
            case INDEX_SCHEDULEDCHANNELID:
                ((ChannelScheduleRecordBrowseInfo) this.scheduleRecord).setScheduledChannelID(tagText);
                break;
            // The cast needs an EPG-type record, that is one whose class text was
            // OBJECT.RECORDSCHEDULE.DIRECT.CDSEPG.
            case INDEX_SCHEDULEDCDSOBJECTID:
                ((EPGScheduleRecordBrowseInfo) this.scheduleRecord).setScheduledCDSObjectID(tagText);
                break;
            // This case and the duration below also need a channel-type record.
            case INDEX_SCHEDULEDSTARTDATETIME:
                ((ChannelScheduleRecordBrowseInfo) this.scheduleRecord).setScheduledStartDateTime(tagText);
                break;
            case INDEX_SCHEDULEDDURATION:
                ((ChannelScheduleRecordBrowseInfo) this.scheduleRecord).setScheduledDuration(tagText);
                break;
            case INDEX_SCHEDULESTATE:
                this.scheduleRecord.setScheduleState(tagText);
                break;
            case INDEX_ABNORMALTASKSEXIST:
                try{
                    // For example "1" stores 1; empty or non-numeric text makes Integer.valueOf
                    // throw and 0 is stored instead.
                    this.scheduleRecord.setAbnormalTasksExist(Integer.valueOf(tagText));
                }
                catch(Exception e){
                    this.scheduleRecord.setAbnormalTasksExist(0);
                }
                break;
            case INDEX_CURRENTRECORDTASKCOUNT:
                try{
                    this.scheduleRecord.setCurrentRecordTaskCount(Integer.valueOf(tagText));
                }
                catch(Exception e){
                    this.scheduleRecord.setCurrentRecordTaskCount(0);
                }
                break;
            case INDEX_CLASS:
                // The class element's text is looked up in the name table; for example
                // OBJECT.RECORDSCHEDULE.DIRECT.CDSEPG gives 31 and builds an EPG-type record.
                this.curTag = map.get(tagText);
                // An unknown class text logs and returns at once, so no record is created for this
                // item.
                if (null == this.curTag) {
                	DebugLog.e(TAG, "error class: " + tagText);
                    return;
                }
                // Text that names a tag rather than a class, such as "title", gives an index with
                // no case here and also returns without a record.
                switch (this.curTag) {
                    case INDEX_CLASS_CHANNEL:
                        this.scheduleRecord = new ChannelScheduleRecordBrowseInfo();
                        this.scheduleRecord.setItemId(this.temp_item_id);
                        this.scheduleRecord.setTitle(this.temp_title);
                        this.scheduleRecord.setClassType(tagText);
                        // Clearing the temporaries keeps this item's id and title from being
                        // copied into a later item that lacks them.
                        this.temp_item_id = null;
                        this.temp_title = null;
                        break;
                    case INDEX_CLASS_EPG:
                    	this.scheduleRecord = new EPGScheduleRecordBrowseInfo();
                        this.scheduleRecord.setItemId(this.temp_item_id);
                        this.scheduleRecord.setTitle(this.temp_title);
                        this.scheduleRecord.setClassType(tagText);
                        this.temp_item_id = null;
                        this.temp_title = null;
                        break;
                    default:
                    	DebugLog.e(TAG, "error class");
                    	return;
                }
                this.scheduleRecord.setPriority(tagText);
                break;
            case INDEX_ITEM:
            	// Adds the record built for this item, then clears the field so the next item
            	// starts fresh.
            	this.scheduleRecordBrowseResult.getListScheduleRecord().add(this.scheduleRecord);
            	this.scheduleRecord = null;
            	this.key_first_recordDestination = true;// 下一项从第一个recordDestination开始
                break;
            // The root end tag returns without the resets below, as nothing follows it.
            case INDEX_SRS:
                return;
            default:
                // Names not in the table are logged with the open tag name and the trimmed text
                // and otherwise ignored.
                DebugLog.e(TAG, "error <" + this.tagName + ", " + tagText + ">");
                break;
        }
        // Reset after each handled end tag so the next element starts with an empty buffer and
        // text after this end tag is not collected.
        this.tagName = null;
        this.curTag = INDEX_INVALID;
        this.temp = new StringBuilder(0);
    }
}
