/*
 * The list is built over a history cursor from BookmarksProviderWrapper, binding its title and url
 * columns to each row. That cursor stays open while the view exists and is closed in
 * onDestroyView.
 */
package com.jalvono.cloud.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.model.adapters.BookmarksCursorAdapter;
import com.jalvono.providers.BookmarksProviderWrapper;
import com.jalvono.utils.ApplicationUtils;

/**
 * Lists the visited pages, last visited first. Picking one returns its URL as the hosting
 * activity's result and finishes that activity.
 */
public class HistoryListFragment extends Fragment {

    private Cursor mCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookmarks_list_activity, null);
        ListView list = (ListView) view.findViewById(R.id.BookmarksListActivity_List);
        TextView emptyView = (TextView) view.findViewById(R.id.BookmarksListActivity_EmptyTextView);
        emptyView.setText("暂无历史");
        // The empty text takes the list's place while the cursor has no rows.
        list.setEmptyView(emptyView);

        mCursor = BookmarksProviderWrapper.getStockHistory(getActivity().getContentResolver());
        list.setAdapter(new BookmarksCursorAdapter(getActivity(), R.layout.bookmark_row, mCursor,
                new String[]{"title", "url"}, new int[]{R.id.BookmarkRow_Title, R.id.BookmarkRow_Url},
                ApplicationUtils.getFaviconSizeForBookmarks(getActivity())));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at a position is the cursor moved to that row, so its url column can be
                // read directly.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                Intent result = new Intent();
                // MainActivity's onActivityResult reads a false flag as loading the URL into the
                // current tab instead of a new one.
                result.putExtra("EXTRA_ID_NEW_TAB", false);
                result.putExtra("EXTRA_ID_URL", cursor.getString(cursor.getColumnIndex("url")));
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closes the cursor opened in onCreateView; the list's adapter must not read from it after
        // this point.
        mCursor.close();
        super.onDestroyView();
    }
}
