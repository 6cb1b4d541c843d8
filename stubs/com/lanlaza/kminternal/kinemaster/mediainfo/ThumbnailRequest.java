// Stand-in for the media-info service's thumbnail result (kinemaster.mediainfo.ThumbnailRequest):
// a video's timeline thumbnails as ThumbnailTask wrote them, read back from its grid file (frame
// times, then the strip of tiles, each turned half a turn) and its first-frame file.
package com.lanlaza.kminternal.kinemaster.mediainfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ThumbnailRequest {
    private final int[] mTimes;
    private final Bitmap mGrid;
    private final File mFirstFile;

    private ThumbnailRequest(int[] times, Bitmap grid, File firstFile) {
        mTimes = times;
        mGrid = grid;
        mFirstFile = firstFile;
    }

    static ThumbnailRequest read(File gridFile, File firstFile) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(gridFile)));
        try {
            in.readInt(); // tile width
            in.readInt(); // tile height
            int[] times = new int[in.readInt()];
            for (int i = 0; i < times.length; i++) {
                times[i] = in.readInt();
            }
            Bitmap grid = BitmapFactory.decodeStream(in);
            if (grid == null || times.length == 0) {
                throw new IOException("no thumbnails in " + gridFile);
            }
            return new ThumbnailRequest(times, grid, firstFile);
        } finally {
            in.close();
        }
    }

    public int[] getTimeLine() {
        return mTimes;
    }

    /** The tile whose time is nearest, turned upright. */
    public Bitmap getThumbnail(int time) {
        int index = 0;
        for (int i = 1; i < mTimes.length; i++) {
            if (Math.abs(mTimes[i] - time) < Math.abs(mTimes[index] - time)) {
                index = i;
            }
        }
        int tileWidth = mGrid.getWidth() / mTimes.length;
        Matrix turn = new Matrix();
        turn.postRotate(180);
        return Bitmap.createBitmap(mGrid, index * tileWidth, 0, tileWidth, mGrid.getHeight(), turn, true);
    }

    public Bitmap getFirstFrame() {
        return BitmapFactory.decodeFile(mFirstFile.getPath());
    }
}
