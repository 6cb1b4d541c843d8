/*
 * Drives uploads to a DLNA media server through the DlnaUniswitch native bridge. Local files are
 * imported directly. Remote media items first get a new server object, whose DIDL-Lite response is
 * parsed for an import URI, and are then imported from their URL. Both upload paths record a
 * "device+transferId" key in a shared synchronized map, then poll progress for that transfer and
 * notify the registered listeners on each pass. The poller removes the key when it finishes, and
 * onTransferComplete can remove it earlier, which stops a running poll at its next check. Cancel,
 * delete and move are single native calls where a zero result means success.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.upload;

import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.DlnaUploadTransferProgressInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.ETransferProgressInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNACreateObjectInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAImportExportResourceInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAMoveObjectInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransferProgressInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * upload service,used for upload operation such as uploading
 * deleting moving upload progress
 */

public class DmcUploadManager implements IDmcUploadManager
{
    private static final String TAG = "DmcUploadManager";    
    /**
     * Status strings reported by the native progress query; convertTransportProgressInfo maps them
     * to ETransferProgressInfo values, and run compares against them to decide how polling ends.
     */
    private static final String TRANSFER_STATUS_COMPLETED = "COMPLETED";
    private static final String TRANSFER_STATUS_ERROR = "ERROR";
    private static final String TRANSFER_STATUS_IN_PROGRESS = "IN_PROGRESS";
    private static final String TRANSFER_STATUS_STOPPED = "STOPPED";
    private static final String TRANSFER_STATUS_INVALID = "INVALID";
    
    /**
     * Upper bound in milliseconds of the random pause between progress queries; each pause is 500
     * * Math.random(), truncated to a long, so it falls between 0 and 499 ms.
     */
    private static final long TRANSFER_PROGRESS_IMPORT_RESOURCE = 500;
    private static final long TRANSFER_PROGRESS_INQUIRE_DELAY = 500; 
    
    /**
     * Listeners are notified in list order on each poll; duplicates are allowed, so a listener
     * added twice gets each update twice, and remove drops only one copy.
     */
    private List<UploadTransferProgressListener> transferProgressListenerList = 
            new ArrayList<UploadTransferProgressListener>();
    /**
     * Keys are device id, "+", transfer id, e.g. device 3 and transfer 17 give "3+17"; a present
     * key means polling for that transfer may continue. Every access is synchronized on this map.
     */
    private Map<String,Boolean> mTransferInProgress = new HashMap<String, Boolean>();
    
    public int uploadLocalFile(int ulDevice, 
            String strObjectID, 
            String strFilePathName)
    {
        int uploadRet = -1; 
        // Invalid arguments are only logged; the method then returns -1.
        if (ulDevice < 0 || strObjectID == null || strFilePathName == null) 
        {   
            DebugLog.w(TAG, "uploadLocalFile err！ devcieId or containerId or filePath error！");
        }
        else 
        {
            // The metadata is built from the file itself (name, length, extension), with
            // strObjectID as the parentID.
            String metaData = createMetaDataOfLocalFile(strFilePathName,strObjectID);
            DLNAImportExportResourceInfo importResourceInfo = DlnaUniswitch.getInstance()
                    .dlnaApiDmcUploadLocalFile(strFilePathName, ulDevice, strObjectID, metaData);
            if (null != importResourceInfo) 
            {
                // Only a zero return value counts as success; a null result or any other value
                // leaves the result at -1.
                if (importResourceInfo.getReturnValue() == 0) 
                {
                    DebugLog.d(TAG, "upload local file success! tranferId = " + importResourceInfo.getTransferID());                    
                    uploadRet = importResourceInfo.getTransferID();
                    synchronized(this.mTransferInProgress)
                    {
                        // The key must exist before polling starts, because run() skips the
                        // transfer entirely when the key is missing.
                        this.mTransferInProgress.put(ulDevice + "+" + uploadRet, true);
                    }
                    // This call polls on the current thread, so the transfer id is returned only
                    // after polling for it has ended.
                    addTransferProgressUpdateTask(ulDevice, uploadRet);
                }
            }
        }
        return uploadRet; 
    }
    
    /**
     * Returns the transfer id of the import, or -1 if the arguments are invalid or any of the
     * three native steps gives null or a nonzero return value.
     */
    public int uploadRemoteFile(int ulDevice, 
             String strObjectID, 
             DmsMediaInfo mediaInfo)
    {
        int uploadRet = -1; 
        if(ulDevice < 0 || strObjectID == null || mediaInfo == null) 
        {
            DebugLog.w(TAG, "uploadRemoteFile err! deviceid or containerId or filePath error!");
        }
        else 
        {
            
            //1) create new mediaServer object
            String createMeatDataInfo = createMetaDataOfRemoteFile(mediaInfo, ulDevice,strObjectID);
            
            DLNACreateObjectInfo createObjInfo = DlnaUniswitch.getInstance()
                    .dlnaApiDmcCreateObject(ulDevice, strObjectID, createMeatDataInfo);
            if (null != createObjInfo) 
            {
                if (createObjInfo.getReturnValue() == 0) 
                {
                    DebugLog.d(TAG, "upload RemoteFile createObject success! objectId = " + createObjInfo.getObjectID());
                    //2) obtain importExportUri
                    String importExportUri = getImportExportURI(createObjInfo.getRescharStr());
                    // getRescharStr() holds the DIDL-Lite returned by createObject; a null URI
                    // means parsing failed or no res element was found, and -1 is returned.
                    if(importExportUri!=null)
                    {
                        //3) call importResource
                        DLNAImportExportResourceInfo importResInfo = DlnaUniswitch.getInstance()
                                .dlnaApiDmcImportResource(ulDevice, mediaInfo.getUrl(), importExportUri);
                        if (null != importResInfo) 
                        {
                            // The import pulls the media from mediaInfo.getUrl() into the import
                            // URI; a zero return is the only success.
                            if (importResInfo.getReturnValue() == 0) 
                            {
                                DebugLog.d(TAG, "upload RemoteFile ImportResource success! transferId= " + importResInfo.getTransferID());
                                uploadRet = importResInfo.getTransferID(); 
                                
                                synchronized(this.mTransferInProgress)
                                {
                                    // Same key format as the local upload path, so
                                    // onTransferComplete and the poller work the same for both.
                                    this.mTransferInProgress.put(ulDevice + "+" + uploadRet, true);
                                }
                                // Polling also runs synchronously here, so the method returns only
                                // after the poll for this transfer ends.
                                addTransferProgressUpdateTask(ulDevice, uploadRet);
                            } 
                        }
                    }
                }
            }
            
        }

        return uploadRet;    
    }
    
    /**
     * Asks the server to stop the transfer and returns true only for a zero native result. The
     * progress map is not touched here, so a running poll ends through its own status checks or
     * through onTransferComplete.
     */
    public boolean cancelUpload(int ulDevice, 
             int uploadTransferId)
    {
        boolean ret = false;
       /**
        * check params
        */    
        if(ulDevice < 0 || uploadTransferId < 0 ) 
        {        
            DebugLog.w(TAG, "cancelUpload err! deviceId or transferId < 0 ");
        }
        else
        {
            /**
             * call uniSwitch interface to stop the loading 
             */
            int stopRes = DlnaUniswitch.getInstance().dlnaApiDmcStopTransferResource(ulDevice, uploadTransferId);
            
            /**
             * check the return value
             */
            if(stopRes == 0)
                ret = true;
            else
            {
                ret = false;
            }
        }
        return ret;
    }
     
    /**
     * Null or empty ids are rejected before any native call; the result is true only when the
     * destroy call returns 0.
     */
    public boolean deleteDmsFile(int ulDevice, String strObjectID)
    {  
        boolean deleteRes = false;
        
       /**
        * check params
        */
        if(ulDevice < 0 || strObjectID == null || strObjectID.equals("")) 
        {             
            DebugLog.w(TAG, "deleteDmsFile err! deviceId or itemId err ");
        }
        else
        {
            int destroyRes = DlnaUniswitch.getInstance().dlnaApiDmcDestroyObject(ulDevice, strObjectID);
    
            if (destroyRes == 0)             
                deleteRes = true;
            else
            {
                deleteRes = false;
            }
        }
        return deleteRes;
    }
     
    /**
     * Returns the moved item's new object id from the native move, not a container id; it returns
     * null on invalid input, a null native result or a nonzero return value.
     */
    public String moveDmsFile(int ulDevice, String strObjectID, String strNewContainerID)
    {
        String newContainId = null;
        
        if (ulDevice < 0 || strObjectID == null || strObjectID.equals("") 
                || strNewContainerID == null || strNewContainerID.equals("")) 
        {
            DebugLog.w(TAG, "deleteDmsFile err! deviceId or itemId or newContainerId err ");
        }
        else 
        {
            DLNAMoveObjectInfo moveObjInfo = DlnaUniswitch.getInstance().dlnaApiDmcMoveObject(ulDevice, strObjectID, strNewContainerID);
            if (moveObjInfo != null) 
            {
                if          (moveObjInfo.getReturnValue() == 0) 
                {
                    newContainId = moveObjInfo.getNewObjectID();
                } 
            }
        }

        return newContainId;
    }
     
    public void addUploadTransferProgressListener(UploadTransferProgressListener plistener)
    {
         this.transferProgressListenerList.add(plistener);
    }

    public void removeUploadTransferProgressListener(UploadTransferProgressListener plistener)
    {
        this.transferProgressListenerList.remove(plistener);
    }
    
    /**
     * Builds the same "device+id" key as the upload paths, so strTransferIDs must be the transfer
     * id's plain decimal text, e.g. "17" and not "017", or nothing is removed. Removing the key
     * makes run() set isTransferComplete at its next check and stop polling.
     */
    public void onTransferComplete(int ulDevice, String strTransferIDs)
    {
        String transferInfo =  ulDevice + "+" + strTransferIDs;
        synchronized(this.mTransferInProgress)
        {
            if(this.mTransferInProgress.containsKey(transferInfo))
            this.mTransferInProgress.remove(transferInfo);
        }
        
    }
   ///////////////////////private functions ////////////////////
    
 private String getImportExportURI(String metaData)
 {
     // Returns the importUri attribute of the first res element inside the first element child of
     // the DIDL-Lite root. Returns null if the root has no element child or no res is found. Parse
     // errors are caught and also give null.
     DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
     try
     {
         // the metadata comes from the remote server, so no doctype or external entities
         domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
     }
     catch (ParserConfigurationException e)
     {
         // parser doesn't support the feature, keep its defaults
     }
     InputStream inputStream = null;
         try
         {
             DocumentBuilder dombuilder = domfac.newDocumentBuilder();
             // A null metaData throws here, and the catch below turns that into a null result.
             inputStream = new ByteArrayInputStream(metaData.getBytes("UTF-8"));
             Document doc= dombuilder.parse(inputStream);
            
             // Find item, should be only one item element
             Element root = doc.getDocumentElement();
             NodeList items =  root.getChildNodes();
            
             if(items==null)
             {
                 return null;
             }
             // Whitespace text before the item is skipped; the first element child is used.
             Node firstChild = null;
             for (int i = 0; i < items.getLength() && firstChild == null; i++)
             {
                 if (items.item(i).getNodeType() == Node.ELEMENT_NODE)
                     firstChild = items.item(i);
             }
             if(firstChild==null)
                 return null;
            
             // Find res element
             firstChild = firstChild.getFirstChild();
             // Only direct children of that first element are scanned; a res nested deeper is not
             // found.
             while(firstChild!=null)
             {
                 if(firstChild.getNodeType()==Node.ELEMENT_NODE
                         && firstChild.getNodeName().equals("res"))
                 {
                      // Only the first res is read. If it has no importUri, getNamedItem returns
                      // null, the next line throws a NullPointerException, and the catch below
                      // turns that into null.
                      Node importUriNode = firstChild.getAttributes().getNamedItem("importUri");
                      return importUriNode.getNodeValue();
                 }
                 firstChild = firstChild.getNextSibling();
             }          
         }
         catch(Exception e)
         {
             e.printStackTrace();
         }
         finally
         {
             // The stream is closed on every exit path, including the early returns inside the
             // try.
             if(inputStream!=null)
             {
                 try
                 {
                     inputStream.close();
                 }
                 catch (IOException e)
                 {
                     e.printStackTrace();
                 }
             }
         }
         // Reached when the item has no res child or when parsing threw.
         return null;
 }

 /**
  * The title comes from getTitle(); getMetaData() is used only to build the DIDL-Lite header.
  * The title is XML-escaped, other values are appended as they are, and the res URL is left empty.
  */
 private String createMetaDataOfRemoteFile(DmsMediaInfo mediaInfo, int ulDevice, String strObjectID)
 {
     // The title variable is overwritten with getTitle() a few lines below.
     String title = mediaInfo.getMetaData(); 
     String didliteHeader = StringUtil.getDIDLITEHeader(title);
     String itemId = "";
     String parentid = strObjectID;
     title = mediaInfo.getTitle();
     if (title != null)
         title = TextUtils.htmlEncode(title);
     String oClass = mediaInfo.getUpnpClass();    
     String size = String.valueOf(mediaInfo.getSize());
     String protocolInfo = mediaInfo.getMimeType();
     String url = "";
     // String concatenation turns a null title, class or protocol into the literal text "null" in
     // the XML.
     StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
     sb.append(didliteHeader);
     sb.append("<item id=\"");
     sb.append(itemId+"\" parentID=\"");
     sb.append(parentid+"\" restricted=\"0\"><dc:title>");
     sb.append(title+"</dc:title><upnp:class>");
     sb.append(oClass+"</upnp:class><res size=\"");
     sb.append(size+"\" protocolInfo=\"");
     sb.append(protocolInfo+"\">");
     sb.append(url+"</res></item>");
     sb.append("</DIDL-Lite>");
     return sb.toString();
 }
 
 private String createMetaDataOfLocalFile(String filePath, String strObjectID)
 {
     String title = ""; 
     String didliteHeader = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">";
     String itemId = "";
     String parentid = strObjectID;
     String oClass = null;    
     String size = "";
     String protocolInfo = null;
     String mimeTypeString = null;
     String url = "";
     FileNameConvertInfo nameConvertInfo = new FileNameConvertInfo();
     // File.length() gives 0 for a path that does not exist, so size becomes "0" in that case.
     final File f = new File(filePath);
     if(f!=null)
     {        
         title = f.getName();
         size = f.length()+"";
         
          if (!TextUtils.isEmpty(title))
          {
              // The extension is the text after the last dot: "clip.mp4" gives "mp4". With no dot,
              // lastIndexOf is -1, so the whole name, e.g. "README", is used as the extension.
              mimeTypeString = title.substring(title.lastIndexOf(".") + 1);
          }
          // The title drops the extension: "clip.mp4" becomes "clip" and "a.b.mp3" becomes "a.b";
          // a name without a dot is kept whole.
          int dotPos = title.lastIndexOf('.');
          if (dotPos >= 0)
          {
              title = title.substring(0,dotPos);
          }
     }
     
     // With an empty file name no extension is looked up, so class and protocol stay null and
     // appear as "null" in the XML.
     if (mimeTypeString != null) 
     {
         nameConvertInfo = MetaDataUtil.fileNameConvertToMimeType(mimeTypeString);
         oClass = nameConvertInfo.getMimeClass();
         protocolInfo = nameConvertInfo.getMimeProtocol();
     }  
     
     // Same DIDL-Lite item layout as the remote variant: empty item id, restricted="0" and an
     // empty res URL.
     StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
     sb.append(didliteHeader);
     sb.append("<item id=\"");
     sb.append(itemId+"\" parentID=\"");
     sb.append(parentid+"\" restricted=\"0\"><dc:title>");
     sb.append(title+"</dc:title><upnp:class>");
     sb.append(oClass+"</upnp:class><res size=\"");
     sb.append(size+"\" protocolInfo=\"");
     sb.append(protocolInfo+"\">");
     sb.append(url+"</res></item>");
     sb.append("</DIDL-Lite>");
     return sb.toString();    
 }
     
 /**
  * Runs the poller directly on the caller's thread instead of starting a new one, so this blocks
  * until polling for the transfer ends.
  */
 public void addTransferProgressUpdateTask(int ulDevice, int transferid)
 {
     ProgressInquireAndNotifyRunnalbe progressThread = new ProgressInquireAndNotifyRunnalbe(ulDevice,transferid);
     progressThread.run();
 }
     
/**
 * Polls one transfer's progress and forwards it to the outer listeners; it reads and then clears
 * the outer mTransferInProgress entry for its device and transfer id.
 */
public class ProgressInquireAndNotifyRunnalbe implements Runnable
{
    private int transferId = -1;
    private int deviceId = -1;
    /**
     * Set once the transfer's key is gone from the map; it is never reset to false, so each poll
     * needs a fresh instance.
     */
    private boolean isTransferComplete = false;
    public ProgressInquireAndNotifyRunnalbe(int device,int transferid) 
    {
        this.transferId = transferid;
        this.deviceId = device;
    }
    
    /**
     * Copies length and total unchanged and maps the status string to the enum; an unrecognized
     * status sets no status, and a null status throws.
     */
    private DlnaUploadTransferProgressInfo convertTransportProgressInfo(DLNATransferProgressInfo fromInfo)
    {
        DlnaUploadTransferProgressInfo toInfo = new DlnaUploadTransferProgressInfo();
        toInfo.setTransferLength(fromInfo.getTransferLength());
        toInfo.setTransferTotal(fromInfo.getTransferTotal());
        
        String status = fromInfo.getTransferStatus();
        if(status.equals(TRANSFER_STATUS_COMPLETED))
            toInfo.setTransferStatus(ETransferProgressInfo.COMPLETED);
        else if(status.equals(TRANSFER_STATUS_IN_PROGRESS))
            toInfo.setTransferStatus(ETransferProgressInfo.IN_PROGRESS);
        else if(status.equals(TRANSFER_STATUS_ERROR))
            toInfo.setTransferStatus(ETransferProgressInfo.ERROR);
        else if(status.equals(TRANSFER_STATUS_STOPPED))
            toInfo.setTransferStatus(ETransferProgressInfo.STOPPED);
        else if(status.equals(TRANSFER_STATUS_INVALID))
            toInfo.setTransferStatus(ETransferProgressInfo.INVALID);
        
        return toInfo;
    }
    
    @Override
    public void run()
    {        
        /**
        * poll the transfer progress and notify all listeners
        * until the transfer is no longer in progress
        */
        
        synchronized(mTransferInProgress)
        {
            // A missing key means the transfer was already finished or cleared elsewhere, so no
            // query is made.
            if(!mTransferInProgress.containsKey(deviceId + "+" + transferId))
            {
                isTransferComplete = true;
            }
        }
        
        if(!isTransferComplete)
        {        
            // A null first result skips polling altogether and leaves the key in the map.
            DLNATransferProgressInfo rawTransferProgressInfo = DlnaUniswitch.getInstance()
                    .dlnaApiDmcGetTransferProgress(deviceId, transferId); 
            
            
            if (rawTransferProgressInfo != null)
            {
                String status =  rawTransferProgressInfo.getTransferStatus();
                // Counts polls whose status is not IN_PROGRESS. It is never reset, so the sixth
                // such poll in total ends the loop, even if IN_PROGRESS polls came in between.
                int failCount = 0;
                // Length and total must be decimal longs, or parseLong throws. The loop also ends
                // once length is at least total, such as "100" of "100".
                while (!isTransferComplete && rawTransferProgressInfo.getReturnValue() == 0 && 
                       Long.parseLong(rawTransferProgressInfo.getTransferLength())<
                       Long.parseLong(rawTransferProgressInfo.getTransferTotal()) )
                {
                    // Listeners receive the progress fetched before this pass's pause, so the
                    // first notification reports the initial query.
                    DlnaUploadTransferProgressInfo transferProgressInfo 
                        = convertTransportProgressInfo(rawTransferProgressInfo);
                    
                    // notify all listeners of tranfer progress
                    for (UploadTransferProgressListener listener : transferProgressListenerList)
                    {
                        listener.notifyTransferProgress(transferProgressInfo, transferId);
                    }

                    // The pause length is random: a Math.random() of 0.4 gives 200 ms.
                    SystemClock.sleep((long)((double)TRANSFER_PROGRESS_IMPORT_RESOURCE * Math.random()));

                    // After the re-query, the loop condition checks the return value and compares
                    // length against total again.
                    rawTransferProgressInfo = DlnaUniswitch.getInstance().dlnaApiDmcGetTransferProgress(deviceId,transferId); 
                    // A null result from this query ends polling.
                    if (rawTransferProgressInfo == null)
                        break;
                    status = rawTransferProgressInfo.getTransferStatus();
                    if(!status.equals(TRANSFER_STATUS_IN_PROGRESS))
                    {
                        if(++failCount>5)
                            break;
                    }
                    
                    // Checked after every pass, so removing the key through onTransferComplete
                    // from another thread ends the loop.
                    synchronized(mTransferInProgress)
                    {
                        if(!mTransferInProgress.containsKey(deviceId + "+" + transferId))
                            isTransferComplete = true;
                    }
                }
                
                // Removes the key however the loop ended, so a later onTransferComplete for this
                // id finds nothing.
                synchronized(mTransferInProgress)
                {
                    if(mTransferInProgress.containsKey(deviceId + "+" + transferId))
                    {
                        mTransferInProgress.remove(deviceId + "+" + transferId);
                    }
                }
                
                
                // status is the last one fetched; after a null re-query it still holds the
                // previous pass's value. Each branch only logs, and an unlisted status falls
                // through without logging.
                if(status.equals(TRANSFER_STATUS_COMPLETED))
                {
                    DebugLog.w(TAG, "inquire transfer progress status = completed!");
                    return;
                }
                else if(status.equals(TRANSFER_STATUS_IN_PROGRESS))
                {
                    DebugLog.w(TAG, "inquire transfer progress status = in progress!");
                    return;
                }
                else if(status.equals(TRANSFER_STATUS_ERROR))
                {
                    DebugLog.w(TAG, "inquire transfer progress err! status = err!");
                    return;
                }
                else if((status.equals(TRANSFER_STATUS_STOPPED))||(status.equals(TRANSFER_STATUS_INVALID)))
                {
                    DebugLog.w(TAG, "inquire transfer progress err! status = stopped!");
                    return;
                }
            }
        }
    }            
}
    
}
