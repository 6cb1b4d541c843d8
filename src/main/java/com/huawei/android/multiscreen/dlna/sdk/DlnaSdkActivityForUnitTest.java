/*
 * Test activity that publishes its most recently constructed instance through a static Context
 * field, so other code can reach a Context through getContext() without holding the activity.
 */
package com.huawei.android.multiscreen.dlna.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class DlnaSdkActivityForUnitTest extends Activity {

    private static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static Context getContext() {
        return DlnaSdkActivityForUnitTest.context;
    }

    public static void setContext(Context context) {
        DlnaSdkActivityForUnitTest.context = context;
    }

    /**
     * Registers the instance at construction, before onCreate runs; until some instance is
     * constructed or setContext is called, getContext returns null.
     */
    public DlnaSdkActivityForUnitTest() {
        DlnaSdkActivityForUnitTest.setContext(this);
    }
}
