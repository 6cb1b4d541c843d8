/*
 * Static helpers for a DLNA client. They convert colon-separated time strings to seconds and
 * milliseconds to a time string, map a UPnP class string to a media type, and read the scale and
 * translation from an Android Matrix. They also decode XML character entities and turn UPnP item
 * metadata XML into a DmsMediaInfo. parseMediaInfoFromXml calls getMediaTypeFromUpnpClass for the
 * type and escapeString, which loops on isNeedEscape, to decode the resource URL. The only state
 * is the log tag.
 */
package com.huawei.android.multiscreen.dlna.sdk.util;

import android.graphics.Matrix;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.constant.DLNAXMLConst;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Util
{
    private static final String TAG = "Util";
    
    /**
     * Parses a time such as "01:02:03.500" into whole seconds. For that input it drops ".500",
     * splits on colons into [01, 02, 03] and gives 3 + 2*60 + 1*3600 = 3723. Null or blank input
     * gives 0. A field that is not a decimal integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static long timeStr2TimeSecond(String timestr)
    {
        if (null == timestr || "".equals(timestr.trim()))
        {
            return 0;
        }
        
        String splitstr = ":";
        // Only the text before the first dot is kept, so fractions of a second are truncated, not
        // rounded.
        if (timestr.contains("."))
        {
            int index = timestr.indexOf(".");
            timestr = timestr.substring(0, index);
        }
        
        String[] tempstr = timestr.split(splitstr);
        int second = 0;
        
        int arraycount = tempstr.length;
        
        // Each field is adjusted so it can be parsed: it is emptied when findFirstNotOf returns -1
        // for "0" or for "-", and a field that is then blank, such as the middle one in "1::3",
        // becomes "0".
        for (int i = 0; i < arraycount; i++)
        {
            int pos1 = StringUtil.findFirstNotOf(tempstr[i], "0");
            if (pos1 == -1)
            {
                tempstr[i] = "";
            }
            if (!"".equals(tempstr[i].trim()))
            {
                int pos2 = StringUtil.findFirstNotOf(tempstr[i], "-");
                if (pos2 == -1)
                {
                    tempstr[i] = "";
                }
            }
            if ("".equals(tempstr[i].trim()))
            {
                tempstr[i] = "0";
            }
        }
        
        // With more than three fields only the last three count, so "1:00:00:05" gives 5.
        if (arraycount > 2)
        {
            second = Integer.valueOf(tempstr[arraycount - 1])
                    + Integer.valueOf(tempstr[arraycount - 1 - 1]) * 60
                    + Integer.valueOf(tempstr[arraycount - 1 - 1 - 1]) * 60
                            * 60;
        }
        else if (arraycount == 2)
        {
            // Two fields are minutes and seconds, so "02:03" gives 123.
            second = Integer.valueOf(tempstr[arraycount - 1])
                    + Integer.valueOf(tempstr[arraycount - 1 - 1]) * 60;
        }
        else if (arraycount == 1)
        {
            second = Integer.valueOf(tempstr[arraycount - 1]);
        }
        return second;
    }
    
    /**
     * Convert the upnp class to media info type
     * @param upnpClass the upnp class
     * @return the media info type
     */
    public static EMediaInfoType getMediaTypeFromUpnpClass(String upnpClass)
    {
        final EMediaInfoType mediaType;
        
        // The checks run in the order image, audio, video, and the first DLNAXMLConst constant
        // whose contains(upnpClass) is true decides; every other class maps to FOLDER.
        if (DLNAXMLConst.IMAGE_CLASS.contains(upnpClass))
        {
            mediaType = EMediaInfoType.IMAGE;
        }
        else if (DLNAXMLConst.AUDIO_CLASS.contains(upnpClass))
        {
            mediaType = EMediaInfoType.AUDIO;
        }
        else if (DLNAXMLConst.VIDEO_CLASS.contains(upnpClass))
        {
            mediaType = EMediaInfoType.VIDEO;
        }
        else
        {
            mediaType = EMediaInfoType.FOLDER;
        }
        
        return mediaType;
    }
    
    /**
     * 时间换算，从毫秒到时分秒
     * @param ms 毫秒
     * @return 时间字字符串"00:00:00.000"
     */
    public static String timeMs2TimeStr(int ms)
    {
        // Leftover milliseconds are dropped and ".000" is always written, so 3723500 ms becomes
        // 3723 s and "01:02:03.000". Hours are not wrapped at 24, and %02d only sets a minimum
        // width, so 360000000 ms gives "100:00:00.000".
        int second = ms / 1000;
        int allHour = second / 3600;
        int allMinute = (second % 3600) / 60;
        int allSecond = (second % 3600) % 60;
        String str = String.format("%02d:%02d:%02d.000", allHour, allMinute,
                allSecond);
        return str;
    }
    
    /**
     * Get the zoom degree
     * @param matrix
     * @return zoom degree
     */
    public static float getScale(Matrix matrix)
    {
        // getValues copies the nine 3x3 entries into a new array on each call, and MSCALE_X picks
        // the x scale entry.
        final float mMatrixValues[] = new float[9];
        matrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }
    
    /**
     * Get the x-axis plane
     * @param matrix
     * @return x-axis plane
     */
    public static float getX(Matrix matrix)
    {
        // Same copy as getScale; MTRANS_X is the horizontal translation.
        final float mMatrixValues[] = new float[9];
        matrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MTRANS_X];
    }
    
    /**
     * Get the y-axis plane
     * @param matrix
     * @return y-axis plane
     */
    public static float getY(Matrix matrix)
    {
        // Same copy as getScale; MTRANS_Y is the vertical translation.
        final float mMatrixValues[] = new float[9];
        matrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MTRANS_Y];
    }
    
    /**
     * Determine whether need to reverse ASCII code
     * @param strData the string
     * @return need to reverse ASCII code or not
     */
    public static boolean isNeedEscape(String strData)
    {
        boolean ret = false;
        
        // Null or empty input gives false; otherwise the result is true if any of the five entity
        // strings appears.
        if (null != strData && strData.length() > 0)
        {
            ret |= strData.contains("&lt;");
            ret |= strData.contains("&gt;");
            ret |= strData.contains("&apos;");
            ret |= strData.contains("&quot;");
            ret |= strData.contains("&amp;");
        }
        
        return ret;
    }
    
    
    
    /**
     * Reverse ASCII code
     * @param strData the string
     * @return the string after reverse ASCII code
     */
    public static String escapeString(String strData)
    {
        // Null and empty input both return null, so an empty string never comes back.
        if (null != strData && strData.length() > 0)
        {
            // Repeats until no entity is left, so multiply escaped text such as "&amp;lt;" is
            // decoded all the way down to "<".
            while (isNeedEscape(strData))
            {
                // replaceAll takes a regular expression, but none of these patterns contains a
                // metacharacter, so each one matches literally.
                strData = strData.replaceAll("&lt;", "<");
                strData = strData.replaceAll("&gt;", ">");
                strData = strData.replaceAll("&apos;", "'");
                strData = strData.replaceAll("&quot;", "\"");
                // "&amp;" goes last so one pass never builds a new entity and then decodes it in
                // the same pass; the loop picks up any that appear.
                strData = strData.replaceAll("&amp;", "&");
            }
            
            return strData;
        }
        
        return null;
    }
    
    /**
     * Convert media message XML to the media object.
     * 
     * @param content XML which is content.
     * @return Media object.
     */
    public static MediaInfo parseMediaInfoFromXml(String content)
    {
        DmsMediaInfo media = null;
        if (null == content || 0 == content.length())
        {
            return media;
        }
        
        ByteArrayInputStream stringInput = null;
        try
        {
            // The parser reads the string as UTF-8 bytes. Every Java platform must support UTF-8,
            // so this catch is not expected to run.
            stringInput = new ByteArrayInputStream(content.getBytes("utf-8"));
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }
        
        try
        {
            // The default factory is not namespace-aware, so getNodeName below returns prefixed
            // names such as "dc:title" exactly as written. The matches depend on those prefixes.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Never resolve external entities from received metadata
            builder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    // Every external entity the parser requests resolves to empty input instead of
                    // being loaded.
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = builder.parse(stringInput);
            if (null == doc)
            {
                return null;
            }
            
            // getElementsByTagName searches all descendants in document order. Only the first item
            // is read, and any later items are ignored.
            NodeList itemNodes = doc.getDocumentElement().getElementsByTagName("item");
            
            if (null != itemNodes && itemNodes.getLength() > 0)
            {
                Element itemNode = (Element) itemNodes.item(0);
                media = new DmsMediaInfo();
                
                Node tempNode = null;
                
                // The raw XML is stored as the metadata along with the parsed fields.
                media.setMetaData(content);
                
                media.setItemId(itemNode.getAttribute("id"));
                
                media.setItemParentId(itemNode.getAttribute("parentID"));
                
                NodeList nodeList = itemNode.getChildNodes();
                
                // Only direct children of the item are checked. A repeated element overwrites the
                // earlier value, so with several res elements the last one sets the MIME type and
                // URL.
                for (int i = 0; i < nodeList.getLength(); i++)
                {
                    tempNode = nodeList.item(i);
                    
                    // TITLE
                    if ("dc:title".equals(tempNode.getNodeName()))
                    {
                        media.setTitle(tempNode.getTextContent());
                    }
                    // UPNP CLASS
                    else if ("upnp:class".equals(tempNode.getNodeName()))
                    {
                        media.setUpnpClass(tempNode.getTextContent());
                        media.setMediaInfoType(Util.getMediaTypeFromUpnpClass(media.getUpnpClass()));
                    }
                    // MIME TYPE		
                    else if ("res".equals(tempNode.getNodeName()))
                    {
                        // The whole protocolInfo attribute is stored as the MIME type.
                        // escapeString decodes entities that are still present after parsing, such
                        // as in a doubly escaped "&amp;amp;".
                        media.setMimeType(((Element) tempNode).getAttribute("protocolInfo"));
                        media.setUrl(Util.escapeString(tempNode.getTextContent()));
                    }
                }
            }
        }
        catch (SAXException e)
        {
            // A parse or setup failure is only logged. media is created only after a successful
            // parse, so these paths return null.
            DebugLog.e(Util.TAG, "parseMediaInfoFromXml hanppened SAXException");
        }
        catch (IOException e)
        {
            DebugLog.e(Util.TAG, "parseMediaInfoFromXml hanppened IOException");
        }
        catch (ParserConfigurationException e)
        {
            DebugLog.e(Util.TAG, "parseMediaInfoFromXml hanppened ParserConfigurationException");
        }
        finally
        {
            if (null != stringInput)
            {
                try
                {
                    stringInput.close();
                }
                catch (IOException e)
                {
                    DebugLog.e(Util.TAG, "parseMediaInfoFromXml hanppened IOException");
                }
                
            }
        }
        
        return media;
    }
}
