// Stand-in for the native DLNA/UPnP stack behind the SDK's JNI facade, and for the devices on the
// network that it finds: TVs (media renderers) and the camera as a media server. It discovers
// nothing and decodes nothing; it keeps each renderer's state (URI, transport state, position that
// advances with SystemClock.uptimeMillis() while playing, volume) so that the SDK's polling reads
// real values. Only the control point (DMC) role that the app uses works; calls of the other roles
// (local server, renderer and remote control, browsing, upload, TV recording) answer with the
// stack's failure code FAILED, or null.
//
// Entry points for runs and tests, playing the network (they stand for the native side's upcalls):
//   int  announceRenderer(String name, String ip)                         a TV comes on the network
//   int  announceMediaServer(String name, String manufacturer, String ip) a media server comes
//                                              (the camera: manufacturer "ActionCam", e.g. 127.0.0.2)
//   void byebye(int deviceId)                                             that device leaves
//   void setMediaDuration(String url, int seconds)    the play time a TV finds in that media file
// Devices on the network are reported to DmcManager (addDevice, then notifyDeviceChanged) while the
// stack runs in DMC mode: at once, or when dlnaApiStackInit starts it. A media file of unknown
// duration plays with no end, and an image stays at 0:00:00. A renderer refuses a URI whose file
// type it can't play.
package com.huawei.android.multiscreen.dlna.sdk.jni;

import android.net.Uri;
import android.os.SystemClock;

import com.huawei.android.multiscreen.dlna.sdk.common.ETransportState;
import com.huawei.android.multiscreen.dlna.sdk.constant.DLNAProtocol;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaInitMode;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EVersionMatching;
import com.huawei.android.multiscreen.dlna.sdk.dmc.BaseRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.DmcListenerManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.DmcManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.RemoteDmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.RemoteDmsDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.db.BrowseResultDao;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DlnaUniswitch {

    public static final int OK = 0;

    public static final int FAILED = -1;

    /** File types a renderer plays. */
    private static final List<String> PLAYABLE = Arrays.asList("mp4", "mov", "m4v", "3gp", "mkv", "avi", "ts",
            "jpg", "jpeg", "png", "bmp", "gif", "mp3", "aac", "m4a", "wav");

    private static DlnaUniswitch instance = null;

    private boolean started = false;

    private int nextDeviceId = 1;

    private final Map<Integer, BaseRemoteDevice> network = new ConcurrentHashMap<Integer, BaseRemoteDevice>();

    private final Map<Integer, Renderer> renderers = new ConcurrentHashMap<Integer, Renderer>();

    private final Map<String, Integer> mediaDurations = new ConcurrentHashMap<String, Integer>();

    /** The AVTransport and RenderingControl state of one TV. */
    private static class Renderer {
        String uri;
        String metaData = "";
        ETransportState state = ETransportState.NO_MEDIA_PRESENT;
        long positionMs;
        long playingSince;
        int durationS;
        int volume = 50;

        /** Brings the position up to now; a track of known length stops at its end. */
        void update() {
            if (state != ETransportState.PLAYING || metaData.contains("object.item.imageItem")) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            positionMs += now - playingSince;
            playingSince = now;
            if (durationS > 0 && positionMs >= durationS * 1000L) {
                state = ETransportState.STOPPED;
                positionMs = 0;
            }
        }
    }

    public static synchronized DlnaUniswitch getInstance() {
        if (instance == null) {
            instance = new DlnaUniswitch();
        }
        return instance;
    }

    // ---- the network ----

    public int announceRenderer(String name, String ip) {
        return announce(new RemoteDmrDevice(), name, "", ip);
    }

    public int announceMediaServer(String name, String manufacturer, String ip) {
        return announce(new RemoteDmsDevice(), name, manufacturer, ip);
    }

    private synchronized int announce(BaseRemoteDevice device, String name, String manufacturer, String ip) {
        int deviceId = nextDeviceId++;
        device.setDeviceId(deviceId);
        device.setName(name);
        device.setManufacturer(manufacturer);
        device.setIP(ip);
        device.setUDN("uuid:" + UUID.randomUUID());
        device.setProductType(EDlnaProductType.Unknown);
        device.setVersionMatching(EVersionMatching.Matched);
        network.put(deviceId, device);
        if (device instanceof RemoteDmrDevice) {
            renderers.put(deviceId, new Renderer());
        }
        if (started) {
            reportUp(device);
        }
        return deviceId;
    }

    public synchronized void byebye(int deviceId) {
        BaseRemoteDevice device = network.remove(deviceId);
        renderers.remove(deviceId);
        if (device == null || !started) {
            return;
        }
        DmcManager dmcManager = (DmcManager) DlnaManager.getInstance().getDmcManager();
        dmcManager.removeDevice(deviceId);
        BrowseResultDao.getIntance().deleteDeviceData(deviceId);
        dmcManager.notifyDeviceChanged(DmcManager.DEVICE_DOWN, device);
    }

    public void setMediaDuration(String url, int seconds) {
        mediaDurations.put(url, seconds);
    }

    private void reportUp(BaseRemoteDevice device) {
        int type = device instanceof RemoteDmsDevice ? DLNAProtocol.DEVICE_TYPE_DMS_INT : DLNAProtocol.DEVICE_TYPE_DMR_INT;
        DmcManager dmcManager = (DmcManager) DlnaManager.getInstance().getDmcManager();
        dmcManager.addDevice(device.getDeviceId(), device);
        BrowseResultDao.getIntance().insertDevice(device.getDeviceId(), device.getName(), type, device.getUDN(),
                device.getProductType().getValue());
        dmcManager.notifyDeviceChanged(DmcManager.DEVICE_UP, device);
    }

    // ---- the stack ----

    public int dlnaApiSetLogLevel(int level) {
        return OK;
    }

    public int dlnaApiSetDmcAutoBrowseDisable(int disable) {
        return OK;
    }

    /**
     * Starts the control point; every device on the network is then reported.
     */
    public synchronized int dlnaApiStackInit(int initMode, String dbPath) {
        if (started || initMode != EDlnaInitMode.DMC.getValue()) {
            return FAILED;
        }
        started = true;
        for (BaseRemoteDevice device : network.values()) {
            reportUp(device);
        }
        return OK;
    }

    public synchronized int dlnaApiStackDestroy() {
        if (!started) {
            return FAILED;
        }
        started = false;
        return OK;
    }

    public String dlnaApiGetVersion() {
        return "stand-in";
    }

    /**
     * Every device on the network is reported as it comes, so a search finds nothing new.
     */
    public void dlnaApiDmcSearchDevice() {
    }

    // ---- AVTransport and RenderingControl of a remote renderer ----

    private Renderer renderer(int deviceId) {
        return started ? renderers.get(deviceId) : null;
    }

    private int setUri(int deviceId, String uri, String metaData) {
        Renderer r = renderer(deviceId);
        String path = Uri.parse(uri).getPath();
        String ext = path == null ? "" : path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if (r == null || !PLAYABLE.contains(ext)) {
            return FAILED;
        }
        synchronized (r) {
            r.uri = uri;
            r.metaData = metaData == null ? "" : metaData;
            r.state = ETransportState.STOPPED;
            r.positionMs = 0;
            Integer duration = mediaDurations.get(uri);
            r.durationS = duration == null ? 0 : duration;
        }
        return OK;
    }

    public int dlnaApiDMCSendSetTransportUri(int deviceId, int instanceId, String url, String metaData) {
        return setUri(deviceId, url, metaData);
    }

    /**
     * The stack shares a file of this device with the renderer; returns the URI played, null when
     * the file is missing or the renderer refuses it.
     */
    public String dlnaApiDmcSetPrivateAVTransportURI(int deviceId, int instanceId, String localPath) {
        File file = new File(localPath);
        if (!file.isFile()) {
            return null;
        }
        String uri = Uri.fromFile(file).toString();
        return setUri(deviceId, uri, "") == OK ? uri : null;
    }

    public int dlnaApiDMCSendPlay(int deviceId, int instanceId, String speed) {
        Renderer r = renderer(deviceId);
        if (r == null || !"1".equals(speed)) {
            return FAILED;
        }
        synchronized (r) {
            r.update();
            if (r.uri == null) {
                return FAILED;
            }
            if (r.state != ETransportState.PLAYING) {
                r.state = ETransportState.PLAYING;
                r.playingSince = SystemClock.uptimeMillis();
            }
        }
        return OK;
    }

    public int dlnaApiDmcPause(int deviceId, int instanceId) {
        Renderer r = renderer(deviceId);
        if (r == null) {
            return FAILED;
        }
        synchronized (r) {
            r.update();
            if (r.state != ETransportState.PLAYING) {
                return FAILED;
            }
            r.state = ETransportState.PAUSED_PLAYBACK;
        }
        return OK;
    }

    public int dlnaApiDMCSendStop(int deviceId, int instanceId) {
        Renderer r = renderer(deviceId);
        if (r == null) {
            return FAILED;
        }
        synchronized (r) {
            if (r.uri == null) {
                return FAILED;
            }
            r.state = ETransportState.STOPPED;
            r.positionMs = 0;
        }
        return OK;
    }

    /**
     * Only seeks to a relative time given as a string ("H:MM:SS"), within the track when its
     * length is known.
     */
    public int dlnaApiDmcSeek(int deviceId, int instanceId, int mode, int paraType, String target) {
        Renderer r = renderer(deviceId);
        if (r == null || mode != 2 || paraType != 0 || target == null) {
            return FAILED;
        }
        long ms = 0;
        try {
            for (String part : target.split(":")) {
                ms = ms * 60 + Integer.parseInt(part.trim().split("\\.")[0]);
            }
        } catch (NumberFormatException e) {
            return FAILED;
        }
        ms *= 1000;
        synchronized (r) {
            r.update();
            if (r.uri == null || (r.durationS > 0 && ms > r.durationS * 1000L)) {
                return FAILED;
            }
            r.positionMs = ms;
            r.playingSince = SystemClock.uptimeMillis();
        }
        return OK;
    }

    public DLNATransportInfo dlnaApiDmcGetTransportInfo(int deviceId, int instanceId) {
        Renderer r = renderer(deviceId);
        if (r == null) {
            return null;
        }
        DLNATransportInfo info = new DLNATransportInfo();
        synchronized (r) {
            r.update();
            info.setTranState(r.state);
        }
        info.setReturnValue(OK);
        return info;
    }

    private static String time(long seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public DLNAPositionInfo dlnaApiDmcGetPositionInfo(int deviceId, int instanceId) {
        Renderer r = renderer(deviceId);
        if (r == null) {
            return null;
        }
        DLNAPositionInfo info = new DLNAPositionInfo();
        synchronized (r) {
            r.update();
            info.setRelTime(time(r.positionMs / 1000));
            info.setTrackDur(time(r.durationS));
            info.setTrackURI(r.uri == null ? "" : r.uri);
            info.setTrackMetaData(r.metaData);
        }
        info.setReturnValue(OK);
        return info;
    }

    public DLNAVolumeInfo dlnaApiDmcGetVolume(int deviceId, int instanceId, int channel) {
        Renderer r = renderer(deviceId);
        if (r == null) {
            return null;
        }
        DLNAVolumeInfo info = new DLNAVolumeInfo();
        info.setCurrentVolume(r.volume);
        info.setReturnValue(OK);
        return info;
    }

    /**
     * Sets the volume (0..100), which the renderer then announces as an event.
     */
    public int dlnaApiDmcSetVolume(int deviceId, int instanceId, int channel, int volume) {
        Renderer r = renderer(deviceId);
        if (r == null || volume < 0 || volume > 100) {
            return FAILED;
        }
        r.volume = volume;
        DmcListenerManager.getInstance().dmcSyncVolume(deviceId, instanceId, 0, volume);
        return OK;
    }

    // ---- roles and actions the app never uses ----

    public int dlnaApiDmcSetNextAVTransportURI(int deviceId, int instanceId, String url, String metaData) {
        return FAILED;
    }

    public int dlnaApiDmcSetNextLocalFileTransferURI(int deviceId, int instanceId, String uri) {
        return FAILED;
    }

    public DLNAHuaweiIdInfo dlnaApiDmcGetHuaweiId(int deviceId, int instanceId) {
        return null;
    }

    public String dlnaApiDmcGetFeatureList(int deviceId) {
        return null;
    }

    public DlnaSearchResultInfo dlnaApiDmcSearch(int deviceId, String containerId, int start, int count,
            String filter, String criteria, String sort) {
        return null;
    }

    public DLNACreateObjectInfo dlnaApiDmcCreateObject(int deviceId, String containerId, String didl) {
        return null;
    }

    public DLNAImportExportResourceInfo dlnaApiDmcImportResource(int deviceId, String srcUrl, String importUri) {
        return null;
    }

    public DLNAImportExportResourceInfo dlnaApiDmcUploadLocalFile(String path, int deviceId, String containerId,
            String didl) {
        return null;
    }

    public int dlnaApiDmcStopTransferResource(int deviceId, int transferId) {
        return FAILED;
    }

    public int dlnaApiDmcDestroyObject(int deviceId, String objectId) {
        return FAILED;
    }

    public DLNAMoveObjectInfo dlnaApiDmcMoveObject(int deviceId, String objectId, String newContainerId) {
        return null;
    }

    public DLNATransferProgressInfo dlnaApiDmcGetTransferProgress(int deviceId, int transferId) {
        return null;
    }

    public int dlnaApiDmcQueryTunerUsability(int deviceId, int instanceId, DLNADmsTVMediaInfo mediaInfo) {
        return FAILED;
    }

    public String DlnaApiDmcCreateRecordSchedule(int deviceId, int type, DlnaEPGScheduleRecordInfo info) {
        return null;
    }

    public String DlnaApiDmcCreateRecordSchedule(int deviceId, int type, DlnaChannelScheduleRecordInfo info) {
        return null;
    }

    public String DlnaApiDmcCreateRecordSchedule(int deviceId, int type, String recorderScript) {
        return null;
    }

    public int DlnaApiDmcDeleteRecordSchedule(int deviceId, int delType, String recordId) {
        return FAILED;
    }

    public int DlnaApiDmcDeleteRecordSchedule(int deviceId, int delType, DlnaSRDelInfo delInfo) {
        return FAILED;
    }

    public DlnaBrowseRecordResultInfo DlnaApiDmcBrowseRecordSchedules(int deviceId, String filter, int start,
            int count, String sort) {
        return null;
    }

    public DlnaSRCapabilities DlnaApiDmcGetRecordScheduleCapabilities(int deviceId) {
        return null;
    }

    public DlnaDiskSpace DlnaApiDmcGetDiskSpace(int deviceId) {
        return null;
    }

    public int DlnaApiDmcEnableRecordSchedule(int deviceId, String id) {
        return FAILED;
    }

    public int DlnaApiDmcDisableRecordSchedule(int deviceId, String id) {
        return FAILED;
    }

    public int ruiApiStackInit(int mode) {
        return FAILED;
    }

    public int ruiApiRuicCPRefreshDeviceList() {
        return FAILED;
    }

    public int ruiApiStackDestroy() {
        return FAILED;
    }

    public int ruiRcuCPApiSendText(int deviceId, int instanceId, int type, String text) {
        return FAILED;
    }

    public int ruiRcuCPApiSendKey(int deviceId, int instanceId, String keyCode) {
        return FAILED;
    }

    public String ruiRcuCPApiGetRemoteText(int deviceId, int instanceId) {
        return null;
    }

    public int ruiRcuCPApiGetRemoteCursorStatus(int deviceId, int instanceId) {
        return FAILED;
    }

    public int ruiRcuCApiNotifyTextChanged(int instanceId, String text) {
        return FAILED;
    }

    public int ruiRcuCApiNotifyCursorStatusChanged(int instanceId, boolean isText) {
        return FAILED;
    }

    public int dlnaApiSetDeviceName(String name) {
        return FAILED;
    }

    public int dlnaApiSetProductType(int productType) {
        return FAILED;
    }

    public int dlnaApiDmsEnableShare(boolean enable) {
        return FAILED;
    }

    public int dlnaApiDmrSetHuaweiId(String huaweiId) {
        return FAILED;
    }

    public int dlnaApiDmrSetMediaState(int instanceId, int action) {
        return FAILED;
    }

    public int dlnaApiDmrNotifyVolume(int instanceId, int channel, int volume) {
        return FAILED;
    }
}
