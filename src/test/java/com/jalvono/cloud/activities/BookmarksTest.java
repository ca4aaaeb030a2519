/*
 * Drives the bookmark and history screens through Robolectric, with each test starting from a
 * freshly set-up MainActivity. Tests reach BookmarksHistoryActivity or BookmarkEditActivity
 * through the intents those screens start, then check the lists, the results and the records
 * stored through the content resolver. startFrom takes the next started intent and builds its
 * activity, and keeps that intent in mStarted so that a later receiveResult can answer the
 * matching request. The settings tests open SettingsOnLoadActivity with LoadFragment 2 and wait
 * for the background export, clear and import work by idling the main looper.
 */
package com.jalvono.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.fragments.BookmarkListFragment;
import com.jalvono.controllers.Controller;
import com.jalvono.model.adapters.UrlSuggestionCursorAdapter;
import com.jalvono.providers.BookmarksProviderWrapper;
import com.jalvono.utils.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

	/**
	 * Resolver of the test application, used both to seed bookmarks and to count the stored
	 * records.
	 */
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private MainActivity mMain;
	/**
	 * The last intent taken by startFrom; receiveResult needs it to match a result to the request
	 * that started the activity.
	 */
	private Intent mStarted;

	@Before
	public void setUp() {
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Fails unless the next activity started from the given one is of class cls, then builds that
	 * activity from the very same intent so its extras reach it, and runs it through setup.
	 */
	private <T extends Activity> ActivityController<T> startFrom(Activity from, Class<T> cls) {
		mStarted = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), mStarted.getComponent().getClassName());
		return Robolectric.buildActivity(cls, mStarted).setup();
	}

	private BookmarksHistoryActivity openBookmarks() {
		mMain.findViewById(R.id.Main_Bookmarks).performClick();
		return startFrom(mMain, BookmarksHistoryActivity.class).get();
	}

	private static ListView list(BookmarksHistoryActivity activity, int page) {
		// The fragment index is the page: the tests use 0 for the bookmarks list and 1 for the
		// history list.
		Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
		return (ListView) fragment.getView().findViewById(R.id.BookmarksListActivity_List);
	}

	private static String url(ListView list, int position) {
		// Adapter items are cursors positioned on their row, so the url column is read for that
		// position.
		Cursor cursor = (Cursor) list.getAdapter().getItem(position);
		return cursor.getString(cursor.getColumnIndex("url"));
	}

	private static void tap(ListView list, int position) {
		// Builds the row view and passes it with the position and the row id, as a real tap would,
		// so the item listener gets the id it looks up.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private void visit(String url) {
		mMain.loadUrl(url);
		// The shadow web view loads nothing, so onPageFinished is called by hand; the history
		// checks depend on this call to record the visit.
		shadowOf(mMain.mCurrentWebView).getWebViewClient().onPageFinished(mMain.mCurrentWebView, url);
	}

	private int records() {
		// Counts every stock record, bookmarks and visits together (one bookmark plus one visit
		// counts as 2), and closes the cursor afterwards.
		Cursor cursor = BookmarksProviderWrapper.getAllStockRecords(cr);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 250 rounds of idling followed by a 20 ms sleep, about five seconds in all, giving
		// background threads time to post their results; the final assert fails if the condition
		// is still false.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void addBookmarkFromMenuSavesAndListRefreshes() {
		mMain.findViewById(R.id.Main_Bookmarks).performClick();
		ActivityController<BookmarksHistoryActivity> controller = startFrom(mMain, BookmarksHistoryActivity.class);
		// Menu item 0 of the bookmarks screen starts BookmarkEditActivity, which the startFrom
		// below checks.
		shadowOf(controller.get()).clickMenuItem(0);
		// Pausing and stopping the list puts it in the background while the editor is in front, as
		// on a device.
		controller.pause().stop();
		BookmarkEditActivity edit = startFrom(controller.get(), BookmarkEditActivity.class).get();
		((EditText) edit.findViewById(R.id.BookMark_Add_Title)).setText("Example");
		((EditText) edit.findViewById(R.id.BookMark_Add_Url)).setText("http://example.com/");
		edit.findViewById(R.id.BookMark_Add_Save).performClick();
		// The editor's result comes back as canceled with no data, so the single row must come
		// from the saved record when the list returns to the front.
		controller.restart().start().resume();
		shadowOf(controller.get()).receiveResult(mStarted, Activity.RESULT_CANCELED, null);
		ListView list = list(controller.get(), 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("http://example.com/", url(list, 0));
	}

	@Test
	public void emptyTitleShowsGreyMessage() {
		// Built without extras, so the editor is in plain bookmark mode.
		BookmarkEditActivity edit = Robolectric.buildActivity(BookmarkEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.BookMark_Add_Url)).setText("http://example.com/");
		edit.findViewById(R.id.BookMark_Add_Save).performClick();
		EditText title = (EditText) edit.findViewById(R.id.BookMark_Add_Title);
		// When the title is empty, the editor writes its message into the title field in grey and
		// saves nothing, which the zero record count confirms.
		assertEquals("书签标题不能为空", title.getText().toString());
		assertEquals(Color.GRAY, title.getCurrentTextColor());
		assertEquals(0, records());
	}

	@Test
	public void desktopShortcutIsBroadcast() {
		BookmarkEditActivity edit = Robolectric.buildActivity(BookmarkEditActivity.class).setup().get();
		// Ticking the desktop option before saving makes the save broadcast a shortcut carrying
		// the title instead of storing a bookmark.
		edit.findViewById(R.id.BookMark_Add_Desktop).performClick();
		((EditText) edit.findViewById(R.id.BookMark_Add_Title)).setText("Example");
		((EditText) edit.findViewById(R.id.BookMark_Add_Url)).setText("http://example.com/");
		edit.findViewById(R.id.BookMark_Add_Save).performClick();
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(BookmarkEditActivity.ACTION_ADD_SHORTCUT, sent.getAction());
		assertEquals("Example", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(0, records());
	}

	@Test
	public void homePageModeWritesGeneralHomePage() {
		Intent intent = new Intent(mMain, BookmarkEditActivity.class).putExtra("HOMEPAGE_MODE", true);
		BookmarkEditActivity edit = Robolectric.buildActivity(BookmarkEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.BookMark_Add_Url)).setText(" http://home.example/ ");
		edit.findViewById(R.id.BookMark_Add_Save).performClick();
		// In HOMEPAGE_MODE the URL goes to the GeneralHomePage preference.
		assertEquals("http://home.example/", Controller.getInstance().getPreferences().getString("GeneralHomePage", null));
	}

	@Test
	public void tapOnBookmarkOpensItInMainActivity() {
		BookmarksProviderWrapper.setAsBookmark(cr, -1, "Example", "http://example.com/", true);
		BookmarksHistoryActivity bookmarks = openBookmarks();
		tap(list(bookmarks, 0), 0);
		// A tap sets a result that carries the URL and finishes the screen; handing that result
		// back to MainActivity must load the URL in the current tab.
		Intent result = shadowOf(bookmarks).getResultIntent();
		assertEquals("http://example.com/", result.getStringExtra("EXTRA_ID_URL"));
		assertTrue(bookmarks.isFinishing());
		shadowOf(mMain).receiveResult(mStarted, Activity.RESULT_OK, result);
		assertEquals("http://example.com/", mMain.mCurrentWebView.getUrl());
	}

	@Test
	public void contextMenuCopiesOpensInNewTabAndDeletes() {
		BookmarksProviderWrapper.setAsBookmark(cr, -1, "Example", "http://example.com/", true);
		BookmarksHistoryActivity bookmarks = openBookmarks();
		BookmarkListFragment fragment = (BookmarkListFragment) bookmarks.getSupportFragmentManager().getFragments().get(0);
		ListView list = list(bookmarks, 0);
		// The fragment reads the row id from the menu info, so each item below returns info
		// holding the id of row 0.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, list.getAdapter().getItemId(0));
		class Item extends RoboMenuItem {
			Item(int id) {
				super(id);
			}

			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		}
		// The item ids as used here: 3 copies the URL to the clipboard, 2 sets a result asking for
		// a new tab, and 6 deletes the bookmark.
		fragment.onContextItemSelected(new Item(3));
		ClipboardManager clipboard = (ClipboardManager) mMain.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://example.com/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		fragment.onContextItemSelected(new Item(2));
		assertTrue(shadowOf(bookmarks).getResultIntent().getBooleanExtra("EXTRA_ID_NEW_TAB", false));

		fragment.onContextItemSelected(new Item(6));
		// Deleting refreshes the list and removes the only record.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, records());
	}

	@Test
	public void sortModeMenuReordersList() throws Exception {
		BookmarksProviderWrapper.setAsBookmark(cr, -1, "b", "http://b/", true);
		BookmarksProviderWrapper.setAsBookmark(cr, -1, "a", "http://a/", true);
		// b has been visited, while a was the last bookmark added; the default order puts b first,
		// and choosing entry 1 in the sort dialog must put a first.
		visit("http://b/");
		BookmarksHistoryActivity bookmarks = openBookmarks();
		assertEquals("http://b/", url(list(bookmarks, 0), 0));
		bookmarks.findViewById(R.id.BookmarksHistory_Menu).performClick();
		// Options item 1 opens the sort-mode dialog; position 1 of its list selects the other
		// order.
		shadowOf(bookmarks).getOptionsMenu().performIdentifierAction(1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("http://a/", url(list(bookmarks, 0), 0));
	}

	@Test
	public void historyTabListsVisitedPagesNewestFirst() throws Exception {
		visit("http://first.example/");
		// The pause gives the two visits distinct times, so the newest-first order is well
		// defined.
		Thread.sleep(5);
		visit("http://second.example/");
		BookmarksHistoryActivity bookmarks = openBookmarks();
		ListView history = list(bookmarks, 1);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("http://second.example/", url(history, 0));
		// Tapping the second history row must return the older URL, which shows that a tap uses
		// its own row's data.
		tap(history, 1);
		assertEquals("http://first.example/", shadowOf(bookmarks).getResultIntent().getStringExtra("EXTRA_ID_URL"));
	}

	@Test
	public void urlFieldSuggestsAndTakesTheChosenUrl() {
		BookmarksProviderWrapper.setAsBookmark(cr, -1, "Example", "http://example.com/", true);
		visit("http://other.org/");
		BookmarkEditActivity edit = Robolectric.buildActivity(BookmarkEditActivity.class).setup().get();
		AutoCompleteTextView field = (AutoCompleteTextView) edit.findViewById(R.id.BookMark_Add_Url);
		UrlSuggestionCursorAdapter adapter = (UrlSuggestionCursorAdapter) field.getAdapter();
		// Runs the filter query directly: "xampl" matches only the bookmark's URL and not the
		// visited other.org, so exactly one suggestion appears.
		adapter.changeCursor(adapter.runQueryOnBackgroundThread("xampl"));
		assertEquals(1, adapter.getCount());
		// Clicking the suggestion row puts its URL into the field once the looper has run the
		// queued work.
		adapter.getView(0, null, (ViewGroup) field.getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://example.com/", field.getText().toString());
	}

	private Activity openSettings() {
		Intent intent = new Intent(mMain, SettingsOnLoadActivity.class).putExtra("LoadFragment", 2);
		return Robolectric.buildActivity(SettingsOnLoadActivity.class, intent).setup().get();
	}

	@Test
	public void exportWithoutStorageOnlyWarns() {
		// With storage removed, export shows only the toast of checkCardState and opens no dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		openSettings().findViewById(R.id.Preference_BookMarkHistory_Settings_Export).performClick();
		assertEquals("存储卡不可用", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void exportClearAllImportRestoresRecords() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookmarksProviderWrapper.setAsBookmark(cr, -1, "Example", "http://example.com/", true);
		visit("http://other.org/");
		Activity settings = openSettings();

		settings.findViewById(R.id.Preference_BookMarkHistory_Settings_Export).performClick();
		// Export writes one backup file in the background; the wait also requires its dialog to be
		// closed before clear-all starts.
		waitFor(() -> IOUtils.getExportedBookmarksFileList().size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		settings.findViewById(R.id.Preference_BookMarkHistory_Settings_ClearAll).performClick();
		waitFor(() -> records() == 0);

		settings.findViewById(R.id.Preference_BookMarkHistory_Settings_Import).performClick();
		ViewGroup backups = (ViewGroup) settings.findViewById(R.id.Preference_BookMarkHistory_Settings_ImportItemList);
		// Child 0 is the only backup, so importing it must restore both records: the bookmark to
		// page 0 and the visit to page 1.
		backups.getChildAt(0).performClick();
		waitFor(() -> records() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		BookmarksHistoryActivity bookmarks = openBookmarks();
		assertEquals("http://example.com/", url(list(bookmarks, 0), 0));
		assertEquals("http://other.org/", url(list(bookmarks, 1), 0));

		settings.findViewById(R.id.Preference_BookMarkHistory_Settings_ClearBackup).performClick();
		// Clearing the backups must empty the backup folder.
		waitFor(() -> IOUtils.getExportedBookmarksFileList().isEmpty());
	}
}
