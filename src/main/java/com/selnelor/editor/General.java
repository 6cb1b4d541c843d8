/*
 * Turns editor values into what the screens use: a millisecond time into a clock string through
 * Utility, and a picked file's uri into a filesystem path. For the path, the content resolver is
 * asked for the data column of the media item that the uri names.
 */
package com.selnelor.editor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.selnelor.dv.biz.Utility;

/**
 * Helpers shared by the editor screens.
 */
public class General {

    /**
     * Formats a time in milliseconds as "HH:MM:SS", dropping the part below a second.
     */
    public static String time2String(int ms) {
        // Integer division drops the remainder, so 1999 ms becomes 1 second before Utility formats
        // it.
        return Utility.time2String(ms / 1000);
    }

    /**
     * Returns the file path behind a picked file's uri: a file uri's own path, or the data column of
     * the media item that a content or media document uri names. Null when there is none.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // By default the uri itself is queried with no selection, which covers content uris whose
        // provider has a data column.
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        // Media documents become a query on the matching external media table, filtered by the id
        // after the colon; other document uris fall through to a direct query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The document id is "<type>:<media id>", e.g. "audio:42".
            String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
            if ("image".equals(typeAndId[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(typeAndId[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                // Any type other than image or video is looked up among the audio items.
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            selection = MediaStore.MediaColumns._ID + "=?";
            selectionArgs = new String[] { typeAndId[1] };
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri,
                    new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
            // Only the first row is read; a null or empty cursor leads to the null result below.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no provider for the uri, or no data column
        } finally {
            // The cursor is closed on every path, including the return from inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
