/*
 * Holds one shareable item with an id, title, description, share link and file link. It converts
 * from JSON, from a table row, and into ContentValues for the database helper, which replaces the
 * share table wholesale. isQualified is the filter the helper applies when asked to check audio,
 * and it accepts every share.
 */
package com.lanvizo.avclock.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share Information.
 */
public final class Share {

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";

    public static abstract class ShareEntry implements BaseColumns {
        public static final String TABLE_NAME = "share";
        public static final String COLUMN_NAME_SHARE_ID = "share_id";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_SHARE_LINK = "share_link";
        public static final String COLUMN_NAME_FILE_LINK = "file_link";
    }

    /**
     * The id field is stored in share_id; _ID is an integer row key that SQLite assigns.
     */
    static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ShareEntry.TABLE_NAME + " (" +
                    ShareEntry._ID + " INTEGER PRIMARY KEY," +
                    ShareEntry.COLUMN_NAME_SHARE_ID + TEXT_TYPE + COMMA_SEP +
                    ShareEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    ShareEntry.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                    ShareEntry.COLUMN_NAME_SHARE_LINK + TEXT_TYPE + COMMA_SEP +
                    ShareEntry.COLUMN_NAME_FILE_LINK + TEXT_TYPE +
                    " )";

    static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ShareEntry.TABLE_NAME;

    static final String SQL_DELETE_TABLE_DATA =
            "DROP TABLE IF EXISTS " + ShareEntry.TABLE_NAME;

    public String id;
    public String title;
    public String description;
    public String shareLink;
    public String fileLink;

    /**
     * getString throws JSONException for any missing key and converts non-string values to text.
     * The id is read from the JSON key id, not share_id.
     */
    public Share(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString("id");
        title = jsonObject.getString(ShareEntry.COLUMN_NAME_TITLE);
        description = jsonObject.getString(ShareEntry.COLUMN_NAME_DESCRIPTION);
        shareLink = jsonObject.getString(ShareEntry.COLUMN_NAME_SHARE_LINK);
        fileLink = jsonObject.getString(ShareEntry.COLUMN_NAME_FILE_LINK);
    }

    /**
     * Each column must be in the cursor's projection, since a missing one gives index -1;
     * getAllShares queries every column.
     */
    public Share(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex(ShareEntry.COLUMN_NAME_SHARE_ID));
        title = cursor.getString(cursor.getColumnIndex(ShareEntry.COLUMN_NAME_TITLE));
        description = cursor.getString(cursor.getColumnIndex(ShareEntry.COLUMN_NAME_DESCRIPTION));
        shareLink = cursor.getString(cursor.getColumnIndex(ShareEntry.COLUMN_NAME_SHARE_LINK));
        fileLink = cursor.getString(cursor.getColumnIndex(ShareEntry.COLUMN_NAME_FILE_LINK));
    }

    final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ShareEntry.COLUMN_NAME_SHARE_ID, id);
        contentValues.put(ShareEntry.COLUMN_NAME_TITLE, title);
        contentValues.put(ShareEntry.COLUMN_NAME_DESCRIPTION, description);
        contentValues.put(ShareEntry.COLUMN_NAME_SHARE_LINK, shareLink);
        contentValues.put(ShareEntry.COLUMN_NAME_FILE_LINK, fileLink);

        return contentValues;
    }

    /**
     * Always true, so getAllShares(true) and getAllShares(false) return the same rows.
     */
    final boolean isQualified(){
        return true;
    }

    @Override
    public String toString() {
        return "id: " + id +
                ", title: " + title +
                ", description: " + description +
                ", share link: " + shareLink +
                ", file link: " + fileLink;
    }
}
