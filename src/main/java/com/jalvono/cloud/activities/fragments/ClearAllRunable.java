/*
 * Clears history, bookmarks or both through BookmarksProviderWrapper on a background thread. The
 * constructor starts that thread itself, so creating an instance is enough to start the work.
 */
package com.jalvono.cloud.activities.fragments;

import android.content.Context;

import com.jalvono.providers.BookmarksProviderWrapper;

class ClearAllRunable implements Runnable {

	private Context mParent;
	private boolean mClearHistory = false;
    private boolean mClearBookmark = false;

	public ClearAllRunable(Context context, boolean clearHistory, boolean clearBookmark) {
		mParent = context;
		mClearHistory = clearHistory;
        mClearBookmark = clearBookmark;
		// The fields are assigned before the thread starts, so run sees the values passed in.
		new Thread(this).start();
	}

	@Override
	public void run() {
		BookmarksProviderWrapper.clearHistoryAndOrBookmarks(mParent.getContentResolver(),
				mClearHistory, mClearBookmark);
	}

}
