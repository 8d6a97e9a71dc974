/*
 * Turns the Uri a file picker returns into a filesystem path, or "" when none is found. A file Uri
 * gives its path at once. A media-provider document Uri is rewritten to the matching MediaStore
 * collection plus an _ID selection. Any content Uri is then queried for its DATA column.
 */
package com.zenterix.snpit;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 文件选择器返回的Uri转为文件路径
 */
public class AlbumUtil {

    //没有路径时返回""
    public static String getFilePath(Context context, Uri uri, Intent data) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        // 媒体文档：按 id 查媒体库
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The document id has the form type:id; for example image:42 selects the Images
            // collection with selection _ID=? and argument 42.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("image".equals(split[0])) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                uri = MediaStore.Files.getContentUri("external");
            }
            selection = MediaStore.MediaColumns._ID + "=?";
            selectionArgs = new String[]{split[1]};
        }
        // Any Uri whose scheme is not content ends here with "" without a query, while document
        // Uris from other authorities are queried as they are.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return "";
        }
        String path = null;
        Cursor c = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (c != null) {
            int columnIndex = c.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A missing DATA column (index -1) or an empty cursor leaves path null, which the
            // return turns into "".
            if (columnIndex >= 0 && c.moveToFirst()) {
                path = c.getString(columnIndex);
            }
            c.close();
        }
        return path == null ? "" : path;
    }
}
