/*
 * Keeps an SQLite cache of document file metadata in the files table of contact_db, schema version
 * 2. insertFilesDatas writes a batch, delAllFiles empties the table, and getAllDocomentsFromType
 * fills a caller-supplied list filtered by extension group. Each method opens the writable
 * database, wraps its work in a transaction and closes the database in finally, so no open handle
 * is shared between calls.
 */
package com.ixvivik.qihua.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivik.qihua.enty.Document;

import java.util.ArrayList;
import java.util.List;

public class DBContactHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "contact_db";

	public DBContactHelper(Context context) {
		super(context, DB_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("Create table files(fileName varchar(20),"
				+ "filePath varchar(20)," + "fileType varchar(20),"
				+ "fileSize integer," + "lastmodified integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the contacts, numbers and files tables and recreates only
		// files, so cached rows are discarded.
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS numbers");
		db.execSQL("DROP TABLE IF EXISTS files");
		this.onCreate(db);
	}

	/**
	 * Returns true only when every row was inserted. On any exception the transaction ends without
	 * being marked successful, so none of the batch is kept.
	 */
	public boolean insertFilesDatas(List<Document> datas) {
		SQLiteDatabase db = getWritableDatabase();
		boolean isOk = false;
		try {
			db.beginTransaction();
			for (Document item : datas) {
				db.execSQL(
						"insert into files(fileName ,filePath,fileType,fileSize ,lastmodified ) values(?,?,?,?,?)",
						new Object[] { item.fileName, item.filePath,
								item.fileType, item.fileSize, item.lastmodified });
			}
			db.setTransactionSuccessful();
			isOk = true;
		} catch (Exception e) {
			isOk = false;
			e.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
					db.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return isOk;
	}

	/**
	 * Errors are only printed; the caller gets no result telling whether the table was emptied.
	 */
	public void delAllFiles() {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			db.execSQL("delete from files");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
					db.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appends to datas rather than replacing its contents. If the query fails partway, the rows
	 * read so far stay in the list.
	 */
	public void getAllDocomentsFromType(ArrayList<Document> datas, int type) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		try {
			String condition = "";
			db.beginTransaction();
			// type: 1 word, 2 ppt, 3 excel, 4 pdf, 5 txt, otherwise all files
			switch (type) {
			case 1:
				condition = " where fileType =\"doc\" or fileType =\"docx\" ";
				break;
			case 2:
				condition = " where fileType =\"ppt\" or fileType =\"pptx\" ";
				break;
			case 3:
				condition = " where fileType =\"xls\" or fileType =\"xlsx\" ";
				break;
			case 4:
				condition = " where fileType =\"pdf\"";
				break;
			case 5:
				condition = " where fileType =\"txt\"";
				break;
			default:
				break;
			}
			cursor = db.rawQuery("select * from files " + condition, null);
			while (cursor.moveToNext()) {
				Document item = new Document();
				item.fileName = cursor.getString(cursor
						.getColumnIndex("fileName"));
				item.filePath = cursor.getString(cursor
						.getColumnIndex("filePath"));
				item.fileType = cursor.getString(cursor
						.getColumnIndex("fileType"));
				item.fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
				item.lastmodified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
				datas.add(item);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before the database is ended and closed.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			if (db != null) {
				try {
					db.endTransaction();
					db.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
}
