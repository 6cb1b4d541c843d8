/*
 * Draws a horizontal range selector with two draggable handles and reports the range as integer
 * progress values out of mMax. Its state is two pixel gaps, leftSpace from the left edge to the
 * left handle and rightSpace from the right edge to the right handle; progress is computed from
 * them and the width, never stored. onTouchEvent picks a handle on press, tryMoveTracker shifts
 * its gap by each move delta within limits and notifies the listener, and onDraw rescales the gaps
 * when the canvas size changes before painting shadows, handles and a red frame.
 */
package com.selnelor.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selnelor.dv.R;

public class DoubleTrackerBar extends View {
	
	private final static String TAG = "DoubleTrackerBar";
	
	private final static int TRACKER_NONE = 0;
	private final static int TRACKER_LEFT = 1;
	private final static int TRACKER_RIGHT = 2;
	/**
	 * Converted to pixels in init; at density 1.5 this gives 30 px.
	 */
	private final static int TRACKER_WIDTH = 20; //left & right tracker width(dip)
	
	private final Bitmap shadow = BitmapFactory.decodeResource(getResources(), R.drawable.ve_tracker_bar_shadow);
	private Bitmap leftTrackerBitmap;
	private Bitmap rightTrackerBitmap;
	private OnProgressChangeListener mProgressListener;

	/**
	 * Reset to TRACKER_NONE on release so later move events are refused until a new press hits a
	 * handle.
	 */
	private int tracker = TRACKER_NONE;
	private int mMax = 100;
	private int mTrackerWidth;
	/**
	 * Default size until the first onDraw; gaps set earlier by setMaxAndProgress are computed
	 * against 100 px and rescaled proportionally there.
	 */
	private int width = 100;
	private int height = 24;
	private int leftSpace = 0;
	private int rightSpace = 0;
	private float oldX;
	
	public interface OnProgressChangeListener {
		public void onStartTrackingTouch(DoubleTrackerBar seekBar);
		public void onProgressChanged(DoubleTrackerBar seekBar, int max, int currentLeft, int currentRight, boolean leftChanged);
		public void onStopTrackingTouch(DoubleTrackerBar seekBar);
	}
	
	public DoubleTrackerBar(Context context) {
		super(context);
		init();
	}
	
	public DoubleTrackerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public DoubleTrackerBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		leftTrackerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ve_tracker_left);
		rightTrackerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ve_tracker_right);
		mTrackerWidth = (int)(TRACKER_WIDTH * getResources().getDisplayMetrics().density);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public void setOnProgressChangeListener(OnProgressChangeListener l) {
		mProgressListener = l;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		Log.d(TAG, "onTouchEvent, action="+event.getAction());
		
		// Multi-touch gestures are not consumed and leave tracker unchanged.
		if (event.getPointerCount() != 1) {
			Log.d(TAG, "onTouchEvent(), PointerCount = "+event.getPointerCount());
			return false;
		}

		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, "onTouchEvent() ACTION_DOWN");
			// Strict bounds on both handles; a press elsewhere returns false, so the view does not
			// receive the rest of that gesture.
			if (x > leftSpace && x < leftSpace+mTrackerWidth) {
				tracker = TRACKER_LEFT;
			} else if (x > width-rightSpace-mTrackerWidth && x < width-rightSpace) {
				tracker = TRACKER_RIGHT;
			} else {
				tracker = TRACKER_NONE;
				return false;
			}
			oldX = x;
			if (mProgressListener != null) {
				mProgressListener.onStartTrackingTouch(this);
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (tracker == TRACKER_NONE) {
				return false;
			}
			// The delta is measured from the previous event, not from the press point, so oldX
			// must be refreshed after every move.
			float distance = x - oldX;
			tryMoveTracker(tracker, distance);
			oldX = x;
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// Stop is reported only if a start was reported for this gesture.
			if (tracker != TRACKER_NONE && mProgressListener != null) {
				mProgressListener.onStopTrackingTouch(this);
			}
			tracker = TRACKER_NONE;
			break;
			
		default:
			break;
		}
		
		return true;
	}
	
	private void tryMoveTracker(int tracker, float distance) {
		// With width 400, mMax 100, leftSpace 40 and rightSpace 80, the old progress values are 10
		// and 80.
		int oldProgressLeft = (int)(1.0f * leftSpace * mMax / width);
		int oldProgressRight = (int)(1.0f * (width-rightSpace) * mMax / width);
		boolean leftChanged;
		// Free pixels between the handles; with the gaps above and 40 px handles it is 200.
		int middleSpace = width - leftSpace - rightSpace - mTrackerWidth * 2;
		
		Log.d(TAG, String.format("Before Move: leftSpace=%d, rightSpace=%d", leftSpace, rightSpace));
		
		if (tracker == TRACKER_LEFT) {
			leftChanged = true;
			
			// Rightward motion is capped at middleSpace so the handles meet but never cross;
			// leftward motion is capped at leftSpace so the gap stays non-negative. In the
			// example, +250 becomes +200 and -60 becomes -40.
			if (distance > 0) { //right
				if (distance > middleSpace) {
					distance = middleSpace;
				}
			} else { //left
				if (-distance > leftSpace) {
					distance = -leftSpace;
				}
			}
			
			// Compound assignment narrows the float sum to int, truncating toward zero: 40 + 2.7
			// gives 42.
			leftSpace += distance;
			
		} else if (tracker == TRACKER_RIGHT) {
			leftChanged = false;
			
			// Mirror of the left case: outward motion is capped by rightSpace, inward motion by
			// middleSpace.
			if (distance > 0) { //right
				if (distance > rightSpace) {
					distance = rightSpace;
				}
			} else { //left
				if (-distance > middleSpace) {
					distance = -middleSpace;
				}
			}
			
			rightSpace -= distance;
			
		} else {
			return;
		}
		
		int progressLeft = (int)(1.0f * leftSpace * mMax / width);
		int progressRight = (int)(1.0f * (width-rightSpace) * mMax / width);
		// Callback and redraw happen only when an integer progress value changes, so small drags
		// on a wide bar produce neither.
		if (progressLeft != oldProgressLeft || progressRight != oldProgressRight) {
			Log.d(TAG, String.format("Progress Changed, max=%d, progress1=%d, progress2=%d", mMax, progressLeft, progressRight));
			if (mProgressListener != null) {
				mProgressListener.onProgressChanged(this, mMax, progressLeft, progressRight, leftChanged);
			}
			invalidate();
		}
		
		Log.d(TAG, String.format("After Move: leftSpace=%d, rightSpace=%d", leftSpace, rightSpace));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		//check for widget size change
		int newWidth = canvas.getWidth();
		int newHeight = canvas.getHeight();
		// Gaps keep the same fraction of the width: leftSpace 25 at width 100 becomes 100 at width
		// 400.
		if (newWidth != width || newHeight != height) {
			leftSpace = leftSpace * newWidth / width;
			rightSpace = rightSpace * newWidth / width;
			width = newWidth;
			height = newHeight;
		}
		
		Paint paint = new Paint();
		
		if (leftSpace > 0) {
			Rect rectLeftShadow = new Rect(0, 0, leftSpace, height);
			canvas.drawBitmap(shadow, null, rectLeftShadow, paint);
		}

		if (rightSpace > 0) {
			Rect rectRightShadow = new Rect(width-rightSpace, 0, width, height);
			canvas.drawBitmap(shadow, null, rectRightShadow, paint);
		}

		Rect rectLeftTracker = new Rect(leftSpace, 0, leftSpace+mTrackerWidth, height);
		canvas.drawBitmap(leftTrackerBitmap, null, rectLeftTracker, null);
		
		Rect rectRightTracker = new Rect(width-rightSpace-mTrackerWidth, 0, width-rightSpace, height);
		canvas.drawBitmap(rightTrackerBitmap, null, rectRightTracker, null);
		
		// Two-pixel red lines along the top and bottom edges span the range between the inner
		// edges of the handles.
		paint.setColor(Color.RED);
		canvas.drawLine(leftSpace+mTrackerWidth, 0, width-rightSpace-mTrackerWidth, 0, paint);
		canvas.drawLine(leftSpace+mTrackerWidth, 1, width-rightSpace-mTrackerWidth, 1, paint);
		canvas.drawLine(leftSpace+mTrackerWidth, height-1, width-rightSpace-mTrackerWidth, height-1, paint);
		canvas.drawLine(leftSpace+mTrackerWidth, height-2, width-rightSpace-mTrackerWidth, height-2, paint);
	}
	
	public void setMaxAndProgress(int max, int left, int right) {
		// Rejects a reversed range, a non-positive max or negative values, leaving all state
		// unchanged.
		if (left > right || max <= 0 || left < 0 || right < 0) {
			Log.e(TAG, "setMaxAndProgress: invalid max or progress");
			return;
		}
		
		if (right > max) {
			right = max;
		}
		// With width 400, max 200, left 50 and right 150, both gaps become 100; multiplying before
		// dividing truncates only once.
		leftSpace = width * left / max;
		rightSpace = width * (max-right) / max;

		mMax = max;
		invalidate();
	}
	
}
