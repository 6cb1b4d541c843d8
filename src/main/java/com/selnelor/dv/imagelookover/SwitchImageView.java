/*
 * A custom View that shows one bitmap fitted to its size and lets the user drag it, pinch-zoom it
 * and double-tap to zoom, while drawing the previous or next bitmap beside it when it is dragged
 * past an edge. Touch handling only updates translation and scale fields and sets currentStatus;
 * onDraw then dispatches on currentStatus to helpers that rebuild the shared Matrix and draw.
 * Animations run on runSwitchImage, which adds one step increment, invalidates and reposts itself
 * every STEP_TIME ms until a drawing helper removes it. Page changes and clicks are sent as
 * Messages to the two Handlers given to setPageChange. imgPlay, pagehandle and onClickHandle are
 * used without null checks, so setPlayBtn and setPageChange need to be called before
 * setImageBitmap or any touch.
 */
package com.selnelor.dv.imagelookover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selnelor.dv.biz.HiDefine;

/**
 * currentStatus decides what the next onDraw does, and some draws change it again, for example
 * STATUS_INIT switches to STATUS_NO_NULL before drawing, so the state only moves forward when the
 * view is redrawn.
 */
public class SwitchImageView extends View {

	/**
	 * Each drawing helper resets and rebuilds this matrix before drawing, and STATUS_NO_NULL
	 * redraws with whatever the last helper left in it.
	 */
	private Matrix matrix = new Matrix();

	/**
	 * width / WIDTH_WEIGHT is both the drag distance that shows a neighbour or triggers a page
	 * change and the gap drawn between images; on a 1080 px wide view that is 135 px.
	 */
	private static final int WIDTH_WEIGHT = 8;
	
	/**
	 * Stay 0 until the first onLayout with changed set, and every fit computation divides by them.
	 */
	private int width;
	private int height;
	
	/**
	 * Displayed size of the source bitmap after scaling, which is not its pixel size.
	 */
	private float currentBitmapWidth;
	private float currentBitmapHeight;
	/**
	 * Fit scale found by initBitmap, and the lower bound for pinch zoom.
	 */
	private float initRatio;
	
	/**
	 * totalRatio is the current scale; scaledRatio is the factor of the latest pinch step, which
	 * zoom() also uses to move the image about the finger centre.
	 */
	private float totalRatio;
	private float scaledRatio;
	
	/**
	 * Top-left corner of the current bitmap in view coordinates; move(), zoom() and initBitmap
	 * write it.
	 */
	private float totalTranslateX;
	private float totalTranslateY;
	private float centerPointX;
	private float centerPointY;
	/**
	 * Finger distance at the previous pinch event, so each step scales by the relative change.
	 */
	private double lastFingerDis;
	private Bitmap sourceBitmap;
	private Bitmap nextBitmap;
	private Bitmap backBitmap;
	/**
	 * Per-tick increments: fSwitchProgress for the slide-in after a page change, fBackProgress for
	 * the snap back, and the nZoom and fZoom fields for the double-tap zoom.
	 */
	private float fSwitchProgress = 0.f;
	private float fBackProgress = 0.f;
	private int nZoomProgressX = 0;
	private int nZoomProgressY = 0;
	private float fZoomProgressRatio = 0.f;
	/**
	 * End values of the double-tap animation, which ShowNormalImage snaps to on its last frame.
	 */
	private float targetTotalTranslateX = 0.f;
	private float targetTotalTranslateY = 0.f;
	private float targetTotalRatio = 0;
	private float backInitRatio;
	private float backTotalTranslateX;
	private float backTotalTranslateY;
	private float backBitmapWidth;
	/**
	 * Finger delta of the latest one-finger move, after the edge checks in onTouchEvent may have
	 * set it to 0.
	 */
	private float movedDistanceX;
	private float movedDistanceY;
	/**
	 * Animated x of the current bitmap during the slide-in and snap back, moving toward
	 * totalTranslateX.
	 */
	private float oriTranslateX;
	private float oriTranslateY;
	/**
	 * lastXImgMove is where a neighbour was last drawn during a drag, and its sign tells
	 * STATUS_INIT which way to slide; the other three keep the y, scale and width of the dragged
	 * image for switchImageMove.
	 */
	private float lastXImgMove = 0;
	private float lastYImgMove = 0;
	private float lastImgRatio = 0;
	private float lastImgbmpWidth = 0;
	/**
	 * -1 means no previous position yet, so the next one-finger move seeds it and gives a zero
	 * delta.
	 */
	private float lastXMove = -1;
	private float lastYMove = -1;
	/**
	 * Down and up positions of the latest tap, compared with ERROR_VALUE to tell a tap from a
	 * drag.
	 */
	private float xDownLocal = -1;
	private float yDownLocal = -1;
	private float xUpLocal = -1;
	private float yUpLocal = -1;
	private float nextInitRatio;
	private float nextTotalTranslateX;
	private float nextTotalTranslateY;
	/**
	 * Chooses which branch runSwitchImage runs: SWITCH_IMAGE, SHOW_CURIMAGE or ZOOM_IMAGE.
	 */
	private int mChangeStatus;
	
	/**
	 * Scale cap and double-tap target as a multiple of initRatio.
	 */
	private static final int ZOOM_MAX_TIMES = 4; //2.0*2.0
    /**
     * Above REF_TIMES times initRatio a double tap zooms back out; at or below it zooms in.
     */
    private static final float REF_TIMES = 2.0F; 
	private Handler pagehandle = null;
	private Handler onClickHandle = null;
	private static final String TAG = "SwitchImageView";
	
	/**
	 * CUR_IMAGE_STEP_NUM and ZOOM_STEP_NUM split an animation into 10 increments, while
	 * SWITCH_STEP_NUM makes each slide step width/8.
	 */
	private static final int CUR_IMAGE_STEP_NUM = 10;
	private static final int SWITCH_STEP_NUM = 8;
	private static final int ZOOM_STEP_NUM = 10;
	/**
	 * Pixel tolerance on each axis between down and up; a difference of 12 or more is no longer a
	 * tap.
	 */
	private static final int ERROR_VALUE = 12;
	private static final int STEP_TIME = 30;
	/**
	 * 40 ticks of 100 ms, about 4 s without a touch, before HIDE_TOOLBAR is sent.
	 */
	private static final int HIDE_TOOLBAR_COUNT = 40;
	private static final int HIDE_TOOLBAR_TIME = 100;
	
	private static final int SHOW_CURIMAGE = 1;
	private static final int SWITCH_IMAGE = 2;
	private static final int ZOOM_IMAGE = 3;
	
	private static final int STATUS_NO_NULL = 0;
	private static final int STATUS_INIT = 1;
	private static final int STATUS_SHOW_DOUBLE_ZOOM = 2;
	private static final int STATUS_ZOOM = 3;
	private static final int STATUS_MOVE = 4;
	private static final int STATUS_CHECK = 5;
	private static final int STATUS_MOVEUP = 6;
	private static final int STATUS_UPDATE = 7;
	private static final int STATUS_BACK = 8;
	private static final int STATUS_SHOW_NORMAL = 9;
	
	/**
	 * Starts true; while true, pinch and double-tap zoom are ignored and the play button is shown
	 * when idle.
	 */
	private boolean bVideo = true;
	private ImageView imgPlay = null;
	/**
	 * Set false while a page change or animation is running and set true again by the draw that
	 * ends it.
	 */
	private boolean bEnableTouch = true;
	/**
	 * Created on the thread that builds the view, so the Runnables below run there and can touch
	 * view fields.
	 */
	private Handler handler = new Handler();
	
	/**
	 * mWaitDouble true means no first tap is pending; mTouchUp says whether the pending tap has
	 * been lifted.
	 */
	private boolean mWaitDouble = true;
	private boolean mTouchUp = true;
	private int mHidetoolbarTime = 0;
	private int currentStatus = 0;
    
    public SwitchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    /**
     * Animation tick shared by the slide-in, the snap back and the double-tap zoom.
     */
    Runnable runSwitchImage = new Runnable() {
		
		@Override
		public void run()
		{
			switch(mChangeStatus)
			{
				case SWITCH_IMAGE:
				{
					// The status is set before the zero check, so with a zero step the loop ends
					// without requesting a redraw.
					oriTranslateX += fSwitchProgress;
					currentStatus = STATUS_CHECK;
					if( 0.f == fSwitchProgress)
					{
						return;
					}
					break;
				}
				case SHOW_CURIMAGE:
				{
					currentStatus = STATUS_BACK;
					oriTranslateX += fBackProgress;
					if( 0.f == fBackProgress)
					{
						return;
					}
					break;
				}
				case ZOOM_IMAGE:
				{
					currentStatus = STATUS_SHOW_NORMAL;
					// The X and Y steps are ints, so the truncated remainder is made up when
					// ShowNormalImage snaps to the targets.
					totalTranslateY += nZoomProgressY;
					totalTranslateX += nZoomProgressX;
					totalRatio += fZoomProgressRatio;
					break;
				}
				default:
				{
					break;
				}			
			}
			// No branch here stops the loop; switchImageMove, moveSlowUp and ShowNormalImage
			// remove it when they reach the end.
			invalidate();
			handler.postDelayed(this, STEP_TIME); 			
		}
	};
	
	/**
	 * Counts 100 ms ticks; every touch resets the count in onTouchEvent, so HIDE_TOOLBAR is sent
	 * only after about 4 s of no touches, then counting starts again.
	 */
	Runnable runHideToolBar  = new Runnable()
	{
		@Override
		public void run()
		{
			if( mHidetoolbarTime >= HIDE_TOOLBAR_COUNT)
			{
				Message msg = onClickHandle.obtainMessage();
				msg.what = HiDefine.HIDE_TOOLBAR;
				onClickHandle.sendMessage(msg);
				mHidetoolbarTime = 0;
			}
			// After a send the count becomes 1, so the next hide comes 40 ticks later.
			mHidetoolbarTime++;
			handler.postDelayed(this, HIDE_TOOLBAR_TIME);
		}
	};	
		
	/**
	 * Runs DOUBLE_CLICK_TIME after a first press; if a second press came in the meantime,
	 * processPressEvent has already set mWaitDouble back to true and this does nothing.
	 */
	Runnable runOnclick = new Runnable()
	{
		@Override
		public void run()
		{
			if( !mWaitDouble)
			{
				if(mTouchUp)
				{
					mWaitDouble = true;
					// Example: down at (100, 200) and up at (108, 195) differ by -8 and 5, both
					// within ±12, so SHORT_CLICK is sent.
					if( ( xDownLocal - xUpLocal < ERROR_VALUE ) && ( xDownLocal - xUpLocal >-ERROR_VALUE )
						&& ( yDownLocal - yUpLocal < ERROR_VALUE ) && ( yDownLocal - yUpLocal > -ERROR_VALUE ))
					{
						Message msg = onClickHandle.obtainMessage();
						msg.what = HiDefine.SHORT_CLICK;
						onClickHandle.sendMessage(msg);
					}
				}
				else
				{
					// The finger is still down when the window ends, so it counts as a long press
					// whatever the movement.
					mWaitDouble = true;
					Message msg = onClickHandle.obtainMessage();
					msg.what = HiDefine.LONG_CLICK; // still pressed
					onClickHandle.sendMessage(msg);
				}
			}
		}
	};	
		
	/**
	 * Swaps only the current bitmap; STATUS_UPDATE makes the next draw refit it with
	 * initBitmap(canvas), which also enables touch again. A null bitmap only re-enables touch.
	 */
	public void updateImageBitmap(Bitmap Curbitmap)
	{
		if( null != Curbitmap )
		{
			sourceBitmap = Curbitmap;
			currentStatus = STATUS_UPDATE;
			invalidate();
		}
		else
		{
			bEnableTouch = true;
		}
	}
	
	/**
	 * Refits the next bitmap at once without redrawing; the fit uses width and height, so it needs
	 * a prior layout.
	 */
	public void updateImageNext(Bitmap nextBitmap)
	{
		if( null != nextBitmap )
		{
			this.nextBitmap = nextBitmap;
			nextInitBitmap();
			Log.d(TAG, "nextBitmap.width = "+ nextBitmap.getWidth() + "nextBitmap.getHeight = " + nextBitmap.getHeight());
		}
	}
	
	public void updateImageBack(Bitmap backBitmap)
	{
		if( null != backBitmap )
		{
			this.backBitmap = backBitmap;
			backInitBitmap();
			Log.d(TAG, "backBitmap.width = "+ backBitmap.getWidth() + "backBitmap.getHeight = " + backBitmap.getHeight());
		}
	}
	
	/**
	 * STATUS_INIT makes the next draw refit all three bitmaps and slide the new one in from
	 * lastXImgMove; with bFresh false that waits until something else invalidates.
	 */
	public void setImageBitmap(Bitmap Curbitmap,Bitmap Nextbmp,Bitmap backbmp,boolean bVideoOrJPG,boolean bFresh)
	{
		sourceBitmap = Curbitmap;	
		nextBitmap = Nextbmp;
		backBitmap = backbmp;
		currentStatus = STATUS_INIT;
		bVideo = bVideoOrJPG;
		if(bVideo)
		{
			imgPlay.setVisibility(View.VISIBLE);
		}
		else
		{
			imgPlay.setVisibility(View.GONE);
		}
		if(bFresh)
		{
			invalidate(); 
			Log.d(TAG, "STATUS_INIT");
		}
	}
	
	public void setPlayBtn(ImageView imgPlay)
	{
		this.imgPlay = imgPlay;
	}
	
	public void shutHidetoolbarTime()
	{
		handler.removeCallbacks(runHideToolBar);
	}
	
	/**
	 * Each call posts the tick again, so it is paired with shutHidetoolbarTime.
	 */
	public void openHidetoolbarTime()
	{
		mHidetoolbarTime = 0;
		handler.postDelayed(runHideToolBar, HIDE_TOOLBAR_TIME);
	}
	
	/**
	 * After a size change, clearing lastXImgMove means the next STATUS_INIT does not slide.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		if (changed) 
		{
			width = getWidth();
			height = getHeight();
			lastXImgMove = 0;
			Log.d(TAG, "lastXImgMove = "+lastXImgMove);
		}
	}
	
	/**
	 * The first press arms a double-tap window; a press inside it is a double tap only if the
	 * first tap's own down and up were within ERROR_VALUE, because xDownLocal is updated only
	 * after this call.
	 */
	private void processPressEvent()
	{
		if(mWaitDouble)
		{
			mWaitDouble = false;
			mTouchUp = false;
			handler.postDelayed(runOnclick, HiDefine.DOUBLE_CLICK_TIME);
		}
		else
		{
			mWaitDouble = true;
			if( (xDownLocal - xUpLocal < ERROR_VALUE  ) && (xDownLocal - xUpLocal > -ERROR_VALUE)
					&&	( yDownLocal - yUpLocal < ERROR_VALUE  ) && (yDownLocal - yUpLocal > -ERROR_VALUE))
			{
				OnDoubleClick();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Log.d(TAG, "event.getActionMasked() = " + event.getActionMasked());
		// Any event, even while touch is disabled, restarts the toolbar hide count.
		mHidetoolbarTime = 0;
		if( bEnableTouch )
		{
			switch (event.getActionMasked()) 
			{
				case MotionEvent.ACTION_DOWN:
				{
					// Hidden on every press and shown again on ACTION_UP when no page change is
					// sent and bVideo is set.
					imgPlay.setVisibility(View.GONE);
					processPressEvent();
					xDownLocal = event.getX();
					yDownLocal = event.getY();
					break;
				}
				
				// Records the starting distance once a second finger lands, so the first pinch
				// step compares against it.
				case MotionEvent.ACTION_POINTER_DOWN:
					if ( event.getPointerCount() == 2 )
					{
						lastFingerDis = distanceBetweenFingers(event);
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// During ACTION_POINTER_UP the count still includes the lifting finger, so 2
					// means one finger stays; clearing the last position stops it from jumping on
					// its next move.
					if ( event.getPointerCount() == 2 )
					{
						lastXMove = -1;
						lastYMove = -1;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					
					if ( event.getPointerCount() == 1 ) 
					{
						float xMove = event.getX();
						float yMove = event.getY();
		
						if( lastXMove == -1 && lastYMove == -1) 
						{
							lastXMove = xMove;
							lastYMove = yMove;
						}
		
						// The status is set even when both deltas end up 0; move() then draws the
						// image in place.
						currentStatus = STATUS_MOVE;
		
						movedDistanceX = xMove - lastXMove;
						movedDistanceY = yMove - lastYMove;
		
						 // 单点触摸，进行平移操作前需要检查，因为第2点可能是按下后抬起。
						//水平移动检查
						//如果左边向右滑出预留区域，并且第2幅图片为空，不让移动
						if( totalTranslateX + movedDistanceX > 0) 
						{
							// Moving the left edge past the view's left is allowed only when a
							// back bitmap exists. An image narrower than the view is centred with
							// a positive x, so every horizontal move takes this branch. Example: x
							// 0, delta +30 gives 30 > 0, and with no back bitmap the delta becomes
							// 0.
							if( backBitmap == null )
							{
								movedDistanceX = 0;
							}
						}
						//如果右边向左侧滑出尚留区域，并且第2幅图片为空，不让移动
						else if( width - ( totalTranslateX + movedDistanceX) > currentBitmapWidth) 
						{
							// Likewise the right edge may leave the view's right side only when a
							// next bitmap exists.
							if( nextBitmap == null )
							{
								movedDistanceX = 0;
							}
						}
						
						//垂直方向移动检查
						//如果上边向下滑出预留区域，不让移动
						if( totalTranslateY + movedDistanceY > 0) 
						{
							// Vertically the image may never leave the view's bounds, and an image
							// shorter than the view is centred, so it cannot be dragged vertically
							// at all.
							movedDistanceY = 0;
						}
						//如果下边向上滑出预留区域，不让移动
						else if( height - ( totalTranslateY + movedDistanceY) > currentBitmapHeight) 
						{
							movedDistanceY = 0;
						}
						// 进行重绘
						if( movedDistanceX != 0 || movedDistanceY != 0) 
						{
							// move() adds the delta during the draw, so nothing is committed when
							// the delta is zero.
							invalidate();
						}				
						lastXMove = xMove;
						lastYMove = yMove;
					}
					else if( event.getPointerCount() == 2 && bVideo == false )
					{
						// Only when bVideo is false; the midpoint is stored for zoom() to scale
						// around.
						centerPointBetweenFingers(event);
						double fingerDis = distanceBetweenFingers(event);
						// 进行缩放倍数检查，最大不可超过4倍      
						currentStatus = STATUS_ZOOM;
						// Zooms only while totalRatio lies between initRatio and four times it;
						// the clamps below keep it in that range.
						if( totalRatio <= ZOOM_MAX_TIMES * initRatio && totalRatio >= initRatio) 
						{						
							// Example: the distance goes from 200 to 220 px, giving 1.1, so each
							// step scales by the change since the last event.
							scaledRatio = (float) (fingerDis / lastFingerDis);
							// 是否在目标位置（4倍），是否继续缩放
							if( Math.abs(totalRatio - ZOOM_MAX_TIMES * initRatio) < 0.0000001 && scaledRatio >= 1.0f) 
							{
								// Already at the cap and still spreading: skip the redraw but
								// update the distance so pinching inward reacts at once.
								lastFingerDis = fingerDis;
								return true;
							}
							// Example: initRatio 0.5, totalRatio 1.9, step 1.1 gives 2.09, which
							// is clamped to the 2.0 cap.
							totalRatio = totalRatio * scaledRatio;
							if( totalRatio > ZOOM_MAX_TIMES * initRatio) 
							{
								totalRatio = ZOOM_MAX_TIMES * initRatio;
								Log.d(TAG, "totalRatio = "+totalRatio);
							}
							else if( totalRatio < initRatio) 
							{
								totalRatio = initRatio;
							}
							invalidate();
							lastFingerDis = fingerDis;
						}
					}
					
					
					break;
				// Decides between a page change, a snap back, or leaving the image where it is.
				case MotionEvent.ACTION_UP:
					lastXMove = -1;
					lastYMove = -1;
					mTouchUp = true;
					xUpLocal = event.getX();
					yUpLocal = event.getY();
					
					if ( event.getPointerCount() == 1 ) 
					{
						Message msg = pagehandle.obtainMessage();
						msg.what = 0; // no page change
						float fTranslateX = 0;
						// Centring margin of an image narrower than the view, so offsets below are
						// measured from the centred position.
						if(width > currentBitmapWidth)
						{
							fTranslateX = (width - currentBitmapWidth)/2;
						}
						oriTranslateX = totalTranslateX; 
						//如果左侧向右滑出预留区域超过屏幕宽度的1/8，要滑动切换
						if(totalTranslateX - fTranslateX > (width*1.0f/WIDTH_WEIGHT))
						{
							// Example: width 1080, image width 1080, so the threshold is 135; a
							// drop at x 150 asks for the previous page and disables touch until
							// new bitmaps arrive.
							msg.what = HiDefine.BACK_PAGE;
							bEnableTouch = false;
						}
						//如果左侧向右滑出预留区域不超过屏幕宽度的1/8，但是大于0，回退显示当前图片。
						else if( (totalTranslateX - fTranslateX <=  width*1.0f/WIDTH_WEIGHT) && (totalTranslateX - fTranslateX) > 0 )
						{
							// The drop was right of the centred position but within width/8: snap
							// back to the fitted x.
							totalTranslateX = 0;
							if(width > currentBitmapWidth)
							{
								totalTranslateX = (width - currentBitmapWidth)/2;
							}
							currentStatus = STATUS_MOVEUP;
							// Example: drop at 100 with target 0 gives -10 per step; the
							// STATUS_MOVEUP draw starts the tick loop.
							fBackProgress = (totalTranslateX - oriTranslateX)/CUR_IMAGE_STEP_NUM;
							invalidate();
						}
						//如果右侧向左滑出预留区域超过屏幕宽度的1/8，要滑动切换
						else if(width - currentBitmapWidth - totalTranslateX - fTranslateX > width*1.0f/WIDTH_WEIGHT)
						{
							// The expression is how far the image sits left of its centred
							// position; past width/8 the next page is requested.
							msg.what = HiDefine.NEXT_PAGE;
							bEnableTouch = false;
						}
						//如果右侧向左滑出预留区域不超过屏幕宽度的1/8，但是大于0，回退显示当前图片。
						else if( (width - currentBitmapWidth - totalTranslateX - fTranslateX <= width*1.0f/WIDTH_WEIGHT) && (width - currentBitmapWidth - totalTranslateX - fTranslateX > 0) )
						{
							// Right-align a wide image, or centre a narrow one.
							totalTranslateX = width - currentBitmapWidth;
							if(width > currentBitmapWidth)
							{
								totalTranslateX = (width - currentBitmapWidth)/2;
							}
							currentStatus = STATUS_MOVEUP;
							fBackProgress = (totalTranslateX - oriTranslateX)/CUR_IMAGE_STEP_NUM;
							invalidate();
						}
						else
						{
							Log.d(TAG, "no-operation");
						}
						//page change message
						if( msg.what != 0 ) 
						{
							// what stays 0 when no page change is asked, which includes a zoomed
							// image dropped within bounds.
							pagehandle.sendMessage(msg);
						}
						else
						{
							if(bVideo)
							{
								imgPlay.setVisibility(View.VISIBLE);
							}
						}
						
					}
					break;
				default:
			        break;
			}
		}
		else
		{
			Log.d(TAG, "bEnableTouch = "+bEnableTouch);
		}
		return true;
	}

	/**
	 * Exceptions are caught and logged, so a failing draw only skips that frame.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		try
		{
			super.onDraw(canvas);
			Log.d(TAG, currentStatus+"");
			switch( currentStatus) 
			{
				case STATUS_NO_NULL:
					if( sourceBitmap != null) 
					{
						canvas.drawBitmap(sourceBitmap, matrix, null);
					}
					break;
					
				case STATUS_UPDATE: 	
					initBitmap(canvas);
					break;	
					
				case STATUS_MOVE:
					move(canvas);
					break;
					
				case STATUS_ZOOM:
					if( !bVideo )
					{
						zoom(canvas);
					}
					break;
					
				// Refits all three bitmaps without drawing, then places the new current bitmap
				// where the neighbour was last drawn during the drag and slides it toward its
				// fitted x by width/8 per tick. A positive lastXImgMove came from the right, so
				// the step is negative; on a 1080 px view each step is 135 px.
				case STATUS_INIT:
				{
					currentStatus = STATUS_NO_NULL;
					initBitmap(null);
					nextInitBitmap();
					backInitBitmap();
					movedDistanceX = 0;
					movedDistanceY = 0;
					// movedDistanceX and movedDistanceY were just cleared, so switchImageMove
					// draws at oriTranslateX itself.
					oriTranslateX = lastXImgMove;
					if( lastXImgMove > 0) 
					{
						fSwitchProgress = -width*1.0f/SWITCH_STEP_NUM;
					}
					else if( lastXImgMove < 0) 
					{
						fSwitchProgress = width*1.0f/SWITCH_STEP_NUM;
					}
					else
					{
						fSwitchProgress = 0.f;
					}
					oriTranslateY = totalTranslateY;
					mChangeStatus = SWITCH_IMAGE;
					// The first frame is already one step along.
					oriTranslateX += fSwitchProgress; 
					
					// With lastXImgMove 0 the fitted x is never negative, so this draw finishes at
					// once and sends message 3 without starting the loop.
					switchImageMove(canvas);
					
					if( lastXImgMove != 0) 
					{
						handler.postDelayed(runSwitchImage, 0);
					}
		
					break;
				}
					
				// One frame of the slide-in, reached through runSwitchImage's SWITCH_IMAGE branch.
				case STATUS_CHECK:
					switchImageMove(canvas);
					break;
					
				case STATUS_BACK:
				{
					moveSlowUp(canvas);
					break;
				}
				case STATUS_MOVEUP:
				{
					mChangeStatus = SHOW_CURIMAGE;

					// Starts the loop once; each tick then sets STATUS_BACK, so the loop is not
					// posted again by later draws.
					handler.postDelayed(runSwitchImage, STEP_TIME); 
					moveSlowUp(canvas); 
					break;
				}
					
				case STATUS_SHOW_DOUBLE_ZOOM:
				{
					mChangeStatus = ZOOM_IMAGE;
								
					// Draws the first frame and starts the ticks, which move on to
					// STATUS_SHOW_NORMAL.
					ShowNormalImage(canvas);  
					handler.postDelayed(runSwitchImage, STEP_TIME);
					break;
				}		
				case STATUS_SHOW_NORMAL:
				{
					ShowNormalImage(canvas);
					break;
				}
				default: 
					
					break; 
				}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.d(TAG, "trying to use a recycled bitmap");
		}
	}
	
	private void ShowNormalImage(Canvas canvas)
	{
		// Ends when the ratio reaches or passes the target in the direction of travel, then snaps
		// all three values to their targets to make up for the truncated int steps.
		if( ( fZoomProgressRatio > 0 && totalRatio >= targetTotalRatio ) || 
			( fZoomProgressRatio < 0 &&  totalRatio <= targetTotalRatio) )
		{
			handler.removeCallbacks(runSwitchImage);
			totalRatio = targetTotalRatio;
			totalTranslateX = targetTotalTranslateX;
			totalTranslateY = targetTotalTranslateY;
			bEnableTouch = true;
			Log.d(TAG, "removeCallbacks");
		}
		
		matrix.reset();
		matrix.postScale(totalRatio, totalRatio);  
		matrix.postTranslate(totalTranslateX, totalTranslateY); //平移
		if(sourceBitmap != null ) 
		{
			canvas.drawBitmap(sourceBitmap, matrix, null);
		}
	}
	
	public void setPageChange(Handler pagehandle, Handler onClickHandle ) 
	{
		this.pagehandle = pagehandle;
		this.onClickHandle = onClickHandle;
	}

	/**
	 * Scales about the pinch centre: new x = old x times s plus centre times (1 - s) keeps the
	 * point under the fingers still. Example: x -100, centre 500, s 1.1 gives -160; the image
	 * point 600 px from the edge becomes 660, so 500 stays under the fingers.
	 */
	private void zoom(Canvas canvas)
	{
		if(sourceBitmap != null )
		{
			matrix.reset();
			matrix.postScale(totalRatio, totalRatio);
			 
			float scaledWidth = sourceBitmap.getWidth() * totalRatio;
			float scaledHeight = sourceBitmap.getHeight() * totalRatio;
			float translateX = 0f;
			float translateY = 0f;
             
			// 如果当前图片宽度小于屏幕宽度，则按屏幕中心的横坐标进行水平缩放。否则按两指的中心点的横坐标进行水平缩放
			if( currentBitmapWidth < width) 
			{
				// Uses the width from the previous frame: a narrower image is kept centred rather
				// than following the fingers.
				translateX = (width - scaledWidth) / 2;
			}
			else 
			{
				translateX = totalTranslateX * scaledRatio + centerPointX * ( 1 - scaledRatio);
				//进行边界检查，保证图片缩放后在水平方向上不会偏移出屏幕
				if( translateX > 0)
				{
					translateX = 0; 
				}else if( width - translateX > scaledWidth)
				{
					translateX = width - scaledWidth;
				}
			}
			// 如果当前图片高度小于屏幕高度，则按屏幕中心的纵坐标进行垂直缩放。否则按两指的中心点的纵坐标进行垂直缩放
			if(currentBitmapHeight < height) 
			{
				translateY = (height - scaledHeight) / 2;
			}
			else {
				translateY = totalTranslateY * scaledRatio + centerPointY * (1 - scaledRatio);
				// 进行边界检查，保证图片缩放后在垂直方向上不会偏移出屏幕
				if( translateY > 0)
				{
					translateY = 0;
				}
				else if( height - translateY > scaledHeight) 
				{
					translateY = height - scaledHeight;
				}
			}
			matrix.postTranslate(translateX, translateY);

			// Stored as the new state, so the next move or pinch step builds on this one.
			totalTranslateX = translateX;
			totalTranslateY = translateY;
			currentBitmapWidth = scaledWidth;
			currentBitmapHeight = scaledHeight;
			
			canvas.drawBitmap(sourceBitmap, matrix, null);

			bEnableTouch = true;
		}
		
	}

	/**
	 * Slides the current bitmap from oriTranslateX to totalTranslateX; on arrival it stops the
	 * ticks and enables touch. A positive step means it was dropped to the left, so the next
	 * bitmap is drawn on the right.
	 */
	private void moveSlowUp(Canvas canvas)
	{
		if(sourceBitmap == null)
		{
			handler.removeCallbacks(runSwitchImage);
			bEnableTouch = true;
			return;
		}
		matrix.reset();
		matrix.postScale(totalRatio, totalRatio);  
		oriTranslateX += fBackProgress;
		if( fBackProgress > 0 ) 
		{
			// Clamping on passing the target keeps the last step from going too far.
			if( oriTranslateX >= totalTranslateX  ) 
			{
				oriTranslateX = totalTranslateX;
				handler.removeCallbacks(runSwitchImage);
				bEnableTouch = true;
			}
		}
		else 
		{
			if( oriTranslateX <= totalTranslateX  ) 
			{
				oriTranslateX = totalTranslateX;
				handler.removeCallbacks(runSwitchImage);
				bEnableTouch = true;
			}
		}
		int nMarginWidth = 0;
		matrix.postTranslate(oriTranslateX, totalTranslateY); 
		canvas.drawBitmap(sourceBitmap, matrix, null);
		if( fBackProgress > 0 ) 
		{
			if( width > currentBitmapWidth)
			{
				// Centring margin, so the gap is measured from the centred position.
				nMarginWidth = (int)(width - currentBitmapWidth)/2;
			}
			
			if(width - currentBitmapWidth - oriTranslateX - nMarginWidth > width * 1.0f / WIDTH_WEIGHT && nextBitmap != null) 
			{
				matrix.reset();
				matrix.postScale(nextInitRatio, nextInitRatio);
				// The next bitmap sits width/8 right of the current one's right edge, plus its own
				// centring offset.
				matrix.postTranslate(currentBitmapWidth + oriTranslateX + nMarginWidth + width * 1.0f / WIDTH_WEIGHT + nextTotalTranslateX , nextTotalTranslateY);
				canvas.drawBitmap( nextBitmap, matrix, null);
			}
		}
		else 
		{
			if( oriTranslateX > width * 1.0f / WIDTH_WEIGHT && backBitmap != null ) 
			{
				matrix.reset();
				matrix.postScale(backInitRatio, backInitRatio);
				// The back bitmap is placed width/8 left of the current image, using its fitted
				// width and offsets.
				matrix.postTranslate(oriTranslateX - width * 1.0f / WIDTH_WEIGHT - backBitmapWidth - backTotalTranslateX - totalTranslateX , backTotalTranslateY);
				canvas.drawBitmap( backBitmap, matrix, null);
			}
		}
			
	}
	
	/**
	 * Adds the latest finger delta to the stored translation and draws, plus a neighbour when an
	 * edge has moved more than width/8.
	 */
	private void move(Canvas canvas)
	{
		matrix.reset();
		float translateX = totalTranslateX + movedDistanceX;
		float translateY = totalTranslateY + movedDistanceY;

		matrix.postScale(totalRatio, totalRatio);
		matrix.postTranslate(translateX, translateY);
		totalTranslateX = translateX;
		totalTranslateY = translateY;
		if (sourceBitmap != null) 
		{
			canvas.drawBitmap(sourceBitmap, matrix, null);
		}
		if ( totalTranslateX > width * 1.0f / WIDTH_WEIGHT ) 
		{
			 /*如果当前图片左上角横坐标大于屏幕宽度的8分之1，显示上一张图片*/
			matrix.reset();
			matrix.postScale(backInitRatio, backInitRatio);
			// Example: back width 1080, back x offset 0, current x 200, width 1080 gives -1080 +
			// 200 - 135 = -1015; the negative value later makes STATUS_INIT slide right.
			lastXImgMove = -backBitmapWidth - backTotalTranslateX + totalTranslateX - width * 1.0f / WIDTH_WEIGHT ;
			if( width > currentBitmapWidth)
			{
				lastXImgMove -= (width - currentBitmapWidth)/2;
			}
			// Kept so switchImageMove can draw this image with the same y, scale and width during
			// the slide-in.
			lastYImgMove = totalTranslateY;
			lastImgRatio = totalRatio;
			lastImgbmpWidth = currentBitmapWidth;
			matrix.postTranslate(lastXImgMove, backTotalTranslateY);
			if( backBitmap != null) 
			{
				canvas.drawBitmap(backBitmap, matrix, null);
			}
		} 
		else if ( -currentBitmapWidth - totalTranslateX + width > width * 1.0f / WIDTH_WEIGHT ) 
		{
			/*如果当前图片右边缘距屏幕右侧超过屏幕宽度的8分之1，显示下一页面*/
			matrix.reset();
			matrix.postScale(nextInitRatio , nextInitRatio );
			lastYImgMove = totalTranslateY;
			lastImgRatio = totalRatio;
			lastImgbmpWidth = currentBitmapWidth;
			// Right edge plus the gap plus the next bitmap's centring offset, which is positive,
			// so STATUS_INIT slides left.
			lastXImgMove = currentBitmapWidth + totalTranslateX + width * 1.0f / WIDTH_WEIGHT + nextTotalTranslateX ;
			if( width > currentBitmapWidth)
			{
				lastXImgMove += (width - currentBitmapWidth)/2;
			}
			matrix.postTranslate(lastXImgMove, nextTotalTranslateY );
			if( nextBitmap != null) 
			{
				canvas.drawBitmap(nextBitmap, matrix, null);
			}
		}
	}
	
	/**
	 * One frame of the slide-in. Once oriTranslateX reaches the fitted x in the direction of
	 * travel, it draws there, stops the ticks, sends message 3 and disables touch; otherwise it
	 * draws at oriTranslateX, with a neighbour trailing width/8 behind.
	 */
	private void switchImageMove(Canvas canvas)
	{
		if(sourceBitmap == null)
		{
			handler.removeCallbacks(runSwitchImage);
			bEnableTouch = true;
			return;
		}
		matrix.reset();
		float translateX = oriTranslateX + movedDistanceX;  
		float translateY = oriTranslateY + movedDistanceY;
		
		
		matrix.postScale(totalRatio, totalRatio); 
		// A negative lastXImgMove means the image moves right, so it is done once the fitted x is
		// at or below oriTranslateX.
		if( lastXImgMove < 0) 
		{
			if( totalTranslateX <= oriTranslateX  ) 
			{
				matrix.postTranslate(totalTranslateX, translateY);
				canvas.drawBitmap(sourceBitmap, matrix, null);
				
				handler.removeCallbacks(runSwitchImage);
				if(bVideo)
				{
					imgPlay.setVisibility(View.VISIBLE);
				}
				Message msg = pagehandle.obtainMessage();
				msg.what = 3; // switch finished
				pagehandle.sendMessage(msg);
				bEnableTouch = false;
				return;
			}
		} 
		else 
		{
			if( totalTranslateX >= oriTranslateX  ) 
			{
				matrix.postTranslate(totalTranslateX, translateY);
				canvas.drawBitmap(sourceBitmap, matrix, null);
				
				handler.removeCallbacks(runSwitchImage);
				if(bVideo)
				{
					imgPlay.setVisibility(View.VISIBLE);
				}
				Message msg = pagehandle.obtainMessage();
				msg.what = 3; // switch finished
				pagehandle.sendMessage(msg);
				bEnableTouch = false;
				return;
			}
		}
		matrix.postTranslate(translateX, translateY);
		canvas.drawBitmap(sourceBitmap, matrix, null);
		if( lastXImgMove < 0)
		{
			if(width - currentBitmapWidth - translateX > width * 1.0f / WIDTH_WEIGHT && nextBitmap != null) 
			{
				matrix.reset();
				// Drawn with the scale and y kept from the drag rather than this bitmap's own fit.
				matrix.postScale(lastImgRatio, lastImgRatio);
				matrix.postTranslate(currentBitmapWidth + translateX + width * 1.0f / WIDTH_WEIGHT  +nextTotalTranslateX + totalTranslateX , lastYImgMove);
				canvas.drawBitmap( nextBitmap, matrix, null);
			}
		}else
		{
			if( translateX > width * 1.0f / WIDTH_WEIGHT &&  backBitmap != null) 
			{
				matrix.reset();
				matrix.postScale(lastImgRatio, lastImgRatio);
				matrix.postTranslate(translateX - width * 1.0f / WIDTH_WEIGHT - lastImgbmpWidth - backTotalTranslateX  - totalTranslateX, lastYImgMove);
				canvas.drawBitmap(backBitmap, matrix, null);
			}
		}
	}
	
	/**
	 * Video is ignored. Zoomed beyond twice the fit, it animates back to the centred fit;
	 * otherwise it zooms to four times the fit and places the tapped point near the view centre,
	 * clamped so no edge gap opens.
	 */
	private void OnDoubleClick()
	{
		if(bVideo)
		{
			return;
		}
		if(sourceBitmap != null )
		{
			float nXImagePos = 0.f;
			float nXZoomImagePos = 0.f;
			
			float nYImagePos = 0.f;
			float nYZoomImagePos = 0.f;

			if( initRatio * REF_TIMES < totalRatio ) 
			{
				//放大图片，还原到到默认状态
				targetTotalRatio = initRatio;
				currentBitmapWidth = targetTotalRatio * sourceBitmap.getWidth();
				currentBitmapHeight = targetTotalRatio * sourceBitmap.getHeight();
				targetTotalTranslateX = ( width - currentBitmapWidth ) / 2;
				targetTotalTranslateY = ( height - currentBitmapHeight ) / 2;
			} 
			else 
			{
				targetTotalRatio = initRatio * ( ZOOM_MAX_TIMES );

				// xDownLocal still holds the first tap's down point, because processPressEvent
				// runs before it is updated.
				nXImagePos = xDownLocal - totalTranslateX;
				// Example: fit 0.5, source 2160 px wide, shown 1080 px at x 0, tap at 300; the
				// target width is 4320, so the point moves to 1200, and the x target -660 puts it
				// at 540, the centre of a 1080 px view.
				nXZoomImagePos = nXImagePos * (  (targetTotalRatio * sourceBitmap.getWidth() ) / currentBitmapWidth );
				
				currentBitmapWidth = targetTotalRatio * sourceBitmap.getWidth();
				if( ( width / 2.0f +nXZoomImagePos ) > currentBitmapWidth ) 
				{
					targetTotalTranslateX = width - currentBitmapWidth;
				} 
				else if ( ( nXZoomImagePos - width / 2.0f ) < 0 ) 
				{
					targetTotalTranslateX = 0;
				} 
				else 
				{
					targetTotalTranslateX = -nXZoomImagePos + width / 2.0f;
				}	
				
				nYImagePos = yDownLocal - totalTranslateY;
				// The same scaling as for x, written in a different order.
				nYZoomImagePos = targetTotalRatio * nYImagePos * sourceBitmap.getHeight() / currentBitmapHeight;
				
				currentBitmapHeight = targetTotalRatio * sourceBitmap.getHeight();
				if( ( height / 2.0f +nYZoomImagePos ) > currentBitmapHeight ) 
				{
					targetTotalTranslateY = height - currentBitmapHeight;
				} 
				else if ( ( nYZoomImagePos - height / 2.0f ) < 0 ) 
				{
					targetTotalTranslateY = 0;
				} 
				else 
				{
					targetTotalTranslateY = -nYZoomImagePos + height / 2.0f;
				}
				
			}
			
			// Truncated to ints; ShowNormalImage snaps to the exact targets at the end.
			nZoomProgressX = (int)( (targetTotalTranslateX - totalTranslateX) / ZOOM_STEP_NUM );
			nZoomProgressY = (int)( (targetTotalTranslateY - totalTranslateY) / ZOOM_STEP_NUM );
			fZoomProgressRatio = (targetTotalRatio - totalRatio) / ZOOM_STEP_NUM;
			currentStatus = STATUS_SHOW_DOUBLE_ZOOM;
			Log.d(TAG, totalRatio+" "+targetTotalRatio);
			// Touch stays off until ShowNormalImage ends the animation.
			bEnableTouch = false;
			invalidate();
		}
		
	}
	
	/**
	 * Resets zoom. A bitmap that fits both ways is shown at scale 1 and centred; otherwise the
	 * axis with the larger overflow sets the scale. Example: 2000×1000 in 1080×1920 gives 1.85 >
	 * 0.52, so the scale is 0.54, the height 540 and y (1920-540)/2 = 690.
	 */
	private void initBitmap(Canvas canvas) 
	{
		if(sourceBitmap != null )
		{
			int bitmapWidth = sourceBitmap.getWidth(); 
			int bitmapHeight = sourceBitmap.getHeight(); 
			totalTranslateY = 0;
			totalTranslateX = 0;
			// x方向和y方向的偏移量都算出来，不需要参考数据就能计算出偏移量
			if(bitmapWidth <= width && bitmapHeight <= height) 
			{
				totalTranslateX = (width - sourceBitmap.getWidth()) / 2f;
				totalTranslateY = (height - sourceBitmap.getHeight()) / 2f;
				initRatio = 1;
				totalRatio = 1;
				currentBitmapWidth = bitmapWidth;
				currentBitmapHeight = bitmapHeight;
			}
			else 
			{
				if( (bitmapWidth*1.f/width) > (bitmapHeight*1.f/height) ) 
				{
					totalRatio = initRatio = width / (bitmapWidth*1.f);
					totalTranslateY = (height - bitmapHeight * initRatio) / 2f;
				}
				else 
				{
					totalRatio = initRatio = height / (bitmapHeight*1.f);
					totalTranslateX = (width - bitmapWidth * initRatio) / 2f;
				}
				currentBitmapWidth = (bitmapWidth*initRatio);
				currentBitmapHeight = (bitmapHeight*initRatio);
			}
			
			// A null canvas, as in STATUS_INIT, only computes the fit, leaving drawing and
			// re-enabling touch to the caller.
			if( canvas != null )
			{
				matrix.reset();
				matrix.postScale(initRatio, initRatio);
				matrix.postTranslate(totalTranslateX, totalTranslateY);		
				canvas.drawBitmap(sourceBitmap, matrix, null);
				bEnableTouch = true;
			}
		}
	}
	
	
	/**
	 * The same fit as initBitmap for the back bitmap, keeping only the scaled width that move()
	 * and moveSlowUp need.
	 */
	private void backInitBitmap()
	{
		if( backBitmap != null )
		{
			
			int bitmapWidth = backBitmap.getWidth(); 
			int bitmapHeight = backBitmap.getHeight(); 
			backTotalTranslateY = 0;
			backTotalTranslateX = 0;
			
			// x方向和y方向的偏移量都算出来，不需要参考数据就能计算出偏移量
			if(bitmapWidth <= width && bitmapHeight <= height) 
			{
				backTotalTranslateX = (width - backBitmap.getWidth()) / 2f;
				backTotalTranslateY = (height - backBitmap.getHeight()) / 2f;
				backInitRatio = 1;
				backBitmapWidth = bitmapWidth;
			}
			else 
			{
				if( (bitmapWidth*1.f/width) > (bitmapHeight*1.f/height) ) 
				{
					backInitRatio = width / (bitmapWidth*1.f);
					backTotalTranslateY = (height - bitmapHeight * backInitRatio) / 2f;
				}
				else 
				{
					backInitRatio = height / (bitmapHeight*1.f);
					backTotalTranslateX = (width - bitmapWidth * backInitRatio) / 2f;
				}
				backBitmapWidth = (bitmapWidth*backInitRatio);
			}
		}
	}
	
	/**
	 * The same fit for the next bitmap; its width is not needed, since the next bitmap is always
	 * placed from its left edge.
	 */
	private void nextInitBitmap()
	{
		if( nextBitmap != null )
		{
			
			int bitmapWidth = nextBitmap.getWidth(); 
			int bitmapHeight = nextBitmap.getHeight(); 
			nextTotalTranslateY = 0;
			nextTotalTranslateX = 0;
			
			// x方向和y方向的偏移量都算出来，不需要参考数据就能计算出偏移量
			if(bitmapWidth <= width && bitmapHeight <= height) 
			{
				nextTotalTranslateX = (width - nextBitmap.getWidth()) / 2f;
				nextTotalTranslateY = (height - nextBitmap.getHeight()) / 2f;
				nextInitRatio = 1;
			}
			else 
			{
				if( (bitmapWidth*1.f/width) > (bitmapHeight*1.f/height) ) 
				{
					nextInitRatio = width / (bitmapWidth*1.f);
					nextTotalTranslateY = (height - bitmapHeight * nextInitRatio) / 2f;
				}
				else 
				{
					nextInitRatio = height / (bitmapHeight*1.f);
					nextTotalTranslateX = (width - bitmapWidth * nextInitRatio) / 2f;
				}
			}
		}
	}
	
	/**
	 * Straight-line distance between pointers 0 and 1, so it must be called only with two or more
	 * pointers.
	 */
	private double distanceBetweenFingers( MotionEvent event) 
	{
		float disX = Math.abs( event.getX(0) - event.getX(1) );
		float disY = Math.abs( event.getY(0) - event.getY(1) );
		return Math.sqrt( disX * disX + disY * disY );
	}
	
	/*
	 * 计算两个手指之间中心点的坐标
	 */
	private void centerPointBetweenFingers( MotionEvent event) 
	{
		float xPoint0 = event.getX(0);
		float yPoint0 = event.getY(0);
		float xPoint1 = event.getX(1);
		float yPoint1 = event.getY(1);
		// Midpoint of the first two pointers, stored for zoom() to scale around.
		centerPointX =(  xPoint0 + xPoint1) / 2;
		centerPointY = ( yPoint0 + yPoint1) / 2;
	}
}
