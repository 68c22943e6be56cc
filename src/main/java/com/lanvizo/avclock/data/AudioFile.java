/*
 * Row model for an SQLite table pairing a URL with a local path, along with the SQL to create and
 * drop that table. The constructor reads the cursor's current row, and toContentValues() builds
 * the values for writing one back.
 */
package com.lanvizo.avclock.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public final class AudioFile {

	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * Builds "CREATE TABLE audio_file (_id INTEGER PRIMARY KEY,question_id TEXT,opt_1 TEXT )".
	 */
	static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ AudioFileEntry.TABLE_NAME + " (" + AudioFileEntry._ID
			+ " INTEGER PRIMARY KEY," + AudioFileEntry.COLUMN_NAME_URL
			+ TEXT_TYPE + COMMA_SEP + AudioFileEntry.COLUMN_NAME_PATH
			+ TEXT_TYPE + " )";

	static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ AudioFileEntry.TABLE_NAME;
	
	/**
	 * Same statement as SQL_DELETE_ENTRIES, so it drops the whole table too.
	 */
	static final String SQL_DELETE_TABLE_DATA = "DROP TABLE IF EXISTS "
			+ AudioFileEntry.TABLE_NAME;

	/**
	 * The cursor must already sit on a row; a missing column gives index -1.
	 */
	public AudioFile(Cursor cursor) {
		this.url = cursor.getString(cursor
				.getColumnIndex(AudioFileEntry.COLUMN_NAME_URL));
		this.path = cursor.getString(cursor
				.getColumnIndex(AudioFileEntry.COLUMN_NAME_PATH));
	}

	/* Inner class that defines the table contents */
	public static abstract class AudioFileEntry implements BaseColumns {

		public static final String TABLE_NAME = "audio_file";
		public static final String COLUMN_NAME_URL = "question_id";
		public static final String COLUMN_NAME_PATH = "opt_1";
	}

	final ContentValues toContentValues() {
		// _ID is left out, so SQLite assigns it on insert.
		ContentValues contentValues = new ContentValues();

		contentValues.put(AudioFileEntry.COLUMN_NAME_URL, url);
		contentValues.put(AudioFileEntry.COLUMN_NAME_PATH, path);
		return contentValues;
	}

	@Override
	public String toString() {
		return "url: " + this.url + ", path: " + this.path;
	}

	public String url;
	public String path;
}
