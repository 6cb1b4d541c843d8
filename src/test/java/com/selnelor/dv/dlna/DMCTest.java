package com.selnelor.dv.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.player.HiDVPlayerInterface.HiDVMediaType;
import com.selnelor.dv.player.HiDVPlayerInterface.HiDVPlayerListener;
import com.selnelor.dv.player.HiDVPlayerInterface.HiDVPlayerSeekStatus;
import com.selnelor.dv.player.HiDVPlayerInterface.HiDVPlayerStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** DMC as the app drives it, on a Wi-Fi connection, with the stand-in network of DlnaUniswitch. */
@RunWith(RobolectricTestRunner.class)
public class DMCTest {

    /**
     * The .MP4 URL is also what the TV receives when the .LRV of the same clip is pushed.
     */
    private static final String VIDEO = "http://127.0.0.2/DCIM/100MEDIA/VID_0001.MP4";

    private final DlnaUniswitch network = DlnaUniswitch.getInstance();
    /**
     * Every announced id, so tearDown can withdraw them all.
     */
    private final List<Integer> devices = new ArrayList<Integer>();
    /**
     * Synchronized, so callbacks and the test's reads lock on the same list whichever thread adds
     * an entry.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private DMC dmc;

    /** Records what DMC tells the app's screens. */
    private class Recorder implements DMC.IActionCameraDiscoveryCallback, DMC.IDmrDiscoveryCallback,
            HiDVPlayerListener {
        public void onDeviceAlive(String ip) { events.add("camera alive " + ip); }
        public void onDeviceByebye(String ip) { events.add("camera byebye " + ip); }
        public void onDmrDeviceAlive(IRemoteDevice d) { events.add("tv alive " + d.getName()); }
        public void onDmrDeviceByebye(IRemoteDevice d) { events.add("tv byebye " + d.getName()); }
        public void onTransportStateChange(HiDVPlayerStatus state) { }
        public void onMediaChanged(String uri) { }
        public void onUpdateVolume(int volume) { events.add("volume " + volume); }
        public void onUpdateProgress(int pos, int duration) { }
        public void onError(String message) { }
        public void onBufferring(int ratio) { }
        public void onSeekBufferringState(HiDVPlayerSeekStatus state, int per) { }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.20"));
        // The SSID is quoted, the form Android reports for a connected network.
        shadowOf(wifi).setSSID("\"HomeLAN\"");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        dmc = G.dmc;
        dmc.setContext(app);
        Recorder recorder = new Recorder();
        // The casts pick the addCallback overload for each callback type. Recorder implements
        // both.
        dmc.addCallback((DMC.IActionCameraDiscoveryCallback) recorder);
        dmc.addCallback((DMC.IDmrDiscoveryCallback) recorder);
        dmc.registerListener(recorder);
    }

    @After
    public void tearDown() {
        dmc.stop();
        dmc.terminate();
        for (int id : devices) {
            network.byebye(id);
        }
    }

    private int announce(int id) {
        devices.add(id);
        // Discovery callbacks are posted to the main looper, so it is idled before the caller
        // looks at events.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private int launchWithTv() {
        dmc.launch();
        int tv = announce(network.announceRenderer("Living room TV", "127.0.0.30"));
        // The TV just announced is the only renderer, so index 0 is the one selected.
        dmc.selectDMR((IRemoteDmrDevice) dmc.getDMRs().get(0));
        return tv;
    }

    @Test
    public void camerasAndTvsComeAndGo() {
        dmc.launch();
        int camera = announce(network.announceMediaServer("ActionCam 4K", "ActionCam", "127.0.0.2"));
        int tv = announce(network.announceRenderer("Living room TV", "127.0.0.30"));
        // Cameras are reported by IP and TVs by name, in announcement order, and a new camera also
        // raises an online toast.
        assertEquals("[camera alive 127.0.0.2, tv alive Living room TV]", events.toString());
        assertEquals("ActionCam 4K", dmc.getDMSs().get(0).getName());
        assertEquals("ActionCam 4K is online", ShadowToast.getTextOfLatestToast());

        network.byebye(camera);
        network.byebye(tv);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("camera byebye 127.0.0.2", events.get(2));
        assertEquals("tv byebye Living room TV", events.get(3));
        assertTrue(dmc.getDMSs().isEmpty() && dmc.getDMRs().isEmpty());
    }

    @Test
    public void serversOfOtherMakersAreNotCameras() {
        dmc.launch();
        // A media server whose maker is not ActionCam is neither reported nor listed.
        announce(network.announceMediaServer("NAS", "Synology", "127.0.0.40"));
        assertTrue(events.isEmpty());
        assertTrue(dmc.getDMSs().isEmpty());
    }

    @Test
    public void pushVideoAndPhotoToTv() {
        int tv = launchWithTv();
        // Pushing the .LRV puts the .MP4 of the same clip on the TV, and the state becomes
        // PLAYING.
        assertTrue(dmc.setDataSource("http://127.0.0.2/DCIM/100MEDIA/VID_0001.LRV", HiDVMediaType.VIDEO));
        assertEquals(VIDEO, network.dlnaApiDmcGetPositionInfo(tv, 0).getTrackURI());
        assertEquals(HiDVPlayerStatus.PLAYING, dmc.getStatus());

        String photo = "http://127.0.0.2/DCIM/100MEDIA/IMG_0002.JPG";
        assertTrue(dmc.setDataSource(photo, HiDVMediaType.PICTURE));
        assertEquals(photo, network.dlnaApiDmcGetPositionInfo(tv, 0).getTrackURI());
    }

    @Test
    public void pushTheTvRefusesFails() {
        launchWithTv();
        // The TV refuses a text file, so setDataSource returns false and the status stays STOPED.
        assertFalse(dmc.setDataSource("http://127.0.0.2/DCIM/notes.txt", HiDVMediaType.VIDEO));
        assertEquals(HiDVPlayerStatus.STOPED, dmc.getStatus());
    }

    @Test
    public void playPauseSeekVolumeAsTheTvReports() {
        launchWithTv();
        network.setMediaDuration(VIDEO, 120);
        dmc.setDataSource(VIDEO, HiDVMediaType.VIDEO);
        // Position follows the TV's clock: 5 s of idling gives position 5 out of 120.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5, dmc.getCurrentPosition());
        assertEquals(120, dmc.getDuration());

        assertTrue(dmc.pause());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(HiDVPlayerStatus.PAUSED, dmc.getStatus());
        // While paused, the position holds at 5 through another 5 s.
        assertEquals(5, dmc.getCurrentPosition());

        assertTrue(dmc.seek(65));
        assertTrue(dmc.play());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A seek to 65 followed by 2 s of playing gives 67.
        assertEquals(67, dmc.getCurrentPosition());
        assertEquals(HiDVPlayerStatus.PLAYING, dmc.getStatus());

        assertTrue(dmc.setVolume(7));
        // A volume of 7 comes back from the TV as 46.
        assertTrue(events.contains("volume 46"));
    }

    @Test
    public void seekPastAnHourSendsHoursMinutesSeconds() {
        launchWithTv();
        String film = "http://127.0.0.2/DCIM/100MEDIA/VID_0003.MP4";
        network.setMediaDuration(film, 7200);
        dmc.setDataSource(film, HiDVMediaType.VIDEO);
        // 3725 s is 1 h 2 min 5 s, past one hour, and the position lands exactly there.
        assertTrue(dmc.seek(3725));
        assertEquals(3725, dmc.getCurrentPosition());
    }

    @Test
    public void terminateDropsDevicesWithoutToasts() {
        dmc.launch();
        announce(network.announceMediaServer("ActionCam 4K", "ActionCam", "127.0.0.2"));
        int toasts = ShadowToast.shownToastCount();
        // terminate still sends a byebye for each device, but unlike a withdrawal it raises no
        // toast, so the toast count is unchanged.
        dmc.terminate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("camera byebye 127.0.0.2", events.get(1));
        assertTrue(dmc.getDMSs().isEmpty());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
