/*
 * Keeps a controller in step with a DLNA renderer's transport state, and sends push, play, stop
 * and pause commands to that renderer through the DlnaUniswitch JNI singleton. Every command and
 * every poll takes one ReentrantLock with a 4.9 s timeout, so a poll can never run between the
 * steps of a push. A caller that cannot get the lock in time gets false, or its poll is skipped.
 * runSync turns a JNI transport query into a TransportStateInfo and reports to the manager: a
 * changed state goes to performTransportStateChanged, and after three failed queries in a row a
 * single performFaild is sent. lastSetplaytime is stamped by a successful push or play, and lets a
 * poll ignore a STOPPED state seen within five seconds of starting playback.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import android.os.SystemClock;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.huawei.android.multiscreen.dlna.sdk.common.ETransportState;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.util.Util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerStateSynWorker implements IPlayerStateWorker{
    
    /**
     * Receives state changes and failure reports, and stores the URI of the media last pushed.
     */
    protected ISyncWorkerManager manager;
    /**
     * Set once a failure has been reported and cleared by the next successful poll, so each
     * unbroken run of failures is reported once.
     */
    protected boolean isLastFailed = false;
    /**
     * Last state forwarded, or the same state refreshed; new polls are compared with it, and it is
     * null until the first change is forwarded.
     */
    private TransportStateInfo lastPlayStateValue;
    
    /**
     * Shared by runSync, push, play, stop and pause so that only one of them talks to the renderer
     * at a time.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Count of failed polls in a row; a successful poll resets it and the third failure triggers
     * notifyFailed.
     */
    private int errorTimes = 0;
    private int deviceId = -1;
    private static final String TAG = "PlayerStateSynWorker";
    /**
     * Maximum wait for the lock before the call gives up.
     */
    private static final long TIME_OUT_LOCK = 4900L;//ms
    private static final int DLNA_PARA_TYPE_STRING = 0;
    private static final String TRANSPORT_PLAYSPEED = "1";
    /**
     * Passed to dlnaApiDmcSeek as the seek mode, together with DLNA_PARA_TYPE_STRING as the
     * parameter type of the position string.
     */
    private static final int DLNA_SEEK_MODE_REL_TIME = 2;
    /**
     * Wall-clock time in milliseconds of the last successful start of playback, read by
     * syncPlayStateCheck.
     */
    private long lastSetplaytime;
    /**
     * Width in milliseconds of the window after a start in which a polled STOPPED state is
     * ignored.
     */
    private static final int OFFSET_TIME = 5000;
    
    public PlayerStateSynWorker(ISyncWorkerManager manager, int deviceId ){
        this.manager = manager;
        this.deviceId = deviceId;
    }
    
    /**
     * Polls the renderer once and forwards the result; it is meant to be called repeatedly by the
     * sync machinery.
     */
    @Override
    public void runSync(int instanceId) {
        boolean isOnTimeLock = false;
        try{
            // If the lock is not free within 4.9 s this poll is skipped entirely and no failure is
            // counted.
            isOnTimeLock = this.lock.tryLock( TIME_OUT_LOCK, TimeUnit.MILLISECONDS );
            if ( !isOnTimeLock){
                return;
            }
            DebugLog.d(TAG,"runSync->begin,getTransportInfo");
            TransportStateInfo syncValue = getTransportStateInfo(instanceId);
            DebugLog.d(TAG,"runSync,getPlayerState:"+syncValue);
            
            if (syncValue != null ){
                errorTimes = 0;
                isLastFailed = false;
                // 是否播放状态与信号一致.
                this.syncPlayStateCheck(syncValue); 
            } else {
                String msg = "获取播放状态出错";
                // Example: three null results in a row call notifyFailed on the third; a fourth
                // calls it again, but isLastFailed stops a second report.
                errorTimes++;
                DebugLog.e(TAG,msg);
                if (errorTimes >= 3 ){
                    this.notifyFailed();
                }
            }
        } catch (InterruptedException e) {
            DebugLog.e(TAG,"PlayerStateSynWorke.runSync hanppened InterruptedException");
        } catch (Exception e){
            DebugLog.e(TAG,"PlayerStateSynWorke.runSync hanppened Exception");
        } finally {
            // Unlock only when tryLock succeeded, since unlocking a lock this thread does not hold
            // throws.
            if (isOnTimeLock){
                lock.unlock();    
            }
        }
    }

    /**
     * Stops the renderer, sets the new URI, starts playback and, for timed media, seeks to
     * localPositionTime. It returns false as soon as setting the URI or starting playback fails.
     */
    @Override
    public boolean push(int instanceId,MediaInfo media, String localPositionTime) {
        boolean isOnTimeLock = false;
        try {
            isOnTimeLock = lock.tryLock( TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (!isOnTimeLock){
                return false;
            }
            /*
             * 1、停止DLNA播放； 2、播放，本地文件使用private接口，远程文件使用SetTransportUri；
             * 3、使用JNI接口调整位置；
             */
            int operationResult = -1;
            // The result of stop is not checked, so the push continues even if the stop fails.
            DlnaUniswitch.getInstance().dlnaApiDMCSendStop(deviceId, instanceId);            
            if (media.getMediaInfoType() == EMediaInfoType.AUDIO) {
                // Audio only: waits one second after the stop before setting the new URI.
                SystemClock.sleep(1000);
            }
            //播放URL地址
                if (media.isLocalFile()) {
                    // Local files go through the private JNI call, which returns the URI actually
                    // played; a null or empty result aborts the push.
                    String playUri = DlnaUniswitch.getInstance().dlnaApiDmcSetPrivateAVTransportURI(deviceId,instanceId, media.getUrl());
                    if (playUri != null && playUri.length() > 0) {
                        this.manager.setCurrentMedia(playUri);
                        // Stamping the time here means a STOPPED state polled between setting the
                        // URI and playback starting is ignored.
                        this.lastSetplaytime = System.currentTimeMillis();
                    } else {
                        return false;
                    }
                    
                } else { //文件远程URL
                  // Remote files are set by URL and metadata; a return of 0 means success.
                  operationResult = DlnaUniswitch.getInstance().dlnaApiDMCSendSetTransportUri(deviceId,instanceId,
                            media.getUrl(), media.getMetaData());
                    if (operationResult == 0) {
                      String playUri = media.getUrl();
                      this.manager.setCurrentMedia(playUri);
                      this.lastSetplaytime = System.currentTimeMillis();
                    } else {
                        return false;
                    }
                }
            // 播放操作
            operationResult = DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(deviceId, instanceId, TRANSPORT_PLAYSPEED);
            
            // On a failed play the method returns false without seeking; the finally block still
            // releases the lock.
            if (operationResult != 0) {
                return false;
            }
            //跳转到指定位置点播放（仅视频或者音频）
            if (0L != Util.timeStr2TimeSecond(localPositionTime)
                    && media.getMediaInfoType() != EMediaInfoType.IMAGE
                    && media.getMediaInfoType() != EMediaInfoType.FOLDER) {
                    // 最多轮询6次，每次间隔500ms
                    for (int i = 0; i < 6; i++) {
                        // Waits up to six polls, 500 ms apart (about 3 s), for the renderer to
                        // report PLAYING, because the seek is sent only once playback is under
                        // way.
                        TransportStateInfo playState = this.getTransportStateInfo(instanceId);
                        if (playState != null) {
                            if (playState.getTransportState() == ETransportState.PLAYING) {
                                operationResult = DlnaUniswitch.getInstance().dlnaApiDmcSeek(deviceId, instanceId, DLNA_SEEK_MODE_REL_TIME, DLNA_PARA_TYPE_STRING, localPositionTime);
                                // Once PLAYING is seen, the seek result alone decides what push
                                // returns.
                                return operationResult == 0;
                            }
                        }
                        
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // The interrupt is only logged, and polling continues with the next
                            // attempt.
                            DebugLog.e(TAG, "push() happened InterruptedException");
                        }
                    }
            }
        } catch (final InterruptedException e) {
            // tryLock被中断时仍按成功处理
        } finally {
            if (isOnTimeLock){
                lock.unlock();
            }
        }
        // Reached after a push with no seek, after six polls that never saw PLAYING, or after an
        // interrupt while waiting for the lock.
        DebugLog.d(TAG,"play:" + media.getUrl() +","+localPositionTime + "result: true");
        // Stamped again so the five-second window counts from the end of the push sequence.
        this.lastSetplaytime = System.currentTimeMillis();
        return true;
    }

     /**
      * Resumes or starts playback at speed "1" and returns true only when the JNI call returns 0.
      */
     @Override
    public boolean play(int instanceId) {
        boolean isOnTimeLock = false;
        boolean result = false;
        try {
            isOnTimeLock = lock.tryLock( TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (!isOnTimeLock){
                return false;
            }
            int operationResult = DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(deviceId,instanceId,TRANSPORT_PLAYSPEED); //播放速度
            if (operationResult == 0) {
                result = true;
            }else {
                result = false;
            }
            
            DebugLog.d(TAG,"play:"+this.manager.getCurrentMedia());
            if ( result ){
                // Stamped only on success, so a failed play does not hide a later STOPPED state.
                this.lastSetplaytime = System.currentTimeMillis();
            }
        } catch (InterruptedException e){
            DebugLog.e(TAG,"play() has InterruptedException");
        } catch (Exception e){
            DebugLog.e(TAG,"play() has Exception");
        } finally {
            if (isOnTimeLock){
                lock.unlock();    
            }
        }
        DebugLog.d(TAG,"play:"+result);
        return result;
    }

    /**
     * Returns true only when the JNI stop returns 0; it does not touch lastSetplaytime, so a
     * STOPPED state polled later is forwarded unless a play happened within the last five seconds.
     */
    @Override
    public boolean stop(int instanceId) {
        boolean isOnTimeLock = false;
        boolean result = false;
        try {
            isOnTimeLock = lock.tryLock( TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (!isOnTimeLock){
                return false;
            }            
            int operationResult = DlnaUniswitch.getInstance().dlnaApiDMCSendStop(deviceId,instanceId);           
            if (operationResult == 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (final InterruptedException e) {
            DebugLog.e(TAG, "stop() has InterruptedException");
        } catch (final Exception e) {
            DebugLog.e(TAG, "stop() has Exception");
        } finally {
            if (isOnTimeLock) {
                lock.unlock();
            }
        }
        DebugLog.d(TAG,"sendStop:"+result);
        return result;
    }

    /**
     * Returns true only when the JNI pause returns 0; the PAUSED_PLAYBACK state reaches the
     * manager through a later poll.
     */
    @Override
    public boolean pause(int instanceId) {
        boolean isOnTimeLock = false;
        boolean result = false;
        try {            
            isOnTimeLock = lock.tryLock( TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (!isOnTimeLock){
                return false;
            }            
            int operationResult = DlnaUniswitch.getInstance().dlnaApiDmcPause(deviceId,instanceId);           
            if (operationResult == 0) {
                result = true;
            } else{
                result = false;
            }
        } catch (final InterruptedException e) {
            DebugLog.e(TAG, "pause() has InterruptedException");
        } catch (final Exception e) {
            DebugLog.e(TAG, "pause() has Exception");
        } finally {
            if (isOnTimeLock) {
                lock.unlock();
            }
        }
        DebugLog.d(TAG,"pause:"+result);
        return result;
    }

    /**
     * Queries directly, without the lock and without touching lastPlayStateValue or the error
     * counters.
     */
    @Override
    public TransportStateInfo getPlayerState(int instanceId) {
        return getTransportStateInfo(instanceId);
    }

    /**
     * Returns null when the JNI result is null or its return value is nonzero; any renderer state
     * not listed below maps to INVALID.
     */
    private TransportStateInfo getTransportStateInfo(int instanceId) {
        com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo result = null;

        DLNATransportInfo transport = DlnaUniswitch.getInstance().dlnaApiDmcGetTransportInfo(deviceId,instanceId);
        if (transport != null) {
            if (transport.getReturnValue() == 0) {
                result = new com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo();
                switch (transport.getTranState()) {
                    case STOPPED:
                        result.setTransportState(ETransportState.STOPPED);
                        break;
                    case PLAYING:
                        result.setTransportState(ETransportState.PLAYING);
                        break;
                    case PAUSED_PLAYBACK:
                        result.setTransportState(ETransportState.PAUSED_PLAYBACK);
                        break;
                    case PAUSED_RECODING:
                        result.setTransportState(ETransportState.PAUSED_RECODING);
                        break;
                    case NO_MEDIA_PRESENT:
                        result.setTransportState(ETransportState.NO_MEDIA_PRESENT);
                        break;
                    default:
                        result.setTransportState(ETransportState.INVALID);
                        break;
                }
            }
        }
        return result;
    }
    
    /**
     * Only PLAYING, STOPPED and PAUSED_PLAYBACK are forwarded; other states are dropped and leave
     * lastPlayStateValue unchanged.
     */
    private void syncPlayStateCheck(TransportStateInfo transportInfo){
        if (transportInfo.getTransportState().equals(ETransportState.PLAYING)
                || transportInfo.getTransportState().equals(ETransportState.STOPPED)
                || transportInfo.getTransportState().equals(ETransportState.PAUSED_PLAYBACK)) {
            //切换文件的时候播放器可能会出现先stop后play的情况，这里屏蔽stop消息
            if (transportInfo.getTransportState().equals(ETransportState.STOPPED)) {
                long nowTime = System.currentTimeMillis();
                DebugLog.d(TAG,"stop between play time:"+(nowTime-this.lastSetplaytime));
                // Example: play was stamped at 10000 ms and STOPPED is polled at 13000 ms; 3000 <
                // 5000, so it is ignored. At 16000 ms it would be forwarded.
                if (nowTime-this.lastSetplaytime < OFFSET_TIME) {
                    //最近播放，使用当前播放，不使用收到的播放状态。
                    return;
                }
            }
        	nofityChanged(transportInfo);
        } 
    }

    //有错误的通知处理
    private void notifyFailed() {
        // Only the first failure of a run is reported; the message carries the last state that was
        // forwarded.
        if (!this.isLastFailed) {
            this.isLastFailed = true;
            SyncFaildMessage faildMessage = new SyncFaildMessage();
            faildMessage.setLastValue(this.lastPlayStateValue);
            faildMessage.setMessage("call JNI->getPlayStateInfo faild");
            this.manager.performFaild(ESyncFailedType.System,faildMessage);
        }
    }

    /**
     * Removes duplicates: a state equal to the last one only replaces the stored value, while a
     * first or different state is sent on. Example: PLAYING, PLAYING, PAUSED_PLAYBACK gives two
     * notifications.
     */
    private void nofityChanged(TransportStateInfo transportInfo) {
        ETransportState transportState = transportInfo.getTransportState();
        if (this.lastPlayStateValue == null) {
            this.notifyChanged(transportInfo);
        } else {
            ETransportState lastState = this.lastPlayStateValue.getTransportState();
            // A stored value with a null state counts as a change.
            if (lastState != null && lastState.equals(transportState)) {
                this.lastPlayStateValue = transportInfo;
            } else {
                this.notifyChanged(transportInfo);
            }
        }
    }

   
    private void notifyChanged( TransportStateInfo newTransportInfo ){
        // Stored before the manager is called, so getLastValue already returns the new state
        // inside the callback.
        this.lastPlayStateValue = newTransportInfo;
        this.manager.performTransportStateChanged(newTransportInfo);
    }

    /**
     * Returns the last forwarded or refreshed state, or null before any has been forwarded.
     */
    @Override
    public Object getLastValue() {
        return this.lastPlayStateValue;
    }
}
