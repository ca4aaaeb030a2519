package com.jalvono.model.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.jalvono.events.UrlSuggestionListner;

/**
 * URL suggestions (URL_SUGGESTION_TITLE, URL_SUGGESTION_URL); a tapped row hands its title and
 * URL to the context, a UrlSuggestionListner.
 */
public class UrlSuggestionCursorAdapter extends SimpleCursorAdapter {

	public UrlSuggestionCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		final String title = cursor.getString(cursor.getColumnIndex("URL_SUGGESTION_TITLE"));
		final String url = cursor.getString(cursor.getColumnIndex("URL_SUGGESTION_URL"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((UrlSuggestionListner) context).onSelectItemClick(title, url);
			}
		});
	}
}
