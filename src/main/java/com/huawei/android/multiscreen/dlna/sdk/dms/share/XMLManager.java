/*
 * Writes a string to, and reads a path list from, a named file under the context's files
 * directory. Subclasses must set mContext before each call and mSAXHandler before reading. Both
 * methods synchronize on the instance, so a write and a read of the same file never overlap
 * through one object.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms.share;

import android.content.Context;

import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Keeps a list of paths as an XML file in the app's files folder.
 */
public class XMLManager {

    private static final String TAG = "XMLManager";

    protected Context mContext;

    protected ShareSAXHandler mSAXHandler;

    protected synchronized boolean writeXMLFile(String name, String xml) {
        OutputStream out = null;
        try {
            // Opening the stream replaces any existing content of the file.
            out = new FileOutputStream(new File(mContext.getFilesDir(), name));
            // UTF-8 matches the encoding that the caller's XML declaration names.
            out.write(xml.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            DebugLog.e(TAG, "writeXMLFile failed: " + name, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    DebugLog.e(TAG, "close failed: " + name, e);
                }
            }
        }
    }

    /**
     * The paths in the file, none when it is missing or unreadable.
     */
    protected synchronized List<String> readXMLFile(String name) {
        File file = new File(mContext.getFilesDir(), name);
        // A missing file yields an empty list with no log line.
        if (!file.exists()) {
            return new ArrayList<String>();
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Parses with the shared handler; an error partway through returns an empty list
            // rather than the paths read so far.
            SAXParserFactory.newInstance().newSAXParser().parse(in, mSAXHandler);
            // Returns the handler's own list object, which the next parse replaces rather than
            // clears.
            return mSAXHandler.getPaths();
        } catch (Exception e) {
            DebugLog.e(TAG, "readXMLFile failed: " + name, e);
            return new ArrayList<String>();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.e(TAG, "close failed: " + name, e);
                }
            }
        }
    }
}
