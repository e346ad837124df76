package com.pridevio.worldone.HomeWorkReply;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

public class FileNameUtils {

    // The name a picked file shows: the provider's display name for a content:// uri,
    // the file's own name for a file:// uri.
    public static String getDisplayName(Context context, Uri uri) {
        String uriText = uri.toString();
        String displayName = "";
        if (uriText.startsWith("content://")) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (uriText.startsWith("file://")) {
            displayName = new File(uriText).getName();
        }
        return displayName;
    }
}
