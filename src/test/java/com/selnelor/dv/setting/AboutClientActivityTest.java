/*
 * Covers the app's About screen and the update check it opens, served by a local HTTP server whose
 * files the test writes into AppRun.serverFolder. The update list comes from firmware/info.json, a
 * JSON array of objects that each carry a name. Every name must be listed, and a row's download
 * button must hand the platform DownloadManager one request for that file from the server. The
 * request's destination must end in an upgrade folder. When info.json is absent, the check must
 * end in a toast saying the server information could not be fetched.
 */
package com.selnelor.dv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

import com.selnelor.dv.AppRun;
import com.selnelor.dv.R;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.updateapp.DownloadActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AboutClientActivityTest {
    private static final String FIRMWARE = "himc-dv-hi3516a-imx117-linux-wifi_1.1.0.20170101.sw";

    @Rule
    public final TestRule run = AppRun.rule();

    /** From the start: the camera, its settings, "About app". */
    private static AboutClientActivity aboutApp() throws Exception {
        MainActivity main = AppRun.openCamera();
        AppRun.tapScreen(main);
        AppRun.click(main, R.id.ivSettings);
        PreferActivity prefer = AppRun.next(main, PreferActivity.class);
        AppRun.clickPreference(prefer, R.string.about_app);
        return AppRun.next(prefer, AboutClientActivity.class);
    }

    @Test
    public void aboutAppShowsVersionAndBuildDate() throws Exception {
        String screen = AppRun.screen(aboutApp());

        assertTrue(screen, screen.contains("2.0.0\n"));
        assertTrue(screen, screen.contains("20160601"));
    }

    @Test
    public void theServersPackagesAreListedAndADownloadAsksDownloadManagerForTheServersFile() throws Exception {
        File firmware = new File(AppRun.serverFolder, "firmware");
        // This is the only test here that writes to the server folder, so the last test's check
        // finds no info.json.
        firmware.mkdirs();
        // Two entries, an app package and the firmware file; each gives only a name.
        Files.write(new File(firmware, "info.json").toPath(),
                ("[{\"name\":\"ActionCam-2.1.0-20170101.apk\"},{\"name\":\"" + FIRMWARE + "\"}]")
                        .getBytes(StandardCharsets.UTF_8));
        AboutClientActivity about = aboutApp();

        AppRun.click(about, R.id.textCheckUpdate);
        DownloadActivity download = AppRun.next(about, DownloadActivity.class);
        String screen = AppRun.screen(download);
        assertTrue(screen, screen.contains("ActionCam-2.1.0-20170101.apk"));
        assertTrue(screen, screen.contains(FIRMWARE));

        ListView list = download.findViewById(R.id.listViewPackage);
        AppRun.clickInItem(list, FIRMWARE, R.id.btnDownloadFile);
        // Robolectric's DownloadManager keeps the request and moves no bytes: the test checks
        // what the app asked it to fetch, and from where.
        DownloadManager downloads = (DownloadManager) download.getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty Query matches every request, so a count of 1 shows the click enqueued exactly
        // one download.
        Cursor asked = downloads.query(new DownloadManager.Query());
        assertEquals(1, asked.getCount());
        asked.moveToFirst();
        // The source is the server root, then the firmware folder, then the name exactly as listed
        // in info.json.
        assertEquals("http://127.0.0.1:" + AppRun.SERVER_PORT + "/firmware/" + FIRMWARE,
                asked.getString(asked.getColumnIndex(DownloadManager.COLUMN_URI)));
        // Only the tail of the local path is pinned: the upgrade folder and the same file name.
        assertTrue(asked.getString(asked.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/upgrade/" + FIRMWARE));
    }

    @Test
    public void withNoServerInfoTheAppSaysTheServerCannotBeReached() throws Exception {
        AboutClientActivity about = aboutApp();

        AppRun.click(about, R.id.textCheckUpdate);

        assertEquals(about.getString(R.string.get_server_info_fail_check_network), ShadowToast.getTextOfLatestToast());
    }
}
