/*
 * Base for data-access classes: keeps the caller's Context and builds one AppDbHelper per instance
 * at construction.
 */
package com.fenretor.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDao {
	protected Context context;
	protected SQLiteOpenHelper dbHelper;

	public BaseDao(Context context) {
		this.context = context;
		this.dbHelper = new AppDbHelper(context);
	}
}
