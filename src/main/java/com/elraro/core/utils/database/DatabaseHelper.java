/*
 * Opens the named SQLite file at schema version 1, and creates the book table the first time the
 * file is made.
 */
package com.elraro.core.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The client's database: table book holds web pages, the one with mainWeb = 1 opens at start. */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows inserted without mainWeb get 0, so they are not the start page.
		db.execSQL("create table if not exists book (id integer primary key autoincrement, uri text, mainWeb integer default 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
