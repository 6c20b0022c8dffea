/*
 * Maps a Uri to a file path by its scheme and authority: file or schemeless Uris give their own
 * path, document Uris from the external storage, downloads and media providers are turned into a
 * path or a MediaStore query, and other content Uris are queried for their _data column. Each
 * branch that cannot tell a path returns null instead of throwing, and queryDataColumn is the
 * shared lookup that swallows provider errors.
 */
package com.jaltalin.linkus.libs.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Finds the file system path behind a content or file Uri, where there is one.
 */
public class UriPathResolver {

    private UriPathResolver() {
    }

    /**
     * The path of the file uri points to, or null when it cannot be told (e.g. a document from a
     * cloud provider); callers then copy the content instead.
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken as a plain path, so "/sdcard/a.jpg" returns itself.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        // Document Uris are checked before the generic query because their ids must first be
        // mapped to a provider table.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            return getDocumentPath(context, uri);
        }
        if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
            return uri.getLastPathSegment();
        }
        return queryDataColumn(context, uri, null, null);
    }

    /**
     * Same as {@link #getPath(Context, Uri)}.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String authority = uri.getAuthority();
        String documentId = DocumentsContract.getDocumentId(uri);
        if ("com.android.externalstorage.documents".equals(authority)) {
            // "primary:Download/a.pdf"
            String[] split = documentId.split(":", 2);
            // Only the primary volume maps to a known directory: "primary:Download/a.pdf" gives
            // the external storage directory plus "/Download/a.pdf"; ids of other volumes return
            // null, and the split limit of 2 keeps any later colon in the path part.
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        if ("com.android.providers.downloads.documents".equals(authority)) {
            // A "raw:" id carries the path itself, so "raw:/storage/emulated/0/Download/a.pdf"
            // yields everything after the four-character prefix.
            if (documentId.startsWith("raw:")) {
                return documentId.substring(4);
            }
            try {
                // A numeric id is looked up in the public downloads table; any other id makes
                // parseLong throw and the method returns null.
                long id = Long.parseLong(documentId);
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id);
                return queryDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if ("com.android.providers.media.documents".equals(authority)) {
            // "image:1234"
            String[] split = documentId.split(":", 2);
            if (split.length != 2) {
                return null;
            }
            Uri contentUri;
            // The type before the colon picks the MediaStore table, with unknown types falling
            // back to the external files table; the id after it, e.g. "1234", is bound to the _ID
            // selection.
            switch (split[0]) {
                case "image":
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "video":
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "audio":
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    contentUri = MediaStore.Files.getContentUri("external");
                    break;
            }
            return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        // try-with-resources closes the cursor on every return path, and a null cursor is skipped
        // by the check below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    // An empty _data value counts as no path, the same as a missing one.
                    return TextUtils.isEmpty(path) ? null : path;
                }
            }
        } catch (RuntimeException e) {
            // Providers without a _data column (or that refuse the query) give no path.
        }
        return null;
    }
}
