package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

import android.content.Context;

import com.huawei.android.multiscreen.dlna.sdk.common.ERcuInitMode;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IDmcManager;
import com.huawei.android.multiscreen.dlna.sdk.dmr.IDmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.dms.IDmsDevice;
import com.huawei.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkInfo;
import com.huawei.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkPolicy;
import com.huawei.android.multiscreen.dlna.sdk.rcu.IRcuDevice;

/**
 * Dlna管理器
 */
public interface IDlnaManager {
	/**
	 * @param context context of the application 
	 **/
	void initContext(Context context);
	/**
	 * 获取context
	 * @return context
	 */
	Context getContext();
    /**
     * 获取当前DMC 模块
     * 
     * @return DMC 模块的实例
     */
    IDmcManager getDmcManager();

    /**
     * 获取当前本机作为Dmr的设备
     * @return IDmrDevice
     */
    IDmrDevice getDmrDevice();

    /**
     * 获取当前本地Dms Server
     * @return 本地Dms Server
     */
	IDmsDevice getDmsDevice();

    /**
     * 添加系统事件监听
     * 
     * @param listener monitor the state the dmaInterface
     */
    void addDlnaSystemEventListener(DlnaSystemEventListener listener);

    /**
     * 移除系统事件监听
     * 
     * @param listener monitor the state the dmaInterface
     */
    void removeDlnaSystemEventListener(DlnaSystemEventListener listener);

    /**
     * 启动Dlna系统
     * 
     * @param mode Dlna协议栈的模块工作模式
     * @return 是否成功
     */
    boolean startDlna(EDlnaInitMode mode);

    /**
     * 退出服务
     * @return 退出是否成功
     */
    boolean exitDlna();
    
    //是否已经启动
    boolean isStarted();
    
    /**
     * 获取当前协议栈的模式
     * @return 协议栈模式
     */
    EDlnaInitMode getStackInitMode();

    /**
     * 设置Log级别
     * @param logLevel 日志等级
     */
    void setLogLevel(ELogLevel logLevel);
    
    /**
     * 获取当前sdk的版本
     * @return 当前sdk版本字符串
     */
    String getVersion();
    
    
    /**
     * 设置网络参数信息
     * @param networkInfo 当前网络信息
     */
    void setCurrentActiveNetwork(DlnaNetworkInfo networkInfo);
    
    /**
     * 设置网络策略 
     * @param netWorkPlocy 网络策略对象
     */
    void setDlnaNetworkPolicy(DlnaNetworkPolicy netWorkPlocy);
    
    /**
     * 获取当前设置的网络策略
     * @return 网络策略对象
     */
    DlnaNetworkPolicy getDlnaNetworkPolicy();
    
	/**
	 * @param mode 启动模式
	 * @return 是否成功启动
	 */
	public boolean startRCU(ERcuInitMode mode);
	
	
	/**
	 * @return 是否成功刷新
	 */
	public boolean refreshDeviceList();


	/**
	 * @return 退出是否成功
	 */
	public boolean exitRCU();
	
	
	/**
	 * 获取当前给遥控作为Dmr的设备
	 * @return IRcuDevice
	 */
	public IRcuDevice getRcuDevice();
	
}
