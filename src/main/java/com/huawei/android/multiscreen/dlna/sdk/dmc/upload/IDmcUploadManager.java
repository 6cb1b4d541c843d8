package com.huawei.android.multiscreen.dlna.sdk.dmc.upload;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;

/**
 * Upload operations on a DMS identified by an int device id. Negative device ids are rejected, and
 * methods report failure through return values rather than exceptions.
 */
public interface IDmcUploadManager
{
    /**
     * upload a locally stored file to dms server
     * @param ulDevice the device id of the dms server
     * @param strParentID the id of the parent container to store the file on the dms server
     * @param strFilePathName the name of the file to be uploaded
     * @return transfer id of the uploading process, or a negative number on error
     */
    int uploadLocalFile(int ulDevice, 
            String strParentID, 
            String strFilePathName);
    
    /**
     * upload a remote media file to dms server
     * @param ulDevice the device id of the dms server
     * @param strParentID the id of the parent container to store the file on the dms server
     * @param mediaInfo the media information of the file on other DMS
     * @return transfer id of the uploading process, or a negative number on error
     */
    int uploadRemoteFile(int ulDevice, 
            String strParentID, 
            DmsMediaInfo mediaInfo); 
    
    /**
     * cancel an ongoing uploading operation
     * @param ulDevice the device id of the dms server
     * @param uploadTransferID the transfer id of the ongoing uploading process
     * @return true for success, false otherwise
     */
    boolean cancelUpload(int ulDevice, int uploadTransferID);
    
    /**
     * delete a file on dms server
     * @param ulDevice the device id of the dms server
     * @param strObjectID the object id of the file to delete
     * @return true for success, false otherwise
     */
    boolean deleteDmsFile(int ulDevice, String strObjectID); 
    
    /**
     * move a file from origin directory to a new folder on the dms server
     * @param ulDevice the device id of the dms server
     * @param strObjectID the object id of the file to be moved
     * @param strNewContainerID the object id of the container where the file will be moved to
     * @return new object id of the file after move, or null otherwise
     */
    String moveDmsFile(int ulDevice, String strObjectID, String strNewContainerID);
    
    /**
     * add a listener to listen to transfer progress of the uploadings
     * @param listener the object of the listener implementation
     */
    void addUploadTransferProgressListener(UploadTransferProgressListener listener);
    /**
     * remove a specified listener
     * @param listener the object of the listener implementation
     */
    void removeUploadTransferProgressListener(UploadTransferProgressListener listener);
}
