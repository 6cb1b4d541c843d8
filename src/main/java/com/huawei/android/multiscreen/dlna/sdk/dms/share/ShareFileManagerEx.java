/*
 * Keeps the in-memory set of shared paths and writes it out as XML whenever it changes. addPath
 * and removePath work on a copy of the set, or on the open transaction's set, and replace
 * sharePaths only after the file write succeeds, so memory and file stay in step.
 * updateShareFileFromXML reloads the set through the inherited reader. The public methods that
 * read or change the set are synchronized on the singleton, and mContext is refreshed from
 * DlnaManager before each file access.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms.share;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dms.IShareFileFilter;
import com.huawei.android.multiscreen.dlna.sdk.dms.ShareStateEnum;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The paths the local media server shares, kept in SHARE_XML_NAME, which the stack reads when
 * sharing is switched on. A shared folder shares everything below it. Changes made between
 * startTransaction and endTransaction are saved together.
 */
public class ShareFileManagerEx extends XMLManager {

    public static final String SHARE_XML_NAME = "dlna_share_file_configuration.xml";

    private static ShareFileManagerEx instance = null;

    /**
     * The default rule applied to every add: the path must exist and must not be hidden.
     */
    private final IShareFileFilter mShareFileFilterDefault = new IShareFileFilter() {
        @Override
        public boolean isValidSharePath(String filePath) {
            File file = new File(filePath);
            return file.exists() && !file.isHidden();
        }
    };

    /**
     * An optional extra filter; when set, a path must pass both this filter and the default one.
     */
    private IShareFileFilter mShareFileFilterClient;

    /**
     * The LinkedHashSet drops duplicates and keeps insertion order, which is also the order in
     * which save writes the paths.
     */
    private Set<String> sharePaths = new LinkedHashSet<String>();

    /**
     * Non-null only between startTransaction and endTransaction; while it is set, addPath and
     * removePath change it and write nothing.
     */
    private Set<String> transactionPaths;

    private ShareFileManagerEx() {
        mSAXHandler = new ShareSAXHandler();
    }

    public static synchronized ShareFileManagerEx getInstance() {
        if (instance == null) {
            instance = new ShareFileManagerEx();
        }
        return instance;
    }

    public IShareFileFilter getmShareFileFilterDefault() {
        return mShareFileFilterDefault;
    }

    public void setmShareFileFilterClient(IShareFileFilter shareFileFilterClient) {
        this.mShareFileFilterClient = shareFileFilterClient;
    }

    /**
     * A null or empty path is rejected before any filter runs, so filters never see one.
     */
    public boolean isSharePathValid(String path) {
        return !TextUtils.isEmpty(path) && mShareFileFilterDefault.isValidSharePath(path)
                && (mShareFileFilterClient == null || mShareFileFilterClient.isValidSharePath(path));
    }

    public synchronized void updateShareFileFromXML() {
        mContext = DlnaManager.getInstance().getContext();
        sharePaths = new LinkedHashSet<String>(readXMLFile(SHARE_XML_NAME));
    }

    private static boolean isBelow(String path, String dir) {
        // The added "/" keeps "/sdcard/Music" from counting as below "/sdcard/Mus", and a path is
        // never below itself.
        return path.startsWith(dir + "/");
    }

    /**
     * An exact match, or a path inside a shared folder, gives ALL; otherwise a shared path inside
     * this one gives PART. With "/a/b" shared, "/a/b/c" is ALL, "/a" is PART and "/x" is NONE.
     */
    public synchronized ShareStateEnum getFileShareState(String path) {
        for (String shared : sharePaths) {
            if (path.equals(shared) || isBelow(path, shared)) {
                return ShareStateEnum.ALL_SHARE_FLAG;
            }
        }
        for (String shared : sharePaths) {
            if (isBelow(shared, path)) {
                return ShareStateEnum.PART_SHARE_FLAG;
            }
        }
        return ShareStateEnum.NO_SHARE_FLAG;
    }

    /**
     * Shares the path; paths already shared below it are taken into it.
     */
    public synchronized boolean addPath(String path) {
        if (!isSharePathValid(path)) {
            return false;
        }
        // Without a transaction a copy is edited, so sharePaths stays as it was if the save fails.
        Set<String> paths = transactionPaths != null ? transactionPaths : new LinkedHashSet<String>(sharePaths);
        // With "/a/b" and "/a/c" shared, adding "/a" leaves only "/a" in the set.
        removeBelow(paths, path);
        paths.add(path);
        // Inside a transaction nothing is written and the call returns true; otherwise the result
        // is that of the write.
        return transactionPaths != null || save(paths);
    }

    /**
     * Stops sharing the path and everything shared below it. A path shared only through a shared
     * folder above it is not removed on its own.
     */
    public synchronized boolean removePath(String path) {
        Set<String> paths = transactionPaths != null ? transactionPaths : new LinkedHashSet<String>(sharePaths);
        // The non-short-circuit | makes removeBelow run even when the path itself was already
        // removed.
        boolean removed = paths.remove(path) | removeBelow(paths, path);
        // Returns false without writing when nothing matched; removing "/a/b/c" while only "/a/b"
        // is shared removes nothing.
        return removed && (transactionPaths != null || save(paths));
    }

    private static boolean removeBelow(Set<String> paths, String dir) {
        boolean removed = false;
        for (Iterator<String> it = paths.iterator(); it.hasNext();) {
            if (isBelow(it.next(), dir)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public synchronized void startTransaction() {
        // Starts from the current set; calling it again throws away changes not yet saved.
        transactionPaths = new LinkedHashSet<String>(sharePaths);
    }

    public synchronized boolean endTransaction() {
        if (transactionPaths == null) {
            return false;
        }
        Set<String> paths = transactionPaths;
        // Cleared before saving, so a failed write still ends the transaction and its changes are
        // lost, while sharePaths keeps its old content.
        transactionPaths = null;
        return save(paths);
    }

    public synchronized boolean cleanShareState() {
        // Writes an empty list even inside a transaction, but transactionPaths is left as it is,
        // so a later endTransaction saves those paths again.
        return save(new LinkedHashSet<String>());
    }

    private boolean save(Set<String> paths) {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><fileShare>");
        for (String path : paths) {
            // Paths are escaped, so a quote or & in a folder name stays inside the attribute; the
            // SAX reader turns the entities back into characters.
            xml.append("<filePath path=\"").append(TextUtils.htmlEncode(path)).append("\" />");
        }
        xml.append("</fileShare>");
        mContext = DlnaManager.getInstance().getContext();
        if (!writeXMLFile(SHARE_XML_NAME, xml.toString())) {
            return false;
        }
        // Replaced only after a successful write; the set passed in becomes the live set itself,
        // not a copy of it.
        sharePaths = paths;
        return true;
    }
}
