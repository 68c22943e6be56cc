/*
 * Records when each kind of data was last refreshed, as a Type paired with a Calendar. Each record
 * is stored as one row holding the type's ordinal and the time in epoch milliseconds. Records are
 * built from a cursor and turned back into ContentValues, and a type with no stored row gets a
 * default time near the epoch.
 */
package com.lanvizo.avclock.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lanvizo.avclock.utils.Utils;

import java.util.Calendar;

public class LastUpdate {

    /**
     * Stored by ordinal, so the declaration order is part of the stored format: inserting or
     * reordering constants maps existing rows to other types.
     */
    public enum Type {
        SCORE,
        QUESTION,
        MAIL,
        ADVERTISING,
        ADVERTISING_ALARM,
        BACKGROUND_MAIN,
        BACKGROUND_EDIT,
        BACKGROUND_RINGING,
        BACKGROUND_REDEEM;
    }

    /**
     * Ten seconds after the Unix epoch, far earlier than any real refresh time.
     */
    private static final long DEFAULT_TIMESTAMP_IN_MILLI = 10000;
    private static final String DEFAULT_TIMESTAMP = "2015-05-13 11:30:54";
    private static final String COMMA_SEP = ",";
    private static final String INTEGER_TYPE = " INTEGER";

    public static abstract class LastUpdateEntry implements BaseColumns {
        public static final String TABLE_NAME = "last_update";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }

    static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + LastUpdateEntry.TABLE_NAME + " (" +
                    LastUpdateEntry._ID + " INTEGER PRIMARY KEY," +
                    LastUpdateEntry.COLUMN_NAME_TYPE + INTEGER_TYPE + COMMA_SEP +
                    LastUpdateEntry.COLUMN_NAME_TIMESTAMP + INTEGER_TYPE +
                    " )";

    static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + LastUpdateEntry.TABLE_NAME;

    static final String SQL_DELETE_TABLE_DATA =
            "DROP TABLE IF EXISTS " + LastUpdateEntry.TABLE_NAME;

    private Type type;
    private Calendar calendar;

    /**
     * Used when nothing is stored: the Calendar is in the default time zone, but its instant is
     * the fixed default.
     */
    public LastUpdate(Type type){
        this.type = type;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DEFAULT_TIMESTAMP_IN_MILLI);
        this.calendar = calendar;
    }

    /**
     * Keeps the caller's Calendar object itself, so later changes to that object change this
     * record.
     */
    public LastUpdate(Type type, Calendar timestamp) {
        this.type = type;
        this.calendar = timestamp;
    }

    public LastUpdate(Cursor cursor) {
        int typeOrdinal = cursor.getInt(cursor.getColumnIndex(LastUpdateEntry.COLUMN_NAME_TYPE));
        long timestampInMilli = cursor.getLong(cursor.getColumnIndex(LastUpdateEntry.COLUMN_NAME_TIMESTAMP));
        // Example: a stored type of 2 becomes MAIL. A negative or too-large ordinal throws
        // ArrayIndexOutOfBoundsException.
        this.type = Type.values()[typeOrdinal];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampInMilli);
        this.calendar = calendar;
    }

    final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LastUpdateEntry.COLUMN_NAME_TYPE, type.ordinal());
        // Stores only the instant; the time zone is not kept, and reading the row restores the
        // device's default zone.
        contentValues.put(LastUpdateEntry.COLUMN_NAME_TIMESTAMP, calendar.getTimeInMillis());
        return contentValues;
    }

    public Type getType() {
        return type;
    }

    public Calendar getTimestamp() {
        return calendar;
    }

    public String getTimestampText() {
        return Utils.formatTimestampText(calendar);
    }

    @Override
    public String toString() {
        return "type: " + type.ordinal() + ", last update: " + getTimestampText();
    }
}
