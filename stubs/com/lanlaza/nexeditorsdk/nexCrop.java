// Stand-in for the editor SDK's pan-and-zoom crop of a clip (com.lanlaza.nexeditorsdk.nexCrop): it
// keeps the start and end rectangles that a renderer would pan between.
package com.lanlaza.nexeditorsdk;

import android.graphics.Rect;

import java.util.Random;

public class nexCrop {
    public enum CropMode { FIT, PAN_RAND }

    private static final Random sRandom = new Random();

    private final int mWidth;
    private final int mHeight;
    private final Rect mStart = new Rect();
    private final Rect mEnd = new Rect();

    nexCrop(int width, int height) {
        mWidth = width;
        mHeight = height;
        mStart.set(0, 0, width, height);
        mEnd.set(mStart);
    }

    public void setStartPosition(Rect rect) {
        mStart.set(rect);
    }

    public void setEndPosition(Rect rect) {
        mEnd.set(rect);
    }

    /**
     * FIT shows the whole frame throughout; PAN_RAND pans between two random rectangles of three
     * quarters of the frame. The stand-in detects no faces, so the flag changes nothing.
     */
    public void randomizeStartEndPosition(boolean faceDetection, CropMode mode) {
        if (mode == CropMode.FIT) {
            mStart.set(0, 0, mWidth, mHeight);
            mEnd.set(mStart);
        } else {
            randomRect(mStart);
            randomRect(mEnd);
        }
    }

    void copyFrom(nexCrop other) {
        mStart.set(other.mStart);
        mEnd.set(other.mEnd);
    }

    private void randomRect(Rect rect) {
        int w = mWidth * 3 / 4;
        int h = mHeight * 3 / 4;
        int left = sRandom.nextInt(mWidth - w + 1);
        int top = sRandom.nextInt(mHeight - h + 1);
        rect.set(left, top, left + w, top + h);
    }

    @Override
    public String toString() {
        return mStart.toShortString() + "->" + mEnd.toShortString();
    }
}
