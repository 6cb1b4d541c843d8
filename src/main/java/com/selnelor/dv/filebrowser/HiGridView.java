/*
 * A GridView that offers each touch event to a listener before normal dispatch, so a pull gesture
 * starting at the top of the grid can be handled outside it. A press is passed on only while the
 * first item is visible. Moves are passed on while the first child's top is not above the grid's
 * top. The release is passed on once, and the state is then reset. Whenever the listener returns
 * true, the grid itself never receives the event.
 */
package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class HiGridView extends GridView {
	/**
	 * GridView中上下滑动消息通知的接口函数
	 */
	public interface OnTouchEventListen {
		public boolean OnTouchEvent(MotionEvent event);
	}

	private OnTouchEventListen mOntouchListener;
	/**
	 * Starts as MOVE_EVENT_UP, so moves that come before a qualifying press are not passed on.
	 */
	private int mCurStatus = 1;
	private static final int MOVE_EVENT_DOWN = 0;
	private static final int MOVE_EVENT_UP = 1;

	public HiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnToulisten(OnTouchEventListen onTouchLisenter) {
		mOntouchListener = onTouchLisenter;
	}

	private boolean startOnTouch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (getFirstVisiblePosition() == 0) {
				mCurStatus = MOVE_EVENT_DOWN;
				if (mOntouchListener != null) {
					return mOntouchListener.OnTouchEvent(ev);
				}
			}
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (mCurStatus == MOVE_EVENT_DOWN) {
				// A null first child means the grid is empty, which also counts as being at the
				// top.
				if ((getChildAt(0) == null || getChildAt(0).getTop() >= 0)
						&& (mOntouchListener != null)) {
					if (true == mOntouchListener.OnTouchEvent(ev)) {
						return true;
					}
				}
			}
		}
			break;
		case MotionEvent.ACTION_UP: {
			if ((mCurStatus == MOVE_EVENT_DOWN) && (mOntouchListener != null)) {
				mCurStatus = MOVE_EVENT_UP;
				return mOntouchListener.OnTouchEvent(ev);
			}

			// Reached only when no pull sequence was active or no listener is set; an UP returned
			// to the listener also resets the state to MOVE_EVENT_UP.
			mCurStatus = MOVE_EVENT_UP;
		}
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A consumed event skips the superclass, so the grid neither scrolls nor selects for it.
		if (true == startOnTouch(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

}
