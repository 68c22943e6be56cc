/*
 * Holds one background image link and converts it from JSON, from a one-column table row, and into
 * ContentValues for insertion.
 */
package com.lanvizo.avclock.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background Information.
 */
public final class Background {

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";

    public static abstract class BackgroundEntry implements BaseColumns {
        public static final String TABLE_NAME = "background";
        public static final String COLUMN_NAME_FILE_LINK = "file_link";
    }

    /**
     * The table has only the file_link column and no _ID key, so identical links can be stored
     * more than once; SQLite tells the rows apart only by its implicit rowid.
     */
    static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + BackgroundEntry.TABLE_NAME + " (" +
                    BackgroundEntry.COLUMN_NAME_FILE_LINK + TEXT_TYPE+
                    " )";

    static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + BackgroundEntry.TABLE_NAME;

    static final String SQL_DELETE_TABLE_DATA =
            "DROP TABLE IF EXISTS " + BackgroundEntry.TABLE_NAME;

    public String fileLink;

    public Background(Cursor cursor) {
        // getColumnIndex returns -1 for a column that is not in the cursor, so the cursor must
        // include file_link.
        fileLink = cursor.getString(cursor.getColumnIndex(BackgroundEntry.COLUMN_NAME_FILE_LINK));
    }

    public Background(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when file_link is absent, so one entry without it stops
        // construction.
        fileLink = jsonObject.getString(BackgroundEntry.COLUMN_NAME_FILE_LINK);
    }

    final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BackgroundEntry.COLUMN_NAME_FILE_LINK, fileLink);
        return contentValues;
    }

    @Override
    public String toString() {
        return "file link: " + fileLink;
    }
}
