/*
 * Puts a pull-to-refresh header above the grid and moves it by changing its top margin. The owner
 * feeds the grid's touch events into onTouch, which tracks a status: pulling, ready to release,
 * refreshing or finished. Releasing when ready shows the whole header and calls onRefresh. The
 * header then stays out until the owner calls finishRefreshing.
 */
package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelor.dv.R;

/**
 * Vertical layout holding a hidden pull-to-refresh header above the file grid. Pulling the grid
 * down past the header's height and releasing asks the listener to refresh.
 */
public class RefreshHeadView extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    private static final int STATUS_PULL_TO_REFRESH = 0;
    private static final int STATUS_RELEASE_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_FINISHED = 3;

    private final View header;
    private final TextView tvMessage;
    private final View progressBar;
    private final LinearLayout.LayoutParams headerParams;
    private final int hideHeaderHeight;
    private final int touchSlop;
    private PullToRefreshListener mListener;
    private int status = STATUS_FINISHED;
    private float yDown;

    public RefreshHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
        tvMessage = (TextView) header.findViewById(R.id.tvHeadViewMsg);
        progressBar = header.findViewById(R.id.progress_bar);
        // Measuring with zero specs (UNSPECIFIED) gives the header's natural height before layout.
        // A negative top margin of that size keeps it just above the visible area.
        header.measure(0, 0);
        hideHeaderHeight = -header.getMeasuredHeight();
        headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
        headerParams.topMargin = hideHeaderHeight;
        addView(header, 0, headerParams);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HiGridView getScrollView() {
        return (HiGridView) findViewById(R.id.ibImgGridView);
    }

    public void setOnRefreshListener(PullToRefreshListener listener) {
        mListener = listener;
    }

    /** Hides the header again after a refresh. */
    public void finishRefreshing() {
        status = STATUS_FINISHED;
        hideHeader();
    }

    /** Follows a pull gesture; returns true while the gesture is used for the header. */
    public boolean onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                yDown = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (event.getRawY() - yDown);
                // While idle, moves shorter than the touch slop, and any upward move, are left to
                // the grid so it scrolls normally.
                if (status == STATUS_FINISHED && distance < touchSlop) {
                    return false;
                }
                if (status != STATUS_REFRESHING) {
                    // The margin follows half the finger distance. With a 120 px header, a 300 px
                    // pull gives 150 - 120 = 30, which means release-to-refresh; a 200 px pull
                    // gives -20, which is still pull-to-refresh.
                    headerParams.topMargin = Math.max(distance / 2, 0) + hideHeaderHeight;
                    header.setLayoutParams(headerParams);
                    status = headerParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH
                            : STATUS_PULL_TO_REFRESH;
                    tvMessage.setText(status == STATUS_RELEASE_TO_REFRESH
                            ? R.string.list_header_fresh_release : R.string.list_header_fresh_down);
                }
                // Once a pull has begun, moves are consumed, even during a refresh, when the
                // header no longer moves.
                return true;
            case MotionEvent.ACTION_UP:
                if (status == STATUS_RELEASE_TO_REFRESH) {
                    status = STATUS_REFRESHING;
                    // A margin of 0 shows the whole header while the refresh runs.
                    headerParams.topMargin = 0;
                    header.setLayoutParams(headerParams);
                    tvMessage.setText(R.string.list_header_loading);
                    progressBar.setVisibility(View.VISIBLE);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                    return true;
                }
                if (status == STATUS_PULL_TO_REFRESH) {
                    // The finger was released too early, so the header goes back without calling
                    // the listener.
                    finishRefreshing();
                    return true;
                }
                // An up event during a refresh or while idle is not consumed.
                break;
            default:
                break;
        }
        return false;
    }

    private void hideHeader() {
        headerParams.topMargin = hideHeaderHeight;
        header.setLayoutParams(headerParams);
        progressBar.setVisibility(View.GONE);
        tvMessage.setText(R.string.list_header_fresh_down);
    }
}
