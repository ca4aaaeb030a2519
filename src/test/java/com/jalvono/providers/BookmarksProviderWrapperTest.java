package com.jalvono.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksProviderWrapperTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	private static List<String> urls(Cursor cursor) {
		List<String> result = new ArrayList<String>();
		while (cursor.moveToNext()) {
			result.add(cursor.getString(cursor.getColumnIndex("url")));
		}
		cursor.close();
		return result;
	}

	@Test
	public void sortModesOrderByVisitsTitleAndCreation() throws Exception {
		BookmarksProviderWrapper.setAsBookmark(cr, -1, "b", "http://b/", true);
		Thread.sleep(5);
		BookmarksProviderWrapper.setAsBookmark(cr, -1, "C", "http://c/", true);
		Thread.sleep(5);
		BookmarksProviderWrapper.setAsBookmark(cr, -1, "a", "http://a/", true);
		BookmarksProviderWrapper.updateHistory(cr, "c", "http://c/");
		BookmarksProviderWrapper.updateHistory(cr, "c", "http://c/");
		BookmarksProviderWrapper.updateHistory(cr, "b", "http://b/");
		BookmarksProviderWrapper.updateHistory(cr, "not a bookmark", "http://d/");

		assertEquals(List.of("http://c/", "http://b/", "http://a/"), urls(BookmarksProviderWrapper.getStockBookmarks(cr, 0)));
		assertEquals(List.of("http://a/", "http://b/", "http://c/"), urls(BookmarksProviderWrapper.getStockBookmarks(cr, 1)));
		assertEquals(List.of("http://a/", "http://c/", "http://b/"), urls(BookmarksProviderWrapper.getStockBookmarks(cr, 2)));
	}

	@Test
	public void updateHistoryCountsVisitsAndBookmarkingMarksTheVisitedRow() throws Exception {
		BookmarksProviderWrapper.updateHistory(cr, "A", "http://a/");
		Thread.sleep(5);
		BookmarksProviderWrapper.updateHistory(cr, "B", "http://b/");
		Thread.sleep(5);
		BookmarksProviderWrapper.updateHistory(cr, "A", "http://a/");
		BookmarksProviderWrapper.setAsBookmark(cr, 0, "Mine", "http://a/", true);

		assertEquals(List.of("http://a/", "http://b/"), urls(BookmarksProviderWrapper.getStockHistory(cr)));
		Cursor all = BookmarksProviderWrapper.getAllStockRecords(cr);
		assertEquals(2, all.getCount());
		all.moveToFirst();
		assertEquals("Mine", all.getString(all.getColumnIndex("title")));
		assertEquals(2, all.getInt(all.getColumnIndex("visits")));
		assertEquals(1, all.getInt(all.getColumnIndex("bookmark")));
		all.close();
	}

	@Test
	public void clearFlagsKeepTheOtherKind() {
		BookmarksProviderWrapper.setAsBookmark(cr, -1, "bookmark", "http://bookmark/", true);
		BookmarksProviderWrapper.updateHistory(cr, "visited", "http://visited/");
		BookmarksProviderWrapper.setAsBookmark(cr, -1, "both", "http://both/", true);
		BookmarksProviderWrapper.updateHistory(cr, "both", "http://both/");

		BookmarksProviderWrapper.clearHistoryAndOrBookmarks(cr, true, false);
		assertEquals(List.of(), urls(BookmarksProviderWrapper.getStockHistory(cr)));
		assertEquals(List.of("http://bookmark/", "http://both/"), urls(BookmarksProviderWrapper.getStockBookmarks(cr, 1)));

		BookmarksProviderWrapper.updateHistory(cr, "visited", "http://visited/");
		BookmarksProviderWrapper.clearHistoryAndOrBookmarks(cr, false, true);
		assertEquals(List.of(), urls(BookmarksProviderWrapper.getStockBookmarks(cr, 1)));
		assertEquals(List.of("http://visited/"), urls(BookmarksProviderWrapper.getStockHistory(cr)));

		BookmarksProviderWrapper.setAsBookmark(cr, -1, "visited", "http://visited/", true);
		BookmarksProviderWrapper.clearHistoryAndOrBookmarks(cr, true, true);
		assertEquals(List.of(), urls(BookmarksProviderWrapper.getAllStockRecords(cr)));
	}
}
