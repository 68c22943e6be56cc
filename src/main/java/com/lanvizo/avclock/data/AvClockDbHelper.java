/*
 * Keeps the app's local SQLite copy of shares, questions, last-update times, mails and
 * backgrounds, building each table from the create and drop statements its row class supplies.
 * Each update method takes a whole new list, deletes every row of that table and inserts the list,
 * so the table mirrors the latest list passed in; a null list leaves the table untouched.
 * Replacing questions or mails also stamps the matching last-update row with the current time.
 * Replacing questions first copies known audio paths onto the new list by file link, and
 * afterwards starts the audio download service. Readers rebuild row objects by walking a cursor
 * from first row to last.
 */
package com.lanvizo.avclock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanvizo.avclock.AlarmIntentService;
import com.lanvizo.avclock.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Data Base Helper.
 */
public class AvClockDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops every table and so
     * discards all stored rows.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "AvClock.db";

    /**
     * Used only to start the audio download service once questions have been replaced.
     */
    private Context mContext;

    public AvClockDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs each row class's CREATE TABLE statement once, when the database file is first
        // created.
        db.execSQL(Share.SQL_CREATE_ENTRIES);
        db.execSQL(Question.SQL_CREATE_ENTRIES);
        db.execSQL(LastUpdate.SQL_CREATE_ENTRIES);
        db.execSQL(Mail.SQL_CREATE_ENTRIES);
        db.execSQL(Background.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every table and then rebuilds them empty through onCreate, so
        // cached data must be fetched again.
        db.execSQL(Share.SQL_DELETE_ENTRIES);
        db.execSQL(Question.SQL_DELETE_ENTRIES);
        db.execSQL(LastUpdate.SQL_DELETE_ENTRIES);
        db.execSQL(Mail.SQL_DELETE_ENTRIES);
        db.execSQL(Background.SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is treated like an upgrade, instead of SQLiteOpenHelper's default of
        // throwing an exception.
        onUpgrade(db, oldVersion, newVersion);
    }

    public void updateQuestions(List<Question> listNewQuestion) {
        if (listNewQuestion == null) {
            return;
        }
        // Reads the current rows before the delete below, since that delete would otherwise lose
        // their stored audio paths.
        List<Question> listOldQuestion = getAllQuestions(false);
        SQLiteDatabase db = getWritableDatabase();
        if (listOldQuestion != null) {
            for (Question newQuestion : listNewQuestion) {
                for (Question oldQuestion : listOldQuestion) {
                    // Matches on file link ignoring case and skips empty links; the first match
                    // wins. Example: an old row with link A and path P, and a new question with
                    // link a, leaves the new question holding path P instead of null.
                    if (!TextUtils.isEmpty(oldQuestion.fileLink) &&
                            !TextUtils.isEmpty(newQuestion.fileLink) &&
                            newQuestion.fileLink.equalsIgnoreCase(oldQuestion.fileLink)) {
                        newQuestion.audioPath = oldQuestion.audioPath;
                        break;
                    }
                }
            }
        }
        // Replaces the table wholesale, so rows missing from the new list disappear.
        db.execSQL("DELETE FROM " + Question.QuestionEntry.TABLE_NAME);
        for (Question question : listNewQuestion) {
            ContentValues contentValues = question.toContentValues();
            db.insert(Question.QuestionEntry.TABLE_NAME, null, contentValues);
        }
        // Records the refresh time under the QUESTION type, which is stored by its ordinal.
        updateLastUpdate(new LastUpdate(LastUpdate.Type.QUESTION, Calendar.getInstance()));

        // Started only after the new rows and any carried-over audio paths are written.
        AlarmIntentService.startActionDownloadAudio(mContext);
    }

    public void updateQuestionAudioPath(List<Question> listQuestion) {
        if (listQuestion == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        for (Question question : listQuestion) {
            // Questions with an empty audio path are skipped, so an empty path never overwrites a
            // stored one.
            if (TextUtils.isEmpty(question.audioPath)) {
                continue;
            }
            ContentValues contentValues = question.toContentValues();
            // Rewrites every column of rows matched on question_id. If several rows share an id,
            // all of them change; an id with no row changes nothing.
            db.update(Question.QuestionEntry.TABLE_NAME, contentValues, Question.QuestionEntry.COLUMN_NAME_QUESTION_ID + "=?", new String[]{question.id});
        }
    }

    /**
     * Returns every question row, or only those with a non-empty audio path when onlyWithAudio is
     * set. The result is null only when the query gives no cursor; an empty table gives an empty
     * list.
     */
    public List<Question> getAllQuestions(boolean onlyWithAudio) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.query(Question.QuestionEntry.TABLE_NAME, null,
                    null, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            List<Question> listQuestions = new ArrayList<>();
            // On an empty cursor, moveToFirst leaves the position after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Question question = new Question(cursor);
                if (onlyWithAudio){
                    if (question.isQualified()){
                        listQuestions.add(question);
                    }
                }else{
                    listQuestions.add(question);
                }
                cursor.moveToNext();
            }
            cursor.close();
            return listQuestions;
        } finally {
            // Unlike the other readers, this one closes the database when it is done, even when
            // the query throws.
            if (db != null){
                db.close();
            }
        }
    }

    /**
     * Unlike questions and mails, replacing shares does not stamp the last-update table.
     */
    public void updateShares(List<Share> listShare) {
        if (listShare == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + Share.ShareEntry.TABLE_NAME);
        for (Share share : listShare) {
            ContentValues contentValues = share.toContentValues();
            db.insert(Share.ShareEntry.TABLE_NAME, null, contentValues);
        }
    }

    /**
     * checkAudio filters with Share.isQualified, which accepts every row, so both modes return the
     * whole table; the result is null only when there is no cursor.
     */
    public List<Share> getAllShares(boolean checkAudio) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(Share.ShareEntry.TABLE_NAME, null,
                null, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<Share> listShares = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Share share = new Share(cursor);
            if (checkAudio) {
                if (share.isQualified()) {
                    listShares.add(share);
                }
            } else {
                listShares.add(share);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return listShares;
    }

    /**
     * Upsert keyed on the type's ordinal: it tries an update first and inserts only when no row
     * matched. The return value is the updated-row count or, after an insert, the new row id (-1
     * on failure). Example: the first MAIL call updates 0 rows, inserts, and returns the new id;
     * later calls update that row and return 1.
     */
    public long updateLastUpdate(LastUpdate lastUpdate) {
        SQLiteDatabase db = getWritableDatabase();
        String selection = LastUpdate.LastUpdateEntry.COLUMN_NAME_TYPE + " = ?";
        String[] selectionArgs = {String.valueOf(lastUpdate.getType().ordinal())};
        ContentValues contentValues = lastUpdate.toContentValues();
        long row = db.update(LastUpdate.LastUpdateEntry.TABLE_NAME, contentValues,
                selection, selectionArgs);
        if (row == 0) {
            row = db.insert(LastUpdate.LastUpdateEntry.TABLE_NAME,
                    null, contentValues);
        }
        return row;
    }

    /**
     * Never returns null: a missing cursor or a missing row yields a LastUpdate holding the
     * default time near the epoch.
     */
    public LastUpdate getLastUpdate(LastUpdate.Type type) {
        SQLiteDatabase db = getReadableDatabase();
        String selection = LastUpdate.LastUpdateEntry.COLUMN_NAME_TYPE + " = ?";
        String[] selectionArgs = {String.valueOf(type.ordinal())};
        Cursor cursor = db.query(LastUpdate.LastUpdateEntry.TABLE_NAME, null,
                selection, selectionArgs, null, null, null);
        if (cursor == null) {
            return new LastUpdate(type);
        }
        cursor.moveToFirst();
        // Reads only the first matching row; updateLastUpdate keeps at most one row per type by
        // updating before it inserts.
        if (!cursor.isAfterLast()) {
            LastUpdate lastUpdate = new LastUpdate(cursor);
            cursor.close();
            return lastUpdate;
        } else {
            cursor.close();
            return new LastUpdate(type);
        }
    }

    /**
     * Returns null only when the query gives no cursor; an empty table gives an empty list.
     */
    public List<Mail> getAllMails() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(Mail.MailEntry.TABLE_NAME, null,
                null, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<Mail> listMails = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Mail mail = new Mail(cursor);
            listMails.add(mail);
            cursor.moveToNext();
        }
        cursor.close();

        return listMails;
    }

    public void updateMails(List<Mail> listMails) {
        if (listMails == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + Mail.MailEntry.TABLE_NAME);
        for (Mail mail : listMails) {
            ContentValues contentValues = mail.toContentValues();
            db.insert(Mail.MailEntry.TABLE_NAME, null, contentValues);
        }
        // Stamps MAIL with the current time after the new rows are written.
        updateLastUpdate(new LastUpdate(LastUpdate.Type.MAIL, Calendar.getInstance()));
    }

    public Background getRandomBackground() {
        List<Background> listBackground = getAllBackgrounds();
        if (listBackground == null || listBackground.size() == 0) {
            return null;
        } else {
            // The upper bound passed to randInt is the last valid index; for three backgrounds it
            // is randInt(0, 2). An empty or missing list returns null before this point.
            return listBackground.get(Utils.randInt(0, listBackground.size() - 1));
        }
    }

    public List<Background> getAllBackgrounds() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(Background.BackgroundEntry.TABLE_NAME, null,
                null, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<Background> listBackground = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Background bg = new Background(cursor);
            listBackground.add(bg);
            cursor.moveToNext();
        }
        cursor.close();

        return listBackground;
    }

    public void updateBackgrounds(List<Background> listBackground) {
        if (listBackground == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Replacing backgrounds clears the table but, unlike questions and mails, leaves the
        // last-update table alone.
        db.execSQL("DELETE FROM " + Background.BackgroundEntry.TABLE_NAME);
        for (Background bg : listBackground) {
            ContentValues contentValues = bg.toContentValues();
            db.insert(Background.BackgroundEntry.TABLE_NAME, null, contentValues);
        }
    }
}
