package com.jalvono.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.jalvono.model.items.BookmarkItem;

/**
 * Reads and writes the bookmarks and history of BookmarksContentProvider. History rows are the
 * rows with visits, bookmarks the rows with the bookmark flag; a row can be both.
 */
public class BookmarksProviderWrapper {

	/** The columns of a record, as exported and imported. */
	public static final String[] RECORD_COLUMNS = {"title", "url", "visits", "date", "created", "bookmark"};
	private static final String[] PROJECTION = {"_id", "title", "url"};

	/**
	 * The bookmarks; sortMode 0 most visited, 1 by title, 2 newest.
	 */
	public static Cursor getStockBookmarks(ContentResolver cr, int sortMode) {
		String orderBy;
		switch (sortMode) {
			case 0: orderBy = "visits DESC, title COLLATE NOCASE"; break;
			case 1: orderBy = "title COLLATE NOCASE"; break;
			default: orderBy = "created DESC"; break;
		}
		return cr.query(BookmarksContentProvider.CONTENT_URI, PROJECTION, "bookmark = 1", null, orderBy);
	}

	/** The visited pages, last visited first. */
	public static Cursor getStockHistory(ContentResolver cr) {
		return cr.query(BookmarksContentProvider.CONTENT_URI, PROJECTION, "visits > 0", null, "date DESC");
	}

	public static BookmarkItem getStockBookmarkById(ContentResolver cr, long id) {
		BookmarkItem item = null;
		Cursor cur = cr.query(BookmarksContentProvider.CONTENT_URI, PROJECTION, "_id = ?",
				new String[]{String.valueOf(id)}, null);
		if (cur.moveToFirst()) {
			item = new BookmarkItem(id, cur.getString(1), cur.getString(2));
		}
		cur.close();
		return item;
	}

	/**
	 * Removes the bookmark; a visited page stays in the history.
	 */
	public static void deleteStockBookmark(ContentResolver cr, long id) {
		String[] args = {String.valueOf(id)};
		cr.delete(BookmarksContentProvider.CONTENT_URI, "_id = ? AND visits = 0", args);
		ContentValues values = new ContentValues();
		values.put("bookmark", 0);
		cr.update(BookmarksContentProvider.CONTENT_URI, values, "_id = ?", args);
	}

	/**
	 * Stores title and url in row id, or for id -1 or 0 in the row of this url (a visited page)
	 * or a new row.
	 */
	public static void setAsBookmark(ContentResolver cr, long id, String title, String url, boolean isBookmark) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		values.put("bookmark", isBookmark ? 1 : 0);
		if (id <= 0) {
			values.put("created", System.currentTimeMillis());
			Cursor cur = cr.query(BookmarksContentProvider.CONTENT_URI, PROJECTION, "url = ?", new String[]{url}, null);
			if (cur.moveToFirst()) {
				id = cur.getLong(0);
			}
			cur.close();
		}
		if (id > 0) {
			cr.update(BookmarksContentProvider.CONTENT_URI, values, "_id = ?", new String[]{String.valueOf(id)});
		} else {
			cr.insert(BookmarksContentProvider.CONTENT_URI, values);
		}
	}

	public static Cursor getAllStockRecords(ContentResolver cr) {
		return cr.query(BookmarksContentProvider.CONTENT_URI, RECORD_COLUMNS, null, null, null);
	}

	/**
	 * Rows whose title or url contains pattern (all rows for null), bookmarks and most visited
	 * first. useWeave is not used: there is no Weave store.
	 */
	public static Cursor getUrlSuggestions(ContentResolver cr, String pattern, boolean useWeave) {
		String[] projection = {"_id", "title AS URL_SUGGESTION_TITLE", "url AS URL_SUGGESTION_URL"};
		String where = null;
		String[] args = null;
		if (pattern != null) {
			where = "title LIKE ? OR url LIKE ?";
			args = new String[]{"%" + pattern + "%", "%" + pattern + "%"};
		}
		return cr.query(BookmarksContentProvider.CONTENT_URI, projection, where, args, "bookmark DESC, visits DESC");
	}

	/**
	 * Clearing the history keeps the bookmarks (without visits); clearing the bookmarks keeps the
	 * visited pages.
	 */
	public static void clearHistoryAndOrBookmarks(ContentResolver cr, boolean clearHistory, boolean clearBookmarks) {
		if (clearHistory) {
			cr.delete(BookmarksContentProvider.CONTENT_URI, "bookmark = 0", null);
			ContentValues values = new ContentValues();
			values.put("visits", 0);
			cr.update(BookmarksContentProvider.CONTENT_URI, values, null, null);
		}
		if (clearBookmarks) {
			cr.delete(BookmarksContentProvider.CONTENT_URI, "visits = 0", null);
			ContentValues values = new ContentValues();
			values.put("bookmark", 0);
			cr.update(BookmarksContentProvider.CONTENT_URI, values, null, null);
		}
	}

	/**
	 * Records a visit of url: one more visit for its row, or a new history row.
	 */
	public static void updateHistory(ContentResolver cr, String title, String url) {
		ContentValues values = new ContentValues();
		values.put("date", System.currentTimeMillis());
		Cursor cur = cr.query(BookmarksContentProvider.CONTENT_URI, new String[]{"_id", "visits"}, "url = ?",
				new String[]{url}, null);
		if (cur.moveToFirst()) {
			values.put("visits", cur.getInt(1) + 1);
			cr.update(BookmarksContentProvider.CONTENT_URI, values, "_id = ?", new String[]{cur.getString(0)});
		} else {
			values.put("title", title);
			values.put("url", url);
			values.put("visits", 1);
			values.put("created", System.currentTimeMillis());
			cr.insert(BookmarksContentProvider.CONTENT_URI, values);
		}
		cur.close();
	}
}
