/*
 * Lays adapter items out left to right inside an AdapterView and scrolls them by a pixel offset
 * that each layout pass applies, not by moving the view itself. Each pass hands every current
 * child back to a per-view-type scrap pool. It measures all item widths when the data or the
 * bounds changed, clamps the offset to the content width, and adds only the children that overlap
 * the visible width. A GestureDetector fed from dispatchTouchEvent turns drags and flings into new
 * offsets, which request another layout. It also turns taps and long presses into item events
 * through the first visible position.
 */
package com.selnelor.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.selnelor.dv.R;

import java.util.ArrayDeque;

/**
 * A list laid out in one row that scrolls sideways, for the clip strip and the effect lists. Each
 * item keeps its own width and gets the list's height; dividerWidth (or the divider drawable's own
 * width) separates the items. A tap clicks an item and a long press long-clicks it. The fading
 * edges that android:requiresFadingEdge turns on show only where there is more to scroll to.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final Drawable mDivider;
    private final int mDividerWidth;
    /** Item widths, measured again after each data change; null until then. */
    private int[] mItemWidths;
    /**
     * Pixels scrolled from the content's left edge, kept between 0 and mMaxScroll.
     */
    private int mScrollOffset;
    /**
     * Content width minus the view's width, never below 0; recomputed in every onLayout.
     */
    private int mMaxScroll;
    /**
     * Adapter position of child 0, or -1 when no child was laid out; child i shows position
     * mFirstVisible + i.
     */
    private int mFirstVisible;
    /**
     * Scrap views keyed by item view type, so getView only receives a convertView of the type it
     * asked for.
     */
    private final SparseArray<ArrayDeque<View>> mRecycled = new SparseArray<>();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
        mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
        int dividerWidth = (mDivider != null) ? mDivider.getIntrinsicWidth() : 0;
        // The attribute overrides the drawable's intrinsic width (0 without a drawable), and a
        // negative value becomes 0.
        mDividerWidth = Math.max(0, a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, dividerWidth));
        a.recycle();
        // A ViewGroup skips its own drawing unless this is cleared.
        setWillNotDraw(false);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, gestureListener);
        // Every tap clicks an item, however soon after the last one.
        mGestureDetector.setOnDoubleTapListener(null);
    }

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Null widths force onLayout to measure every item again.
            mItemWidths = null;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Stops the old adapter's changes from relaying out this list.
            mAdapter.unregisterDataSetObserver(dataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(dataObserver);
        }
        // Views and scrap from the old adapter are dropped, since its view types need not match
        // the new adapter's.
        removeAllViewsInLayout();
        mRecycled.clear();
        mScrollOffset = 0;
        dataObserver.onChanged();
    }

    /** The list has no selection of its own: the adapters mark the chosen item. */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child goes back to scrap under the position it showed, so obtainView can reuse
            // it below.
            recycle(mFirstVisible + i, getChildAt(i));
        }
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        int height = bottom - top;
        int count = mAdapter.getCount();
        // Each item is built, measured at the list's height and put straight back into scrap; only
        // its width is kept.
        if (changed || mItemWidths == null || mItemWidths.length != count) {
            mItemWidths = new int[count];
            for (int i = 0; i < count; i++) {
                View child = obtainView(i, height);
                mItemWidths[i] = child.getMeasuredWidth();
                recycle(i, child);
            }
        }
        // Starting at minus one divider counts n widths and n-1 dividers: items 100 and 80 with
        // divider 4 give -4 + 104 + 84 = 184, so a 150-wide view gets mMaxScroll 34.
        int contentWidth = -mDividerWidth;
        for (int w : mItemWidths) {
            contentWidth += w + mDividerWidth;
        }
        mMaxScroll = Math.max(0, contentWidth - getWidth());
        // Pulls the offset back when the content shrank, for example after items were removed.
        mScrollOffset = Math.min(mScrollOffset, mMaxScroll);

        // x is item i's left edge in view coordinates. With offset 110, widths 100 and 80 and
        // divider 4, item 0 spans -110 to -10 and is skipped; x becomes -6, item 1 spans -6 to 74,
        // so mFirstVisible is 1.
        int x = -mScrollOffset;
        mFirstVisible = -1;
        for (int i = 0; i < count && x < getWidth(); i++) {
            if (x + mItemWidths[i] > 0) {
                View child = obtainView(i, height);
                if (mFirstVisible < 0) {
                    mFirstVisible = i;
                }
                // Adding with preventRequestLayout true avoids requesting another layout from
                // inside this one.
                addViewInLayout(child, -1, child.getLayoutParams(), true);
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            }
            x += mItemWidths[i] + mDividerWidth;
        }
    }

    private View obtainView(int position, int height) {
        // Takes one scrap view of this position's type, or passes null so the adapter builds a new
        // one.
        ArrayDeque<View> scrap = mRecycled.get(mAdapter.getItemViewType(position));
        View child = mAdapter.getView(position, (scrap != null) ? scrap.poll() : null, this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            child.setLayoutParams(lp);
        }
        // A fixed width is measured exactly; wrap or match widths are unbounded, so each item
        // takes its own preferred width.
        int widthSpec = (lp.width >= 0) ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // A fixed height is exact, MATCH_PARENT fills the list's height, and any other height may
        // be at most that height.
        int heightSpec = (lp.height >= 0) ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, (lp.height == LayoutParams.MATCH_PARENT)
                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    private void recycle(int position, View child) {
        // Positions at or past the adapter's current count are dropped, since their view type
        // cannot be asked for after the data shrank.
        if (position >= mAdapter.getCount()) {
            return;
        }
        int type = mAdapter.getItemViewType(position);
        if (mRecycled.get(type) == null) {
            mRecycled.put(type, new ArrayDeque<View>());
        }
        mRecycled.get(type).add(child);
    }

    private void scrollToOffset(int offset) {
        // Children are placed from the clamped offset in the next onLayout.
        mScrollOffset = Math.max(0, Math.min(offset, mMaxScroll));
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDivider != null && mDividerWidth > 0) {
            // A divider goes right of each child except the last, filling the gap that onLayout
            // left between items.
            for (int i = 0; i < getChildCount() - 1; i++) {
                int right = getChildAt(i).getRight();
                mDivider.setBounds(right, 0, right + mDividerWidth, getHeight());
                mDivider.draw(canvas);
            }
        }
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // Full fade on a side where more content lies beyond the edge, none otherwise.
        return (mScrollOffset > 0) ? 1.0f : 0.0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return (mScrollOffset < mMaxScroll) ? 1.0f : 0.0f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children see the event first and the detector sees every event; either one handling it
        // consumes it.
        return mGestureDetector.onTouchEvent(ev) || handled;
    }

    /** The index of the child under x, or -1. */
    private int childIndexAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gaps between items match no child and give -1.
            if (x >= child.getLeft() && x < child.getRight()) {
                return i;
            }
        }
        return -1;
    }

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset turns false once the fling ends or onDown forced it to finish,
            // which ends the reposting every 16 ms.
            if (mScroller.computeScrollOffset()) {
                scrollToOffset(mScroller.getCurrX());
                postDelayed(this, 16);
            }
        }
    };

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch down stops a running fling; returning true lets the detector report the
            // scroll, fling or tap that follows.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the new x, so dragging the finger left gives a
            // positive value and moves further into the content.
            scrollToOffset(mScrollOffset + (int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward fling has negative velocityX and must raise
            // the offset; the scroller stays within 0 to mMaxScroll.
            mScroller.fling(mScrollOffset, 0, (int) -velocityX, 0, 0, mMaxScroll, 0, 0);
            post(flingRunnable);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int index = childIndexAt(e.getX());
            if (index >= 0) {
                int position = mFirstVisible + index;
                performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = childIndexAt(e.getX());
            OnItemLongClickListener listener = getOnItemLongClickListener();
            // Presses between items or with no listener set are ignored.
            if (index >= 0 && listener != null) {
                int position = mFirstVisible + index;
                listener.onItemLongClick(HorizontalListView.this, getChildAt(index), position,
                        mAdapter.getItemId(position));
            }
        }
    };
}
