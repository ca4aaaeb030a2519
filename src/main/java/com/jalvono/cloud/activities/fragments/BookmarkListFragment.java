/*
 * Shows the stored bookmarks in a list and lets the user pick one, handing its URL back to the
 * hosting activity as a result. onCreateView builds the list, wires the tap handler and the
 * context menu, then calls fillData. fillData queries the bookmarks in the sort mode kept under
 * "BookmarksSortMode" in the default shared preferences and binds the cursor to a fresh adapter.
 * Adding, editing, deleting and changing the sort mode all end in another fillData call, either
 * directly or through onActivityResult, so the list follows each change. Choosing a bookmark, by
 * tap or by the open-in-tab menu item, puts its URL and a new-tab flag into a result intent and
 * finishes the activity.
 */
package com.jalvono.cloud.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.BookmarkEditActivity;
import com.jalvono.model.adapters.BookmarksCursorAdapter;
import com.jalvono.model.items.BookmarkItem;
import com.jalvono.providers.BookmarksProviderWrapper;
import com.jalvono.utils.ApplicationUtils;

public class BookmarkListFragment extends Fragment {


    /**
     * Request codes for the editor activity. onActivityResult does not check them and reloads the
     * list for either one.
     */
    private static final int ACTIVITY_ADD_BOOKMARK = 0;
    private static final int ACTIVITY_EDIT_BOOKMARK = 1;

    /**
     * Context menu item ids, offset from Menu.FIRST. onContextItemSelected dispatches on these
     * values.
     */
    private static final int MENU_OPEN_IN_TAB = Menu.FIRST + 1;
    private static final int MENU_COPY_URL = Menu.FIRST + 2;
    private static final int MENU_SHARE = Menu.FIRST + 3;
    private static final int MENU_EDIT_BOOKMARK = Menu.FIRST + 4;
    private static final int MENU_DELETE_BOOKMARK = Menu.FIRST + 5;

    /**
     * Cursor currently bound to the list. Each fillData call replaces it, and onDestroy closes
     * whichever one is current.
     */
    private Cursor mCursor;
    private ListView mList;
    private BookmarksCursorAdapter mCursorAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bookmarks_list_activity, null);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        mList = (ListView) view.findViewById(R.id.BookmarksListActivity_List);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's id is the bookmark id from the cursor. If the lookup finds
                // nothing, the home page preference (default "about:start") is sent instead, so
                // the result always carries a URL.
                Intent result = new Intent();
                // false asks the receiver to open the URL in the current tab, unlike the context
                // menu's open-in-tab item, which sends true.
                result.putExtra("EXTRA_ID_NEW_TAB", false);
                BookmarkItem itemToReturn =
                        BookmarksProviderWrapper.getStockBookmarkById(
                                getActivity().getContentResolver(), id);

                if (itemToReturn != null) {
                    result.putExtra("EXTRA_ID_URL", itemToReturn.getUrl());
                } else {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    result.putExtra("EXTRA_ID_URL",
                            sp.getString("GeneralHomePage", "about:start"));
                }

                // When this activity is embedded in a parent activity, the result is set on the
                // parent instead of on the embedded activity.
                if (getActivity().getParent() != null) {
                    getActivity().getParent().setResult(Activity.RESULT_OK, result);
                } else {
                    getActivity().setResult(Activity.RESULT_OK, result);
                }
                getActivity().finish();
            }

        });
        // Long presses on rows then open the menu built in onCreateContextMenu.
        registerForContextMenu(mList);
        fillData();

        View emptyView = view.findViewById(R.id.BookmarksListActivity_EmptyTextView);
        // The ListView shows this view in place of the rows whenever the adapter has no items.
        mList.setEmptyView(emptyView);

        return view;
    }

    private void fillData() {
        // Mode 0 is used when nothing is stored. The stored value is the index picked in the
        // changeSortMode dialog.
        mCursor = BookmarksProviderWrapper.getStockBookmarks(
                getActivity().getContentResolver(),
                PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
                        "BookmarksSortMode", 0));
        // Hands the cursor to the activity, which manages it along its own lifecycle.
        getActivity().startManagingCursor(mCursor);

        // Column names pair up with view ids by position: "title" fills BookmarkRow_Title and
        // "url" fills BookmarkRow_Url.
        String[] from = new String[]{"title",
                "url"};
        int[] to = new int[]{R.id.BookmarkRow_Title,
                R.id.BookmarkRow_Url};

        // A new adapter is built on every reload rather than swapping the cursor into the old one.
        mCursorAdapter = new BookmarksCursorAdapter(getActivity(),
                R.layout.bookmark_row, mCursor, from, to,
                ApplicationUtils.getFaviconSizeForBookmarks(getActivity()));
        mList.setAdapter(mCursorAdapter);
    }

    private void openAddBookmarkDialog() {
        Intent i = new Intent(getActivity(), BookmarkEditActivity.class);
        // An id of -1 with an empty title and URL describes a bookmark that does not exist yet.
        // The edit path passes the real id, title and URL instead.
        i.putExtra("EXTRA_ID_BOOKMARK_ID", -1L);
        i.putExtra("EXTRA_ID_BOOKMARK_TITLE", "");
        i.putExtra("EXTRA_ID_BOOKMARK_URL", "");
        startActivityForResult(i, ACTIVITY_ADD_BOOKMARK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever the request or result code is, so a cancelled add or edit also
        // requeries.
        fillData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ids 0 and 1 here are the values onOptionsItemSelected compares against.
        menu.add(Menu.NONE, 0, Menu.NONE, "添加书签");
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.BookmarksListActivity_MenuSortMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            openAddBookmarkDialog();
        } else if (item.getItemId() == 1) {
            changeSortMode();
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Returning true marks the two handled items as consumed; other ids go to the superclass.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // An id of -1 skips the lookup. The header title is set only when a bookmark is found;
        // otherwise the menu opens without one.
        if (info.id != -1) {
            BookmarkItem item = BookmarksProviderWrapper.getStockBookmarkById(
                    getActivity().getContentResolver(), info.id);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            }
        }

        menu.add(Menu.NONE, MENU_OPEN_IN_TAB, Menu.NONE, R.string.BookmarksListActivity_MenuOpenInTab);
        menu.add(Menu.NONE, MENU_COPY_URL, Menu.NONE, R.string.BookmarksHistoryActivity_MenuCopyLinkUrl);
        menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.Main_MenuShareLinkUrl);
        menu.add(Menu.NONE, MENU_EDIT_BOOKMARK, Menu.NONE, R.string.BookmarksListActivity_MenuEditBookmark);
        menu.add(Menu.NONE, MENU_DELETE_BOOKMARK, Menu.NONE, R.string.BookmarksListActivity_MenuDeleteBookmark);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The bookmark is looked up once for all actions and may be null, so every action except
        // delete checks it before use.
        BookmarkItem bi = BookmarksProviderWrapper.getStockBookmarkById(
                getActivity().getContentResolver(), info.id);
        Log.v("\u7d22\u5f15", String.valueOf(item.getItemId()));

        switch (item.getItemId()) {
            case MENU_OPEN_IN_TAB:
                Intent result = new Intent();
                // true asks the receiver to open the URL in a new tab. Apart from this flag, the
                // flow matches a plain tap on the row.
                result.putExtra("EXTRA_ID_NEW_TAB", true);

                if (bi != null) {
                    result.putExtra("EXTRA_ID_URL", bi.getUrl());
                } else {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    result.putExtra("EXTRA_ID_URL",
                            sp.getString("GeneralHomePage", "about:start"));
                }

                if (getActivity().getParent() != null) {
                    getActivity().getParent().setResult(Activity.RESULT_OK, result);
                } else {
                    getActivity().setResult(Activity.RESULT_OK, result);
                }
                getActivity().finish();
                break;
            case MENU_SHARE:
                if (bi != null) {
                    ApplicationUtils.sharePage(getActivity(), bi.getTitle(), bi.getUrl());
                }
                break;
            case MENU_COPY_URL:
                if (bi != null) {
                    ApplicationUtils.copyTextToClipboard(getActivity(), bi.getUrl(),
                            getString(R.string.Commons_UrlCopyToastMessage));
                }
                break;
            case MENU_EDIT_BOOKMARK:
                if (bi != null) {
                    Intent i = new Intent(getActivity(), BookmarkEditActivity.class);
                    i.putExtra("EXTRA_ID_BOOKMARK_ID", bi.getmId());
                    i.putExtra("EXTRA_ID_BOOKMARK_TITLE", bi.getTitle());
                    i.putExtra("EXTRA_ID_BOOKMARK_URL", bi.getUrl());
                    startActivityForResult(i, ACTIVITY_EDIT_BOOKMARK);
                }
                break;
            case MENU_DELETE_BOOKMARK:
                // Delete works from the row id directly, so it runs even when the lookup returned
                // null, and then reloads the list.
                BookmarksProviderWrapper.deleteStockBookmark(
                        getActivity().getContentResolver(), info.id);
                fillData();
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * The mode is stored before fillData runs, because fillData reads the sort mode back from the
     * same preference.
     */
    private void doChangeSortMode(int mode) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        e.putInt("BookmarksSortMode", mode);
        e.commit();
        fillData();
    }

    private void changeSortMode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int currentSort = sp.getInt("BookmarksSortMode", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setInverseBackgroundForced(true);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getResources().getString(R.string.BookmarksListActivity_MenuSortMode));
        // Each label's position is the mode number that gets stored. For example, choosing the
        // third label passes which = 2 to doChangeSortMode.
        String items[] = {getResources().getString(R.string.BookmarksListActivity_MostUsedSortMode),
                getResources().getString(R.string.BookmarksListActivity_AlphaSortMode),
                getResources().getString(R.string.BookmarksListActivity_RecentSortMode)};
        // currentSort preselects the stored mode. Picking any entry saves it, reloads the list and
        // closes the dialog at once.
        builder.setSingleChoiceItems(items, currentSort, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doChangeSortMode(which);
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        // A null listener makes Cancel only dismiss the dialog, leaving the mode unchanged.
        builder.setNegativeButton(R.string.Commons_Cancel, null);
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void onDestroy() {
        // Closes the cursor from the most recent fillData call before the fragment is destroyed.
        mCursor.close();
        super.onDestroy();
    }
}
