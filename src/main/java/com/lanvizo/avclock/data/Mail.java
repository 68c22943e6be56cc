/*
 * Holds one message with id, content and update time as strings, and converts it from JSON, from a
 * table row, and into ContentValues. parseMailArray turns a JSON array into a list that the
 * database helper stores whole, replacing the mail table.
 */
package com.lanvizo.avclock.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mail Information.
 */
public class Mail {

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";

    public String id;
    public String content;
    public String updateTime;

    /**
     * optString gives an empty string for a missing key, so a partial JSON object still yields a
     * Mail.
     */
    public Mail(JSONObject jsonObject) {
        id = jsonObject.optString(MailEntry.COLUMN_NAME_ID);
        content = jsonObject.optString(MailEntry.COLUMN_NAME_CONTENT);
        updateTime = jsonObject.optString(MailEntry.COLUMN_NAME_UPDATE_TIME);
    }

    public Mail(Cursor cursor) {
        // Reads by column name; each column must be in the cursor's projection, because a missing
        // one gives index -1.
        id = cursor.getString(cursor.getColumnIndex(MailEntry.COLUMN_NAME_ID));
        content = cursor.getString(cursor.getColumnIndex(MailEntry.COLUMN_NAME_CONTENT));
        updateTime = cursor.getString(cursor.getColumnIndex(MailEntry.COLUMN_NAME_UPDATE_TIME));
    }

    public static abstract class MailEntry implements BaseColumns {
        public static final String TABLE_NAME = "mail";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_CONTENT = "content";
        public static final String COLUMN_NAME_UPDATE_TIME = "update_time";
    }

    static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + MailEntry.TABLE_NAME + " (" +
                    MailEntry._ID + " TEXT PRIMARY KEY," +
                    MailEntry.COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP +
                    MailEntry.COLUMN_NAME_CONTENT + TEXT_TYPE + COMMA_SEP +
                    MailEntry.COLUMN_NAME_UPDATE_TIME + TEXT_TYPE +
                    " )";

    static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + MailEntry.TABLE_NAME;

    static final String SQL_DELETE_TABLE_DATA =
            "DROP TABLE IF EXISTS " + MailEntry.TABLE_NAME;

    /**
     * Returns an empty list for null input. Each element is cast to JSONObject, so a non-object
     * element throws ClassCastException and no list is returned.
     */
    public static final List<Mail> parseMailArray(JSONArray jsonArray) throws JSONException {
        List<Mail> listMail = new ArrayList<>();
        if (jsonArray != null) {
            int number = jsonArray.length();
            for (int i = 0; i < number; i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Mail mail = new Mail(jsonObject);
                listMail.add(mail);
            }
        }
        return listMail;
    }

    /**
     * Leaves _ID out; the server's id goes into the separate id column.
     */
    final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MailEntry.COLUMN_NAME_ID, id);
        contentValues.put(MailEntry.COLUMN_NAME_CONTENT, content);
        contentValues.put(MailEntry.COLUMN_NAME_UPDATE_TIME, updateTime);
        return contentValues;
    }

    @Override
    public String toString() {
        return "id: " + id + ", content: " + content + ", update time: " + updateTime;
    }
}
