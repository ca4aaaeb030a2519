package com.jalvono.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the DownloadHistory table behind DownloadHistoryContentProvider.
 */
public class DownloadHistoryOpenHeleper extends SQLiteOpenHelper {

	public DownloadHistoryOpenHeleper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE DownloadHistory (ID INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, DOWNLOADURL TEXT,"
				+ " FILEPATH TEXT, DOWNLOADED INTEGER, FILESIZE INTEGER, FILEICON BLOB, CREATETIME TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
