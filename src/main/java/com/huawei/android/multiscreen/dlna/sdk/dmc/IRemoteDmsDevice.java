package com.huawei.android.multiscreen.dlna.sdk.dmc;

/**************************************************************************
 * 类名: IRemoteDmsDevice
 * 功能: 远程数字媒体服务管理器
 **************************************************************************/
public interface IRemoteDmsDevice extends IRemoteDevice
{
    /**
     * 获取数字媒体搜索服务
     * 
     * @return 媒体服务管理器
     */
    public IMediaManager getMediaManager();

    /**
     * 获取电视服务
     * 
     * @return 电视搜索服务
     */
    public ITVManager getTVManager();

    /**
     * 是否支持上传
     * 
     * @return 是否支持
     */
    public boolean canUpload();

    /**
     * 是否支持机顶盒的epg功能
     * 
     * @return 是否支持
     */
    public boolean canSupportEPG();

    /**
     * 是否支持机顶盒的电视功能
     * 
     * @return 是否支持
     */
    public boolean canSupportTUNER();

}
