/*
 * Serves two SQLite tables through a ContentProvider and picks the table from the last segment of
 * the URI. Each query registers its URI on the returned cursor, and writes notify that URI, which
 * is how CursorLoaders such as the one in LoaderManagerHelper reload after a channel or guide
 * update.
 */
package net.evvotec.app.tvapp.tvleanback.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the video and epg_data tables of VideoDbHelper; the table is the URI's path. Inserts
 * replace the row with the same key, and every change notifies the URI so loaders reload.
 */
public class VideoProvider extends ContentProvider {
    private VideoDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = new VideoDbHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getLastPathSegment();
        // Any other path is rejected with UnsupportedOperationException, including the id-suffixed
        // URI that insert returns.
        if ("video".equals(path) || "epg_data".equals(path)) {
            return path;
        }
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mDbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + VideoContract.CONTENT_AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE deletes a row that clashes on a unique key and then inserts the new
        // one, so re-sending a row overwrites it. On error the id is -1, and the returned URI then
        // ends in -1.
        long id = mDbHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /**
     * Inserts in one transaction.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = table(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = 0;
        // The single transaction speeds up the batch. Rows that fail return -1 and are not
        // counted, but the other rows are still committed.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers are told only when at least one row landed; for example, three values with one
        // failure give a count of 2 and one notification.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = mDbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
