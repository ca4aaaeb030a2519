/*
 * Drives the browser's main screen under Robolectric. Each test launches MainActivity through an
 * ActivityController, acts on its views, keys, touch events or activity results, and then checks
 * the current tab, the shared tab list and what the tab's shadow recorded. Preferences are written
 * with pref before the action that should read them, sometimes after launch, so those settings
 * must be read when a tab is made or a key or gesture arrives, not only at startup. The tab list
 * belongs to the Controller singleton, so the size assertions expect it to hold only the tabs of
 * the activity under test.
 */
package com.jalvono.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.EditText;

import com.jalvono.cloud.R;
import com.jalvono.cloud.components.CustomWebView;
import com.jalvono.controllers.Controller;
import com.jalvono.providers.BookmarksProviderWrapper;
import com.jalvono.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit makes a new test instance for each test, so every test gets its own unlaunched
	 * controller; start() and cacheIsClearedOnExitUnlessTurnedOff both go through it.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	/**
	 * Taken from the Controller singleton when the instance is built, not from the activity. It is
	 * the same list object the activity fills, so later asserts see tabs added after launch.
	 */
	private final List<CustomWebView> tabs = Controller.getInstance().getWebViewList();

	/**
	 * setup() runs create, start, resume and the rest of the launch steps. Preferences must be
	 * written before this call for the first tab to see them.
	 */
	private MainActivity start() {
		return controller.setup().get();
	}

	/**
	 * Writes to the default preferences, the store the activity and its tabs read. A Boolean goes
	 * in as a boolean; anything else is cast to String, so only those two types can be passed.
	 */
	private static void pref(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
		// commit() writes at once, so the value can be read on the very next line.
		e.commit();
	}

	@Test
	public void launchShowsOneTabOnTheHomePage() {
		pref("GeneralHomePage", "http://home.example/");
		MainActivity main = start();
		// The activity publishes itself in a static field; SettingsTest later adds tabs through
		// it.
		assertSame(main, MainActivity.INSTANCE);
		assertEquals(1, tabs.size());
		assertSame(tabs.get(0), main.mCurrentWebView);
		// The current tab must also be the view shown in the web container, not only the list
		// entry.
		assertSame(main.mCurrentWebView, ((ViewGroup) main.findViewById(R.id.Main_WebContainer)).getChildAt(0));
		assertEquals("http://home.example/", shadowOf(main.mCurrentWebView).getLastLoadedUrl());
		assertEquals("http://home.example/", ((EditText) main.findViewById(R.id.Main_UrlText)).getText().toString());
	}

	@Test
	public void typedAddressLoads() {
		MainActivity main = start();
		((EditText) main.findViewById(R.id.Main_UrlText)).setText(" example.com ");
		main.findViewById(R.id.Main_Go).performClick();
		assertEquals("http://example.com", main.mCurrentWebView.getLoadedUrl());
		assertEquals("http://example.com", shadowOf(main.mCurrentWebView).getLastLoadedUrl());
	}

	@Test
	public void typedTextSearches() {
		MainActivity main = start();
		EditText url = main.findViewById(R.id.Main_UrlText);
		url.setText("android 浏览器");
		// The keyboard's Go action takes the same path as the Go button. Text with a space is not
		// taken as an address but sent to search.
		url.onEditorAction(EditorInfo.IME_ACTION_GO);
		// In the query, the space becomes "+" and each of the three non-ASCII characters becomes
		// three percent-escaped UTF-8 bytes, nine escapes in all.
		assertEquals("https://www.baidu.com/s?wd=android+%E6%B5%8F%E8%A7%88%E5%99%A8", main.mCurrentWebView.getLoadedUrl());
	}

	@Test
	public void viewIntentLoadsItsUrlAsGiven() {
		// The host has no dot and no path rewriting is expected: a URL from a view intent is
		// loaded exactly as it came.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://intranet/wiki"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
		assertEquals("http://intranet/wiki", main.mCurrentWebView.getLoadedUrl());
	}

	@Test
	public void urlFieldShowsTheTabsCurrentPageAfterASwitch() {
		MainActivity main = start();
		CustomWebView a = main.mCurrentWebView;
		// Each load is also pushed into the shadow's history by hand, so the back key below has an
		// earlier entry to return to.
		for (String url : new String[] {"http://a.example/", "http://a.example/2"}) {
			main.loadUrl(url);
			shadowOf(a).pushEntryToHistory(url);
		}
		// Back steps from /2 to the first page, so the URL field must follow the tab's current
		// page rather than the last address loaded.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK));
		main.addNewTab();
		// Switching away to a new tab and back makes the URL field be refilled from tab a.
		main.showSpecalView(a, false);
		assertEquals("http://a.example/", ((EditText) main.findViewById(R.id.Main_UrlText)).getText().toString());
	}

	@Test
	public void newTabOpensOnTheHomePage() {
		MainActivity main = start();
		CustomWebView first = main.mCurrentWebView;
		main.findViewById(R.id.Main_NewTab).performClick();
		assertEquals(2, tabs.size());
		assertNotSame(first, main.mCurrentWebView);
		assertSame(tabs.get(1), main.mCurrentWebView);
		// No home page preference is set here, and the new tab is expected at about:start.
		assertEquals("about:start", main.mCurrentWebView.getLoadedUrl());
	}

	/**
	 * Builds a key-down event for the given code, as onKeyDown receives it.
	 */
	private static KeyEvent key(int code) {
		return new KeyEvent(KeyEvent.ACTION_DOWN, code);
	}

	@Test
	public void volumeKeysFollowTheSetting() {
		MainActivity main = start();
		main.addNewTab();
		// With no volume setting, the key is left unhandled (false), so the system keeps its
		// volume action and the tab stays the same.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key(KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertSame(tabs.get(1), main.mCurrentWebView);

		// The setting is changed after launch, so it must be read on each key press.
		pref("GeneralVolumeKeysBehaviour", "SWITCH_TABS");
		// Volume down moves from the second tab (index 1) to the first; volume up then moves back
		// to index 1.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key(KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertSame(tabs.get(0), main.mCurrentWebView);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key(KeyEvent.KEYCODE_VOLUME_UP));
		assertSame(tabs.get(1), main.mCurrentWebView);

		pref("GeneralVolumeKeysBehaviour", "HISTORY");
		// The shadow reports that back is possible, so HISTORY mode can call goBack.
		shadowOf(main.mCurrentWebView).setCanGoBack(true);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key(KeyEvent.KEYCODE_VOLUME_DOWN));
		// One volume-down press leads to exactly one goBack call.
		assertEquals(1, shadowOf(main.mCurrentWebView).getGoBackInvocations());
	}

	@Test
	public void flingSwitchesTabsOnlyWhenChosen() {
		MainActivity main = start();
		main.addNewTab();
		// With the default switch method, a fling leaves the second tab current.
		fling(main.mCurrentWebView);
		assertSame(tabs.get(1), main.mCurrentWebView);
		// Once "fling" is chosen, the same gesture from tab index 1 moves to index 0.
		pref("GeneralSwitchTabMethod", "fling");
		fling(main.mCurrentWebView);
		assertSame(tabs.get(0), main.mCurrentWebView);
	}

	private static void fling(CustomWebView view) {
		// All four events share one down time, so they form a single gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		// x goes 10, 100, 200, 300 over 30 ms while y drifts only 4 px: a fast, almost flat
		// left-to-right swipe of 290 px, about 9,700 px per second.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 102, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, 104, 0));
	}

	@Test
	public void settingsReachNewTabs() {
		MainActivity main = start();
		// Set after launch but before addNewTab, so the new tab must read them when it is made.
		pref("BrowserEnableJavascript", false);
		pref("BrowserEnableImages", false);
		pref("BrowserLoadWithOverview", true);
		pref("BrowserEnableCookies", false);
		pref("DefaultZoomLevel", WebSettings.ZoomDensity.FAR.toString());
		pref("BrowserUserAgent", Constants.USER_AGENT_DESKTOP);
		main.addNewTab();
		WebSettings settings = main.mCurrentWebView.getSettings();
		assertFalse(settings.getJavaScriptEnabled());
		assertFalse(settings.getLoadsImagesAutomatically());
		assertTrue(settings.getLoadWithOverviewMode());
		assertEquals(WebSettings.ZoomDensity.FAR, settings.getDefaultZoom());
		assertEquals(Constants.USER_AGENT_DESKTOP, settings.getUserAgentString());
		// Cookie acceptance is held by the process-wide CookieManager, not by the tab's
		// WebSettings.
		assertFalse(CookieManager.getInstance().acceptCookie());

		// A URL in the mobile-view list forces the default mobile agent on the same tab's settings
		// object, even though the desktop agent is chosen.
		pref("MobileViewUrlList", "m.example.com");
		main.loadUrl("m.example.com/news");
		assertEquals(Constants.USER_AGENT_DEFAULT, settings.getUserAgentString());
	}

	@Test
	public void lastTabClosedIsReplacedByTheHomePage() {
		MainActivity main = start();
		CustomWebView only = main.mCurrentWebView;
		// The only tab is given a real page first, so the replacement is a fresh tab, not the same
		// one left as it was.
		only.loadUrl("http://example.com/");
		// Closing the last tab leaves one new tab at about:start, and the old view is destroyed.
		main.removeSpecialTab(only);
		assertEquals(1, tabs.size());
		assertNotSame(only, main.mCurrentWebView);
		assertEquals("about:start", main.mCurrentWebView.getLoadedUrl());
		assertTrue(shadowOf(only).wasDestroyCalled());
	}

	@Test
	public void bookmarkResultOpensInThisOrANewTab() {
		MainActivity main = start();
		main.findViewById(R.id.Main_Bookmarks).performClick();
		// The bookmarks screen is started for a result, so the test can hand a result back through
		// receiveResult.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BookmarksHistoryActivity.class.getName(), request.getComponent().getClassName());

		// With EXTRA_ID_NEW_TAB false, the chosen URL loads in the current tab and the tab count
		// stays at one.
		Intent result = new Intent().putExtra("EXTRA_ID_URL", "http://a.example/").putExtra("EXTRA_ID_NEW_TAB", false);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(1, tabs.size());
		assertEquals("http://a.example/", main.mCurrentWebView.getLoadedUrl());

		// The same intent is reused; putExtra replaces both values, and true makes a second tab at
		// index 1 that becomes current.
		result.putExtra("EXTRA_ID_URL", "http://b.example/").putExtra("EXTRA_ID_NEW_TAB", true);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(2, tabs.size());
		assertSame(tabs.get(1), main.mCurrentWebView);
		assertEquals("http://b.example/", main.mCurrentWebView.getLoadedUrl());
	}

	@Test
	public void addBookmarkGetsThisTabsTitleAndUrl() {
		MainActivity main = start();
		main.loadUrl("http://c.example/");
		main.findViewById(R.id.Main_AddBookmark).performClick();
		// Unlike the bookmarks screen, the edit screen is started without asking for a result.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BookmarkEditActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://c.example/", intent.getStringExtra("EXTRA_ID_BOOKMARK_URL"));
		assertEquals(main.mCurrentWebView.getTitle(), intent.getStringExtra("EXTRA_ID_BOOKMARK_TITLE"));
	}

	@Test
	public void finishedPagesGoIntoHistory() {
		MainActivity main = start();
		// Calling the tab's WebViewClient directly stands in for a page load that has finished.
		shadowOf(main.mCurrentWebView).getWebViewClient().onPageFinished(main.mCurrentWebView, "http://d.example/");
		Cursor cursor = BookmarksProviderWrapper.getStockHistory(main.getContentResolver());
		assertTrue(cursor.moveToFirst());
		// The page finished in this test is expected as the first row of the stock history.
		assertEquals("http://d.example/", cursor.getString(cursor.getColumnIndex("url")));
		cursor.close();
	}

	@Test
	public void cacheIsClearedOnExitUnlessTurnedOff() {
		// The tab is kept before destroy so its shadow can still be checked after the activity is
		// gone.
		CustomWebView tab = start().mCurrentWebView;
		controller.destroy();
		assertTrue(shadowOf(tab).wasClearCacheCalled());

		pref("PrivacyClearCacheOnExit", false);
		// A new controller is needed because the field's activity is already destroyed; the
		// preference is set before this launch.
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		tab = second.get().mCurrentWebView;
		second.destroy();
		assertFalse(shadowOf(tab).wasClearCacheCalled());
	}
}
