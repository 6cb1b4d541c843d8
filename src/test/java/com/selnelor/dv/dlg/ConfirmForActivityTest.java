package com.selnelor.dv.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selnelor.dv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The delete confirmation answers the gallery with dlgType 3 and the user's choice. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmForActivityTest {

    private Intent answer(int button) {
        ConfirmForActivity activity = Robolectric.setupActivity(ConfirmForActivity.class);
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("dlgType", 0));
        return result;
    }

    @Test
    public void okConfirmsAndCancelRefuses() {
        assertTrue(answer(R.id.btnDialogOK).getBooleanExtra("oprateType", false));
        assertFalse(answer(R.id.btnDialogCancel).getBooleanExtra("oprateType", true));
    }
}
