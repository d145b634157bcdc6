/*
 * Opens the app's SQLite database. The create and upgrade hooks are empty, so raising the version
 * in AppConfig leaves the database's contents as they are.
 */
package com.fenretor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenretor.AppConfig;

/**
 * The app's database, named and versioned by AppConfig. It has no tables yet.
 */
public class AppDbHelper extends SQLiteOpenHelper {

	public AppDbHelper(Context context) {
		super(context, AppConfig.getDbName(), null, AppConfig.getDBVersion());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
