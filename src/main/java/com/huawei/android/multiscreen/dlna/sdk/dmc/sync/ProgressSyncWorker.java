/*
 * Polls one DLNA renderer's playback position through the native DlnaUniswitch layer and reports
 * changes, media switches and failures to an ISyncWorkerManager. Each runSync call reads the
 * position with getPositionInfo, compares it with the last successful reading, and either stores
 * it quietly or reports it after filtering. A reading is filtered when it lands right after a
 * seek, or when it is zero after play. One ReentrantLock, taken with a 4.9 second tryLock,
 * serializes runSync, seek and external lockProcess/unlockProcess callers, while processFlag
 * switches polling off and on.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.util.Util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 该类的主要功能是同步进度相关消息
 *
 */
public class ProgressSyncWorker implements IProgressSyncWorker
{
    private static String TAG = "ProgressSyncWorker";

    /**
     * Set when a failure is reported and cleared on the next successful read, so performFaild
     * fires once per run of consecutive failures.
     */
    protected boolean isLastFailed = false;

    // 失败的情况下，保存上一次成功时设备的进度，但是不用保存时间，失败不会刷新上次的时间
    private PositionInfo lastSucessValue;

    /**
     * False after construction and after notifyPlay; while false, zero-position readings are
     * filtered, and the first reading that passes the zero check sets it to true.
     */
    private boolean isFirstNonZeroFromPlay;

    // Seek的信息
    private int lastSeekValue;
    
    /**
     * Wall-clock milliseconds of the last successful seek; while it is 0 the elapsed time is huge,
     * so the seek window in isNeedFilter never applies.
     */
    private long lastSeekTime;
    
    /**
     * Reentrant, so a thread that already holds it through lockProcess can still call seek or
     * runSync without deadlocking.
     */
    private ReentrantLock lock = new ReentrantLock();
    
    // 同步线程的抽象
    protected ISyncWorkerManager manager;

    // 进度同步时间1秒
    private final static long OFFSET_TIME = 1 * 1000;

    /**
     * 4900 ms; on timeout seek returns false, runSync skips the round and lockProcess returns
     * false.
     */
    private final static long TIME_OUT_LOCK = 5000 - 100;
    
    private boolean processFlag = true;
    
    private int deviceId;
    
    /**
     * Counts consecutive failed reads; it is reset to 0 by any successful read.
     */
    int errorTimes = 0;

    public ProgressSyncWorker(ISyncWorkerManager manager, int deviceId)
    {
        super();
        isFirstNonZeroFromPlay = false;
        this.deviceId = -1;
        this.manager = manager;
        this.deviceId = deviceId;
    }

    /**
     * Null until notifyPlay or the first successful poll; it is not updated by failed or filtered
     * polls.
     */
    @Override
    public PositionInfo getLastValue()
    {
        return lastSucessValue;
    }

    /**
     * The target is converted to milliseconds before the native call, so that a successful seek
     * can record where playback should now be.
     */
    @Override
    public boolean seek(int idInstance, int unitType, int unitDevice, String position)
    {
        // 恢复进度任务状态
        processFlag = true;
        
        // 目标进度（毫秒）
        int seekValue = (int) Util.timeStr2TimeSecond(position) * 1000;

        boolean succ = false;

        boolean isLock = false;

        try
        {
            // Holding the lock keeps a poll from reading the old position while the seek is being
            // sent.
            isLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if(!isLock){
                return false;
            }
            
            int ret = DlnaUniswitch.getInstance().dlnaApiDmcSeek(deviceId, idInstance, unitType, unitDevice, position);
            // A native return of 0 is the only success; timeout, a non-zero return and exceptions
            // all yield false.
            if (ret == 0)
            {
                succ = true;
            }
            // 调用底层失败，那么不需要记录seek值
            if(succ){
                // 记录seek进度和时间
                notifySeek(seekValue);
            }
            
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "seek() has InterruptedException");
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "seek() has Exception");
        }
        finally
        {
            if (isLock)
            {
                lock.unlock();
            }
        }
        
        DebugLog.d(TAG, "seek:" + succ+"进度："+position);
        return succ;
    }

    @Override
    public void stopProcessSync()
    {
        processFlag = false;
    }
    
    @Override
    public void startProcessSync()
    {
        processFlag = true;
    }

    /**
     * A true result means the caller holds the lock and must call unlockProcess; until then polls
     * and seeks from other threads wait up to the timeout.
     */
    @Override
    public boolean lockProcess(){

        boolean isLock = false;
        try
        {
          
            isLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
           
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "lockProcess has InterruptedException");
        } 

        return isLock;
    }

    @Override
    public void unlockProcess()
    {
        // ReentrantLock.unlock throws IllegalMonitorStateException if the calling thread does not
        // hold the lock, so this must follow a successful lockProcess.
        lock.unlock();
    }
    
    @Override
    public void notifyPlay(String currentPosition)
    {
        // Re-arms zero filtering: a 0 reading just after play is dropped until a non-zero one
        // arrives.
        isFirstNonZeroFromPlay = false;
        
        // The new value carries only the rel time, with empty duration and URI, so the next poll
        // always counts as different and is reported.
        lastSucessValue = new PositionInfo();
        
        lastSucessValue.setRelTime(currentPosition);
        
    }
    
    @Override
    public void notifySeek(int seek){
        lastSeekValue = seek;
        lastSeekTime = System.currentTimeMillis();
    }
    

    @Override
    public PositionInfo getPositionInfo(int instanceID)
    {

        // Null when the native result is missing or its return value is non-zero; callers treat
        // null as a failed read.
        PositionInfo positionInfoG = null;

        DLNAPositionInfo positionInfo =
                DlnaUniswitch.getInstance().dlnaApiDmcGetPositionInfo(deviceId, instanceID);

        // 获取进度同步
        if ((positionInfo != null) && (positionInfo.getReturnValue() == 0))
        {
            positionInfoG = new PositionInfo();
            positionInfoG.setRelTime(positionInfo.getRelTime());
            positionInfoG.setTrackDur(positionInfo.getTrackDur());
            positionInfoG.setTrackMetaData(positionInfo.getTrackMetaData());
            positionInfoG.setTrackURI(positionInfo.getTrackURI());
        }

        return positionInfoG;
    }

    @Override
    public void runSync(int instanceID)
    {
                
        boolean isLock = false;
        try
        {
            DebugLog.d(TAG, "runSync->begin,in thread");     
            // The lock is taken before processFlag is checked, so a stop requested while this
            // thread waited still skips the round.
            isLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (!isLock)
            {
                return;
            }

            if(!processFlag){
                return;
            }
            
            DebugLog.d(TAG, "runSync->begin,getPositionInfo");

            PositionInfo positionInfo = getPositionInfo(instanceID);

            if (positionInfo != null)
            {
                isLastFailed = false;
                errorTimes = 0;
                
                DebugLog.d(TAG, "runSync->getPositionInfo:" + positionInfo.getTrackURI());
                DebugLog.d(TAG, "runSync->getPositionInfo:" + positionInfo.getRelTime());
                
                // 比较上次成功进度获取和本次成功进度获取信息是否相同
                boolean isDifferentBetweenLastTime = isDifferentBetweenLastTime(positionInfo);

                // Only rel time, duration and URI are compared; a change in track metadata alone
                // does not count as different.
                if (isDifferentBetweenLastTime)
                {
                    // 媒体与当前媒体不一致时，视为被其他DMC抢占，通知媒体变化
                    if (!positionInfo.getTrackURI().equals(manager.getCurrentMedia()))
                    {
                        SyncFaildMessage faildMessage = new SyncFaildMessage();
                        faildMessage.setLastValue(lastSucessValue);
                        faildMessage.setMessage("call JNI->DeviceSteal faild");
                        
                        manager.performMediaChanged(Util.parseMediaInfoFromXml(positionInfo.getTrackMetaData()));

                       
                        DebugLog.d(TAG, "runSync退出轮训，原因是媒体信息不一致，被其他dmc抢占"+ manager.getCurrentMedia());
                    }
                    
                    // Checked again after the manager callback, so a stop issued during
                    // performMediaChanged ends this round before any position is reported.
                    if(!processFlag){
                        return;
                    }
                    
                    // 先进行不通过条件过滤
                    if (isNeedFilter(positionInfo))
                    {
                        return;
                    }                  

                    
                    // 如果获得的进度和上次不相同，那么刷新变化
                    notifyChanged(positionInfo);

                }
                else
                {
                    // 如果获取到的信息和上次信息相同，那么我们需要刷新，但是不需要回调
                    lastSucessValue = positionInfo;
                }
            }
            else
            {
                    errorTimes++;
                    //出错，但是还不能标记出错
                    DebugLog.w(TAG, "获取播放进度出错");
                    // Failures 1 and 2 return silently; the third reports, and the fourth and
                    // later are suppressed by isLastFailed until a success.
                    if(errorTimes < 3){
                        return;
                    }
                    //依然出错，标记出错
                    if (!isLastFailed)
                    {
                        isLastFailed = true;
                        SyncFaildMessage faildMessage = new SyncFaildMessage();
                        faildMessage.setLastValue(lastSucessValue);
                        faildMessage.setMessage("call JNI->getPositionInfo faild");
                        manager.performFaild(ESyncFailedType.System, faildMessage);
                    }
            }
        }
        catch (InterruptedException e)
        {
            DebugLog.e(TAG, "runSync() happened InterruptedException");  
        }
        catch (Exception e1)
        {
            DebugLog.e(TAG, "runSync() happened Exception");   
        }
        finally
        {

            if (isLock)
            {
                lock.unlock();
            }
        }
    }

    /**
     * The value is stored before the callback so getLastValue already matches what listeners
     * receive.
     */
    private void notifyChanged(PositionInfo positionInfo)
    {
        // 发送回调
        lastSucessValue = positionInfo;
        manager.performPositionChanged(positionInfo);
    }

    /**
     * Example: a seek to 60000 ms at time T, then a poll at T+500 reading 30000 ms: the gap of
     * 30000 is over 1000 and the elapsed 500 is under 1000, so it is filtered as a stale pre-seek
     * reading; the same poll at T+1500 passes.
     */
    private boolean isNeedFilter(PositionInfo positionInfo)
    {
        boolean isNeedFilter = true;
        int seekValue = (int) Util.timeStr2TimeSecond(positionInfo.getRelTime()) * 1000;
        DebugLog.d(TAG, "isNeedFilter,时间偏差："+(System.currentTimeMillis() - lastSeekTime)+ "进度偏差："+(seekValue - lastSeekValue) );
        if( (Math.abs(seekValue - lastSeekValue) >OFFSET_TIME) && ( System.currentTimeMillis() - lastSeekTime <OFFSET_TIME)){
            DebugLog.d(TAG, "isNeedFilter,时间和进度偏差为1秒内，过滤内容："+positionInfo);
        }
        else{
            // 播放后进度为0要过滤

            if (seekValue == 0 && !isFirstNonZeroFromPlay)
            {
                DebugLog.d(TAG, "isNeedFilter,播放之后为0的进度过滤，过滤内容："+positionInfo);

            }
            else
            {
                isFirstNonZeroFromPlay = true;
                
                isNeedFilter = false;
            }    
        }
        
        return isNeedFilter;
    }

    /**
     * Returns false only when the previous value has non-empty rel time, duration and URI and all
     * three equal the new reading; a null previous value or any empty field counts as different.
     */
    private boolean isDifferentBetweenLastTime(PositionInfo positionInfo)
    {
        boolean isDifferent = false;

        if (lastSucessValue != null)
        {
            String lastCurTime = lastSucessValue.getRelTime();
            
            String lastDurTime = lastSucessValue.getTrackDur();
            
            String lastCurUri = lastSucessValue.getTrackURI();
            
            if (!TextUtils.isEmpty(lastCurTime) && !TextUtils.isEmpty(lastDurTime)
                    && !TextUtils.isEmpty(lastCurUri) && lastCurUri.equals(positionInfo.getTrackURI()) 
                    && lastCurTime.equals(positionInfo.getRelTime())
                    && lastDurTime.equals(positionInfo.getTrackDur()))
            {
                // 不同时才同步
                isDifferent = false;
            }
            else
            {
                isDifferent = true;
            }
        }
        else
        {
            isDifferent = true;
        }

        return isDifferent;
    }

}
