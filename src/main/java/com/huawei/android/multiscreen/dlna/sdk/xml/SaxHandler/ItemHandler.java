/*
 * Turns one item element of a browse result into queued SQL. startElementFromParentHandler stores
 * the item's attributes. After that, each child's text and attributes become name/value pairs,
 * except res and upnp:albumArtURI, which are held as Res objects, and upnp:class, whose text sets
 * tableType. At the item's closing tag a type-specific method copies the chosen Res entries into
 * the pairs and a table bit is ORed into the parent's event byte. An optional delete and an insert
 * statement are then appended to the shared lists, and the reader returns to the parent.
 */
package com.huawei.android.multiscreen.dlna.sdk.xml.SaxHandler;

import com.huawei.android.multiscreen.dlna.sdk.dmc.db.BrowseResultDao;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ItemHandler extends DefaultHandler {

    /**
     * Set from the upnp:class text; -1 until the first upnp:class element has closed.
     */
    private int tableType = -1;

    private List<String[]> tagAttrList;

    private int deviceID;

    private DocHandler parentHandler;

    private XMLReader reader;

    private List<String> sqls;

    private List<String[]> values;

    /**
     * Code from map for the element being opened or closed; -1 for any tag that map does not hold.
     */
    private int curTag = -1;

    /**
     * Text gathered since the last closing tag; replaced with an empty builder after each one.
     */
    private StringBuilder temp;

    private Map<String, Integer> map = null;

    /**
     * res and upnp:albumArtURI children of the current item in document order; created per item
     * and nulled when the item closes.
     */
    private List<Res> resList = null;

    /**
     * Res being filled between its opening and closing tags.
     */
    private Res res = null;

    private String tagName;

    private boolean isNeedUpdate = false;

    /* tag Name */
    public static final String TAG = "ItemHandler";

    public static final String STRING_ITEM = "item";

    public static final String STRING_RES = "res";

    public static final String STRING_UPNP_ALBUMARTURI = "upnp:albumArtURI";

    public static final String STRING_UPNP_CLASS = "upnp:class";

    public static final String STRING_PROTOCOLINFO = "protocolInfo";

    public static final String STRING_RESOLUTION = "resolution";

    /* protocolinfo str */
    public static final String STRING_DLNA_ORG_JPEG_TN = "DLNA.ORG_PN=JPEG_TN;";

    public static final String STRING_DLNA_ORG_PNG_TN = "DLNA.ORG_PN=PNG_TN;";

    /* dlna profile id */
    public static final String STRING_DLNA_PROFILEID = "dlna:profileID";

    public static final String STRING_JPEG_TN = "JPEG_TN";

    public static final String STRING_PNG_TN = "PNG_TN";

    public static final String STRING_AUDIO = "audio";

    public static final String STRING_VIDEO = "video";

    public static final String STRING_MULTIPLE = "x";

    public static final String STRING_HTTP_127_0_0_1 = "http://127.0.0.1";

    public static final String STRING_COLON = ":";

    public ItemHandler(boolean isNeedUpdate) {
        this.temp = new StringBuilder(0);
        this.isNeedUpdate = isNeedUpdate;
        this.map = new HashMap<String, Integer>();
        // Codes: 0 closes the item, 1 collects a Res, 2 reads the class; every other tag falls to
        // -1.
        this.map.put(STRING_ITEM, 0);
        this.map.put(STRING_RES, 1);
        this.map.put(STRING_UPNP_ALBUMARTURI, 1);
        this.map.put(STRING_UPNP_CLASS, 2);
    }

    /**
     * Must run before any child event, as it creates the tagAttrList and resList that the other
     * callbacks fill.
     */
    public void startElementFromParentHandler(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        tagAttrList = new ArrayList<String[]>();
        resList = new ArrayList<Res>();
        int length = attributes.getLength();
        for (int i = 0; i < length; i++) {
            tagAttrList.add(new String[] { attributes.getQName(i), attributes.getValue(i) });
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        this.tagName = qName;
        try {
            // map.get returns null for an unmapped tag and unboxing that null throws, so the catch
            // turns such tags into -1.
            this.curTag = this.map.get(qName);
        } catch (Exception e) {
            this.curTag = -1;
        }
        Res _res = null;
        switch (this.curTag) {
        case 1:
            // Attributes of res and albumArtURI stay on the Res so the type methods can choose
            // among them; other tags' attributes go straight into tagAttrList.
            _res = new Res();
            _res.tagName = qName;
            this.res = _res;
            for (int i = 0, length = attributes.getLength(); i < length; i++) {
                _res.attributes.put(attributes.getQName(i), attributes.getValue(i));
            }
            _res = null;
            break;

        default:
            for (int i = 0, length = attributes.getLength(); i < length; i++) {
                tagAttrList.add(new String[] { attributes.getQName(i), attributes.getValue(i) });
            }
            break;
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // tagName is null between a closing tag and the next opening one, so whitespace between
        // sibling elements is dropped.
        if (null != this.tagName) {
            String str = new String(ch, start, length);
            // Text pieces are joined as delivered; the whole text is trimmed at the closing tag.
            this.temp.append(str);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            this.curTag = this.map.get(qName);
        } catch (Exception e) {
            this.curTag = -1;
        }
        // Trimming once at the close removes indentation around the joined text.
        String tagText = this.temp.toString().trim();
        switch (this.curTag) {
        case 0:
            // tableType comes from the item's upnp:class: 3 routes to dealItemAudio, 4 to
            // dealItemImage, 5 to dealItemTuner and 2 to dealItemVideo, while any other value adds
            // no Res data.
            switch (this.tableType) {
            case 3:
                dealItemAudio();
                break;
            case 4:
                dealItemImage();
                break;
            case 5:
                dealItemTuner();
                break;
            case 2:
                dealItemVideo();
                break;
            default:
                break;
            }

            setAffectedTable();
            addSQL(this.tagAttrList);
            this.reader.setContentHandler(parentHandler);
            // addSQL has already consumed tagAttrList, so both lists are dropped; the next item
            // gets new ones from startElementFromParentHandler.
            this.tagAttrList.clear();
            this.tagAttrList = null;
            this.resList.clear();
            this.resList = null;
            break;
        case 1:
            if (!tagText.startsWith(STRING_HTTP_127_0_0_1)) {
                this.res.tagText = tagText;
                resList.add(this.res);
            }
            break;
        case 2:
            // Also kept as a pair, so the class text is inserted along with the other fields.
            this.tableType = BrowseResultDao.getTableType(tagText);
            tagAttrList.add(new String[] { qName, tagText });
            break;
        default:
            tagAttrList.add(new String[] { qName, tagText });
            break;
        }
        // Reset so the next element starts with no name, code or text.
        this.tagName = null;
        this.curTag = -1;
        this.temp = new StringBuilder(0);
    }

    /**
     * With exactly one Res, it is copied as-is under its own tag name, whatever its format.
     * Otherwise, the first res whose protocolInfo has a video content format supplies the res text
     * and all its attributes. The first thumbnail, either a res with the JPEG_TN or PNG_TN
     * protocolInfo marker or an albumArtURI whose dlna:profileID is JPEG_TN or PNG_TN, becomes
     * upnp:albumArtURI. The loop stops once both are found.
     */
    private void dealItemVideo() {
        boolean gotThumb = false;
        boolean gotVideo = false;
        if (1 == resList.size()) {
            Res res = resList.get(0);
            tagAttrList.add(new String[] { res.tagName, res.tagText });
            for (Map.Entry<String, String> entry : res.attributes.entrySet()) {
                tagAttrList.add(new String[] { entry.getKey(), entry.getValue() });
            }
            return;
        }
        for (Res res : resList) {
            if (STRING_RES.equals(res.tagName)) {
                String protocolInfo = res.attributes.get(STRING_PROTOCOLINFO);
                if (null != protocolInfo) {
                    if (!gotVideo && hasContentFormat(protocolInfo, STRING_VIDEO)) {
                        tagAttrList.add(new String[] { STRING_RES, res.tagText });
                        for (Map.Entry<String, String> entry : res.attributes.entrySet()) {
                            tagAttrList.add(new String[] { entry.getKey(), entry.getValue() });
                        }
                        gotVideo = true;
                        if (gotThumb) {
                            break;
                        }
                    } else if (!gotThumb
                        && (protocolInfo.contains(STRING_DLNA_ORG_JPEG_TN) || protocolInfo.contains(STRING_DLNA_ORG_PNG_TN))) {
                        tagAttrList.add(new String[] { STRING_UPNP_ALBUMARTURI, res.tagText });
                        gotThumb = true;
                        if (gotVideo) {
                            break;
                        }
                    }
                }
            } else if (STRING_UPNP_ALBUMARTURI.equals(res.tagName)) {
                String dlnaProfileId = res.attributes.get(STRING_DLNA_PROFILEID);
                if (null != dlnaProfileId && !gotThumb
                    && (STRING_JPEG_TN.equals(dlnaProfileId) || STRING_PNG_TN.equals(dlnaProfileId))) {
                    tagAttrList.add(new String[] { STRING_UPNP_ALBUMARTURI, res.tagText });
                    gotThumb = true;
                    if (gotVideo) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same choice as dealItemVideo but with an audio content format, except that res entries are
     * never taken as thumbnails; only an albumArtURI with a JPEG_TN or PNG_TN dlna:profileID is.
     */
    private void dealItemAudio() {
        boolean gotThumb = false;
        boolean gotAudio = false;
        if (1 == resList.size()) {
            Res res = resList.get(0);
            tagAttrList.add(new String[] { res.tagName, res.tagText });
            for (Map.Entry<String, String> entry : res.attributes.entrySet()) {
                tagAttrList.add(new String[] { entry.getKey(), entry.getValue() });
            }
            return;
        }
        for (Res res : resList) {
            if (STRING_RES.equals(res.tagName)) {
                String protocolInfo = res.attributes.get(STRING_PROTOCOLINFO);
                if (null != protocolInfo) {
                    if (!gotAudio && hasContentFormat(protocolInfo, STRING_AUDIO)) {
                        tagAttrList.add(new String[] { res.tagName, res.tagText });
                        for (Map.Entry<String, String> entry : res.attributes.entrySet()) {
                            tagAttrList.add(new String[] { entry.getKey(), entry.getValue() });
                        }
                        gotAudio = true;
                        if (gotThumb) {
                            break;
                        }
                    }
                }
            } else if (STRING_UPNP_ALBUMARTURI.equals(res.tagName)) {
                String dlnaProfileId = res.attributes.get(STRING_DLNA_PROFILEID);
                if (null != dlnaProfileId && !gotThumb
                    && (STRING_JPEG_TN.equals(dlnaProfileId) || STRING_PNG_TN.equals(dlnaProfileId))) {
                    tagAttrList.add(new String[] { STRING_UPNP_ALBUMARTURI, res.tagText });
                    gotThumb = true;
                    if (gotAudio) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The first res carrying the JPEG_TN or PNG_TN protocolInfo marker becomes upnp:albumArtURI;
     * among the rest, the one with the largest width times height is copied in full. Entries
     * without protocolInfo are skipped.
     */
    private void dealItemImage() {
        boolean gotThumb = false;
        int resolution = 0;
        int _resolution = 0;
        Res maxResolutionRes = null;
        long maxResolution = 0;

        for (Res res : resList) {
            String protocolInfo = res.attributes.get(STRING_PROTOCOLINFO);
            if (null != protocolInfo) {
                if (!gotThumb
                    && (protocolInfo.contains(STRING_DLNA_ORG_JPEG_TN) || protocolInfo.contains(STRING_DLNA_ORG_PNG_TN))) {
                    tagAttrList.add(new String[] { STRING_UPNP_ALBUMARTURI, res.tagText });
                    gotThumb = true;
                } else {
                    // The first candidate without a resolution is kept with a product of 0, so any
                    // later one that parses wins. If parsing fails, maxResolutionRes stays null
                    // and the next candidate is tried as the first.
                    if (null == maxResolutionRes) {
                        String _resolution_ = res.attributes.get(STRING_RESOLUTION);
                        if (_resolution_ == null) {
                            maxResolutionRes = res;
                            continue;
                        }
                        try {
                            // For example, "1920x1080" splits on x into 1920 and 1080, giving a
                            // product of 2073600.
                            String[] data = _resolution_.split(STRING_MULTIPLE);
                            _resolution = Integer.valueOf(data[0]);
                            resolution = Integer.valueOf(data[1]);
                            maxResolution = _resolution * resolution;
                            maxResolutionRes = res;
                        } catch (NumberFormatException e) {
                            DebugLog.e(TAG, "dealItemImage() has NumberFormatException");
                        } catch (Exception e) {
                            DebugLog.w(TAG, "dealItemImage() has Exception" + e.getMessage());
                        }
                    } else {
                        // A missing or unparsable resolution lands in the catch and leaves the
                        // current best unchanged.
                        String current_resolution = res.attributes.get(STRING_RESOLUTION);
                        try {
                            String[] data = current_resolution.split(STRING_MULTIPLE);
                            _resolution = Integer.valueOf(data[0]);
                            resolution = Integer.valueOf(data[1]);
                            if (_resolution * resolution > maxResolution) {
                                maxResolutionRes = res;
                                maxResolution = _resolution * resolution;
                            }
                        } catch (Exception e) {
                            DebugLog.w(TAG, "dealItemImage() has Exception" + e.getMessage());
                        }
                    }
                }
            }
        }

        if (null != maxResolutionRes) {
            tagAttrList.add(new String[] { maxResolutionRes.tagName, maxResolutionRes.tagText });
            for (Map.Entry<String, String> entry : maxResolutionRes.attributes.entrySet()) {
                tagAttrList.add(new String[] { entry.getKey(), entry.getValue() });
            }
        }

    }

    /**
     * protocolInfo has colon-separated fields; for "http-get:*:video/mp4:*" field 2 is
     * "video/mp4", which starts with "video". Fewer than three fields gives false.
     */
    private static boolean hasContentFormat(String protocolInfo, String format) {
        String[] fields = protocolInfo.split(STRING_COLON);
        return fields.length > 2 && fields[2].startsWith(format);
    }

    /**
     * Takes only the first Res, whatever its tag, and stores it under the name res.
     */
    private void dealItemTuner() {
        if (resList.isEmpty()) {
            return;
        }
        Res res = resList.get(0);
        tagAttrList.add(new String[] { STRING_RES, res.tagText });
        for (Map.Entry<String, String> entry : res.attributes.entrySet()) {
            tagAttrList.add(new String[] { entry.getKey(), entry.getValue() });
        }
    }

    /**
     * ORs one bit per tableType into the parent's event: 3 sets 8, 4 sets 2, 5 sets 16 and 2 sets
     * 4, while other types leave it unchanged. Bits set earlier are kept.
     */
    private void setAffectedTable() {

        if (null != this.parentHandler) {
            byte affectedTable = this.parentHandler.getEvent();
            switch (tableType) {
            case 3:
                affectedTable |= 8;
                break;
            case 4:
                affectedTable |= 2;
                break;
            case 5:
                affectedTable |= 16;
                break;
            case 2:
                affectedTable |= 4;
                break;
            default:
                break;
            }
            this.parentHandler.setEvent(affectedTable);
        }
    }

    /**
     * When isNeedUpdate is set, the delete pair is queued before the insert pair, so it comes
     * first in the shared lists. In each result, ret[0][0] is the statement and ret[1] its values,
     * and a result with fewer than two rows adds nothing.
     */
    public void addSQL(List<String[]> tagAttrList) {
        if (this.isNeedUpdate) {
            String[][] retDel = BrowseResultDao.getIntance().createDelDataForLastChangeSql(tagAttrList, this.tableType, this.deviceID);
            if (retDel != null && this.sqls != null && this.values != null && retDel.length > 1) {
                String sql = retDel[0][0];
                String[] value = retDel[1];
                this.sqls.add(sql);
                this.values.add(value);
            }
        }
        String[][] ret = BrowseResultDao.getIntance().createInsertDataSql(tagAttrList, this.tableType, this.deviceID);
        if (ret != null && this.sqls != null && this.values != null && ret.length > 1) {
            String sql = ret[0][0];
            String[] value = ret[1];
            this.sqls.add(sql);
            this.values.add(value);
        }
    }

    public ItemHandler setParentHandler(DocHandler _parentHandler) {
        this.parentHandler = _parentHandler;
        return this;
    }

    public ItemHandler setXMLReader(XMLReader _reader) {
        this.reader = _reader;
        return this;
    }

    public ItemHandler setDeviceID(int _deviceID) {
        this.deviceID = _deviceID;
        return this;
    }

    public ItemHandler setSQLList(List<String> sqls) {
        this.sqls = sqls;
        return this;
    }

    public ItemHandler setValueList(List<String[]> values) {
        this.values = values;
        return this;
    }
}
