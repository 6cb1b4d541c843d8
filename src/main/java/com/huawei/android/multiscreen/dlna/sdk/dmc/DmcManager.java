/*
 * Keeps the controller-side registry of remote DLNA devices and sorts each one into general,
 * media-server, renderer and RCU maps according to the interfaces it implements. It also fans
 * device, media, text, cursor, ID and schedule events out to the registered listeners. For media
 * servers it maintains a local database cache: first a partial page per media type, then on each
 * change notice either batched deletes plus an incremental fetch of items whose update ID falls in
 * a range, or a reset and refetch. Per-device search state, counts, system update IDs and per-type
 * locks live in the shared DmsDeviceDataStateManager, which the fetch paths lock per device and
 * type before they touch the cache. Fetches run on newly started threads, so the callers return at
 * once.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.ChangeResInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.ECursorStatus;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.ESearchState;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType;
import com.huawei.android.multiscreen.dlna.sdk.dmc.db.BrowseResultDao;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaSearchResultInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;
import com.huawei.android.multiscreen.dlna.sdk.xml.LastDelXmlHandle;
import com.huawei.android.multiscreen.dlna.sdk.xml.ParseResult;
import com.huawei.android.multiscreen.dlna.sdk.xml.XmlSAXParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Listener lists are plain ArrayLists, and each one is guarded by synchronizing on the list
 * itself. The device maps are ConcurrentHashMaps, so lookups, puts and removal while iterating
 * need no outside lock.
 */
public class DmcManager implements IDmcManager {

	private final static String TAG = "DmcManager";

	/**
	 * Largest number of IDs handed to one batched delete in dealWithMediaChangeForLastChange; for
	 * example, 250 deletions go out as batches of 100, 100 and 50.
	 */
	private static final int DEL_ITEM_MAX = 100;

	/**
	 * Type code for notifyDeviceChanged; any value other than DEVICE_UP is handled as a device
	 * going down.
	 */
	public static final int DEVICE_UP = 0;

	public static final int DEVICE_DOWN = 1;

	/**
	 * Empty sort criteria, passed unchanged to every native search this class makes.
	 */
	private static final String sortCriteria = "";

	/**
	 * Page size for native searches: the partial fetch asks for this many items from offset 0, and
	 * incremental fetches page through their results this many at a time.
	 */
	private int cacheSize = 30;

	/**
	 * Device listeners; the constructor puts the state manager in here first.
	 */
	private List<DeviceChangedListener> deviceChangeListenerList;

	private List<MediaChangedListener> mediaChangedListenerList;
	
	private List<HuaweiIdChangedListener> huaweiIdChangedListenerList;

	private IDmcMediaManager dmcMediaManager;

	/**
	 * Every known device keyed by native device ID; the role maps below hold the same objects
	 * again, so a device that implements several roles sits in several maps.
	 */
	private Map<Integer, IRemoteDevice> deviceMap;

	private Map<Integer, IRemoteDmsDevice> deviceDMSMap;

	private Map<Integer, IRemoteDmrDevice> deviceDMRMap;
	
	private Map<Integer, IRemoteRcuDevice> deviceRCUMap;

	/**
	 * Shared per-device search state, counts, system update IDs and fetch locks, read and written
	 * by every media path in this class.
	 */
	private DmsDeviceDataStateManager dmsDeviceDataStateManager;

	/**
	 * 文本变化监听列表
	 */
	private List<TextChangedListener> textListenerList;

	private List<CursorStatusChangedListener> cursorStatusListenerList;
	
	private List<ScheduleRecordChangedListener> scheduleRecordChangedListenerList;

	/**
	 * Result of isHuaweiLastChange: LastChange applies the deletes and fetches only the changed
	 * update-ID range, UpdateForAll resets the type and refetches it, and NoNeed skips the type
	 * because the notice names other classes only.
	 */
	private enum EUpdateState {
		LastChange, UpdateForAll, NoNeed
	}

	public DmcManager() {
		super();
		cacheSize = 30;
		deviceChangeListenerList = new ArrayList<DeviceChangedListener>();
		mediaChangedListenerList = new ArrayList<MediaChangedListener>();
		huaweiIdChangedListenerList = new ArrayList<HuaweiIdChangedListener>();
		dmcMediaManager = new DmcMediaManager();
		deviceMap = new ConcurrentHashMap<Integer, IRemoteDevice>();
		deviceDMSMap = new ConcurrentHashMap<Integer, IRemoteDmsDevice>();
		deviceDMRMap = new ConcurrentHashMap<Integer, IRemoteDmrDevice>();
		deviceRCUMap = new ConcurrentHashMap<Integer, IRemoteRcuDevice>();
		
		dmsDeviceDataStateManager = new DmsDeviceDataStateManager();
		// 初始化textList
		textListenerList = new ArrayList<TextChangedListener>();
		cursorStatusListenerList = new ArrayList<CursorStatusChangedListener>();
		scheduleRecordChangedListenerList = new ArrayList<ScheduleRecordChangedListener>();

		// The state manager is registered before any outside listener, so it receives each up/down
		// event ahead of listeners added through addDeviceListener.
		deviceChangeListenerList.add(dmsDeviceDataStateManager);
	}

	@Override
	public List<IRemoteDmrDevice> getRemoteDmrDeviceList() {
		// Returns a fresh list filled from the map, so later device changes do not alter what the
		// caller holds.
		List<IRemoteDmrDevice> dmrDeviceClients = new ArrayList<IRemoteDmrDevice>();
		dmrDeviceClients.addAll(deviceDMRMap.values());
		return dmrDeviceClients;
	}

	@Override
	public List<IRemoteDmsDevice> getRemoteDmsDeviceList() {
		List<IRemoteDmsDevice> dmsDeviceClients = new ArrayList<IRemoteDmsDevice>();
		dmsDeviceClients.addAll(deviceDMSMap.values());
		return dmsDeviceClients;
	}

	/**
	 * A null device is ignored. deviceMap is always overwritten, but each role map keeps the first
	 * object stored for an ID; for example, re-adding ID 5 with a new object updates deviceMap
	 * while deviceDMSMap keeps the old one until removeDevice runs. No listener is told here.
	 */
	public void addDevice(int deviceId, IRemoteDevice dev) {
		DebugLog.d(TAG, "DLNAService.addDevice start");
		if (dev == null) {
			DebugLog.w(TAG, "DLNAService.addDevice dev==null");
			return;
		}

		DebugLog.d(TAG, "DLNAService.addDevice New Device add: deviceId=" + deviceId + " DeviceName=" + dev.getName());
		this.deviceMap.put(deviceId, dev);

		if (dev instanceof IRemoteDmsDevice) {
			if (!this.deviceDMSMap.containsKey(deviceId)) {
				DebugLog.d(TAG, "DLNAService.addDevice New DMS Device add: deviceId=" + deviceId + " DeviceName="
						+ dev.getName());
				this.deviceDMSMap.put(deviceId, (IRemoteDmsDevice) dev);
			}
		}
		if (dev instanceof IRemoteDmrDevice) {
			if (!this.deviceDMRMap.containsKey(deviceId)) {
				DebugLog.d(TAG, "DLNAService.addDevice New DMR Device add: deviceId=" + deviceId + " DeviceName="
						+ dev.getName());
				this.deviceDMRMap.put(deviceId, (IRemoteDmrDevice) dev);
			}
		}
		if(dev instanceof IRemoteRcuDevice) {
			if (!this.deviceRCUMap.containsKey(deviceId)) {
				this.deviceRCUMap.put(deviceId, (IRemoteRcuDevice) dev);
			}
		}
		DebugLog.d(TAG, "DLNAService.addDevice end");
	}

	/**
	 * Unknown IDs are ignored. Role maps are cleared according to the type of the stored object,
	 * then the device's search state is dropped. Listeners are not notified here; clearAllDevice
	 * sends the DEVICE_DOWN itself.
	 */
	public void removeDevice(int deviceId) {
		DebugLog.d(TAG, "DLNAService.removeDevice start");
		if (this.deviceMap.containsKey(deviceId)) {
			IRemoteDevice dev = this.deviceMap.get(deviceId);
			if (dev instanceof IRemoteDmsDevice) {
				this.deviceDMSMap.remove(deviceId);
				DebugLog.d(TAG, "DLNAService.removeDevice DMS Device removed: deviceId=" + deviceId + " DeviceName="
						+ dev.getName());
			}
			if (dev instanceof IRemoteDmrDevice) {
				this.deviceDMRMap.remove(deviceId);
				DebugLog.d(TAG, "DLNAService.removeDevice DMR Device removed: deviceId=" + deviceId + " DeviceName="
						+ dev.getName());
			}
			if(dev instanceof IRemoteRcuDevice) {
				this.deviceRCUMap.remove(deviceId);
			}
			this.deviceMap.remove(deviceId);
			dmsDeviceDataStateManager.removeDeviceSearchState(deviceId);
		}
		DebugLog.d(TAG, "DLNAService.removeDevice end");

	}

	public void clearAllDevice() {
		// Removing entries through removeDevice while this iterator runs is allowed, because
		// ConcurrentHashMap iterators are weakly consistent. For each device the cached rows are
		// deleted and a DEVICE_DOWN is sent through the DmcManager held by DlnaManager.
		Iterator<Map.Entry<Integer, IRemoteDevice>> it = deviceMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, IRemoteDevice> entry = it.next();
			int deviceId = entry.getKey();
			IRemoteDevice dev = entry.getValue();
			removeDevice(deviceId);
			BrowseResultDao.getIntance().deleteDeviceData(deviceId);
			((DmcManager) DlnaManager.getInstance().getDmcManager()).notifyDeviceChanged(DEVICE_DOWN, dev);
		}
        // After the loop, search state is cleared for all devices at once.
        dmsDeviceDataStateManager.removeAllDeviceSearchState();
	}

	@Override
	public void addDeviceListener(DeviceChangedListener listener) {
		synchronized (deviceChangeListenerList) {
			this.deviceChangeListenerList.add(listener);
		}
	}

	@Override
	public void removeDeviceListener(DeviceChangedListener listener) {
		synchronized (deviceChangeListenerList) {
			this.deviceChangeListenerList.remove(listener);
		}
	}

	/**
	 * A null device is ignored. Null entries and listeners that throw are removed during the walk,
	 * so a failing listener gets no later events. Callbacks run while the list lock is held, so
	 * another thread adding or removing a device listener waits until every callback returns.
	 */
	public void notifyDeviceChanged(int type, IRemoteDevice dev) {
		if (null == dev) {
			return;
		}
		synchronized (deviceChangeListenerList) {
			Iterator<DeviceChangedListener> iterator = deviceChangeListenerList.iterator();
			while (iterator.hasNext()) {
				Object objListener = iterator.next();
				if (objListener == null) {
					iterator.remove();
					continue;
				}
				DeviceChangedListener listener = (DeviceChangedListener) objListener;

				try {
					if (type == DmcManager.DEVICE_UP) {
						listener.onDeviceUp(dev);
					} else {
						listener.onDeviceDown(dev);
					}
				} catch (Throwable e) {
					DebugLog.e(TAG, "notifyDeviceChanged happened Exception");
					iterator.remove();
				}
			}
		}
	}

	@Override
	public void addMediaChangedListener(MediaChangedListener listener) {
		synchronized (mediaChangedListenerList) {
			this.mediaChangedListenerList.add(listener);
		}
	}

	@Override
	public void removeMediaChangedListener(MediaChangedListener listener) {
		synchronized (mediaChangedListenerList) {
			this.mediaChangedListenerList.remove(listener);
		}
	}

	/**
	 * Handles a content-change notice for one device; IDs not in deviceMap are ignored, and the
	 * device is cast to IRemoteDmsDevice, so it must be a media server. Handling is per type:
	 * audio, then either image and video separately (Unknown product type) or combined image/video
	 * plus tuner. Each type is touched only when a search for it has started.
	 */
	public void notifyMediaChangedFromUniswitch(int deviceId, String changeRes) {
		IRemoteDevice remoteDevice = getDeviceById(deviceId);
		if (remoteDevice != null) {
			IRemoteDmsDevice remoteDmsDevice = (IRemoteDmsDevice) remoteDevice;
            IMediaManager mediaManager = remoteDmsDevice.getMediaManager();
			
            if (mediaManager != null) {
				// A null notice or a parse failure gives null, which later makes
				// isHuaweiLastChange answer UpdateForAll.
				ChangeResInfo changeResInfo = parseChangeRes(changeRes);
				// The previous ID is read before the new one is stored, so an incremental fetch
				// can ask for the range from old to new; for example, stored 40 and notice 45
				// gives objectUpdateID range 40 to 45.
				int systemUpdateID = dmsDeviceDataStateManager.getSystemUpdateID(deviceId);
				if (changeResInfo != null) {
					dmsDeviceDataStateManager.setSystemUpdateID(deviceId, changeResInfo.getSystemUpdateID());
				}
				
				// An EPG change goes straight to media listeners, whatever the search states are.
				if (changeResInfo !=null && !TextUtils.isEmpty(changeResInfo.getChangedType()) && changeResInfo.getChangedType().contains(EMediaInfoType.EPG.name())) {
					notifyMediaChanged(deviceId, EMediaInfoType.EPG);
				}
				
				// NO_SEARCH means nothing of this type has been cached yet, so there is nothing to
				// refresh.
				if (dmsDeviceDataStateManager.getAudioSearchState(deviceId) != ESearchState.NO_SEARCH) {
					switch (isHuaweiLastChange(changeResInfo, EMediaInfoType.AUDIO, deviceId)) {
					case LastChange:
						dealWithMediaChangeForLastChange(deviceId, changeResInfo, EMediaInfoType.AUDIO,
								systemUpdateID);
						break;
					case UpdateForAll:
						dealWithMediaChangeForOthers(mediaManager, deviceId, EMediaInfoType.AUDIO,
								dmsDeviceDataStateManager.getAudioSearchState(deviceId));
						break;
					default:
						break;
					}
				}
				
				// Unknown product types always take the reset-and-refetch path for image and
				// video; the other branch can use the incremental path. When the device is no
				// longer in deviceMap, the else branch runs.
				if(getDeviceById(deviceId) != null && remoteDevice.getProductType() == EDlnaProductType.Unknown) {
					if (dmsDeviceDataStateManager.getImageSearchState(deviceId) != ESearchState.NO_SEARCH) {
						dealWithMediaChangeForOthers(mediaManager, deviceId, EMediaInfoType.IMAGE,
								dmsDeviceDataStateManager.getImageSearchState(deviceId));
					}
					if (dmsDeviceDataStateManager.getVideoSearchState(deviceId) != ESearchState.NO_SEARCH) {
						dealWithMediaChangeForOthers(mediaManager, deviceId, EMediaInfoType.VIDEO,
								dmsDeviceDataStateManager.getVideoSearchState(deviceId));
					}
				} else {
					if (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId) != ESearchState.NO_SEARCH) {
						switch (isHuaweiLastChange(changeResInfo, EMediaInfoType.IMAGE_VIDEO, deviceId)) {
						case LastChange:
							dealWithMediaChangeForLastChange(deviceId, changeResInfo, EMediaInfoType.IMAGE_VIDEO,
									systemUpdateID);
							break;
						case UpdateForAll:
							dealWithMediaChangeForOthers(mediaManager, deviceId, EMediaInfoType.IMAGE_VIDEO,
									dmsDeviceDataStateManager.getImageVideoSearchState(deviceId));
							break;
						default:
							break;
						}
					}
                    // The cast to the concrete class gives access to the tuner flag, which the
                    // feature-list thread in dealWithDeviceChanged sets.
                    RemoteDmsDevice dmsDevice = (RemoteDmsDevice) remoteDevice;
					if (dmsDevice.canSupportTUNER() && (dmsDeviceDataStateManager.getTunerSearchState(deviceId) != ESearchState.NO_SEARCH)) {
						switch (isHuaweiLastChange(changeResInfo, EMediaInfoType.TUNER, deviceId)) {
						case LastChange:
							dealWithMediaChangeForLastChange(deviceId, changeResInfo, EMediaInfoType.TUNER,
									systemUpdateID);
							break;
						case UpdateForAll:
							dealWithMediaChangeForOthers(mediaManager, deviceId, EMediaInfoType.TUNER,
									dmsDeviceDataStateManager.getTunerSearchState(deviceId));
							break;
						default:
							break;
						}
					}

				}
			}
		}
	}

	/**
	 * Starts at UpdateForAll, which is also the result when the notice is null or lacks the
	 * from-vendor flag. Otherwise an empty changed-type string counts as touching every type. A
	 * non-empty string without the type name gives NoNeed. If not, the result is LastChange only
	 * when that type's search is COMPLETED. Matching uses substring containment, so for
	 * IMAGE_VIDEO a notice naming only AUDIO gives NoNeed, while one naming VIDEO qualifies.
	 */
	private EUpdateState isHuaweiLastChange(ChangeResInfo changeResInfo, EMediaInfoType type, int deviceId) {

		EUpdateState eUpdateState = EUpdateState.UpdateForAll;
		if (changeResInfo !=null && changeResInfo.getIsFromHuaWei()) {
			switch (type) {
			case IMAGE:
				if (!TextUtils.isEmpty(changeResInfo.getChangedType()) && !changeResInfo.getChangedType().contains(EMediaInfoType.IMAGE.name())) {
					eUpdateState = EUpdateState.NoNeed;
				} else {
					eUpdateState = (dmsDeviceDataStateManager.getImageSearchState(deviceId) == ESearchState.COMPLETED) ? EUpdateState.LastChange
							: EUpdateState.UpdateForAll;
				}
				break;
			case AUDIO:
				if (!TextUtils.isEmpty(changeResInfo.getChangedType()) &&!changeResInfo.getChangedType().contains(EMediaInfoType.AUDIO.name())) {
					eUpdateState = EUpdateState.NoNeed;
				} else {
					eUpdateState = (dmsDeviceDataStateManager.getAudioSearchState(deviceId) == ESearchState.COMPLETED) ? EUpdateState.LastChange
							: EUpdateState.UpdateForAll;
				}
				break;
			case VIDEO:
				if (!TextUtils.isEmpty(changeResInfo.getChangedType()) && !changeResInfo.getChangedType().contains(EMediaInfoType.VIDEO.name())) {
					eUpdateState = EUpdateState.NoNeed;
				} else {
					eUpdateState = (dmsDeviceDataStateManager.getVideoSearchState(deviceId) == ESearchState.COMPLETED) ? EUpdateState.LastChange
							: EUpdateState.UpdateForAll;
				}
				break;
			case TUNER:
				if (!TextUtils.isEmpty(changeResInfo.getChangedType()) && !changeResInfo.getChangedType().contains(EMediaInfoType.TUNER.name())) {
					eUpdateState = EUpdateState.NoNeed;
				} else {
					eUpdateState = (dmsDeviceDataStateManager.getTunerSearchState(deviceId) == ESearchState.COMPLETED) ? EUpdateState.LastChange
							: EUpdateState.UpdateForAll;
				}
				break;
			case IMAGE_VIDEO:
				if (!TextUtils.isEmpty(changeResInfo.getChangedType()) && !changeResInfo.getChangedType().contains(EMediaInfoType.IMAGE.name())
						&& !changeResInfo.getChangedType().contains(EMediaInfoType.VIDEO.name())) {

					eUpdateState = EUpdateState.NoNeed;
				} else {
					eUpdateState = (dmsDeviceDataStateManager.getImageVideoSearchState(deviceId) == ESearchState.COMPLETED) ? EUpdateState.LastChange
							: EUpdateState.UpdateForAll;
				}
				break;
			default:
				break;
			}
		}
		return eUpdateState;
	}
	
    @SuppressWarnings("rawtypes")
	public void notifyMediaChanged(int deviceId, EMediaInfoType type) {
        synchronized (mediaChangedListenerList) {
            Iterator iterator = mediaChangedListenerList.iterator();
            while (iterator.hasNext()) {
                Object objListener = iterator.next();
                try {
                    if (objListener == null) {
                        iterator.remove();
                        continue;
                    }
                    MediaChangedListener listener = (MediaChangedListener) objListener;
                    listener.onMediaChanged(deviceId, type);
                } catch (Throwable e) {
                    DebugLog.e(TAG, "notifyMediaChanged ", e);
                    iterator.remove();
                }
            }
        }
    }

	@Override
	public IRemoteDevice getDeviceById(int deviceId) {
		return deviceMap.get(deviceId);
	}

	/**
	 * Returns the live map rather than a copy, so changes made by the caller change the registry.
	 */
	public Map<Integer, IRemoteDevice> getDeviceMap() {
		return deviceMap;
	}

	public Map<Integer, IRemoteDmsDevice> getDeviceDMSMap() {
		return deviceDMSMap;
	}

	public Map<Integer, IRemoteDmrDevice> getDeviceDMRMap() {
		return deviceDMRMap;
	}

	public DmsDeviceDataStateManager getDmsDeviceDataStateManager() {
		return dmsDeviceDataStateManager;
	}

	@Override
	public IDmcMediaManager getDmcMediaManager() {
		return dmcMediaManager;
	}

	@Override
	public void searchDevice() {
		DlnaUniswitch.getInstance().dlnaApiDmcSearchDevice();
	}

	/**
	 * Only media servers are handled: one thread per media type fetches the first page, with the
	 * same Unknown-product split as notifyMediaChangedFromUniswitch. The tuner thread first reads
	 * the native feature list and sets the TUNER and EPG support flags from it, and fetches tuner
	 * items only when TUNER is listed. Every fetch passes false, so listeners are not told and the
	 * system update ID may be raised.
	 */
	private void dealWithDeviceChanged(final IRemoteDevice device) {
		if (device == null) {
			return;
		}
		
		if (device instanceof IRemoteDmsDevice) {
			if (dmsDeviceDataStateManager == null) {
				DebugLog.e(TAG, "dmsDeviceDataStateManager is NULL");
				return;
			}
			Thread searchNewAudioData = new Thread(new Runnable() {
				@Override
				public void run() {
					getPartMedia(device.getDeviceId(), EMediaInfoType.AUDIO,false);
				}
			});
			searchNewAudioData.start();
			
			if (device.getProductType() == EDlnaProductType.Unknown) {
				Thread searchNewImageData = new Thread(new Runnable() {
					@Override
					public void run() {
						getPartMedia(device.getDeviceId(),EMediaInfoType.IMAGE,false);
					}
				});
				searchNewImageData.start();
				
				Thread searchNewVideoData = new Thread(new Runnable() {
					@Override
					public void run() {
						getPartMedia(device.getDeviceId(), EMediaInfoType.VIDEO,false);
					}
				});
				searchNewVideoData.start();
			} else {
				Thread searchNewImageVideoData = new Thread(new Runnable() {
					@Override
					public void run() {
						getPartMedia(device.getDeviceId(), EMediaInfoType.IMAGE_VIDEO,false);
					}
				});
				searchNewImageVideoData.start();
			}
			
			Thread searchNewTUNERData = new Thread(new Runnable() {
				@Override
				public void run() {
					String featureList = DlnaUniswitch.getInstance().dlnaApiDmcGetFeatureList(device.getDeviceId());
					if(null != featureList) {
                        RemoteDmsDevice dmsDevice = (RemoteDmsDevice) device;
						dmsDevice.setIsSupportTUNER(featureList.contains("TUNER"));
						dmsDevice.setIsSupportEPG(featureList.contains("EPG"));
						DebugLog.d(TAG, "featureList success +  TUNER" + dmsDevice.canSupportTUNER() + "   EPG" + dmsDevice.canSupportEPG());
                        if (dmsDevice.canSupportTUNER()) {
                            getPartMedia(device.getDeviceId(), EMediaInfoType.TUNER,false);
                        }
					} else {
						DebugLog.w(TAG, "getfeatureList failed");
					}
				}
			});
			searchNewTUNERData.start();
		}
	}

    /**
     * 获取设备多媒体数据的前cacheSize条数据,并更新数据总数目
     * @param deviceId
     * @param type
     * @param isNotifyChanged
     */
	private void getPartMedia(int deviceId, EMediaInfoType type, boolean isNotifyChanged) {
		switch (type) {
		case IMAGE:
            if (!dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.IMAGE)) {
				return;
            }
            DlnaSearchResultInfo searchImageResultInfo = new DlnaSearchResultInfo();
            String imageCriteria = MediaManager.getSearchCriteriaByDevice(DlnaManager.getInstance().getDmcManager().getDeviceById(deviceId), type);
            searchImageResultInfo = cacheMedia(deviceId, imageCriteria, 0, cacheSize, sortCriteria, false);
            dmsDeviceDataStateManager.setImageSearchState(deviceId,ESearchState.PART_SEARCH);
			if (searchImageResultInfo != null) {
				int imageMediaCount = searchImageResultInfo.getMediaTotalCount();
				dmsDeviceDataStateManager.setImageSearchCount(deviceId, imageMediaCount);
				int tempSystemUpdateID = searchImageResultInfo.getSystemUpdateId();
				if (tempSystemUpdateID>dmsDeviceDataStateManager.getSystemUpdateID(deviceId)) {
					dmsDeviceDataStateManager.setSystemUpdateID(deviceId, tempSystemUpdateID);
				}
			}
			
			dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.IMAGE);

			DebugLog.d(TAG, "dealWithDeviceChanged  deviceId:" + deviceId + "    searchImageResultInfo unLock");

			break;
		case AUDIO:
            if (!dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.AUDIO)) {
				return;
            }
            DlnaSearchResultInfo searchAudioResultInfo = new DlnaSearchResultInfo();
            String audioCriteria = MediaManager.getSearchCriteriaByDevice(DlnaManager.getInstance().getDmcManager().getDeviceById(deviceId), type);
            searchAudioResultInfo = cacheMedia(deviceId, audioCriteria, 0, cacheSize, sortCriteria, false);
            dmsDeviceDataStateManager.setAudioSearchState(deviceId,ESearchState.PART_SEARCH);
			if (searchAudioResultInfo != null) {
				int audioMediaCount = searchAudioResultInfo.getMediaTotalCount();
				dmsDeviceDataStateManager.setAudioSearchCount(deviceId, audioMediaCount);
				int tempSystemUpdateID = searchAudioResultInfo.getSystemUpdateId();
				if (tempSystemUpdateID>dmsDeviceDataStateManager.getSystemUpdateID(deviceId)&&!isNotifyChanged) {
					dmsDeviceDataStateManager.setSystemUpdateID(deviceId, tempSystemUpdateID);
				}
			}

			dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.AUDIO);

			DebugLog.d(TAG, "dealWithDeviceChanged  deviceId:" + deviceId + "    searchAudioResultInfo unLock");
			break;
		case VIDEO:
            if (!dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.VIDEO)) {
				return;
            }
            DlnaSearchResultInfo searchVideoResultInfo = new DlnaSearchResultInfo();
            String videoCriteria = MediaManager.getSearchCriteriaByDevice(DlnaManager.getInstance().getDmcManager().getDeviceById(deviceId), type);
            searchVideoResultInfo = cacheMedia(deviceId, videoCriteria, 0, cacheSize, sortCriteria, false);
            dmsDeviceDataStateManager.setVideoSearchState(deviceId,ESearchState.PART_SEARCH);
			if (searchVideoResultInfo != null) {
				int videoMediaCount = searchVideoResultInfo.getMediaTotalCount();
				dmsDeviceDataStateManager.setVideoSearchCount(deviceId, videoMediaCount);
				int tempSystemUpdateID = searchVideoResultInfo.getSystemUpdateId();
				if (tempSystemUpdateID>dmsDeviceDataStateManager.getSystemUpdateID(deviceId)) {
					dmsDeviceDataStateManager.setSystemUpdateID(deviceId, tempSystemUpdateID);
				}
			}

			dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.VIDEO);

			DebugLog.d(TAG, "dealWithDeviceChanged  deviceId:" + deviceId + "    searchVideoResultInfo unLock");
			break;
		case TUNER:
			if (!dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.TUNER)) {
				return;
			}

			DlnaSearchResultInfo searchTunerResultInfo = new DlnaSearchResultInfo();
			// Tuner items use this fixed criterion instead of MediaManager's per-device criterion.
			String searchTunerCriteria = "upnp:class derivedfrom \"object.item.videoItem.videoBroadcast\"";
			
			searchTunerResultInfo = cacheMedia(deviceId, searchTunerCriteria, 0, cacheSize,  sortCriteria, false);
		    dmsDeviceDataStateManager.setTunerSearchState(deviceId,ESearchState.PART_SEARCH);
		    if (searchTunerResultInfo != null) {
		    	int videoMediaCount = searchTunerResultInfo.getMediaTotalCount();
		    	dmsDeviceDataStateManager.setTunerSearchCount(deviceId, videoMediaCount);
				int tempSystemUpdateID = searchTunerResultInfo.getSystemUpdateId();
				if (tempSystemUpdateID>dmsDeviceDataStateManager.getSystemUpdateID(deviceId)&&!isNotifyChanged) {
					dmsDeviceDataStateManager.setSystemUpdateID(deviceId, tempSystemUpdateID);
				}
		    }
		    dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.TUNER);
		    DebugLog.d(TAG, "dealWithDeviceChanged  deviceId:" + deviceId + "    searchTunerResultInfo unLock");
		    break;
		case IMAGE_VIDEO:
            if (!dmsDeviceDataStateManager.lock(deviceId, EMediaInfoType.IMAGE_VIDEO)) {
				return;
            }
			DlnaSearchResultInfo searchResultInfo = new DlnaSearchResultInfo();
			String iamgeAndVideoCriteria =  MediaManager.getSearchCriteriaByDevice(DlnaManager.getInstance().getDmcManager().getDeviceById(deviceId),type);
			searchResultInfo = cacheMedia(deviceId, iamgeAndVideoCriteria, 0,cacheSize,  sortCriteria, false);
            dmsDeviceDataStateManager.setImageVideoSearchState(deviceId,ESearchState.PART_SEARCH);
			if (searchResultInfo != null) {
				int mediaCount = searchResultInfo.getMediaTotalCount();
				dmsDeviceDataStateManager.setImageVideoSearchCount(deviceId, mediaCount);
				int tempSystemUpdateID = searchResultInfo.getSystemUpdateId();
				if (tempSystemUpdateID>dmsDeviceDataStateManager.getSystemUpdateID(deviceId)) {
					dmsDeviceDataStateManager.setSystemUpdateID(deviceId, tempSystemUpdateID);
				}
			}
			
			dmsDeviceDataStateManager.unLock(deviceId, EMediaInfoType.IMAGE_VIDEO);
			DebugLog.d(TAG, "dealWithDeviceChanged  deviceId:" + deviceId + "    searchImageVideoResultInfo unLock");
			break;
		default:
			break;
		}	
		// Notification happens after the lock is released, and only on the reset path from
		// dealWithMediaChangeForOthers, which passes true.
		if (isNotifyChanged) {
			notifyMedia(deviceId,  type);	
		}
	}
	
    /**
     * 通知监听者设备的多媒体数据已变化
     * @param deviceId
     * @param type
     */
	private void  notifyMedia(int deviceId, EMediaInfoType type) {
		// Goes through the DmcManager held by DlnaManager rather than calling this instance
		// directly.
		DmcManager dmcManager = (DmcManager) DlnaManager.getInstance().getDmcManager();
		dmcManager.notifyMediaChanged(deviceId, type);
	}
	
    /**
     * 得到searchResult 并根据searchResult更新数据库DB
     *
     * @param deviceId
     * @param searchCriteria
     * @param startIndex
     * @param requestCount
     * @param sortCriteria
     * @return
     */
    private DlnaSearchResultInfo cacheMedia(int deviceId, String searchCriteria, int startIndex, int requestCount,
                                            String sortCriteria, boolean isNeedUpdate) {
        // Searches from container "0" and asks for all properties ("*"). A null result, a null XML
        // body or a failed parse returns null and stores nothing. Otherwise the parsed items are
        // inserted and the raw info is returned, so callers can read counts and update IDs.
        // isNeedUpdate is passed on to the parser.
        DebugLog.i(TAG, "cacheMedia  deviceId:" + deviceId + "   searchCriteria:" + searchCriteria);
        System.currentTimeMillis();
        DlnaSearchResultInfo searchResultInfo = DlnaUniswitch.getInstance().dlnaApiDmcSearch(deviceId, "0",
                startIndex, requestCount, "*", searchCriteria, sortCriteria);
        if (searchResultInfo == null) {
            return null;
        }
        if (searchResultInfo.getSearchResult() == null) {
            return null;
        }
        ParseResult ret = XmlSAXParser.parseXML(searchResultInfo.getSearchResult(), deviceId, isNeedUpdate);
        if (ret == null) {
            return null;
        }

        BrowseResultDao.getIntance().insertData(ret);
        return searchResultInfo;
    }

	/**
	 * Sets the type back to NO_SEARCH with count 0 before its cached rows are deleted and
	 * refetched.
	 */
	private void initSearchState(int deviceId, EMediaInfoType type) {
		switch (type) {
		case IMAGE:
			dmsDeviceDataStateManager.setImageSearchState(deviceId, ESearchState.NO_SEARCH);
			dmsDeviceDataStateManager.setImageSearchCount(deviceId, 0);
			break;
		case AUDIO:
			dmsDeviceDataStateManager.setAudioSearchState(deviceId, ESearchState.NO_SEARCH);
			dmsDeviceDataStateManager.setAudioSearchCount(deviceId, 0);
			break;
		case VIDEO:
			dmsDeviceDataStateManager.setVideoSearchState(deviceId, ESearchState.NO_SEARCH);
			dmsDeviceDataStateManager.setVideoSearchCount(deviceId, 0);
			break;
		case TUNER:
            dmsDeviceDataStateManager.setTunerSearchState(deviceId, ESearchState.NO_SEARCH);
            dmsDeviceDataStateManager.setTunerSearchCount(deviceId, 0);
            break;
		case IMAGE_VIDEO:
			dmsDeviceDataStateManager.setImageVideoSearchState(deviceId, ESearchState.NO_SEARCH);
			dmsDeviceDataStateManager.setImageVideoSearchCount(deviceId, 0);
			break;
		default:
			break;
		}
	}

    /**
     * 此函数包含2个功能
     * 1.按lastDel列表分批删除数据库中的对应数据
     * 2.网络获取lastChange数据INSERT数据库
     * @param deviceId          动态变化的设备ID
     * @param changeResInfo     解析后的changeRes
     */
	@SuppressWarnings("rawtypes")
    private void dealWithMediaChangeForLastChange(final int deviceId,
                                                  final ChangeResInfo changeResInfo, final EMediaInfoType type, int oldSystemUpdateID) {
		// A successful lock means no fetch of this type is running, and the lock is released at
		// once. If the lock is held, this notice is not applied.
		if (!dmsDeviceDataStateManager.lock(deviceId, type)) {
			return;
		}
		
		dmsDeviceDataStateManager.unLock(deviceId, type);
        if (null == changeResInfo) {
            return;
        }

        if (changeResInfo.getDelList() != null) {
			int startIndex = 0;
			int iIndex = 0;
			// Integer division gives the number of full batches, and the remainder is sent last.
			// Example with 250 IDs: listSize 2 deletes [0,100) and [100,200), then 250 % 100 = 50
			// deletes [200,250). With exactly 200 IDs there are two batches and no remainder.
			int listSize = changeResInfo.getDelList().size() / DEL_ITEM_MAX;
			for(iIndex = 0;iIndex < listSize;++iIndex){
					BrowseResultDao.getIntance().deleteDeviceDataFromLastDel(deviceId, type, changeResInfo.getDelList()
					.subList(startIndex, startIndex+DEL_ITEM_MAX));
					startIndex = startIndex + DEL_ITEM_MAX;
				}
			if (changeResInfo.getDelList().size() % DEL_ITEM_MAX > 0) {
					BrowseResultDao.getIntance().deleteDeviceDataFromLastDel(deviceId, type, changeResInfo.getDelList()
					.subList(startIndex, changeResInfo.getDelList().size()));
				}
        }

        // The incremental fetch runs on its own thread, using the old update ID captured before
        // the notice and the new one from the notice.
        Thread searchLstchangeData = new Thread(new Runnable() {
            @Override
            public void run() {
                getLastChangeMedia(deviceId, type, oldSystemUpdateID, changeResInfo.getSystemUpdateID());
            }
        });
        searchLstchangeData.start();
	}

	/**
	 * PART_SEARCH resets the type, deletes its rows and refetches the first page on a thread with
	 * notification. IN_SEARCH also clears the continue flag, then deletes and restarts full
	 * caching only if the lock is free, and does nothing more if it is held. COMPLETED resets,
	 * deletes and restarts full caching without taking the lock. Callers never pass NO_SEARCH.
	 */
	private void dealWithMediaChangeForOthers(IMediaManager mediaManager, final int deviceId,
			final EMediaInfoType type, ESearchState state) {
		switch (state) {
		case PART_SEARCH:
            initSearchState(deviceId, type);
            BrowseResultDao.getIntance().deleteDeviceDataPartial(deviceId, type);
            Thread searchNewData = new Thread(new Runnable() {
                @Override
                public void run() {
                    getPartMedia(deviceId, type,true);
                }
            });
            searchNewData.start();
			break;
		case IN_SEARCH:
			initSearchState(deviceId, type);
			dmsDeviceDataStateManager.setIsContinue(deviceId, false);
			if (dmsDeviceDataStateManager.lock(deviceId, type)) {
				BrowseResultDao.getIntance().deleteDeviceDataPartial(deviceId, type);

				// Full caching restarts only when the unlock reports success.
				if (dmsDeviceDataStateManager.unLock(deviceId, type)) {
					mediaManager.cacheAllMedia(type);
				}
			}
			break;
		case COMPLETED:
			initSearchState(deviceId, type);
			
			BrowseResultDao.getIntance().deleteDeviceDataPartial(deviceId, type);
			
			mediaManager.cacheAllMedia(type);
			break;
		default:
			break;
		}
	}

    /**
     * 解析changeRes
     * @param changeRes
     * @return
     */
	private ChangeResInfo parseChangeRes(String changeRes) {
		// Returns null for null input, for a parser that cannot be built, and for a SAX or IO
		// error during parsing. Any other result carries the handler's update ID, delete list,
		// from-vendor flag and changed classes.
		ChangeResInfo changeResInfo = null;
		if (changeRes == null) {
			return changeResInfo;
		}
		changeResInfo = new ChangeResInfo();
		LastDelXmlHandle handler = new LastDelXmlHandle();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// 禁止解析外部实体
		try {
			// External general and parameter entities are turned off; if the factory rejects a
			// feature, it is only logged and parsing goes ahead.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			DebugLog.w(TAG, "parseChangeRes disable external entities failed");
		}
		SAXParser parser = null;
		try {
			parser = factory.newSAXParser();

		} catch (ParserConfigurationException e) {
			DebugLog.e(TAG, "parseChangeRes happened ParserConfigurationException");
		} catch (SAXException e) {
			DebugLog.e(TAG, "parseChangeRes happened SAXException");
		}
		if (parser == null) {
			return null;
		}
		XMLReader xmlReader = null;
		try {
			xmlReader = parser.getXMLReader();
		} catch (SAXException e) {
			DebugLog.e(TAG, "parseChangeRes happened SAXException");
		}
		if (xmlReader == null) {
			return null;
		}
		xmlReader.setContentHandler(handler);

		StringReader tempChangeRes = null;
		try {
			// The notice arrives with its markup escaped, so &lt;, &quot; and &gt; are turned back
			// into characters before SAX sees it; other entities are left as they are.
			changeRes = changeRes.replace("&lt;", "<").replace("&quot;", "\"").replace("&gt;", ">");
			tempChangeRes = new StringReader(changeRes);
			xmlReader.parse(new InputSource(tempChangeRes));
			// Handler values are read only after the whole document has parsed, so a parse error
			// leaves none of them set.
			changeResInfo.setSystemUpdateID(handler.getSystemUpdateId());
			changeResInfo.setDelList(handler.getDelList());
			changeResInfo.setIsFromHuaWei(handler.getIsFromHuawei());
			changeResInfo.setChangedType(handler.getChangedClass());
		} catch (SAXException e) {
			changeResInfo = null;
			DebugLog.e(TAG, "parseChangeRes happened SAXException");
		} catch (IOException e) {
			changeResInfo = null;
			DebugLog.e(TAG, "parseChangeRes happened IOException");
		} finally {
			if (tempChangeRes != null) {
				tempChangeRes.close();
			}
		}
		return changeResInfo;
	}

	@SuppressWarnings("rawtypes")
	private void getLastChangeMedia(final int deviceId, final EMediaInfoType type, int systemUpdateID_small,
			int systemUpdateID_big) {
		// Builds a criterion restricted to the objectUpdateID range between the two IDs, then
		// pages through it. Each non-null page is cached, listeners are notified, and startIndex
		// advances by the page's result count. The loop stops on a failed search or on a page with
		// zero results. Example with cacheSize 30 and 45 matches: pages return 30, 15 and then 0,
		// giving three notifications.
		DlnaSearchResultInfo searchResultInfo = null;
		int startIndex = 0;
		// Held across every page, so notifyMediaChangedFromUniswitch skips LastChange handling for
		// this type until the paging ends.
		dmsDeviceDataStateManager.lock(deviceId, type);
		String searchCriteria ="";
		switch (type) {
            //nameSpace:upnp:objectUpdateID
		case IMAGE:
            searchCriteria = "(upnp:class derivedfrom \"object.item.imageItem\" and @refID exists false) and upnp:objectUpdateID:["
                    + systemUpdateID_small + "," + systemUpdateID_big + "]";
			break;
		case AUDIO:
            searchCriteria = "(upnp:class derivedfrom \"object.item.audioItem\" and @refID exists false) and upnp:objectUpdateID:["
                    + systemUpdateID_small + "," + systemUpdateID_big + "]";
			break;
		case VIDEO:
            searchCriteria = "(upnp:class = \"object.item.videoItem\" and @refID exists false) and upnp:objectUpdateID:["
                    + systemUpdateID_small + "," + systemUpdateID_big + "]";
			break;
		case TUNER:
		    searchCriteria = "upnp:class derivedfrom \"object.item.videoItem.videoBroadcast\" and upnp:objectUpdateID:["
                    + systemUpdateID_small + "," + systemUpdateID_big + "]";
			break;
        case IMAGE_VIDEO:
            searchCriteria = "((upnp:class derivedfrom \"object.item.imageItem\"  or upnp:class = \"object.item.videoItem\") and @refID exists false) and upnp:objectUpdateID:["
                    + systemUpdateID_small + "," + systemUpdateID_big + "]";
            break;
		default:
			break;
		}

		do {
			searchResultInfo = cacheMedia(deviceId, searchCriteria, startIndex, cacheSize, sortCriteria, true);
			if (searchResultInfo != null) {
				notifyMedia(deviceId, type);
				startIndex = startIndex + searchResultInfo.getResultCount();
			}
		} while (searchResultInfo != null && searchResultInfo.getResultCount() > 0);
		
		dmsDeviceDataStateManager.unLock(deviceId, type);
	}
	
    @Override
    public void addHuaweiIdListener(HuaweiIdChangedListener listener) {
        synchronized (huaweiIdChangedListenerList) {
            this.huaweiIdChangedListenerList.add(listener);
        }
    }

    @Override
    public void removeHuaweiIdListener(HuaweiIdChangedListener listener) {
        synchronized (huaweiIdChangedListenerList) {
            this.huaweiIdChangedListenerList.remove(listener);
        }
    }

    @SuppressWarnings("rawtypes")
    public void notifyHuaweiIdChanged(IRemoteDmrDevice remoteDmrDevice, String newHuaweiId) {
        if (remoteDmrDevice == null) {
            return;
        }
        synchronized (huaweiIdChangedListenerList) {
            Iterator iterator = huaweiIdChangedListenerList.iterator();
            while (iterator.hasNext()) {
                Object objListener = iterator.next();
                if (objListener == null) {
                    iterator.remove();
                    continue;
                }

                try {
                    HuaweiIdChangedListener listener = (HuaweiIdChangedListener) objListener;
                    listener.onHuaweiIdChanged(remoteDmrDevice, newHuaweiId);
                    DebugLog.i("DmcManager notifiyHuaweiIdChanged", "notifiyHuaweiIdChanged is called!!!");
                } catch (Throwable e) {
                    DebugLog.e(TAG, "notifyHuaweiIdChanged() happened Throwable");
                    iterator.remove();
                }
            }
        }
    }

	/**
	 * addTextListener添加文本监听
	 * 
	 * @param listener
	 */
	@Override
	public void addTextListener(TextChangedListener listener) {
		synchronized (textListenerList) {
			this.textListenerList.add(listener);
		}
	}

	/**
	 * removeTextListener移除文本监听
	 * 
	 * @param listener
	 */
	@Override
	public void removeTextListener(TextChangedListener listener) {
		synchronized (textListenerList) {
			this.textListenerList.remove(listener);
		}
	}

	/**
	 * addCursorStatusListener添加外设鼠标变化监听
	 * 
	 * @param listener
	 */
	@Override
	public void addCursorStatusListener(CursorStatusChangedListener listener) {
		synchronized (cursorStatusListenerList) {
			this.cursorStatusListenerList.add(listener);
		}
	}

	/**
	 * removeCursorStatusListener移除外设鼠标变化监听
	 * 
	 * @param listener
	 */
	@Override
	public void removeCursorStatusListener(CursorStatusChangedListener listener) {
		synchronized (cursorStatusListenerList) {
			this.cursorStatusListenerList.remove(listener);
		}
	}

	/**
	 * @Function notifyTextChanged
	 * @Description 通知textChanged是否修改
	 * @param @param deviceId 设备编号
	 * @param @param instanceId 实例编号
	 * @param @param textValue 文本内容
	 * @return void
	 */
	public void notifyTextChanged(int deviceId, int instanceId, String textValue) {
		// Listeners receive the device ID and text; null entries and listeners that throw are
		// removed from the list.
		synchronized (textListenerList) {
			@SuppressWarnings({ "rawtypes" })
			Iterator iterator = textListenerList.iterator();
			while (iterator.hasNext()) {
				Object obListener = iterator.next();
				if (obListener == null) {
					iterator.remove();
					continue;
				}
				try {
					TextChangedListener listener = (TextChangedListener) obListener;
					listener.onTextChange(deviceId, textValue);
				} catch (Throwable e) {
					DebugLog.e(TAG, "notifyTextChanged ", e);
					iterator.remove();
				}
			}
		}
	}

	/**
	 * @Function notifyCursorStatusChanged
	 * @Description 通知外设鼠标的状态
	 * @param @param deviceId 设备编号
	 * @param @param instanceId 实例编号
	 * @param @param cursorStatus 鼠标的状态
	 * @return void
	 */
	public void notifyCursorStatusChanged(int deviceId, int instanceId, ECursorStatus cursorStatus) {
		// Listeners receive the device ID and cursor status; null entries and listeners that throw
		// are removed from the list.
		synchronized (cursorStatusListenerList) {
			@SuppressWarnings("rawtypes")
			Iterator iterator = cursorStatusListenerList.iterator();
			while (iterator.hasNext()) {
				Object objListener = iterator.next();
				if (objListener == null) {
					iterator.remove();
					continue;
				}
				try {
					CursorStatusChangedListener listener = (CursorStatusChangedListener) objListener;
					listener.onCursorStatusChange(deviceId, cursorStatus);
				} catch (Throwable e) {
					DebugLog.e(TAG, "notifyCurosrStatusChanged ", e);
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Deletes the cached rows of each RCU device and empties only the RCU map; deviceMap and the
	 * search state keep their entries for those IDs.
	 */
	public void clearRCUDevice() {
		for(int deviceId : deviceRCUMap.keySet()) {
			BrowseResultDao.getIntance().deleteDeviceData(deviceId);
		}
		deviceRCUMap.clear();
	}
	
	@Override
	public List<IRemoteRcuDevice> getRemoteRcuDeviceList() {
		// A snapshot copy, like the DMR and DMS list getters.
		List<IRemoteRcuDevice> rcuDeviceClients = new ArrayList<IRemoteRcuDevice>();
		rcuDeviceClients.addAll(deviceRCUMap.values());
		return rcuDeviceClients;
	}

    @Override
    public void addScheduleRecordChangedListener(ScheduleRecordChangedListener listener) {
        synchronized (scheduleRecordChangedListenerList) {
            this.scheduleRecordChangedListenerList.add(listener);
        }
    }
    
    @Override
    public void removeScheduleRecordChangedListener(ScheduleRecordChangedListener listener) {
        synchronized (scheduleRecordChangedListenerList) {
            this.scheduleRecordChangedListenerList.remove(listener);
        }
    }

    /**
     * Passes the device and its new system update ID to each listener; null entries and listeners
     * that throw are removed from the list.
     */
    public void notifyScheduleRecordChanged(int deviceId, int systemUpdateID) {

        synchronized (scheduleRecordChangedListenerList) {
            Iterator<ScheduleRecordChangedListener> iterator = scheduleRecordChangedListenerList.iterator();
            while (iterator.hasNext()) {
                ScheduleRecordChangedListener obListener = iterator.next();
                if (obListener == null) {
                    iterator.remove();
                    continue;
                }
                try {
                    ScheduleRecordChangedListener listener = obListener;
                    listener.onScheduleRecordChanged(deviceId, systemUpdateID);
                } catch (Throwable e) {
                    DebugLog.e(TAG, "notifyScheduleRecordChanged ", e);
                    iterator.remove();
                }
            }
        }
    }
}
