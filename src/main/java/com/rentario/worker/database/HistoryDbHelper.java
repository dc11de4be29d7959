/*
 * Opens the local SQLite database at schema version 1 and creates its history table when the
 * database file is first made.
 */
package com.rentario.worker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDbHelper extends SQLiteOpenHelper {
	
	public HistoryDbHelper(Context context) {
		super(context, "shiyong.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each row gets an auto-numbered _id, and h_name rejects null.
		db.execSQL("create table history(_id integer primary key autoincrement, h_name text not null)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
