/*
 * Collects decoded frames into the owning ThumbnailTask as a horizontal strip of 160x90 tiles, one
 * per frame, plus 640x360 copies of the first and last frames and every frame's time. Frames must
 * arrive in index order starting at 0, because index 0 allocates all the shared state. Each call
 * moves the canvas origin one tile to the right.
 */
package com.lanlaza.kminternal.kinemaster.mediainfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class FrameRenderer implements BitmapSink {
    final ThumbnailTask owner;
    Rect tileRect;
    int tileHeight;
    int gridWidth;
    Bitmap gridBitmap;
    Canvas gridCanvas;
    Paint paint;

    FrameRenderer(ThumbnailTask owner) {
        this.owner = owner;
    }

    @Override
    public void onFrame(Bitmap newBitmap, int index, int total, int time) {
        if (index == 0) {
            tileHeight = ThumbnailFile.THUMBNAIL_HEIGHT;
            // The strip is one tile wide per frame, so 50 frames give an 8000x90 bitmap.
            gridWidth = (ThumbnailFile.THUMBNAIL_WIDTH * total);
            gridBitmap = Bitmap.createBitmap(gridWidth, tileHeight, Bitmap.Config.RGB_565);
            owner.gridBitmap = gridBitmap;
            gridCanvas = new Canvas(gridBitmap);
            tileRect = new Rect(0, 0, ThumbnailFile.THUMBNAIL_WIDTH, ThumbnailFile.THUMBNAIL_HEIGHT);
            paint = new Paint();
            paint.setFilterBitmap(true);
            owner.frameTimes = new int[total];
        }
        owner.frameTimes[index] = time;
        if (newBitmap == null) {
            // A missing frame still records its time. Only the canvas origin moves one tile width,
            // and nothing is drawn.
            gridCanvas.translate(ThumbnailFile.THUMBNAIL_WIDTH, 0);
            return;
        }

        if (index == 0) {
            // A scaled copy is kept because the decoder may pass the same bitmap object for every
            // frame.
            Bitmap scaledBM = Bitmap.createBitmap(ThumbnailFile.ORIGINAL_WIDTH, ThumbnailFile.ORIGINAL_HEIGHT, Bitmap.Config.RGB_565);
            new Canvas(scaledBM).drawBitmap(newBitmap, null, new Rect(0, 0, ThumbnailFile.ORIGINAL_WIDTH, ThumbnailFile.ORIGINAL_HEIGHT), paint);

            owner.firstBitmap = scaledBM;
        } else if (index == total - 1) {
            Bitmap scaledBM = Bitmap.createBitmap(ThumbnailFile.ORIGINAL_WIDTH, ThumbnailFile.ORIGINAL_HEIGHT, Bitmap.Config.RGB_565);
            new Canvas(scaledBM).drawBitmap(newBitmap, null, new Rect(0, 0, ThumbnailFile.ORIGINAL_WIDTH, ThumbnailFile.ORIGINAL_HEIGHT), paint);

            owner.lastBitmap = scaledBM;
        }

        gridCanvas.save();
        // The pivot 80,45 is the centre of the 160x90 tile at the current origin, so this turns
        // the tile 180 degrees in place; the first and last copies above are drawn without this
        // turn.
        gridCanvas.scale(-1.0f, -1.0f, 80.f, 45.f);
        gridCanvas.drawBitmap(newBitmap, null, tileRect, paint);
        gridCanvas.restore();
        gridCanvas.translate(ThumbnailFile.THUMBNAIL_WIDTH, 0);
    }
}
