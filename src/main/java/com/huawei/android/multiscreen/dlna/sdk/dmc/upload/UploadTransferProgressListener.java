package com.huawei.android.multiscreen.dlna.sdk.dmc.upload;

import com.huawei.android.multiscreen.dlna.sdk.common.DlnaUploadTransferProgressInfo;

/**
 * The notification of transfer progress<br>
 */
public interface UploadTransferProgressListener
{
    /**
     * Notify user to transfer progress.
     * 
     * @param transferProgress the instance of DlnaUploadTransferProgressInfo
     * @param errorCodeIn the value of errorCode
     */
    void notifyTransferProgress(DlnaUploadTransferProgressInfo transferProgress, int errorCodeIn);
}
