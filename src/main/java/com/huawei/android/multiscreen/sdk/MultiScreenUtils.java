/*
 * Switches a receiver between screen mirroring and DLNA media push through one shared instance.
 * mirrorToDlna reads the mirror source's connected sink, maps its UDN to a renderer UDN, and looks
 * that renderer up in the DMC device list. It then drops the mirror link and pushes the media,
 * reconnecting the mirror if the push fails. dlnaToMirror reverses the switch using the renderer
 * and sink stored in currDmrDevice and sinkDevice, so it does nothing until a prior call has
 * stored them. dlnaManager is only assigned in mirrorToDlna and findDlnaDeviceByMirrorDevice, and
 * searchDmrByUDN and isDmcStart read it.
 */
package com.huawei.android.multiscreen.sdk;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaInitMode;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.IDlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.mirror.sdk.api.EMirrorStatus;
import com.huawei.android.multiscreen.mirror.sdk.api.MRComponentManager;
import com.huawei.android.multiscreen.mirror.sdk.api.MRSource;
import com.huawei.android.multiscreen.mirror.sdk.structs.SDeviceDescription;

import java.util.List;
import java.util.Vector;

/**
 * MultiScreenUtils.
 *  multscreen used in app.
 */
public class MultiScreenUtils {
    private static final String TAG = "MultiScreenUtils";
    /**
     * Created eagerly, so every caller of getInstance shares the fields below.
     */
    private static MultiScreenUtils instance = new MultiScreenUtils();
    public static MultiScreenUtils getInstance() {
        return instance;
    }
    public static final int INT_RETRYTIME = 500;
    public static final int INT_MAX_RETRYCOUNT = 3;
    public static final String STRING_DLNA_SERVICE = "DlnaService";
    public static final String STRING_MIRROR_SERVICE = "MirrorService";
    /**
     * Renderer chosen by the last lookup; dlnaToMirror requires it to be non-null.
     */
    private IRemoteDmrDevice currDmrDevice = null;
    IDlnaManager dlnaManager = null;
    MRComponentManager mirrorManager = null;
    /**
     * Mirror sink saved when switching to DLNA; dlnaToMirror reconnects to it and clears it only
     * after a successful reconnect.
     */
    SDeviceDescription sinkDevice = null;
    private Vector<String> gServerList = new Vector<String>();
    private Thread scanThread = null;

    /**
     * mirrorToDlna.
     * @param media MediaInfo
     * @return true or false
     */
    public boolean mirrorToDlna(MediaInfo media) {
        boolean ret = false;
        String sinkUdn = null;
        // Both managers are fetched on each call so that the private helpers below see a non-null
        // dlnaManager.
        dlnaManager = DlnaManager.getInstance();
        mirrorManager = MRComponentManager.getInstance();
        DebugLog.d(TAG, "in mirrorToDlna");

        if (null != dlnaManager && null != mirrorManager) {
            MRSource source = mirrorManager.getMRSource();
            if (null == source) {
                DebugLog.d(TAG, "can not get source");
                return ret;
            }
            SDeviceDescription device = source.getConnectedDevice();
            EMirrorStatus eMirrorStatus = source.getMirrorStatus();
            DebugLog.d(TAG, "source.getDev.udn= "
                + (null == device ? null : device.getUdn())
                + "mirrorStatus = " + source.getMirrorStatus().equals(EMirrorStatus.CONNECTED));
            // The switch is attempted only if the DLNA stack is running in a mode with a
            // controller role and the mirror reports CONNECTED.
            if (isDmcStart() && source.getMirrorStatus().equals(EMirrorStatus.CONNECTED)) {
               sinkDevice = source.getConnectedDevice();
               if (null != sinkDevice) {
                   sinkUdn = sinkDevice.getUdn();
               }
               // This is assigned even when no match is found, so a failed lookup clears any
               // renderer stored earlier.
               currDmrDevice = searchDmrByUDN(sinkUdn);
               if (null != currDmrDevice) {
                   // A return of 0 is treated as success, and only then is the media pushed.
                   if (0 == source.disconnect()) {
                      if (pushMediaToDmr(currDmrDevice, media)) {
                          ret = true;
                      } else {
                          DebugLog.d(TAG, "媒体推送失败  重新连接Mirror");
                          // Restores mirroring to the saved sink so the failed push does not leave
                          // the receiver unconnected.
                          source.connect(sinkDevice);
                      }
                   } else {
                       DebugLog.d(TAG, "Mirror disconnect failed");
                   }
               } else {
                   DebugLog.d(TAG, "找不到Sink 对应的Dmr设备");
               }
             } else {
                 DebugLog.e(TAG, "mirror 连接状态错误");
             }
         } else {
             DebugLog.d(TAG, "mirrorToDlna failed "
                 + "dlnaService or mirrorService isn't start");
         }
        return ret;
    }
    /**
     * dlnaToMirror.
     * @return true or false
     */
    public boolean dlnaToMirror() {
        boolean ret = false;
        // Both values are set only by an earlier mirrorToDlna or lookup.
        if (null == currDmrDevice || null == mirrorManager) {
            DebugLog.d(TAG, "currDmrDevice==null 当前无Dlna推送");
            return ret;
        }
        MRSource source = mirrorManager.getMRSource();
        // This also returns false when the mirror is already connected, not only when no source
        // exists.
        if (null == source || EMirrorStatus.CONNECTED == source.getMirrorStatus()) {
            DebugLog.d(TAG, "Mirror 对象获取失败");
            return ret;
        }
        if (null != sinkDevice) {
            // Mirroring is reconnected only after stop returns true; if either step fails,
            // sinkDevice is kept so the call can be retried.
            if (currDmrDevice.getTransportController().stop()) {
                currDmrDevice.getTransportController().stopSync();
                if (mirrorManager.getMRSource().connect(sinkDevice) == 0) {
                    DebugLog.d(TAG, "Mirror connect success");
                    ret = true;
                    sinkDevice = null;
                } else {
                    DebugLog.d(TAG, "Mirror connect failed");
                }
            } else {
                DebugLog.d(TAG, "Dlna stop push err!");
            }
        }
        return ret;
    }
    //推送媒体
    private boolean pushMediaToDmr(IRemoteDmrDevice dmrDev, MediaInfo media) {
        boolean ret = false;
        // Checked before the switch because switching on a null enum value throws
        // NullPointerException.
        if (media.getMediaInfoType() == null) {
            DebugLog.e(TAG, "媒体类型未知");
            return ret;
        }
        switch (media.getMediaInfoType()) {
            case IMAGE:
                ret = dmrDev.getTransportController().push(media);
                break;
            // AUDIO falls through to VIDEO, and play runs only if the push succeeded.
            case AUDIO:
                //音频和视频推送后需要调用play
            case VIDEO:
                ret = dmrDev.getTransportController().push(media);
                if (ret) {
                    ret = dmrDev.getTransportController().play();
                }
                break;
            // Nothing is pushed for this type, so the method returns false.
            case IMAGE_VIDEO:
                break;
            default:
                DebugLog.e(TAG, "媒体类型未知");
                break;
        }
        return ret;
    }
    //sink2Dmr
    private String sinkUdnConvertToDmrUdn(String sinkUdn) {
        // Every occurrence is replaced, so "uuid:3333-ab" becomes "uuid:1111-ab"; a null argument
        // would throw, which the caller guards against.
        String dmrUdn = sinkUdn.replace("3333", "1111");
        return dmrUdn;
    }
    //search dmr
    private IRemoteDmrDevice searchDmrByUDN(String sinkUdn) {
        IRemoteDmrDevice dmrDev = null;
        if (null == sinkUdn) {
             DebugLog.d(TAG, "searchDmrByUdn failed, sinkUdn == null");
             return dmrDev;
        }
        String dmrUdn = sinkUdnConvertToDmrUdn(sinkUdn);
        DebugLog.d(TAG, "dmrUdn = " + dmrUdn);
        List<IRemoteDmrDevice> devList =
               dlnaManager.getDmcManager().getRemoteDmrDeviceList();
        // A linear scan where the first matching UDN wins; an empty list yields null.
        for (IRemoteDmrDevice dev : devList) {
            DebugLog.d(TAG, "dev.udn= " + dev.getUDN());
            if (dev.getUDN().equals(dmrUdn)) {
                 dmrDev = dev;
                 DebugLog.d(TAG, "找到Sink对应的 Dmr设备 name" + dmrDev.getName());
                 break;
            }
        }
        return dmrDev;
    }

    private boolean isDmcStart() {
    	boolean ret = false; 
        // Requires dlnaManager to be set already, which mirrorToDlna does before calling this.
        if (dlnaManager.isStarted()) {
            EDlnaInitMode initMode = dlnaManager.getStackInitMode();
            // These are the four init modes listed here that include the DMC role.
            if (initMode.equals(EDlnaInitMode.DMC)
                  || initMode.equals(EDlnaInitMode.DMR_DMC)
                  || initMode.equals(EDlnaInitMode.DMS_DMC)
                 || initMode.equals(EDlnaInitMode.DMS_DMR_DMC)) {
                DebugLog.d(TAG, "Dlna启动 且未Dmc模式");
                ret = true;
            } else {
                DebugLog.d(TAG, "Dlna启动 但不是Dmc模式");
            }
        } else {
            DebugLog.d(TAG, "Dlna未启动，请先启动Dlna");
        }
        return ret;
    }
    /**
     * Uses the same UDN mapping as sinkUdnConvertToDmrUdn, done inline; a null argument on either
     * side gives false.
     */
    public boolean isTheSameDevice(SDeviceDescription mirrorDevice,IRemoteDmrDevice dmrDevice) {
    	boolean flag = false;
    	if ((null != mirrorDevice) && (null != dmrDevice)) {
			String dmrUdn = mirrorDevice.getUdn().replace("3333", "1111");
			if (dmrUdn.equals(dmrDevice.getUDN())) {
				flag = true;
			}
    	}
		return flag;	
    }
    
    public IRemoteDmrDevice findDlnaDeviceByMirrorDevice(SDeviceDescription mirrorDevice) {
    	IRemoteDmrDevice dmrDevice = null;
    	if (mirrorDevice != null) {
			String sinkUdn = mirrorDevice.getUdn();
			dlnaManager = DlnaManager.getInstance();
			// As a side effect this sets currDmrDevice, which a later dlnaToMirror reads;
			// sinkDevice is left unchanged here.
			currDmrDevice = searchDmrByUDN(sinkUdn);
			dmrDevice = currDmrDevice;
    	}
         return dmrDevice;
    }

}
