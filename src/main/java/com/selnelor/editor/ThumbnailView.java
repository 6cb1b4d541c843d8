/*
 * Paints a clip's thumbnails as a row of square tiles on a SurfaceView, using a private background
 * thread. setClip loads the thumbnail data, image thumbnails at once and video ones through an
 * asynchronous callback, and each load or surface event posts the same draw task. Two volatile
 * flags gate drawing so tiles are painted only while the surface exists and thumbnails are ready.
 */
package com.selnelor.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanlaza.nexeditorsdk.nexClip;

public class ThumbnailView extends SurfaceView implements SurfaceHolder.Callback {

	private final static String TAG = "ThumbnailView";
	private Bitmap imageThumbnail;
	private nexClip clip;

	public ThumbnailView(Context context) {
		super(context);
		init();
	}

	public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private HandlerThread handlerThread;
	private Handler handler;
	/**
	 * Written on the UI thread by surface callbacks and read on the drawing thread, hence
	 * volatile.
	 */
	private volatile boolean surfaceUsable;
	private volatile boolean thumbLoaded;

	private final Runnable drawRunnable = new Runnable() {
		@Override
		public void run() {
			draw();
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceUsable = true;
		// The handler is only created by setClip, so setClip must run before the surface is
		// created or changed.
		handler.post(drawRunnable);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		handler.post(drawRunnable);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceUsable = false;
	}

	private int[] timeLine;

	private void init() {

		getHolder().addCallback(this);
	}

	public void setClip(nexClip c) {

		// The drawing thread is started once, on the first clip, and reused for later clips.
		if (handler == null) {
			handlerThread = new HandlerThread("Thumbnail Drawing Thread");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}

		clip = c;

		thumbLoaded = false;
		if( clip.getClipType() == nexClip.kCLIP_TYPE_IMAGE) {
			imageThumbnail = clip.getMainThumbnail(120.f, getContext().getResources().getDisplayMetrics().density);
			thumbLoaded = true;
			handler.post(drawRunnable);
		} else if (clip.getClipType() == nexClip.kCLIP_TYPE_VIDEO) {
			// Video Clip thumbnail
			clip.loadVideoClipThumbnails(new nexClip.OnLoadVideoClipThumbnailListener() {
				@Override
				public void onLoadThumbnailResult(int result) {
					// A nonzero result is only logged; the timeline is still read and drawing
					// still proceeds.
					if (result != 0) {
						Log.d(TAG, "LoadThumbnail failed");
					}
					timeLine = clip.getVideoClipTimeLineOfThumbnail();
					thumbLoaded = true;
					handler.post(drawRunnable);

					Log.d(TAG, "OnLoadVideoClipThumbnailListener: " + clip.getPath());
				}
			});
		}
	}
	
	private void draw() {

		Canvas canvas = getHolder().lockCanvas();

		try {

			Paint paint = new Paint();

			Bitmap thumb = null;

			int height = canvas.getHeight();
			int width	= canvas.getWidth();
			
			// Number of square tiles needed to cover the width.
			int count = width / height + ((width % height) > 0 ? 1 : 0);

			// The flags are checked on every pass, so a surface destroyed mid-draw stops further
			// tiles.
			for (int i=0; surfaceUsable&&thumbLoaded&&i<count; i++) {

				if( clip.getClipType() == nexClip.kCLIP_TYPE_IMAGE) {
					if (thumb == null)
						thumb = clip.getMainThumbnail((float)canvas.getHeight(), getContext().getResources().getDisplayMetrics().density);
				} else if (clip.getClipType() == nexClip.kCLIP_TYPE_VIDEO){
					// Samples the timeline evenly across the tiles: with 10 entries and 5 tiles,
					// tile 3 uses entry 10*3/5 = 6.
					int index = (int)(1.0*timeLine.length*i/count);
					thumb = clip.getVideoClipTimeLineThumbnail(0, timeLine[index], false, false);
				} else {
					break;
				}

				// Tile i is a height-by-height square starting at i*height, so with width 500 and
				// height 120 the fifth tile runs from 480 to 600 and is clipped.
				Rect rc = new Rect(i * height, 0, (i + 1) * height, height);
				canvas.drawBitmap(thumb, null, rc, paint);
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {

			if( canvas != null )
				getHolder().unlockCanvasAndPost(canvas);
		}	
	}
}
