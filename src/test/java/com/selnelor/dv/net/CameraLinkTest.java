/*
 * Runs the two background services against a local camera on 127.0.0.1. A fresh camera is started
 * in a temporary folder before each test and stopped after it. The global G.dv is replaced in
 * setup and pointed at loopback, so the services reach this camera and not an address left by
 * another test. MessageService must turn a camera push into a broadcast with state, event and
 * pasttime extras. KeepAliveService must stay silent while the camera answers and broadcast once
 * it stops. Both tests poll Robolectric's recorded broadcasts and destroy the service in finally.
 */
package com.selnelor.dv.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;

import standin.CameraDevice;

/** The two services that keep the link to the camera, against the stand-in camera on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CameraDevice camera;

    @Before
    public void startCamera() throws IOException {
        // Each test gets its own sd folder under the JUnit temporary folder, and the rule removes
        // it afterwards.
        camera = new CameraDevice(tmp.newFolder("sd"));
        camera.start();
        G.dv = new DV();
        G.dv.setIP("127.0.0.1");
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void anEventThatTheCameraPushesBecomesABroadcast() throws Exception {
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        try {
            IOException refused = null;
            // The service connects in the background, so the push can be refused at first. Up to
            // 50 tries 100 ms apart allow about 5 s. refused keeps the last failure, so the assert
            // below reports it.
            for (int i = 0; i < 50; i++) {
                try {
                    camera.push(1, 17, 12);
                    refused = null;
                    break;
                } catch (IOException e) {
                    refused = e;
                    Thread.sleep(100);
                }
            }
            assertNull(refused);
            Intent event = waitForBroadcast(MessageService.MESSAGE_ACTION, 5000);
            assertNotNull(event);
            // The three pushed numbers 1, 17 and 12 come back as state, event and pasttime in that
            // order; -1 shows an extra that is missing.
            assertEquals(1, event.getIntExtra("state", -1));
            assertEquals(17, event.getIntExtra("event", -1));
            assertEquals(12, event.getIntExtra("pasttime", -1));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void keepAliveReportsACameraThatStopsAnswering() throws Exception {
        ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1);
        try {
            // While the camera still answers, a full 2.5 s must pass with no DV_ISALIVE_ACTION
            // broadcast.
            assertNull(waitForBroadcast(KeepAliveService.DV_ISALIVE_ACTION, 2500));
            camera.stop();
            // Once the camera is stopped, the service gets up to 8 s to notice and broadcast.
            assertNotNull(waitForBroadcast(KeepAliveService.DV_ISALIVE_ACTION, 8000));
        } finally {
            service.destroy();
        }
    }

    /**
     * Returns the first recorded broadcast with the action, or null once timeoutMs has passed.
     * Recorded intents are not cleared here, so a broadcast sent earlier in the same test also
     * matches. The list is copied to an array on every pass and rechecked every 100 ms.
     */
    private static Intent waitForBroadcast(String action, long timeoutMs) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }
}
