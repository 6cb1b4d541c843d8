/*
 * Controls playback on one remote renderer device and keeps listeners told of its state. Control
 * calls such as push, play, pause, seek and volume go to three worker objects built in the
 * constructor. Two background threads poll the progress and transport-state workers, and changes
 * come back through the perform* callbacks to the registered listeners. Three flags decide whether
 * polling runs: startFlag records that start was requested, shoudRunning records whether the last
 * push or play succeeded, and isThreadRunning records that the threads were launched.
 * setShoudRunning starts or closes polling when these disagree.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import com.huawei.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 媒体播放状态更新管理器
 */
public class SyncWorkerManager implements ISyncWorkerManager
{
    /**
     * 打印日志的tag
     */
    private static final String TAG = "SyncWorkerManager";
    
    /**
     * Instance id passed to every worker and native call; it is always 0 here.
     */
    private static final int instanceId = 0;
    
    /**
     * Channel argument passed with every volume read and write made by this manager.
     */
    private static final int TRANSPORT_CHANNEL = 6;

    /**
     * 进度更新器
     */
    private IProgressSyncWorker processWorker;
    
    /**
     * 播放状态更新器
     */
    private IPlayerStateWorker playerStateWorker;

    /**
     * 音量大小更新器
     */
    private IVolumeSyncWorker volumeWorker;

    /**
     * A negative id makes start return without launching threads and makes push skip the worker
     * call.
     */
    private int deviceId = -1;
    
    /**
     * 播放状态监听器
     */
    private List<PlayerStateChangedListener> playerStateListenerList = new ArrayList<PlayerStateChangedListener>();
    /**
     * 同步异常监听器
     */
    private List<SyncFailedListener> syncFailedListenerList = new ArrayList<SyncFailedListener>();
    
    /**
     * 线程运行状态标记
     */
    private boolean isThreadRunning;
    /**
     * Only stored and returned by setCurrentMedia and getCurrentMedia; no other method here reads
     * it.
     */
    private String currentMedia;
    
    /**
     * 同步进度信息的线程
     */
    private volatile Thread threadProcess;

    /**
     * 同步播放状态信息的线程
     */
    private volatile Thread threadPlayingState;
    
    /**
     * Set from the result of push and play through setShoudRunning, and cleared by stop; start
     * launches threads only while it is true.
     */
    private boolean shoudRunning;
    /**
     * 启动同步的开关，在start函数开始运行之后标记为true，如果出现异常，则此不做恢复
     */
    private boolean startFlag;
    
    /**
     * Parameter-type code handed to processWorker.seek together with the position string.
     */
    private static final int DLNA_PARA_TYPE_STRING = 0;
    
    /**
     * Seek-mode code handed to processWorker.seek by seek().
     */
    private static final int DLNA_SEEK_MODE_REL_TIME = 2;

    /**
     * Builds the three workers with this manager and the same device id; no polling thread starts
     * until start() runs with shoudRunning already true.
     */
    public SyncWorkerManager(int deviceID)
    {
        this.deviceId = deviceID;
        processWorker = new ProgressSyncWorker(this, deviceID);
        playerStateWorker = new PlayerStateSynWorker(this, deviceID);
        volumeWorker = new VolumeSyncWorker(this, deviceID);
    }
    
    /**
     * 对播放状态变化的监听
     * @param listener 监听器
     */
    @Override
    public void addStateChangedListener(PlayerStateChangedListener listener)
    {
        // Null listeners are ignored; duplicates are not checked, so a listener added twice
        // receives each event twice.
        if (listener != null)
        {
            // Locks the same monitor that the perform* loops hold, so registration from another
            // thread waits until any dispatch in progress ends.
            synchronized (playerStateListenerList)
            {
                playerStateListenerList.add(listener);
            }
        }
    }
    
    /**
     * 取消对播放状态变化的监听
     * @param listener 监听器
     */
    @Override
    public void removeStateChangedListener(PlayerStateChangedListener listener)
    {
        if (listener != null)
        {
            synchronized (playerStateListenerList)
            {
                // ArrayList.remove drops only the first matching entry, so a listener added twice
                // stays registered once.
                playerStateListenerList.remove(listener);
            }
        }
    }
    
    /**
     * 对状态同步异常的监听
     * @param listener 监听器
     */
    @Override
    public void addFaildListener(SyncFailedListener listener)
    {
        // Same rules as for state listeners: null is ignored and duplicates are kept.
        if (listener != null)
        {
            synchronized (syncFailedListenerList)
            {
                syncFailedListenerList.add(listener);
            }
        }
    }
    
    /**
     * 取消对状态同步异常的监听
     * @param listener 监听器
     */
    @Override
    public void removeFaildListener(SyncFailedListener listener)
    {
        if (listener != null)
        {
            synchronized (syncFailedListenerList)
            {
                syncFailedListenerList.remove(listener);
            }
        }
    }
    
    /**
     * 启动同步控制功能的主方法，这个方法根据 shoudRunning ,startFlag,isThreadRunning集中标记来调用<br>
     * 根据不同标记，start,stop,close等方法进行控制
     */
    @Override
	public void start()
    {
        // Set before the checks, so even when start returns early a later successful push or play
        // reaches checkStart with startFlag true and launches the threads.
        startFlag = true;
        if (deviceId < 0)
        {
            return;
        }
        
        // Prevents a second pair of pollers, and defers launch until a push or play has succeeded.
        if (isThreadRunning || !shoudRunning)
        {
            return;
        }
        
        // Set before the threads start so their while conditions hold from the first pass.
        isThreadRunning = true;
        startProcessThread();
        startPlayingStateThread();
        
    }

    /**
     * 设置某一个媒体数据，准备播放
     * @param media 媒体
     */
    @Override
	public boolean push(MediaInfo media, String localPositionTime)
    {
        boolean result = true;
        if (media == null)
        {
            result = false;
        }
        else
        {
            result = false;
            // If lockProcess returns false, the push is skipped and result stays false.
            boolean lock  = processWorker.lockProcess();
            if(lock)
            {
                DebugLog.d(TAG, "play:" + media.getUrl() + "," + localPositionTime);
                if (deviceId >= 0)
                {
                    result = playerStateWorker.push(instanceId, media, localPositionTime);
                }
                // Unlock runs only on the path where the lock was obtained, after the push attempt
                // whatever its result.
                processWorker.unlockProcess();
            }
            
            if (result)
            {
                // After a successful push, progress sync resumes and the progress worker gets the
                // local start position.
                processWorker.startProcessSync();
                processWorker.notifyPlay(localPositionTime);
            }
            // true may launch the pollers through checkStart; false closes running pollers through
            // checkStop.
            setShoudRunning(result);
            if (result)
            {
            	// The volume is read on its own thread, so push returns without waiting for the
            	// device.
            	getVolumeFromAction();
            }
        }
        return result;
    }

    /**
     * 播放
     */
    @Override
	public boolean play()
    {
        // Like push, the result drives polling; pause does not touch shoudRunning, so polling goes
        // on while paused.
        boolean result = playerStateWorker.play(instanceId);
        setShoudRunning(result);
        if(result)
        {
            processWorker.startProcessSync();
        }
        return result;
    }

    /**
     * 暂停播放
     */
    @Override
	public boolean pause()
    {
        return playerStateWorker.pause(instanceId);
    }

    /**
     * 跳转到指定时间
     * @param position 位置信息
     */
    @Override
	public boolean seek(String position)
    {
        // Delegates to the progress worker with the relative-time seek mode; the position string
        // is not checked here.
        return processWorker.seek(instanceId, DLNA_SEEK_MODE_REL_TIME, DLNA_PARA_TYPE_STRING, position);
    }
    
    /**
     * 设置音量
     * @param volume 音量大小
     */
    @Override
	public boolean setVolume(int volume)
    {
        boolean result;
        // Negative volumes are rejected without a device call; no upper bound is checked here.
        if (volume >= 0)
        {
            result = volumeWorker.setVolume(instanceId, TRANSPORT_CHANNEL, volume);
        }
        else
        {
            result = false;
        }
        return result;
    }
    
    /**
     * 设置投屏时本地媒体的路径
     * @param localUri 本地媒体路径
     */
    @Override
	public boolean setLocalNextUri(String localUri)
    {
        boolean result;
        
        // A native return code of 0 counts as success and any other code gives false; localUri is
        // passed unchecked.
        result = 0 == DlnaUniswitch.getInstance().dlnaApiDmcSetNextLocalFileTransferURI(
                deviceId, instanceId, localUri);
        
        return result;
    }
    
    /**
     * 设置下一个媒体地址
     * @param media  媒体信息
     */
    @Override
	public boolean setNextUri(MediaInfo media)
    {
        boolean result;
        // A null media returns false without a native call; otherwise its URL and metadata are
        // sent.
        if (null != media)
        {
            result = 0 == DlnaUniswitch.getInstance().dlnaApiDmcSetNextAVTransportURI(deviceId, instanceId, media.getUrl(), media.getMetaData());
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * 停止播放
     */
    @Override
	public boolean stop()
    {
        // All three flags are cleared, so a later successful push alone cannot restart polling:
        // checkStart needs startFlag, which only start() sets again.
        isThreadRunning = false;
        startFlag = false;
        shoudRunning = false;
        // Pollers are interrupted first, then the renderer is told to stop; the return value
        // reflects only the native stop.
        return playStateAndProcessStop();
    }

    /**
     * 获取播放状态信息内容
     * @return 播放状态信息内容
     */
    @Override
	public TransportStateInfo getTransportInfo()
    {
        return playerStateWorker.getPlayerState(instanceId);
    }

    /**
     * 获取播放进度信息内容
     * @return 播放进度信息内容
     */
    @Override
	public PositionInfo getPositionInfo()
    {
        return processWorker.getPositionInfo(instanceId);
    }
    
    /**
     * 根据设备的编号获取音量值
     * @return 音量大小
     */
    @Override
	public VolumeInfo getVolume()
    {
        return volumeWorker.getVolumeInfo(instanceId, TRANSPORT_CHANNEL);
    }

    // 以下内容为实现原理实现的监听器
    /**
     * 播放进度信息变化时的通知方法
     * @param position 播放进度信息
     */
    @Override
    public void performPositionChanged(PositionInfo position)
    {
        // A null position notifies no one. Dispatch runs on the calling thread while holding the
        // list monitor. Catching Throwable means even an Error from one listener only removes that
        // listener, and the others still get the event.
        if (position != null)
        {
            synchronized (playerStateListenerList)
            {
                for (Iterator<PlayerStateChangedListener> iterator = playerStateListenerList.iterator(); iterator.hasNext();)
                {
                    PlayerStateChangedListener listener = iterator.next();
                    if (listener != null)
                    {
                        try
                        {
                            DebugLog.d(TAG, "performPositionChanged:" + position);
                            listener.onPositionChanged(position);
                        }
                        catch (Throwable e)
                        {
                            // 异常直接去除此监听器
                            iterator.remove();
                            DebugLog.e(TAG, "performPositionChanged", e);
                        }
                    }
                    else
                    {
                        // 如果此监听器为空，直接去除这个监听器
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 播放状态信息变化时的通知方法
     * @param transportinfo 播放状态信息
     */
    @Override
    public void performTransportStateChanged(TransportStateInfo transportinfo)
    {
        // Same dispatch rules as position changes: null input is ignored, and null or throwing
        // listeners are removed while iterating.
        if (transportinfo != null)
        {
            synchronized (playerStateListenerList)
            {
                for (Iterator<PlayerStateChangedListener> iterator = playerStateListenerList.iterator(); iterator.hasNext();)
                {
                    PlayerStateChangedListener listener = iterator.next();
                    if (listener != null)
                    {
                        try
                        {
                            DebugLog.d(TAG, "performTransportStateChanged:" + transportinfo);
                            listener.onTransportStateChanged(transportinfo);
                        }
                        catch (Throwable e)
                        {
                            // 异常直接去除此监听器
                            iterator.remove();
                            DebugLog.e(TAG, "performTransportStateChanged", e);
                        }
                    }
                    else
                    {
                        // 如果此监听器为空，直接去除这个监听器
                        iterator.remove();
                    }
                }
            }
        }
    }
    
    /**
     * 音量变化时的通知方法
     * @param volume 音量信息
     */
    @Override
    public void performVolumeChanged(VolumeInfo volume)
    {
        // Same dispatch rules as the other state callbacks; getVolumeFromAction calls this from
        // its own thread.
        if (volume != null)
        {
            synchronized (playerStateListenerList)
            {
                for (Iterator<PlayerStateChangedListener> iterator = playerStateListenerList.iterator(); iterator.hasNext();)
                {
                    PlayerStateChangedListener listner = iterator.next();
                    if (listner != null)
                    {
                        try
                        {
                            DebugLog.d(TAG, "performVolumeChanged:" + volume);
                            listner.onVolumeChanged(volume);
                        }
                        catch (Throwable e)
                        {
                            // 异常直接去除此监听器
                            iterator.remove();
                            DebugLog.e(TAG, "performVolumeChanged", e);
                        }
                    }
                    else
                    {
                        // 如果此监听器为空，直接去除这个监听器
                        iterator.remove();
                    }
                }
            }
        }
    }
    
    /**
     * 媒体信息变化时的通知方法
     * @param media 媒体信息
     */
    @Override
    public void performMediaChanged(MediaInfo media)
    {
        // Same dispatch rules as the other state callbacks, using the state-listener list and
        // lock.
        if (media != null)
        {
            synchronized (playerStateListenerList)
            {
                for (Iterator<PlayerStateChangedListener> iterator = playerStateListenerList.iterator(); iterator.hasNext();)
                {
                    PlayerStateChangedListener listener = iterator.next();
                    if (listener != null)
                    {
                        try
                        {
                            DebugLog.d(TAG, "performMediaChanged:" + media);
                            listener.onMediaChanged(media);
                        }
                        catch (Throwable e)
                        {
                            // 异常直接去除此监听器
                            iterator.remove();
                            DebugLog.e(TAG, "performMediaChanged", e);
                        }
                    }
                    else
                    {
                        // 如果此监听器为空，直接去除这个监听器
                        iterator.remove();
                    }
                }
            }
        }
    }

    // 同步异常
    /**
     * 同步异常时的通知方法
     * @param failedType
     *            错误类型
     * @param value
     *            同步异常信息，当failedType为System时候，其中的lastValue为空
     */
    @Override
    public void performFaild(ESyncFailedType failedType, SyncFaildMessage value)
    {
        // Unlike the state callbacks, there is no null check on failedType or value; both reach
        // the listeners as passed.
        synchronized (syncFailedListenerList)
        {
            for (Iterator<SyncFailedListener> iterator = syncFailedListenerList.iterator(); iterator.hasNext();)
            {
                SyncFailedListener listener = iterator.next();
                if (listener != null)
                {
                    try
                    {
                        DebugLog.d(TAG, "performFaild:" + value);
                        listener.OnFaild(failedType, value);
                    }
                    catch (Throwable e)
                    {
                        // 异常直接去除此监听器
                        iterator.remove();
                        DebugLog.e(TAG, "performFaild", e);
                    }
                }
                else
                {
                    // 如果此监听器为空，直接去除这个监听器
                    iterator.remove();
                }
            }
        }
    }
    
    /**
     * 停止同步进度内容
     */
    @Override
	public void stopProcessSync()
    {
        processWorker.stopProcessSync();
    }
    
    /**
     * 开始同步进度内容
     */
    @Override
	public void startProcessSync()
    {
        processWorker.startProcessSync();
    }
    
    /**
     * 设置当前媒体地址
     * @param currentUri 媒体地址
     */
    @Override
	public void setCurrentMedia(String currentUri)
    {
        this.currentMedia = currentUri;
    }
    
    /**
     * 获得当前媒体地址
     * @return 媒体地址
     */
    @Override
	public String getCurrentMedia()
    {
        return currentMedia;
    }
    
    /**
     * 同步控制异常的方法<br>
     * 通过回调方法将System类型的同步异常通知给监听器
     * @param e 异常对象
     */
    public void sendFaildMessage(Exception e)
    {
        // Each report built here has type System, a null last value and the fixed text Sync Faild,
        // matching the contract documented on performFaild.
        SyncFaildMessage faildMessage = new SyncFaildMessage();
        faildMessage.setLastValue(null);
        faildMessage.setMessage("Sync Faild");
        performFaild(ESyncFailedType.System, faildMessage);
    }
    
    /**
     * 停止功能
     */
    @Override
	public void close()
    {
        // Unlike stop, close leaves shoudRunning unchanged and sends no native stop; it only ends
        // polling.
        isThreadRunning = false;
        startFlag = false;
        syncWorkerThreadStop();
    }
    
    /**
     * 获取是否应运行的标记
     * @return 是否应运行的标记
     */
    public boolean isShoudRunning()
    {
        return shoudRunning;
    }
    
    /**
     * 设置是否应运行的标记
     * @param shoudRunning 是否应运行的标记
     */
    public void setShoudRunning(boolean shoudRunning)
    {
        // Example: start() ran before any push, so startFlag is true but no threads run; a later
        // push returning true calls this with true, checkStart sees all conditions met and calls
        // start(), which launches both loops.
        this.shoudRunning = shoudRunning;
        if (shoudRunning)
        {
            checkStart();
        }
        else
        {
            checkStop();
        }
    }
    
    /**
     * 进度同步控制的逻辑方法
     */
    private void runSyncProcess()
    {
        // The loop ends when isThreadRunning is cleared or this thread is no longer the registered
        // one; interrupt alone only cuts the current sleep short.
        while (isThreadRunning && Thread.currentThread() == threadProcess)
        {
            try
            {
                // One progress poll per pass, then about one second of sleep before the next.
                processWorker.runSync(instanceId);
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // The interrupt is only logged; the loop condition is checked again, and the loop
                // keeps polling if the flag and thread identity still hold.
                DebugLog.e(TAG, "runSyncProcess happened InterruptedException");
            }
            catch (Exception ex)
            {
                // Other exceptions go to the failure listeners as a System failure, and polling
                // continues.
                sendFaildMessage(ex);
            }
        }
    }
    
    /**
     * 媒体状态更新同步的控制逻辑方法
     */
    private void runSyncPlayingState()
    {
        // Same loop shape as runSyncProcess, but the transport state is polled about every 600 ms.
        while (isThreadRunning && Thread.currentThread() == threadPlayingState)
        {
            try
            {
                // Transport-state poll for this pass; an exception here skips the sleep and goes
                // to the catch blocks.
                playerStateWorker.runSync(instanceId);
                Thread.sleep(600);
            }
            catch (InterruptedException e)
            {
                DebugLog.e(TAG, "runSyncPlayingState happened InterruptedException");
            }
            catch (Exception ex)
            {
                sendFaildMessage(ex);
            }
        }
    }
    
    /**
     * 进度同步控制线程的开启
     */
    private void startProcessThread()
    {
        // Threads are created lazily; syncWorkerThreadStop nulls the field, so each start after a
        // stop builds a new Thread, since a Thread object cannot be started twice.
        if (threadProcess == null)
        {
            threadProcess = new Thread("runSyncProcess")
            {
                public void run()
                {
                    try
                    {
                        runSyncProcess();
                    }
                    catch (Exception e)
                    {
                        sendFaildMessage(e);
                    }
                }
            };
            // An Error escaping runSyncProcess bypasses the catch (Exception) in run and ends
            // here, where it is only logged instead of reaching the default handler.
            threadProcess.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
            {
                
                @Override
                public void uncaughtException(Thread thread, Throwable ex)
                {
                    // 防crash
                    DebugLog.e(TAG, "threadProcess,uncaughtException");
                }
            });
        }
        
        try
        {
            // The isAlive check avoids restarting a running thread; starting one that has already
            // finished throws IllegalThreadStateException, which the catch below logs.
            if (!threadProcess.isAlive())
            {
                threadProcess.start();
            }
        }
        catch (IllegalThreadStateException e)
        {
            DebugLog.e(TAG, "threadProcess.start has IllegalThreadStateException");
        }
        catch (Exception ex)
        {
            DebugLog.e(TAG, "threadProcess.start has Exception");
        }
    }
    
    /**
     * 媒体状态更新线程的开启与执行
     */
    private void startPlayingStateThread()
    {
        // Same lazy creation as the progress thread, so each restart after syncWorkerThreadStop
        // gets a fresh Thread.
        if (threadPlayingState == null)
        {
            threadPlayingState = new Thread("runSyncPlayingState")
            {
                public void run()
                {
                    try
                    {
                        runSyncPlayingState();
                    }
                    catch (Exception e)
                    {
                        sendFaildMessage(e);
                    }
                }
            };
            // Errors escaping runSyncPlayingState are only logged here, as for the progress
            // thread.
            threadPlayingState.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
            {
                @Override
                public void uncaughtException(Thread thread, Throwable ex)
                {
                    // 防crash
                    DebugLog.e(TAG, "threadPlayingState,uncaughtException");
                }
            });
        }
        try
        {
            // Skips starting a live thread; other start failures are caught and logged below.
            if (!threadPlayingState.isAlive())
            {
                threadPlayingState.start();
            }
        }
        catch (IllegalArgumentException e)
        {
            DebugLog.e(TAG, "threadPlayingState.start has IllegalArgumentException");
        }
        catch (Exception ex)
        {
            DebugLog.e(TAG, "threadPlayingState.start has Exception");
        }
    }
    
    /**
     * 在新线程中获取音量信息，设备未变化时通知监听器
     */
    private void getVolumeFromAction()
    {
        // deviceId is captured before the blocking volume read and compared afterwards, so the
        // result is delivered only while the id is unchanged.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                int tempDeviceID = deviceId;
                VolumeInfo volumeDMR = volumeWorker.getVolumeInfo(instanceId,
                        TRANSPORT_CHANNEL);
                if (volumeDMR != null && tempDeviceID == deviceId)
                {
                    performVolumeChanged(volumeDMR);
                }
            }
        }, "getVolumeFromAction");
        
        thread.start();
    }
    
    /**
     * Launches pollers only when start was requested, the last push or play succeeded, and none
     * are running yet.
     */
    private void checkStart()
    {
        if (!isThreadRunning && startFlag && shoudRunning)
        {
            start();
        }
    }
    
    /**
     * 停止功能的方法
     */
    private void checkStop()
    {
        // Acts only while pollers run, and closes them when startFlag or shoudRunning is false.
        // close clears startFlag, so its old value is restored: after a failed push, polling
        // stops, but a later successful push can still restart it through checkStart.
        if (isThreadRunning)
        {
            boolean oldStartFlag = startFlag;
            if (!startFlag || !shoudRunning)
            {
                close();
                startFlag = oldStartFlag;
            }
        }
    }
    
    /**
     * 播放状态和播放进度的停止操作封装
     * @return 是否停止成功
     */
    private boolean playStateAndProcessStop()
    {
        boolean result;
        // Threads are interrupted and released before the native stop call.
        syncWorkerThreadStop();
        result = playerStateWorker.stop(instanceId);
        
        return result;
    }
    
    /**
     * 在进度同步控制以及播放状态同步控制中需要停止的内容封装<br>
     * 两个同步线程都会被中断
     */
    private void syncWorkerThreadStop()
    {
        // Interrupt wakes a sleeping loop, and nulling the field makes its identity check fail, so
        // the old loop exits even if a new start sets isThreadRunning again and creates a new
        // thread.
        if (threadPlayingState != null)
        {
            try
            {
                threadPlayingState.interrupt();
            }
            catch (SecurityException ex)
            {
                DebugLog.e(TAG, "syncWorkerThreadStop:threadPlayingState has SecurityException");
            }
            catch (Throwable ex)
            {
                DebugLog.e(TAG, "syncWorkerThreadStop:threadPlayingState has Throwable");
            }
            threadPlayingState = null;
            
        }
        
        // The progress thread gets the same treatment, and the field is nulled on every path,
        // including when interrupt throws.
        if (threadProcess != null)
        {
            try
            {
                threadProcess.interrupt();
            }
            catch (SecurityException ex)
            {
                DebugLog.e(TAG, "syncWorkerThreadStop:threadProcess has SecurityException");
                threadProcess = null;
            }
            catch (Throwable ex)
            {
                threadProcess = null;
            }
            
            threadProcess = null;
        }
        
    }
}
