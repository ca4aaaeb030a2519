/*
 * Tests the download flow against a local StubServer that serves two seeded random files: big.bin
 * of 3 MiB and small.txt of 20000 bytes. setUp writes those files, starts the server on port 0
 * (the real port is read back through port()), empties the Controller's download list, and sets up
 * MainActivity, whose current web view receives the simulated download links. The tests cover the
 * confirm popup, the no-popup setting, pause and resume with ranges, and the rows of
 * DownloadsListActivity with their delete actions. They also cover the end-of-download refresh,
 * the folder chooser, the path labels, and the name and size read from a URL.
 */
package com.jalvono.cloud.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.customView.FilePathSelectorMenuLayout;
import com.jalvono.controllers.Controller;
import com.jalvono.model.items.DownloadItem;
import com.jalvono.model.items.FileItem;
import com.jalvono.providers.DownloadProviderWrapper;
import com.jalvono.utils.Constants;
import com.jalvono.utils.DownLoadFileManager;
import com.jalvono.utils.SdcardUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.Callable;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StubServer mServer;
	private byte[] mBig, mSmall;
	private Context mApp;
	/**
	 * Appended as the last digit of each record's time, so the time stays well formed only while
	 * the counter is below 10; no test adds more than three records.
	 */
	private int mRecords = 0;

	@Before
	public void setUp() throws Exception {
		File folder = mTemp.newFolder();
		// Seed 1 makes the file contents identical on every run, so byte comparisons are
		// repeatable.
		Random random = new Random(1);
		// 3 * 1024 * 1024 = 3145728 bytes, which the list shows as 3.0M.
		mBig = new byte[3 * 1024 * 1024];
		mSmall = new byte[20000];
		random.nextBytes(mBig);
		random.nextBytes(mSmall);
		Files.write(new File(folder, "big.bin").toPath(), mBig);
		Files.write(new File(folder, "small.txt").toPath(), mSmall);
		mServer = StubServer.start(0, folder);
		// The Controller is shared through getInstance across tests, so its download list is
		// emptied before each one.
		Controller.getInstance().clearAllDownloads();
		Robolectric.buildActivity(MainActivity.class).setup();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private String url(String name) {
		return "http://127.0.0.1:" + mServer.port() + "/" + name;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds of 20 ms, about 20 seconds; each round idles the main looper first, so
		// callbacks posted by download threads run before the condition is checked.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	private void clickDownloadLink(String link) {
		// Calls the web view's download listener as a page link would, with an empty user agent,
		// no content disposition, an octet-stream type and a zero length.
		shadowOf(MainActivity.INSTANCE.mCurrentWebView).getDownloadListener()
				.onDownloadStart(link, "", null, "application/octet-stream", 0);
	}

	private DownloadItem onlyDownload() {
		// Fails unless exactly one download is listed.
		assertEquals(1, Controller.getInstance().getDownloadList().size());
		return Controller.getInstance().getDownloadList().get(0);
	}

	/** A DownloadHistory record of a file already (partly) in the download folder; each newer than the last. */
	private void addRecord(String name, byte[] local, int size) throws Exception {
		File file = new File(SdcardUtils.getFile(), name);
		Files.write(file.toPath(), local);
		DownloadProviderWrapper.setNewDownloadItem(mApp.getContentResolver(), name, url(name),
				file.getAbsolutePath(), local.length, size, null, "2024-01-01 10:00:0" + mRecords++);
	}

	@Test
	public void downloadLinkAsksInPopupThenDownloads() throws Exception {
		// The query must not reach the proposed name, so the popup offers small.txt.
		clickDownloadLink(url("small.txt?from=page"));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = popup.getContentView();
		EditText name = view.findViewById(R.id.download_confirm_dialog_fileName);
		assertEquals("small.txt", name.getText().toString());
		// The 20000 bytes, as read by the HEAD request, appear as 0.02Mb.
		assertEquals("0.02Mb", ((TextView) view.findViewById(R.id.download_confirm_dialog_contentlength)).getText().toString());
		assertEquals(SdcardUtils.getFile().getAbsolutePath(),
				((EditText) view.findViewById(R.id.download_confirm_dialog_downloadPath)).getText().toString());
		// Renaming the file and ticking the box before confirming: the download must be saved
		// under the new name, and the box stored as QueryBeforDownload true.
		name.setText("renamed.txt");
		((CheckBox) view.findViewById(R.id.download_confirm_dialog_queryCheckBox)).setChecked(true);
		view.findViewById(R.id.download_confirm_dialog_confirm).performClick();

		DownloadItem item = onlyDownload();
		waitFor(item::isFinished);
		assertArrayEquals(mSmall, Files.readAllBytes(new File(SdcardUtils.getFile(), "renamed.txt").toPath()));
		assertEquals(100, item.getProgress());
		// The stored record's downloaded count must equal the whole file size.
		assertEquals(mSmall.length, DownloadProviderWrapper.getDownloadItemById(mApp.getContentResolver(), item.getmID()).getDownloaded());
		assertTrue(mApp.getSharedPreferences("DownloadQuerySettings", Context.MODE_PRIVATE).getBoolean("QueryBeforDownload", false));
	}

	@Test
	public void dismissedPopupUndimsAndStopsRefreshingItsPath() throws Exception {
		clickDownloadLink(url("small.txt"));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		// Dismissing must restore the window alpha to 1, and after 1.5 s the main looper must be
		// idle, so nothing keeps reposting the path refresh.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		assertEquals(1.0f, MainActivity.INSTANCE.getWindow().getAttributes().alpha, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1500);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void noQuerySettingDownloadsAFreshCopyStraightIntoTheChosenFolder() throws Exception {
		File chosen = mTemp.newFolder("chosen");
		// An old big.bin with the small bytes already sits in the chosen folder; the download must
		// replace it with exactly the big content.
		Files.write(new File(chosen, "big.bin").toPath(), mSmall);
		// With QueryBeforDownload true the link downloads at once, without a popup, into the
		// folder stored under PREFERENCE_DOWNLOAD_PATH.
		mApp.getSharedPreferences("DownloadQuerySettings", Context.MODE_PRIVATE).edit()
				.putBoolean("QueryBeforDownload", true).putString(Constants.PREFERENCE_DOWNLOAD_PATH, chosen.getPath()).commit();
		clickDownloadLink(url("big.bin"));
		waitFor(() -> Controller.getInstance().getDownloadList().size() == 1);
		waitFor(onlyDownload()::isFinished);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertArrayEquals(mBig, Files.readAllBytes(new File(chosen, "big.bin").toPath()));
	}

	@Test
	public void pausedDownloadResumesToTheWholeFile() throws Exception {
		DownloadItem item = new DownloadItem(mApp, url("big.bin"), "big.bin");
		item.startDownload();
		// Aborting right after starting leaves the file partial or empty; the second start must
		// still end with the full 3 MiB content.
		item.abortDownload();
		assertTrue(item.isAborted());
		assertFalse(item.isFinished());
		item.startDownload();
		waitFor(item::isFinished);
		assertArrayEquals(mBig, Files.readAllBytes(item.getDownLoadFile().toPath()));
	}

	@Test
	public void listAfterRestartShowsRecordsAndTapResumesWithRange() throws Exception {
		addRecord("small.txt", mSmall, mSmall.length);
		byte[] part = new byte[1024 * 1024]; // zeros: only a Range request keeps them
		// The big record is the newest, so it is row 0; its local file holds 1 MiB of the 3 MiB,
		// which gives a progress of 1.0M/3.0M.
		addRecord("big.bin", part, mBig.length);

		DownloadsListActivity activity = Robolectric.buildActivity(DownloadsListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.Download_ListView);
		View bigRow = list.getAdapter().getView(0, null, list);
		assertEquals("big.bin", ((TextView) bigRow.findViewById(R.id.DownloadRow_FileName)).getText().toString());
		assertEquals("暂停", ((TextView) bigRow.findViewById(R.id.DownloadRow_Switch)).getText().toString());
		assertEquals("1.0M/3.0M", ((TextView) bigRow.findViewById(R.id.DownLoadRow_Progress)).getText().toString());
		View smallRow = list.getAdapter().getView(1, null, list);
		assertEquals("已完成", ((TextView) smallRow.findViewById(R.id.DownloadRow_Switch)).getText().toString());

		// Tapping the unfinished row resumes it; the first 1 MiB of the result must be the local
		// bytes and the rest the server's bytes from that offset.
		bigRow.findViewById(R.id.DownloadRow_Main).performClick();
		DownloadItem big = Controller.getInstance().getDownloadList().get(0);
		waitFor(big::isFinished);
		byte[] result = Files.readAllBytes(big.getDownLoadFile().toPath());
		assertArrayEquals(part, Arrays.copyOf(result, part.length));
		assertArrayEquals(Arrays.copyOfRange(mBig, part.length, mBig.length), Arrays.copyOfRange(result, part.length, result.length));

		// Tapping the finished row starts a view intent typed from the extension, which gives
		// text/plain for .txt.
		smallRow.findViewById(R.id.DownloadRow_Main).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
	}

	@Test
	public void deleteSelectedThenClearAll() throws Exception {
		addRecord("small.txt", mSmall, mSmall.length);
		addRecord("big.bin", mBig, mBig.length);
		DownloadsListActivity activity = Robolectric.buildActivity(DownloadsListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.Download_ListView);

		// The selector button turns on selection mode, where a tap on a row marks it instead of
		// acting on it.
		activity.findViewById(R.id.Download_Selector).performClick();
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.DownloadRow_Main).performClick();
		// Deleting the newest row, big.bin, leaves small.txt in the list, in the Controller and in
		// the history.
		activity.findViewById(R.id.Download_Delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("small.txt", Controller.getInstance().getDownloadList().get(0).getFileName());
		assertEquals(1, DownloadProviderWrapper.getAllDownloadHistroy(mApp.getContentResolver(), 10).size());

		// Clear all also removes the files from the download folder, which ends up with none.
		activity.findViewById(R.id.Download_ClearAll).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DownloadProviderWrapper.getAllDownloadHistroy(mApp.getContentResolver(), 10).size());
		assertEquals(0, SdcardUtils.getFile().listFiles().length);
	}

	@Test
	public void rowsActOnTheItemTheyShowAfterADelete() throws Exception {
		// The order is newest first: a.txt is row 0, b.txt row 1 and the unfinished big.bin row 2.
		addRecord("big.bin", new byte[10], mBig.length);
		addRecord("b.txt", mSmall, mSmall.length);
		addRecord("a.txt", mSmall, mSmall.length);
		DownloadsListActivity activity = Robolectric.buildActivity(DownloadsListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.Download_ListView);
		activity.findViewById(R.id.Download_Selector).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.DownloadRow_Main).performClick();
		activity.findViewById(R.id.Download_Delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After a.txt is deleted the rows shift, so row 1 now shows the unfinished big.bin, whose
		// progress bar must be visible.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.DownloadRow_ProgressBar).getVisibility());
		// Row 0 is now b.txt, so deleting it must leave only big.bin.
		list.getChildAt(0).findViewById(R.id.DownloadRow_Main).performClick();
		activity.findViewById(R.id.Download_Delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("big.bin", Controller.getInstance().getDownloadList().get(0).getFileName());
	}

	@Test
	public void endOfDownloadBroadcastRefreshesTheList() throws Exception {
		DownloadsListActivity activity = Robolectric.buildActivity(DownloadsListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.Download_ListView);
		ListAdapter before = list.getAdapter();
		DownloadItem item = new DownloadItem(mApp, url("small.txt"), "small.txt");
		Controller.getInstance().addToDownload(item);
		item.startDownload();
		// A new adapter object on the list shows that the activity rebuilt it when the download
		// ended.
		waitFor(() -> list.getAdapter() != before);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(item.isFinished());
	}

	@Test
	public void fileSelectorPicksAFolderAndMakesOne() throws Exception {
		// Creates a Movies folder on the external storage so the selector lists it; the loop finds
		// its row.
		File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
		movies.mkdirs();
		FileSelectorActivity activity = Robolectric.buildActivity(FileSelectorActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.File_Selector_ListView);
		int i = 0;
		while (!((FileItem) list.getAdapter().getItem(i)).getFile().equals(movies)) i++;
		Calendar afternoon = Calendar.getInstance();
		afternoon.set(2024, 0, 1, 15, 30, 0);
		// A fixed afternoon modification time shows that FileItem formats the hour on a 24-hour
		// clock.
		movies.setLastModified(afternoon.getTimeInMillis());
		assertEquals("2024-01-01 15:30:00", new FileItem(movies).getLastModifyTime());
		// Clicking the row opens Movies in the list.
		list.getAdapter().getView(i, null, list).performClick();

		// Menu.FIRST opens the new-folder dialog; the typed name becomes a folder inside the
		// current one, which then becomes its only entry.
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("新文件夹");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(movies, "新文件夹").isDirectory());
		assertEquals(1, list.getAdapter().getCount());

		// Confirm stores the current folder under PREFERENCE_DOWNLOAD_PATH and returns it under
		// the same key as a result.
		activity.findViewById(R.id.File_Selector_Confirm).performClick();
		assertEquals(movies.getAbsolutePath(), mApp.getSharedPreferences("DownloadQuerySettings", Context.MODE_PRIVATE)
				.getString(Constants.PREFERENCE_DOWNLOAD_PATH, null));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(movies.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("DefaultDownloadPath"));
	}

	@Test
	public void fileSelectorReopensInTheSavedFolder() {
		File saved = new File(Environment.getExternalStorageDirectory(), "MyFiles/新目录");
		new File(saved, "sub").mkdirs();
		mApp.getSharedPreferences("DownloadQuerySettings", Context.MODE_PRIVATE).edit()
				.putString(Constants.PREFERENCE_DOWNLOAD_PATH, saved.getPath()).commit();
		FileSelectorActivity activity = Robolectric.buildActivity(FileSelectorActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.File_Selector_ListView);
		LinearLayout path = activity.findViewById(R.id.File_Selector_Path);
		// Reopening starts in the saved folder: its name is the last path label, and its sub
		// folder is the first entry.
		assertEquals("新目录", ((TextView) path.getChildAt(path.getChildCount() - 1)).getText().toString());
		assertEquals("sub", ((FileItem) list.getAdapter().getItem(0)).getFile().getName());
		// The second-to-last label goes up to MyFiles, whose first entry leads back into the saved
		// folder.
		path.getChildAt(path.getChildCount() - 2).performClick();
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("sub", ((FileItem) list.getAdapter().getItem(0)).getFile().getName());
		activity.findViewById(R.id.File_Selector_Confirm).performClick();
		assertEquals(saved.getPath(), shadowOf(activity).getResultIntent().getStringExtra("DefaultDownloadPath"));

		// When the storage root itself is saved, the selector shows a single path label.
		mApp.getSharedPreferences("DownloadQuerySettings", Context.MODE_PRIVATE).edit()
				.putString(Constants.PREFERENCE_DOWNLOAD_PATH, Environment.getExternalStorageDirectory().getPath()).commit();
		activity = Robolectric.buildActivity(FileSelectorActivity.class).setup().get();
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.File_Selector_Path)).getChildCount());
	}

	@Test
	public void pathMenuShowsOneLabelPerFolder() {
		FilePathSelectorMenuLayout menu = new FilePathSelectorMenuLayout(mApp);
		// A folder two levels below the root gives three labels: the root label, a, and b.
		menu.CreateMenuByFile(new File(Environment.getExternalStorageDirectory(), "a/b"));
		LinearLayout labels = (LinearLayout) menu.getChildAt(0);
		assertEquals(3, labels.getChildCount());
		assertEquals("根目录", ((TextView) labels.getChildAt(0)).getText().toString());
		assertEquals("b", ((TextView) labels.getChildAt(2)).getText().toString());
		// The two-argument constructor given a null folder shows only the root label.
		FilePathSelectorMenuLayout inflated = new FilePathSelectorMenuLayout(mApp, null);
		inflated.CreateMenuByFile(null);
		assertEquals(1, ((LinearLayout) inflated.getChildAt(0)).getChildCount());
	}

	@Test
	public void nameAndSizeComeFromTheUrl() {
		// The percent-encoded segment is decoded and the query and fragment are dropped; a URL
		// with no path segment gives download.
		assertEquals("文件 1.apk", DownLoadFileManager.getDownloadFileFromUrl("http://h/d/%E6%96%87%E4%BB%B6%201.apk?v=2#top"));
		assertEquals("download", DownLoadFileManager.getDownloadFileFromUrl("http://h/"));
		assertEquals(mBig.length, DownLoadFileManager.getFileContentLength(url("big.bin")));
		// The connection to port 1 fails here, so the method returns -1.
		assertEquals(-1, DownLoadFileManager.getFileContentLength("http://127.0.0.1:1/big.bin"));
	}
}
