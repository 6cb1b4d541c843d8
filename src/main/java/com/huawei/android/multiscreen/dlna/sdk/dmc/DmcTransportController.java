/*
 * Controls playback on one remote renderer chosen by device id: each command is checked locally
 * where needed and then passed to a SyncWorkerManager built for that id. The constructor registers
 * a volume listener in the DmcListenerManager singleton, which forwards volume reports to whatever
 * PlayerStateChangedListener startSync installed, so reports arriving before startSync or after
 * stopSync are dropped. startSync hands both listeners to the worker and starts it; stopSync
 * removes them and closes the worker. Time strings for push and seek must pass checkTargetFormat.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.sync.SyncWorkerManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DmcTransportController implements IDmcTransportController, Parcelable
{
    
    /**
     * Holds -1 only until the constructor assigns the real id.
     */
    private int mDeviceID = -1;
    
    private PlayerStateChangedListener mPlayerStateChangedListener;
    
    private SyncFailedListener mSyncFailedListener;
    
    private SyncWorkerManager syncWorkerManager;
    
    public DmcTransportController(int deviceID)
    {
        this.mDeviceID = deviceID;
        syncWorkerManager = new SyncWorkerManager(this.mDeviceID);
        
        // Registered under this device id, so a later controller for the same id replaces this
        // listener; this class never calls removeVolumeChangedListener.
        DmcListenerManager.getInstance().addVolumeChangedListener(mDeviceID, new VolumeChangedListener()
        {
            
            @Override
            public void onVolumeChange(VolumeInfo info)
            {
                
                // Checked because volume reports can arrive before startSync sets the listener or
                // after stopSync clears it.
                if (mPlayerStateChangedListener != null)
                {
                    mPlayerStateChangedListener.onVolumeChanged(info);
                }
                
            }
        });
    }
    
    @Override
    public void startSync(PlayerStateChangedListener listener, SyncFailedListener failedListener)
    {
        // Kept in fields so stopSync can remove the same instances from the worker.
        this.mPlayerStateChangedListener = listener;
        this.mSyncFailedListener = failedListener;
        syncWorkerManager.addStateChangedListener(this.mPlayerStateChangedListener);
        syncWorkerManager.addFaildListener(mSyncFailedListener);
        syncWorkerManager.start();
    }
    
    @Override
    public void stopSync()
    {
        syncWorkerManager.removeStateChangedListener(this.mPlayerStateChangedListener);
        syncWorkerManager.removeFaildListener(this.mSyncFailedListener);
        // Only the state listener is cleared here; mSyncFailedListener keeps its reference.
        this.mPlayerStateChangedListener = null;
        syncWorkerManager.close();
    }
    
    @Override
    public boolean push(MediaInfo media)
    {
        // The one-argument push always starts from zero hours, minutes and seconds, which passes
        // the format check.
        String targetTime = "00:00:00";
        return push(media, targetTime);
    }
    
    @Override
    public boolean push(MediaInfo media, String targetamp)
    {
        if (media == null || media.getMediaInfoType() == null)
        {
            return false;
        }
        
        // Only audio and video targets are checked; an image is pushed with any target string,
        // even null.
        if (media.getMediaInfoType() == EMediaInfoType.AUDIO || media.getMediaInfoType() == EMediaInfoType.VIDEO)
        {
            if (!checkTargetFormat(targetamp))
            {
                return false;
            }
        }
        
        // Periodic sync is stopped before every push, so it stays off afterwards until
        // startProcessSync is called.
        syncWorkerManager.stopProcessSync();
        return syncWorkerManager.push(media, targetamp);
    }
    
    @Override
    public boolean play()
    {
        return syncWorkerManager.play();
    }
    
    @Override
    public boolean pause()
    {
        return syncWorkerManager.pause();
    }
    
    // 时间格式：[时:][分]分:秒[.毫秒]
    private boolean checkTargetFormat(String targetamp)
    {
        
        if (TextUtils.isEmpty(targetamp))
        {
            return false;
        }
        // Optional hours of any length, minutes of one or two digits, two-digit seconds from 00 to
        // 59 and optional three-digit milliseconds: "1:02:03.456" and "5:07" match, while "00:60"
        // fails on the seconds and "1:02.45" fails on the milliseconds.
        String pattern_string = "(([0-9]){1,}:)?([0-5])?[0-9]:[0-5][0-9](\\.([0-9]){3})?";
        Pattern pattern = Pattern.compile(pattern_string);
        Matcher matcher = pattern.matcher(targetamp);
        return matcher.matches();
    }
    
    @Override
    public boolean seek(String targetamp)
    {
        if (!checkTargetFormat(targetamp))
        {
            return false;
        }
        return syncWorkerManager.seek(targetamp);
    }
    
    @Override
    public boolean stop()
    {
        return syncWorkerManager.stop();
    }
    
    @Override
    public boolean setVolume(int targetPercent)
    {
        // Only negative values are rejected; there is no upper bound here, so 150 is passed on to
        // the worker.
        if (targetPercent < 0)
        {
            return false;
        }
        return syncWorkerManager.setVolume(targetPercent);
    }
    
    @Override
    public boolean setNextUri(MediaInfo media)
    {
        boolean ret = false;
        if (media == null)
        {
            return ret;
        }
        // Media carrying metadata go through setNextUri; without metadata only the URL is sent,
        // through setLocalNextUri.
        if (media.getMetaData() != null)
        {
            ret = syncWorkerManager.setNextUri(media);
        }
        else
        {
            ret = syncWorkerManager.setLocalNextUri(media.getUrl());
        }
        return ret;
    }
    
    @Override
    public void startProcessSync()
    {
        syncWorkerManager.startProcessSync();
        
    }
    
    @Override
    public void stopProcessSync()
    {
        syncWorkerManager.stopProcessSync();
    }
    
    @Override
    public PositionInfo getPositionInfo()
    {
        return syncWorkerManager.getPositionInfo();
    }
    
    @Override
    public TransportStateInfo getTransportStateInfo()
    {
        
        return syncWorkerManager.getTransportInfo();
    }
    
    @Override
    public int describeContents()
    {
        // not implementation
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // not implementation
        
    }
    
    @Override
    public VolumeInfo getVolume()
    {
        return syncWorkerManager.getVolume();
    }
    
    public static final Parcelable.Creator<DmcTransportController> CREATOR = new Parcelable.Creator<DmcTransportController>()
    {
        public DmcTransportController createFromParcel(Parcel in)
        {
            return null;
        }
        
        public DmcTransportController[] newArray(int size)
        {
            return null;
        }
    };
    
}
