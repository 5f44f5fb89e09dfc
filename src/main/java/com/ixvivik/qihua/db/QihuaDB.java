/*
 * Opens or creates the database file named by the given string plus .db, records its full path in
 * DatabasePath, logs it and closes it immediately.
 */
package com.ixvivik.qihua.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixvivik.qihua.utils.MLog;

public class QihuaDB {

	private SQLiteDatabase dbDatabase;

	public String DatabasePath;
	public QihuaDB(Context context, String str) {
		synchronized (this) {
			dbDatabase = context.openOrCreateDatabase(str + ".db", 0, null);
			DatabasePath = dbDatabase.getPath();
			MLog.i("ddddd", "DatabasePath = " + DatabasePath);
			dbDatabase.close();
		}
	}

}
