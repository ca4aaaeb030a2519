package com.jalvono.model.items;

/**
 * A stored bookmark: its row id, title and URL.
 */
public class BookmarkItem {

	private long mId;
	private String mTitle;
	private String mUrl;

	public BookmarkItem(long id, String title, String url) {
		mId = id;
		mTitle = title;
		mUrl = url;
	}

	public long getmId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUrl() {
		return mUrl;
	}
}
