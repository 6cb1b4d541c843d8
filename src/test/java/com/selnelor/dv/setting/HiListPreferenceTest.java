package com.selnelor.dv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.selnelor.dv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A settings list opens the CustomDialog list, marks the current entry, and a pick closes it. */
@RunWith(RobolectricTestRunner.class)
public class HiListPreferenceTest {

    @Test
    public void pickingAnEntryReportsItsValueAndClosesTheList() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final HiListPreference pref = new HiListPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "@string/download_video")
                .addAttribute(android.R.attr.entries, "@array/download_video_entries")
                .addAttribute(android.R.attr.entryValues, "@array/download_video_values")
                .build());
        final Object[] picked = new Object[1];
        pref.setOnPreferenceChangeListener((p, value) -> {
            picked[0] = value;
            pref.setValue(value.toString());
            return true;
        });
        pref.setValue("small");
        assertEquals("Small video (LRV)", pref.getSummary());

        pref.onClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.ListView01);
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imagelast).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.imagelast).getVisibility());

        shadowOf(list).performItemClick(1);
        assertEquals("big", picked[0]);
        assertFalse(dialog.isShowing());
        assertEquals("Original video (MP4)", pref.getSummary());
    }
}
