/*
 * Collects one container element of a browse result as name/value pairs and turns it into one
 * queued insert statement. The parent first calls startElementFromParentHandler with the opening
 * container tag. The reader then sends every nested event here, and attributes and element text
 * are appended as pairs while the upnp:class text is kept aside. At the container's own closing
 * tag, that class picks the table type and the parent's event byte gains bit 1 when the type is 1.
 * The insert SQL and its values are then appended to the shared lists, and the reader is handed
 * back to the parent.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml.SaxHandler;

import com.huawei.android.multiscreen.dlna.sdk.dmc.db.BrowseResultDao;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ContainerHandler extends DefaultHandler {
    /**
     * Name of the most recently opened element; new text is stored under this name.
     */
    private String tagName;

    private DocHandler parentHandler;

    private XMLReader reader;

    private int deviceID;

    /**
     * Text of the upnp:class element, which selects the table type when the container closes.
     */
    private String itemClass;

    private List<String> sqls;

    private List<String[]> values;

    /**
     * Attribute or element name and value pairs for the current container; null until the first
     * container starts, then recreated for each one.
     */
    private List<String[]> tagAttrList;

    /**
     * Pair already in tagAttrList that the text being read extends; null means the next non-blank
     * text starts a new pair.
     */
    private String[] tagTextPair;

    public ContainerHandler setParentHandler(DocHandler _parentHandler) {
        this.parentHandler = _parentHandler;
        return this;
    }

    public ContainerHandler setXMLReader(XMLReader _reader) {
        this.reader = _reader;
        return this;
    }

    public ContainerHandler setDeviceID(int _deviceID) {
        this.deviceID = _deviceID;
        return this;
    }

    public ContainerHandler setSQLList(List<String> sqls) {
        this.sqls = sqls;
        return this;
    }

    public ContainerHandler setValueList(List<String[]> values) {
        this.values = values;
        return this;
    }

    public void startElementFromParentHandler(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        tagName = qName;
        tagAttrList = new ArrayList<String[]>();
        tagTextPair = null;
        parseAttr(attributes);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        tagName = qName;
        tagTextPair = null;
        parseAttr(attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (null != ch && length >= 0 && start >= 0 && start + length <= ch.length) {
            String tagText = new String(ch, start, length);
            StringBuffer tagTextBuffer = new StringBuffer();
            // Whitespace-only text that would start a value is ignored, so indentation never
            // becomes a value; later chunks of the same text node are joined to the stored value.
            if ((null != tagText) && (null != tagTextPair || !(tagText.trim().equals("")))) {
                if (null != tagTextPair) {
                    tagTextBuffer.append(tagTextPair[1]);
                }
                tagTextBuffer.append(tagText);
                // Set on each chunk from the joined text, so a class split across several
                // characters calls ends up whole.
                if (tagName != null && tagName.trim().equals("upnp:class")) {
                    itemClass = tagTextBuffer.toString();
                }
                if (tagTextPair != null) {
                    tagTextPair[1] = tagTextBuffer.toString();
                } else if (tagAttrList != null) {
                    tagTextPair = new String[] {tagName, tagText};
                    tagAttrList.add(tagTextPair);
                }
            }
        }
    }

    public void parseAttr(Attributes attributes) {
        if (null != attributes) {
            if (null != tagAttrList) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    String[] attrArray = new String[2];
                    String attrName = attributes.getQName(i);
                    String attrValue = attributes.getValue(i);
                    attrArray[0] = attrName;
                    attrArray[1] = attrValue;
                    tagAttrList.add(attrArray);
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Clearing here means text that follows a closing tag never extends the previous element's
        // value.
        tagTextPair = null;
        if (null != reader) {
            // Closing tags of nested elements only clear tagTextPair; only the container's own end
            // writes SQL and returns control.
            if (null != qName && qName.trim().equals("container")) {
                setAffectedTable(itemClass);
                addSQL(tagAttrList, itemClass);
                reader.setContentHandler(parentHandler);
            }
        }
    }

    private void setAffectedTable(String itemClass) {
        int tableType = BrowseResultDao.getTableType(itemClass);

        if (null != parentHandler) {
            byte affectedTable = parentHandler.getEvent();
            switch (tableType) {
                case 1:
                    affectedTable |= 1;
                    break;
                default:
                    break;
            }
            parentHandler.setEvent(affectedTable);
        }
    }

    public void addSQL(List<String[]> tagAttrList, String itemClass) {
        int tableType = BrowseResultDao.getTableType(itemClass);
        String[][] ret = BrowseResultDao.getIntance().createInsertDataSql(tagAttrList, tableType, deviceID);
        // ret[0][0] is the statement and ret[1] its bound values; one entry goes into each list,
        // so their indexes stay paired.
        if (ret != null && sqls != null && values != null && ret.length > 1) {
            String sql = ret[0][0];
            String[] value = ret[1];
            sqls.add(sql);
            values.add(value);
        }
    }
}
