/*
 * Keeps download records in the SQLite table filedownlog in download.db, one row per url. Every
 * method opens the database, runs its statement and closes it again. The methods are synchronized
 * on the instance, so calls from the main thread and from download threads never interleave on the
 * one helper. UIDownloadService inserts rows, saves progress and deletes rows; getFileState and
 * updateFileDownState read and store the state of every row.
 */
package com.garvavia.jingcheng.phone.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvavia.jingcheng.phone.been.FileState;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录数据库
 */
public class DBUtil {
	private DBHelper dbHelper;

	public DBUtil(Context context) {
		dbHelper = new DBHelper(context);
	}

	// 取出全部下载记录
	public synchronized List<FileState> getFileState() {
		List<FileState> list = new ArrayList<FileState>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select url, title, completeSize, fileSize, state from filedownlog",
				null);
		while (cursor.moveToNext()) {
			list.add(new FileState(cursor.getString(0), cursor.getString(1),
					cursor.getInt(2), cursor.getInt(3), cursor.getInt(4)));
		}
		cursor.close();
		db.close();
		return list;
	}

	// 保存各条记录的状态
	public synchronized void updateFileDownState(List<FileState> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (FileState fileState : list) {
			// Only the state column changes; a record whose url has no row changes nothing.
			db.execSQL("update filedownlog set state = ? where url = ?",
					new Object[] { fileState.getState(), fileState.getUrl() });
		}
		db.close();
	}

	// 新增一条下载记录，已有则不变
	public synchronized void insertFileState(FileState fileState) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// url is the primary key, so inserting a URL that already has a row does nothing;
		// restarting a half-done download keeps its completeSize.
		db.execSQL(
				"insert or ignore into filedownlog(url, title, completeSize, fileSize, state) values (?, ?, ?, ?, ?)",
				new Object[] { fileState.getUrl(), fileState.getTitle(),
						fileState.getCompleteSize(), fileState.getFileSize(),
						fileState.getState() });
		db.close();
	}

	// 保存下载进度
	public synchronized void updateFileSize(String url, int completeSize,
			int fileSize) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// With no row for the url, nothing is updated, so progress from a thread whose record was
		// just deleted is dropped.
		db.execSQL(
				"update filedownlog set completeSize = ?, fileSize = ? where url = ?",
				new Object[] { completeSize, fileSize, url });
		db.close();
	}

	// 删除下载记录
	public synchronized void deleteFileState(String url) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from filedownlog where url = ?",
				new Object[] { url });
		db.close();
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			// Version 1. onUpgrade does nothing, so raising the version would leave the table as
			// it is.
			super(context, "download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created.
			db.execSQL("create table filedownlog(url text primary key, title text, completeSize integer, fileSize integer, state integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
