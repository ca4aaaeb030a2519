package com.jalvono.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Provider of the app's own bookmarks and history: one table of visited pages and bookmarks, a
 * bookmark being a row whose bookmark flag is 1.
 */
public class BookmarksContentProvider extends ContentProvider {
	private static final String AUTHORITY = "com.jalvono.providers.BookmarksContentProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bookmarks");
	private static final String TABLE = "bookmarks";

	private SQLiteOpenHelper dbOpenHelper;

	@Override
	public boolean onCreate() {
		dbOpenHelper = new BookmarksOpenHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(TABLE);
		return queryBuilder.query(dbOpenHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dbOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return id > -1 ? ContentUris.withAppendedId(CONTENT_URI, id) : null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.jalvono.bookmarks";
	}

	/**
	 * Creates the bookmarks table: date is the last visit, created the first visit or the time the
	 * page was bookmarked (milliseconds).
	 */
	private static class BookmarksOpenHelper extends SQLiteOpenHelper {

		BookmarksOpenHelper(Context context) {
			super(context, "bookmarks.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
					+ " visits INTEGER DEFAULT 0, date INTEGER DEFAULT 0, created INTEGER DEFAULT 0, bookmark INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
