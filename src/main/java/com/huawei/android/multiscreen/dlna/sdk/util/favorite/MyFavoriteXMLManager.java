/*
 * Saves the favourite path list to a local XML file through one shared instance that uses the
 * context, SAX handler and file writer of XMLManager. saveFavoriteList gets the text from
 * convertToXMLString, which writes a fileShare root with one filePath element per path, holding
 * the path in its path attribute. The text then goes to writeXMLFile under FAVORITE_XML_NAME. Each
 * path is first tried on a throwaway serializer by isSerializablePath, so a path the serializer
 * rejects is left out instead of breaking the document.
 */
package com.huawei.android.multiscreen.dlna.sdk.util.favorite;

import android.util.Xml;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dms.share.ShareSAXHandler;
import com.huawei.android.multiscreen.dlna.sdk.dms.share.XMLManager;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class MyFavoriteXMLManager extends XMLManager
{
    public static final String FAVORITE_XML_NAME = "dlna_Fav_file_configuration.xml";
    private static MyFavoriteXMLManager instance = null;

    protected MyFavoriteXMLManager()
    {
        // The context comes from DlnaManager when the object is built.
        mContext = DlnaManager.getInstance().getContext();
        
        mSAXHandler = new ShareSAXHandler();
    }
    
    /**
     * Get XMLManager instance
     * @return XMLManager instance
     */
    public static synchronized MyFavoriteXMLManager getInstance()
    {
        // An instance created while the context was null is replaced on the next call, so the
        // context is read again. Synchronization makes concurrent callers share one instance.
        if ((instance == null) || (instance.mContext == null))
        {
            instance = new MyFavoriteXMLManager();
        }
        
        return instance;
    }

    /**
     * Save favorite list to local XML file
     * @param listFavorite favorite file paths
     */
    public void saveFavoriteList(List<String> listFavorite)
    {
        // A null list writes nothing. An empty list still writes a document with an empty
        // fileShare root.
        if (listFavorite == null)
        {
            return;
        }

        String mFileShareText = convertToXMLString(listFavorite);
        writeXMLFile(FAVORITE_XML_NAME, mFileShareText);
    }

    /**
     * Convert favorite list to XML text.
     * @return XML text of favorite list
     */
    private synchronized String convertToXMLString(List<String> listFavorite)
    {
        String output = "";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try
        {
            serializer.setOutput(writer);
            // Writes the XML declaration with UTF-8 encoding and standalone set to true.
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "fileShare");
            
            // Must run between the root's start and end tags so the filePath elements nest inside
            // fileShare.
            getSerializer(serializer, listFavorite);
            
            serializer.endTag("", "fileShare");
            serializer.endDocument();
            output = writer.toString();
        }
        catch (IOException e)
        {
            DebugLog.e("XMLManager", "IOException when convert SHARE TREE to XML.", e);
        }
        finally
        {
            try
            {
                writer.close();
            }
            catch (IOException e)
            {
                DebugLog.e("XMLManager",
                        "IOException when close StringWriter after convert SHARE TREE to XML.",
                        e);
            }
        }
        return output;
    }

    /**
     * Write favorite paths to serializer.
     * 
     * @param serializer Serializer of XML text
     */
    private void getSerializer(XmlSerializer serializer, List<String> listFavorite)
    {
        if (listFavorite != null)
        {
            // Each path becomes its own filePath element carrying the path as an attribute. A path
            // that cannot be serialized is logged and skipped before anything is written for it.
            for (String path : listFavorite)
            {
                if (!isSerializablePath(path))
                {
                    DebugLog.e("XMLManager", "Skip path that cannot be converted to serializer.");
                    continue;
                }
                // Each path has its own try block, so a failure on one path is logged and the loop
                // goes on to the next.
                try
                {
                    serializer.startTag("", "filePath");
                    serializer.attribute("", "path", path);
                    serializer.endTag("", "filePath");
                }
                catch (IllegalArgumentException e)
                {
                    DebugLog.e("XMLManager",
                            "IllegalArgumentException when convert SHARE TREE to serializer.",
                            e);
                }
                catch (IllegalStateException e)
                {
                    DebugLog.e("XMLManager",
                            "IllegalStateException when convert SHARE TREE to serializer.",
                            e);
                }
                catch (IOException e)
                {
                    DebugLog.e("XMLManager",
                            "IOException when convert SHARE TREE to serializer.",
                            e);
                }
            }
        }
    }

    private boolean isSerializablePath(String path)
    {
        try
        {
            // The probe writes to a separate StringWriter that is then thrown away, so nothing
            // reaches the real document. flush pushes out buffered text so that a write error
            // surfaces here. Any of the three caught exceptions marks the path as not
            // serializable.
            XmlSerializer probe = Xml.newSerializer();
            probe.setOutput(new StringWriter());
            probe.startTag("", "filePath");
            probe.attribute("", "path", path);
            probe.endTag("", "filePath");
            probe.flush();
            return true;
        }
        catch (IllegalArgumentException | IllegalStateException | IOException e)
        {
            return false;
        }
    }
}
