package com.jalvono.model.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Rows of bookmarks or history pages. No favicons are stored, so faviconSize is not used.
 */
public class BookmarksCursorAdapter extends SimpleCursorAdapter {

	public BookmarksCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int faviconSize) {
		super(context, layout, c, from, to, 0);
	}
}
