/*
 * Exposes one SQLite table, DownloadHistory, through content URIs: the collection URI addresses
 * every row, and the same URI with a numeric last segment addresses the row whose ID column equals
 * it. Each operation first asks the open helper made in onCreate for a database, so onCreate must
 * have run, and the handle goes into a field that every call overwrites. For single-row URIs the
 * id condition is placed before any caller selection. Writes notify content observers after they
 * finish, and query leaves the rows to the returned cursor.
 */
package com.jalvono.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DownloadHistoryContentProvider extends ContentProvider{
	private static final String AUTHORITY = "com.jalvono.providers.DownloadHistoryContentProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY+"/"+"DownloadHistory");
	private static final int ALLROWS = 1;
	private static final int SINGLE_ROWS = 2;
	private static final UriMatcher uriMatcher;
	
	static {
		// The "#" wildcard matches only a numeric segment, so ".../DownloadHistory/7" yields
		// SINGLE_ROWS while any other path yields NO_MATCH.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "DownloadHistory", ALLROWS);
		uriMatcher.addURI(AUTHORITY, "DownloadHistory/#", SINGLE_ROWS);
	}
	private DownloadHistoryOpenHeleper dbOpenHelper;
	private SQLiteDatabase db;
	
	@Override
	public boolean onCreate() {
		// Opens "downloadhistory.db" at schema version 1 with the default cursor factory; the file
		// is opened or created later, on the first getReadableDatabase or getWritableDatabase
		// call.
		dbOpenHelper = new DownloadHistoryOpenHeleper(getContext(), "downloadhistory.db", null, 1);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionargs, String sortOrder) {
		db = dbOpenHelper.getReadableDatabase();
		String groupBy = null;
		String having = null;
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("DownloadHistory");
		
		// URIs that match nothing are queried like the collection URI, over the whole table,
		// rather than rejected.
		switch(uriMatcher.match(uri))
		{
		case SINGLE_ROWS:
			// For ".../DownloadHistory/7" the path segments are ["DownloadHistory", "7"], so index
			// 1 is the row id.
			String rowID = uri.getPathSegments().get(1);
			// The builder joins this with any caller selection using AND, e.g. ID=7 together with
			// TITLE=?.
			queryBuilder.appendWhere("ID" + "=" +rowID);
		default:
			break;
		}
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionargs, groupBy, having, sortOrder);
		return cursor;
		
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		db = dbOpenHelper.getWritableDatabase();
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		switch(uriMatcher.match(uri))
		{
		case SINGLE_ROWS:
			String rowId = uri.getPathSegments().get(1);
			// For ".../DownloadHistory/5" with selection "TITLE=?", this produces "ID=5 AND
			// (TITLE=?)".
			selection = "ID" + "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" +selection + ")" : "");
		default:
			break;
		}
		
		if(selection == null)
			selection = "1";
		int deleteCount = db.delete("DownloadHistory", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return deleteCount;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		db = dbOpenHelper.getWritableDatabase();
		String nullColumnHack = null;
		try{
			long id = db.insert("DownloadHistory", nullColumnHack, values);
			// SQLiteDatabase.insert returns -1 when the row could not be written, otherwise the
			// new row id.
			if(id > -1)
			{
				// An id of 12 gives ".../DownloadHistory/12", the single-row form that this
				// provider's matcher accepts.
				Uri insertedID = ContentUris.withAppendedId(CONTENT_URI, id);
				getContext().getContentResolver().notifyChange(insertedID, null);
				return insertedID;
			}else
				return null;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same insert as insert(), but it returns the raw row id, or -1 on failure. It is not a
	 * ContentProvider method, so a ContentResolver cannot reach it.
	 */
	public long insertRtnId(Uri uri, ContentValues values) {
		db = dbOpenHelper.getWritableDatabase();
		String nullColumnHack = null;
		try{
			long id = db.insert("DownloadHistory", nullColumnHack, values);
			if(id > -1)
			{
				Uri insertedID = ContentUris.withAppendedId(CONTENT_URI, id);
				getContext().getContentResolver().notifyChange(insertedID, null);
				return id;
			}else
				return -1;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	@Override	
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		db = dbOpenHelper.getWritableDatabase();
		switch(uriMatcher.match(uri))
		{
		case SINGLE_ROWS:
			String rowID = uri.getPathSegments().get(1);
			selection = "ID" + "=" + rowID + (!TextUtils.isEmpty(selection) ? " AND (" +selection + ")" : "");
		default:
			break;
		}
		
		// With a null selection on the collection URI, every row receives the new values.
		int updateCount = db.update("DownloadHistory", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		
		// Unlike the other methods, an unmatched URI here throws instead of being treated as the
		// collection.
		switch(uriMatcher.match(uri))
		{
		case ALLROWS:
			type = "vnd.android.cursor.dir/vnd.paad.elemental";
			break;
		case SINGLE_ROWS:
			type = "vnd.android.cursor.item/vnd.paad.elemental";
			break;
		default:
			throw new IllegalArgumentException("unSupported URI:" + uri);
		}
		
		return type;
	}

}
