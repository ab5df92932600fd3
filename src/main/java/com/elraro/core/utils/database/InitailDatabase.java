/*
 * Opening book_DB for writing makes the file and runs DatabaseHelper.onCreate on first use. The
 * database is closed at once, so creating it is the only effect.
 */
package com.elraro.core.utils.database;

import android.content.Context;

/** Creates the client's database, book_DB, when it does not exist yet. */
public class InitailDatabase {
	private static final InitailDatabase INSTANCE = new InitailDatabase();

	public static InitailDatabase getInstance() {
		return INSTANCE;
	}

	public void initDB(Context context) {
		new DatabaseHelper(context, "book_DB").getWritableDatabase().close();
	}
}
