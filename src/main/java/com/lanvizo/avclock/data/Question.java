/*
 * Represents one quiz question with three options, an answer, a remote file link and a local audio
 * path. It converts from JSON, from a table row, and into ContentValues. Questions parsed from
 * JSON start with no audio path; the database helper copies known paths onto them by file link,
 * and isQualified reports whether a path is set. A separate constructor builds a fixed entry whose
 * id and non-empty path make it count as having audio.
 */
package com.lanvizo.avclock.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Question Information.
 */
public final class Question {

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";

    public static abstract class QuestionEntry implements BaseColumns {
        public static final String TABLE_NAME = "question";
        public static final String COLUMN_NAME_QUESTION_ID = "question_id";
        public static final String COLUMN_NAME_OPT_1 = "opt_1";
        public static final String COLUMN_NAME_OPT_2 = "opt_2";
        public static final String COLUMN_NAME_OPT_3 = "opt_3";
        public static final String COLUMN_NAME_ANSWER = "answer";
        public static final String COLUMN_NAME_FILE_LINK = "file_link";
        public static final String COLUMN_NAME_AUDIO_PATH = "audio_path";
    }

    /**
     * Both question_id and _ID exist: question_id holds the id field, while _ID is an integer row
     * key that SQLite assigns and nothing here reads.
     */
    static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + QuestionEntry.TABLE_NAME + " (" +
                    QuestionEntry._ID + " INTEGER PRIMARY KEY," +
                    QuestionEntry.COLUMN_NAME_QUESTION_ID + TEXT_TYPE + COMMA_SEP +
                    QuestionEntry.COLUMN_NAME_OPT_1 + TEXT_TYPE + COMMA_SEP +
                    QuestionEntry.COLUMN_NAME_OPT_2 + TEXT_TYPE + COMMA_SEP +
                    QuestionEntry.COLUMN_NAME_OPT_3 + TEXT_TYPE + COMMA_SEP +
                    QuestionEntry.COLUMN_NAME_ANSWER + TEXT_TYPE + COMMA_SEP +
                    QuestionEntry.COLUMN_NAME_FILE_LINK + TEXT_TYPE + COMMA_SEP +
                    QuestionEntry.COLUMN_NAME_AUDIO_PATH + TEXT_TYPE +
                    " )";

    static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + QuestionEntry.TABLE_NAME;

    static final String SQL_DELETE_TABLE_DATA =
            "DROP TABLE IF EXISTS " + QuestionEntry.TABLE_NAME;

    public String id;
    public String opt1;
    public String opt2;
    public String opt3;
    public String answer;
    public String fileLink;
    public String audioPath;

    /**
     * The fixed audio path is non-empty, so isQualified is true for this entry without any
     * download.
     */
    public Question(String opt1, String opt2, String opt3, String answer, String fileLink) {
        this.id = "google_play";
        this.opt1 = opt1;
        this.opt2 = opt2;
        this.opt3 = opt3;
        this.answer = answer;
        this.fileLink = fileLink;
        this.audioPath = "xxx";
    }

    public Question(JSONObject jsonObject) throws JSONException {
        // The JSON keys op1, op2, op3 and ans differ from the column names opt_1, opt_2, opt_3 and
        // answer. getString throws JSONException if any key is missing.
        id = jsonObject.getString("id");
        opt1 = jsonObject.getString("op1");
        opt2 = jsonObject.getString("op2");
        opt3 = jsonObject.getString("op3");
        answer = jsonObject.getString("ans");
        fileLink = jsonObject.getString(QuestionEntry.COLUMN_NAME_FILE_LINK);
        // Left null so that updateQuestions can fill it from an existing row with the same file
        // link.
        audioPath = null;
    }

    public Question(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex(QuestionEntry.COLUMN_NAME_QUESTION_ID));
        opt1 = cursor.getString(cursor.getColumnIndex(QuestionEntry.COLUMN_NAME_OPT_1));
        opt2 = cursor.getString(cursor.getColumnIndex(QuestionEntry.COLUMN_NAME_OPT_2));
        opt3 = cursor.getString(cursor.getColumnIndex(QuestionEntry.COLUMN_NAME_OPT_3));
        answer = cursor.getString(cursor.getColumnIndex(QuestionEntry.COLUMN_NAME_ANSWER));
        fileLink = cursor.getString(cursor.getColumnIndex(QuestionEntry.COLUMN_NAME_FILE_LINK));
        audioPath = cursor.getString(cursor.getColumnIndex(QuestionEntry.COLUMN_NAME_AUDIO_PATH));
    }

    final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(QuestionEntry.COLUMN_NAME_QUESTION_ID, id);
        contentValues.put(QuestionEntry.COLUMN_NAME_OPT_1, opt1);
        contentValues.put(QuestionEntry.COLUMN_NAME_OPT_2, opt2);
        contentValues.put(QuestionEntry.COLUMN_NAME_OPT_3, opt3);
        contentValues.put(QuestionEntry.COLUMN_NAME_ANSWER, answer);
        contentValues.put(QuestionEntry.COLUMN_NAME_FILE_LINK, fileLink);
        contentValues.put(QuestionEntry.COLUMN_NAME_AUDIO_PATH, audioPath);
        return contentValues;
    }

    /**
     * True when audioPath is neither null nor empty; getAllQuestions(true) keeps only such
     * questions.
     */
    final boolean isQualified(){
        return !TextUtils.isEmpty(audioPath);
    }

    @Override
    public String toString() {
        return "id: " + id +
                ", opt1: " + opt1 +
                ", opt2: " + opt2 +
                ", opt3: " + opt3 +
                ", answer: " + answer +
                ", file link: " + fileLink +
                ", audio path: " + (TextUtils.isEmpty(audioPath)?"EMPTY":audioPath);
    }
}
