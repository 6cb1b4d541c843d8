/*
 * Parses raw thumbnail dumps. Each dump is a header of bits per pixel, frame width and frame
 * height, followed by records of a four-byte timestamp and one frame of pixel data. Frames go one
 * at a time to a ThumbnailSink, as raw bytes to a RawSink or as Bitmaps to a BitmapSink. readFile
 * seeks through a file and delivers frames in timestamp order, while readStream reads a stream
 * once in stored order. Both cap the frame count by the caller's limit and by how many records the
 * length can hold.
 */
package com.lanlaza.kminternal.kinemaster.mediainfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lanlaza.app.common.task.Task;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class ThumbnailFile {
    /**
     * Returns null on success, or an error explaining why no frames were delivered; IO errors are
     * wrapped and returned, not thrown.
     */
    static Task.TaskError readFile(File rawFile, int maxFrames, ThumbnailSink sink) {
        if (!rawFile.exists())
            return ThumbnailError.RawFileNotFound;

        long rawLength = rawFile.length();
        if (rawLength < 8)
            return ThumbnailError.RawFileTooSmall;

        try {
            RandomAccessFile raf = new RandomAccessFile(rawFile, "r");

            long fileStart;
            fileStart = raf.getFilePointer();
            final int storedPixelFormat = raf.readInt();
            final int storedFrameWidth = raf.readInt();
            final int storedFrameHeight = raf.readInt();
            // Header and timestamps are always byte-swapped here, whereas readStream swaps only
            // when the stored dimensions exceed 16 bits.
            final int pixelFormat = swapEndian(storedPixelFormat);
            final int frameWidth = swapEndian(storedFrameWidth);
            final int frameHeight = swapEndian(storedFrameHeight);
            // For example, 160x90 at 16 bits gives 28800 bytes per frame, so each record,
            // timestamp included, is 28804 bytes.
            final int frameSize = (frameWidth * frameHeight * pixelFormat / 8);
            long maxPossibleFrames = (rawLength - 8) / (frameSize + 4);
            // The smaller of the caller's cap and what the length can hold is used; 0 ends the
            // read with NoThumbailsFound.
            final int totalFrames = (int) Math.min(maxFrames, maxPossibleFrames);
            if (totalFrames < 1)
                return ThumbnailError.NoThumbailsFound;

            final byte[] frameData = new byte[frameSize];
            ByteBuffer buffer = ByteBuffer.wrap(frameData);

            ArrayList<ThumbnailEntry> thumbnailIndices = new ArrayList<>();
            int lastTime = 0;
            // The first pass only records each frame's timestamp and offset; the pixel bytes are
            // read just to move past them.
            for (int frameNo=0; frameNo<totalFrames; frameNo++) {
                int storedTimeStamp = raf.readInt();
                int timeStamp;
                timeStamp = swapEndian(storedTimeStamp);
                lastTime = timeStamp;
                long dataOffset = raf.getFilePointer();
                thumbnailIndices.add(new ThumbnailEntry(timeStamp, storedTimeStamp, dataOffset));
                raf.read(frameData);
            }
            raf.seek(fileStart);
            // Sanitize thumbnail list by re-ordering them by timestamp
            Collections.sort(thumbnailIndices, new ThumbnailFile.IndexComparator());
            int frameNo = 0;
            for (ThumbnailEntry ti : thumbnailIndices) {
                raf.seek(ti.getDataOffset());
                raf.read(frameData);
                // frameNo counts positions in timestamp order, so sinks see indexes 0 to
                // totalFrames-1 in ascending time.
                decodeFrame(frameData, ti.getSortKey(), frameWidth, frameHeight, pixelFormat, frameNo++, totalFrames, sink);
            }
            raf.close();
            thumbnailIndices.clear();
        } catch (IOException e) {
            return Task.makeTaskError(e);
        }


        return null;
    }

    /**
     * Passes one frame to the sink, as unchanged bytes for a RawSink or as a new Bitmap for a
     * BitmapSink. A null sink returns ParameterError. Formats other than 32, 16 and 8 bits return
     * UnknownFormat before the sink is called.
     */
    static ThumbnailError decodeFrame(byte[] frameData, int timeStamp, int frameWidth, int frameHeight, int pixelFormat, int frameNo, int totalFrames, ThumbnailSink sink) throws IOException {
        if (sink == null)
            return ThumbnailError.ParameterError;
        RawSink rawSink = null;
        BitmapSink bitmapSink = null;
        boolean rawMode = false;
        if (sink instanceof RawSink) {
            rawSink = (RawSink)sink;
            rawMode = true;
        } else {
            bitmapSink = (BitmapSink)sink;
        }
        Bitmap bitmap = null;
        if (pixelFormat == 32) {
            if (!rawMode)
                bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        } else if (pixelFormat == 16) {
            if (!rawMode)
                bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
        } else if (pixelFormat == 8) {
            if (!rawMode)
                bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        } else {
            return ThumbnailError.UnknownFormat;
        }
        Bitmap newBitmap = null;
        Canvas canvas = null;
        if (!rawMode) {
            newBitmap = Bitmap.createBitmap(frameWidth, frameHeight, bitmap.getConfig());
            canvas = new Canvas(newBitmap);
            // With the y axis flipped, drawing at y=-frameHeight lands the frame inside the bitmap
            // upside down, reversing its row order.
            canvas.scale(1.0f, -1.0f);
        }

        ByteBuffer buffer = ByteBuffer.wrap(frameData);
        if (rawMode) {
            rawSink.onFrame(frameData, frameNo, totalFrames, timeStamp);
        } else {
            bitmap.copyPixelsFromBuffer(buffer);
            canvas.drawBitmap(bitmap, 0, -frameHeight, null);
            bitmapSink.onFrame(newBitmap, frameNo, totalFrames, timeStamp);
        }
        return null;
    }

    /**
     * Reads frames once, in stored order, so it needs rawLength from the caller to size the frame
     * count. One pair of bitmaps is reused for every frame, so a BitmapSink must draw or copy the
     * bitmap before onFrame returns.
     */
    static ThumbnailError readStream(InputStream is, long rawLength, int maxFrames, ThumbnailSink sink) throws IOException {
        if (sink == null)
            return ThumbnailError.ParameterError;

        DataInputStream dis = new DataInputStream(is);
        final int storedPixelFormat = dis.readInt();
        final int storedFrameWidth = dis.readInt();
        final int storedFrameHeight = dis.readInt();

        RawSink rawSink = null;
        BitmapSink bitmapSink = null;
        boolean rawMode = false;
        if (sink instanceof RawSink) {
            rawSink = (RawSink)sink;
            rawMode = true;
        } else {
            bitmapSink = (BitmapSink)sink;
        }

        int pixelFormat;
        int frameWidth;
        int frameHeight;
        boolean byteSwap = false;
        // Dimensions that fit in 16 bits are taken as stored; otherwise the header is byte-swapped.
        if ((storedFrameWidth & 0xffff0000) == 0 && (storedFrameHeight & 0xffff0000) == 0) {
            pixelFormat = storedPixelFormat;
            frameWidth = storedFrameWidth;
            frameHeight = storedFrameHeight;
        } else {
            byteSwap = true;
            pixelFormat = swapEndian(storedPixelFormat);
            frameWidth = swapEndian(storedFrameWidth);
            frameHeight = swapEndian(storedFrameHeight);
        }


        Bitmap bitmap = null;
        if (pixelFormat == 32) {
            if (!rawMode)
                bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        } else if (pixelFormat == 16) {
            if (!rawMode)
                bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
        } else if (pixelFormat == 8) {
            if (!rawMode)
                bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        } else {
            return ThumbnailError.UnknownFormat;
        }
        Bitmap newBitmap = null;
        Canvas canvas = null;
        if (!rawMode) {
            newBitmap = Bitmap.createBitmap(frameWidth, frameHeight, bitmap.getConfig());
            canvas = new Canvas(newBitmap);
            canvas.scale(1.0f, -1.0f);
        }

        final int frameSize = (frameWidth * frameHeight * pixelFormat / 8);

        long maxPossibleFrames = (rawLength - 8) / (frameSize + 4);
        final int totalFrames = (int) Math.min(maxFrames, maxPossibleFrames);

        if (totalFrames < 1)
            return ThumbnailError.NoThumbailsFound;

        final byte[] frameData = new byte[frameSize];
        ByteBuffer buffer = ByteBuffer.wrap(frameData);

        for (int frameNo=0; frameNo<totalFrames; frameNo++) {
            int timeStamp = dis.readInt();
            if (byteSwap)
                timeStamp = swapEndian(timeStamp);
            // A read that comes back more than one byte short, including -1 at end of stream,
            // reaches the sink as a null frame that still carries its index and timestamp.
            int rc = dis.read(frameData);
            if (rc<frameData.length-1) {
                if (rawMode) {
                    rawSink.onFrame(null, frameNo, totalFrames, timeStamp);
                } else {
                    bitmapSink.onFrame(null, frameNo, totalFrames, timeStamp);
                }
            } else {
                if (rawMode) {
                    rawSink.onFrame(frameData, frameNo, totalFrames, timeStamp);
                    buffer.rewind();
                } else {
                    bitmap.copyPixelsFromBuffer(buffer);
                    // copyPixelsFromBuffer advances the buffer's position; without the rewind the
                    // next frame would find no bytes left to copy.
                    buffer.rewind();
                    canvas.drawBitmap(bitmap, 0, -frameHeight, null);
                    bitmapSink.onFrame(newBitmap, frameNo, totalFrames, timeStamp);
                }
            }
        }

        return null;
    }

    /**
     * Reverses the four bytes of an int, so 0x20000000 becomes 0x00000020, which is 32.
     */
    private static int swapEndian(int i) {
        return ((i & 0xff000000) >>> 24) |
                ((i & 0x00ff0000) >>> 8) |
                ((i & 0x0000ff00) << 8) |
                ((i & 0x000000ff) << 24);
    }

    /**
     * Index entry for one frame record in readFile: the byte-swapped timestamp used for ordering,
     * the timestamp as stored, and the file offset of the pixel data that follows it.
     */
    public static class ThumbnailEntry {
        private int sortKey;
        private int rawHeader;
        private long dataOffset;

        ThumbnailEntry(int sortKey, int rawHeader, long dataOffset) {
            this.sortKey = sortKey;
            this.rawHeader = rawHeader;
            this.dataOffset = dataOffset;
        }

        public int getSortKey() {
            return sortKey;
        }

        public long getDataOffset() {
            return dataOffset;
        }
    }

    /**
     * Orders entries by ascending timestamp through comparisons instead of subtraction, so
     * timestamps far apart cannot overflow into the wrong sign.
     */
    static class IndexComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareIndex((ThumbnailFile.ThumbnailEntry)lhs, (ThumbnailFile.ThumbnailEntry)rhs);
        }

        public int compareIndex(ThumbnailFile.ThumbnailEntry lhs, ThumbnailFile.ThumbnailEntry rhs) {
            return lhs.getSortKey() < rhs.getSortKey() ? -1
                    : lhs.getSortKey() > rhs.getSortKey() ? 1
                    : 0;
        }
    }

    /**
     * First and last frames are kept at 640x360 and grid tiles at 160x90; both are 16:9, and the
     * tile is a quarter of each side.
     */
    final static int ORIGINAL_WIDTH = 640;
    final static int ORIGINAL_HEIGHT = 360;
    final static int THUMBNAIL_WIDTH = 160;
    final static int THUMBNAIL_HEIGHT = 90;
}
