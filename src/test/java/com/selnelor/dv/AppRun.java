package com.selnelor.dv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.util.Pair;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.ui.WelcomeActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.CameraDevice;
import standin.FolderServer;
import standin.Mp4Header;

import javax.imageio.ImageIO;

/**
 * Runs the app as a phone would, on this machine: the stand-in camera on 127.0.0.1 (the address
 * that DeviceManageActivity.guessDeviceIP gives for the phone's 127.0.0.x Wi-Fi address), the
 * firmware server and app-store pages on 127.0.0.1:8041 (the actioncam.server setting, see
 * pom.xml), and the phone's Wi-Fi played through Robolectric's shadows.
 */
public class AppRun {
    /**
     * Network names and key that tests pass to phoneOnWifi, scan and answerJoin.
     */
    public static final String CAMERA_SSID = "himc_test";
    public static final String CAMERA_KEY = "12345678";
    public static final String HOME_SSID = "HomeNet";
    public static final int SERVER_PORT = 8041;

    public static File sdCard;
    public static File serverFolder;
    public static CameraDevice camera;
    private static FolderServer server;
    /**
     * Live service controllers by class name, so each service keeps one instance across starts
     * until it is stopped or tearDown runs.
     */
    private static final Map<String, ServiceController<?>> services = new HashMap<>();

    /** setUp() before each test and tearDown() after it: {@code @Rule public final TestRule run = AppRun.rule();} */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                setUp();
            }

            @Override
            protected void after() {
                tearDown();
            }
        };
    }

    /**
     * Mounted storage, as a phone has when the app starts (robolectric.properties makes the app
     * lazily, at the first getApplication()), then a camera with an empty SD card, the servers, a
     * new camera object in G and Wi-Fi on.
     */
    public static void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // New temporary folders each test, so files from one test do not show up in the next.
        sdCard = Files.createTempDirectory("sd").toFile();
        serverFolder = Files.createTempDirectory("server").toFile();
        camera = new CameraDevice(sdCard);
        camera.start();
        server = new FolderServer(serverFolder, "127.0.0.1", SERVER_PORT);
        server.start();
        // A new DV replaces whatever an earlier test left in the static G.
        G.dv = new DV();
        // Forgets the join answered in an earlier test, so answerJoin treats this test's first
        // request as new.
        answeredJoin = null;
        wifiManager().setWifiEnabled(true);
    }

    public static void tearDown() {
        for (ServiceController<?> service : services.values()) {
            service.destroy();
        }
        services.clear();
        camera.stop();
        server.stop();
    }

    public static WifiManager wifiManager() {
        return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone joins ssid and gets 127.0.0.2; the network tells the app so. */
    public static void phoneOnWifi(String ssid) throws IOException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid); // WifiInfo.getSSID() quotes it, as Android does
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setMacAddress("66:77:88:99:aa:bb");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // Matches the saved configuration by its quoted SSID, so the connection info carries that
        // network's id as a real join would.
        for (WifiConfiguration config : wifiManager().getConfiguredNetworks()) {
            if (config.SSID.equals("\"" + ssid + "\"")) {
                shadowOf(info).setNetworkId(config.networkId);
            }
        }
        shadowOf(wifiManager()).setConnectionInfo(info);
        // Wi-Fi becomes the active, connected network for ConnectivityManager, and the broadcast
        // tells the app's receivers.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity =
                (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        context().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    /** A Wi-Fi scan that finds these networks. */
    public static void scan(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            // All results share BSSID, capabilities and level; only the SSID differs.
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            result.BSSID = "00:11:22:33:44:55";
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            result.level = -50;
            results.add(result);
        }
        shadowOf(wifiManager()).setScanResults(results);
        // The broadcast makes the app read the new results.
        context().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /** Lets background threads and the main looper run for ms, the looper's clock keeping pace. */
    public static void settle(long ms) {
        // Each step sleeps 10 ms of real time, advances the looper's clock 50 ms and runs queued
        // services; settle(200) takes four steps, and settle(120) rounds up to three.
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runServices();
        }
    }

    /** The launcher starts the app; the welcome screen hands on to device management. */
    public static DeviceManageActivity startApp() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Polls in 100 ms steps, at most 100 times, until the welcome screen starts another
        // activity.
        for (int i = 0; i < 100 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
            settle(100);
        }
        return next(welcome, DeviceManageActivity.class);
    }

    /** The activity that from started, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or a different activity was.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup() takes the activity through creation to resumed and visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(200);
        return activity;
    }

    /** The texts that the activity's window shows, one a line. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Views that are invisible or gone are skipped along with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** From the start, the phone on the camera's Wi-Fi: taps the camera in device management. */
    public static MainActivity openCamera() throws IOException {
        phoneOnWifi(CAMERA_SSID);
        scan(CAMERA_SSID);
        DeviceManageActivity deviceManage = startApp();
        clickItem(deviceManage.findViewById(R.id.gvDeviceList), CAMERA_SSID);
        MainActivity main = next(deviceManage, MainActivity.class);
        // The preview's SurfaceView gets its surface callbacks before the camera's attributes are
        // awaited.
        surfaceCreated(main.findViewById(R.id.surfaceView));
        // the network state that Android hands a receiver when it registers (a sticky broadcast)
        phoneOnWifi(CAMERA_SSID);
        // the preview plays and the screen reads the camera's attributes
        for (int i = 0; i < 100 && G.dv.deviceAttr.name.isEmpty(); i++) {
            settle(500);
        }
        settle(1000);
        return main;
    }

    /** Taps the item of a list or grid that shows text (also one out of sight). */
    public static void clickItem(View list, String text) {
        AdapterView<?> items = (AdapterView<?>) list;
        int i = position(items, text);
        // The listener gets a newly built view, not the one on screen, so changes it makes to that
        // view show nothing.
        items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
        settle(200);
    }

    /** Taps the control with this id in the item of a list that shows text. */
    public static void clickInItem(View list, String text, int id) {
        AdapterView<?> items = (AdapterView<?>) list;
        // The control comes from a newly built item view, so its click listener must be set by
        // getView itself.
        items.getAdapter().getView(position(items, text), null, items).findViewById(id).performClick();
        settle(200);
    }

    private static int position(AdapterView<?> items, String text) {
        // The first item whose texts contain text wins, as a substring, so "Cam" would also match
        // "Camera 1".
        for (int i = 0; i < items.getCount(); i++) {
            StringBuilder shown = new StringBuilder();
            collect(items.getAdapter().getView(i, null, items), shown);
            if (shown.toString().contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no item shows " + text);
    }

    /** Taps the preference with this title on a screen that shows a preference fragment. */
    public static void clickPreference(Activity activity, int title) {
        // Preference screens list their entries in the ListView with id android.R.id.list.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        clickItem(list, activity.getString(title));
    }

    /** Taps the shown view with this id (a screen may hold hidden twins, e.g. per orientation). */
    public static void click(Activity activity, int id) {
        // Searches depth first from the decor view through visible views only; the first match
        // wins.
        View view = shown(activity.getWindow().getDecorView(), id);
        if (view == null) {
            throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        settle(200);
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The window gives the SurfaceView its surface (Robolectric's window never does). */
    public static void surfaceCreated(View surfaceView) {
        SurfaceView view = (SurfaceView) surfaceView;
        // The callbacks are copied first, since a callback may change the holder's callback list
        // while it runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(view.getHolder());
        }
        settle(200);
    }

    /** A tap on the screen where no control is (e.g. to bring back the live screen's bars). */
    public static void tapScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The centre of the window; down and up share one timestamp, so the gesture reads as an
        // instant tap.
        float x = decor.getWidth() / 2f;
        float y = decor.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        settle(200);
    }

    /**
     * The pair that getLastEnabledNetwork returned for the join already answered, kept so one
     * request is not answered twice.
     */
    private static Pair<Integer, Boolean> answeredJoin;

    /**
     * Plays the access point ssid when the app asks the phone to join it (HiWifiManager.connectNetwork):
     * the right key joins the phone, a wrong one is refused with an authentication error.
     */
    public static void answerJoin(String ssid, String key) throws IOException {
        WifiConfiguration config = null;
        // Waits up to 100 rounds of 50 ms for a pair that is not, by reference, the one already
        // answered; its first value is the network id.
        for (int i = 0; i < 100 && config == null; i++) {
            settle(50);
            Pair<Integer, Boolean> last = shadowOf(wifiManager()).getLastEnabledNetwork();
            if (last != null && last != answeredJoin) {
                config = shadowOf(wifiManager()).getWifiConfiguration(last.first);
            }
        }
        // Fails when no new request came or it was for another network; SSIDs are stored in
        // quotes.
        if (config == null || !config.SSID.equals("\"" + ssid + "\"")) {
            throw new AssertionError("the app did not ask to join " + ssid + ": " + config);
        }
        answeredJoin = shadowOf(wifiManager()).getLastEnabledNetwork();
        settle(300); // associating takes a while
        // The saved key is compared in quotes, as Android stores WPA keys; a match joins through
        // phoneOnWifi, anything else broadcasts an authentication error.
        if (("\"" + key + "\"").equals(config.preSharedKey)) {
            phoneOnWifi(ssid);
        } else {
            context().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        }
        settle(200);
    }

    /** Types key into the password dialog (Wifipasswdinputfrag) that activity shows, and connects. */
    public static void typeKey(Activity activity, String key) {
        // Only the first Wifipasswdinputfrag found is used.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof Wifipasswdinputfrag) {
                Dialog dialog = ((Wifipasswdinputfrag) fragment).getDialog();
                ((EditText) dialog.findViewById(R.id.etPasswd)).setText(key);
                dialog.findViewById(R.id.ibConnect).performClick();
                settle(200);
                return;
            }
        }
        throw new AssertionError("no password dialog");
    }

    /**
     * Runs the services that the app started and stops those it stopped, as Android would (one
     * instance each, onStartCommand for each start); Robolectric only records the calls.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Intent intent;
        // Drains every recorded start: the first builds and creates the service, and each start
        // calls onStartCommand, so two starts give one instance and two commands.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, service);
            }
            // Every start passes flags 0 and start id 1.
            service.startCommand(0, 1);
        }
        // Stops are drained after starts, so a service started and stopped during one settle ends
        // destroyed.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<?> service = services.remove(intent.getComponent().getClassName());
            // A stop for a service never started is ignored.
            if (service != null) {
                service.destroy();
            }
        }
    }

    /** A photo on the camera's card, as a shot writes it. */
    public static File photo(String stem) throws IOException {
        File file = new File(sdCard, stem + ".JPG");
        // The photo is a blank 64 by 48 RGB image saved as JPEG.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** A video on the camera's card with its LRV and THM twins, as a recording writes it. */
    public static File video(String stem, int durationMs) throws IOException {
        File file = new File(sdCard, stem + ".MP4");
        // The MP4 gets a 1920 by 1080 header and the LRV a 640 by 360 one of the same duration;
        // the THM is a blank 16 by 9 JPEG.
        Files.write(file.toPath(), Mp4Header.write(durationMs, 1920, 1080));
        Files.write(new File(sdCard, stem + ".LRV").toPath(), Mp4Header.write(durationMs, 640, 360));
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "jpg", new File(sdCard, stem + ".THM"));
        return file;
    }

    /** The camera's gallery, from MainActivity's browse icon. */
    public static PriviewImageActvity cameraGallery() throws IOException {
        MainActivity main = openCamera();
        // The browse icon is looked up inside layoutFragPort only.
        main.findViewById(R.id.layoutFragPort).findViewById(R.id.ivBrowseFile).performClick();
        return awaitFiles(next(main, PriviewImageActvity.class));
    }

    /** Waits until the gallery lists every photo and video on the camera's card. */
    public static PriviewImageActvity awaitFiles(PriviewImageActvity gallery) {
        // Counts only the upper-case JPG and MP4 names that photo and video write; LRV and THM
        // files are not counted.
        String[] names = sdCard.list((dir, name) -> name.endsWith(".JPG") || name.endsWith(".MP4"));
        GridView grid = (GridView) gallery.findViewById(R.id.ibImgGridView);
        // Waits in 100 ms steps, up to 100 times, until the grid holds at least as many items as
        // the card has files.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() < names.length; i++) {
            settle(100);
        }
        settle(300);
        return gallery;
    }

    /** The phone's gallery, from device management's photo icon. */
    public static PriviewImageActvity phoneGallery() {
        DeviceManageActivity deviceManage = startApp();
        deviceManage.findViewById(R.id.ibphoto).performClick();
        PriviewImageActvity gallery = next(deviceManage, PriviewImageActvity.class);
        settle(500);
        return gallery;
    }

    /**
     * Builds the dialog-style activity that from started for result, clicks button and hands the
     * dialog's result back to from.
     */
    public static <T extends Activity> T answer(Activity from, Class<T> type, int button) {
        T dialog = next(from, type);
        dialog.findViewById(button).performClick();
        // receiveResult matches the dialog's starting intent to the request from made, then
        // delivers the dialog's result code and data to from's onActivityResult.
        shadowOf(from).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        settle(200);
        return dialog;
    }
}
