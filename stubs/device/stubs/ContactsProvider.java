/*
 * Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric does
 * not have. Raw contacts live in an in-memory SQLite table, raw_contacts (_id, display_name, data1,
 * deleted); raw_contact_entities is a view of it with one data row (_id, mimetype, data1) for each
 * raw contact's name, then one for its number if it has one. Queries, updates and inserts run for
 * real on them, with the caller's selection.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " display_name TEXT, data1 TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        database.execSQL("CREATE VIEW raw_contact_entities AS SELECT _id,"
                + " 'vnd.android.cursor.item/name' AS mimetype, display_name AS data1 FROM raw_contacts"
                + " UNION ALL SELECT _id, 'vnd.android.cursor.item/phone_v2', data1 FROM raw_contacts"
                + " WHERE data1 IS NOT NULL AND data1 != ''");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return database.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri,
                database.insertOrThrow(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
