/*
 * Tests RefreshHeadView on its own, inflated from the gallery's layout into a bare activity. It
 * feeds the view down, move and up events of chosen vertical lengths and counts the refresh
 * callbacks.
 */
package com.selnelor.dv.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.selnelor.dv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pulling the file grid down far enough and releasing refreshes; a short pull does not. */
@RunWith(RobolectricTestRunner.class)
public class RefreshHeadViewTest {

    /**
     * Returns what onTouch reports for the release.
     */
    private static boolean pull(RefreshHeadView view, float distance) {
        view.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
        view.onTouch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 100 + distance, 0));
        return view.onTouch(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 100 + distance, 0));
    }

    @Test
    public void longPullRefreshesAndShortPullDoesNot() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.file_browser_gridview);
        final RefreshHeadView view = (RefreshHeadView) activity.findViewById(R.id.refresh_header_view);
        assertNotNull(view.getScrollView());
        View header = view.findViewById(R.id.pull_to_refresh_head);
        // The header is hidden by a negative top margin. Its size is used as the unit of pull
        // length.
        final int hiddenMargin = ((RefreshHeadView.LayoutParams) header.getLayoutParams()).topMargin;
        assertTrue(hiddenMargin < 0);
        final int[] refreshes = {0};
        view.setOnRefreshListener(() -> {
            refreshes[0]++;
            // Calling finishRefreshing from the listener lets the header hide again, checked below
            // by its restored margin.
            view.finishRefreshing();
        });

        // A pull exactly the header's height is consumed but does not refresh; four times that
        // height does.
        assertTrue(pull(view, -hiddenMargin));
        assertEquals(0, refreshes[0]);
        assertTrue(pull(view, -4 * hiddenMargin));
        assertEquals(1, refreshes[0]);
        assertEquals(hiddenMargin, ((RefreshHeadView.LayoutParams) header.getLayoutParams()).topMargin);
        // A 1 px upward move is not a pull, and onTouch returns false.
        assertFalse(pull(view, -1));
    }
}
