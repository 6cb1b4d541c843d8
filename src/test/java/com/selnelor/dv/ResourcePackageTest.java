package com.selnelor.dv;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources that aapt packs are the ones Robolectric loads, under the first commit's R ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePackageTest {
    @Test
    public void aaptPackageIsLoadedWithRJavaIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("ActionCam", context.getString(R.string.app_name));
        assertEquals(0x7f0a000e, context.getResources().getIdentifier("app_name", "string", "com.selnelor.dv"));
    }
}
