/*
 * Drives the settings screen and the pages it opens under Robolectric, and checks the values they
 * store. Each test reaches a page the way a user does: it clicks an entry on PreferenceActivity,
 * takes the intent that was started, and builds SettingsOnLoadActivity from that intent. After
 * each click the main looper is idled so that posted UI work, dialogs and fragment loading finish
 * before the asserts. Most reads of the preferences pass a fallback opposite to the expected
 * value, so an assertion passes only if the value was really written.
 */
package com.jalvono.cloud.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.fragments.SecretSettingsFragment;
import com.jalvono.cloud.customView.ExpandLayout;
import com.jalvono.cloud.customView.WheelView;
import com.jalvono.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The default preference store shared with MainActivity, which the settings pages write to.
	 */
	private SharedPreferences mPrefs;
	private PreferenceActivity mSettings;

	@Before
	public void setUp() {
		// MainActivity is launched first so that MainActivity.INSTANCE exists when a test adds
		// tabs through it.
		Robolectric.buildActivity(MainActivity.class).setup();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		mSettings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
	}

	/** Clicks a settings entry and returns the screen it starts. */
	private Intent open(int id) {
		mSettings.findViewById(id).performClick();
		// Each call takes one started intent off the queue, so clicks and calls must pair in
		// order.
		return shadowOf(mSettings).getNextStartedActivity();
	}

	/** Opens a page of SettingsOnLoadActivity from its settings entry. */
	private Activity page(int id) {
		// The page is built from the very intent the entry started, so the LoadFragment extra
		// picks the page.
		Activity page = Robolectric.buildActivity(SettingsOnLoadActivity.class, open(id)).setup().get();
		// Idling lets the page's posted work, such as loading its fragment, finish before any view
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	private void click(Activity page, int id) {
		page.findViewById(id).performClick();
		// Idling after the click lets posted work, such as opening or closing an expandable
		// layout, finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void entriesOpenTheirScreens() {
		assertEquals("星宇浏览器1.1.0", ((TextView) mSettings.findViewById(R.id.Version_Name_Code)).getText().toString());
		assertTrue(((CompoundButton) mSettings.findViewById(R.id.Preference_SetDefault)).isChecked());
		Intent home = open(R.id.Preference_HomePage);
		assertEquals(BookmarkEditActivity.class.getName(), home.getComponent().getClassName());
		// The home page entry reuses the bookmark editor, switched by the HOMEPAGE_MODE extra.
		assertTrue(home.getBooleanExtra("HOMEPAGE_MODE", false));
		// The page index follows this order: Senior 1, BookMarkHistory 2, Secret 3, Download 4,
		// About 5, checked as i + 1.
		int[] pages = {R.id.Preference_Senior, R.id.Preference_BookMarkHistory, R.id.Preference_Secret,
				R.id.Preference_Download, R.id.Preference_About};
		for (int i = 0; i < pages.length; i++) {
			Intent intent = open(pages[i]);
			assertEquals(SettingsOnLoadActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(i + 1, intent.getIntExtra("LoadFragment", 0));
		}
		assertEquals(UpdateActitivity.class.getName(), open(R.id.Preference_CheckUpdate).getComponent().getClassName());
		// This entry opens the system accessibility settings, where the auto-install service is
		// turned on.
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, open(R.id.Preference_AutoInstall_Layout).getAction());
	}

	@Test
	public void clearingTheDefaultOpensThisAppsDetails() {
		PackageManager pm = mSettings.getPackageManager();
		// One preferred activity points at this app's MainActivity and one at another package.
		pm.addPreferredActivity(new IntentFilter(Intent.ACTION_VIEW), 0, null, new ComponentName(mSettings, MainActivity.class));
		pm.addPreferredActivity(new IntentFilter(Intent.ACTION_SEND), 0, null, new ComponentName("com.example.other", "com.example.other.Main"));
		mSettings.findViewById(R.id.Preference_SetDefault).performClick();
		// Clearing the default asks first; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent details = shadowOf(mSettings).getNextStartedActivity();
		// The details screen is opened for this app's own package, not for the other preferred
		// package.
		assertEquals(Uri.fromParts("package", mSettings.getPackageName(), null), details.getData());
	}

	@Test
	public void restoreDefaultsWritesTheDefaults() {
		// Non-default values are written to both the default store and the separate download-query
		// store, so the reset must restore both.
		mPrefs.edit().putBoolean("BrowserEnableJavascript", false).putString("BrowserUserAgent", Constants.USER_AGENT_IOS).commit();
		SharedPreferences query = mSettings.getSharedPreferences("DownloadQuerySettings", Activity.MODE_PRIVATE);
		query.edit().putBoolean("QueryBeforDownload", true).commit();
		mSettings.findViewById(R.id.Preference_Reset).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the reset's posted work and the dialog dismissal finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(mPrefs.getBoolean("BrowserEnableJavascript", false));
		assertEquals(Constants.USER_AGENT_DEFAULT, mPrefs.getString("BrowserUserAgent", null));
		assertFalse(query.getBoolean("QueryBeforDownload", true));
	}

	@Test
	public void seniorPageStoresEachChoice() {
		Activity page = page(R.id.Preference_Senior);
		ExpandLayout ua = (ExpandLayout) page.findViewById(R.id.Preference_Senior_Settings_ExpandUALayout);
		// The user-agent list starts collapsed; clicking its header toggles it.
		assertFalse(ua.isExpand());
		click(page, R.id.Preference_Senior_Settings_User_Agent);
		assertTrue(ua.isExpand());
		click(page, R.id.UserAgent_Selector_Pc);
		assertEquals(Constants.USER_AGENT_DESKTOP, mPrefs.getString("BrowserUserAgent", null));
		click(page, R.id.UserAgent_Selector_Ios);
		assertEquals(Constants.USER_AGENT_IOS, mPrefs.getString("BrowserUserAgent", null));
		click(page, R.id.UserAgent_Selector_Android);
		assertEquals(Constants.USER_AGENT_DEFAULT, mPrefs.getString("BrowserUserAgent", null));
		EditText custom = (EditText) page.findViewById(R.id.UserAgent_Selector_CustomEdit);
		// Choosing custom only enables the text field; the stored agent stays the previous one
		// until text is typed.
		click(page, R.id.UserAgent_Selector_Custom);
		assertTrue(custom.isEnabled());
		assertEquals(Constants.USER_AGENT_DEFAULT, mPrefs.getString("BrowserUserAgent", null));
		click(page, R.id.Preference_Senior_Settings_User_Agent);
		assertFalse(ua.isExpand());

		// Zoom choices are stored as WebSettings.ZoomDensity names, the form MainActivityTest
		// writes for DefaultZoomLevel.
		click(page, R.id.Preference_Senior_Settings_ZoomNone);
		assertEquals("CLOSE", mPrefs.getString("DefaultZoomLevel", null));
		click(page, R.id.Preference_Senior_Settings_ZoomHuge);
		assertEquals("FAR", mPrefs.getString("DefaultZoomLevel", null));
		click(page, R.id.Preference_Senior_Settings_FlingMode);
		assertEquals("fling", mPrefs.getString("GeneralSwitchTabMethod", null));
		// Images start enabled, so one click turns them off.
		click(page, R.id.Preference_Senior_Settings_LoadPic);
		assertFalse(mPrefs.getBoolean("BrowserEnableImages", true));

		// The wheel (opened at creation): a tap on 上下滚动, then a scroll that stops on 页面切换.
		assertTrue(((ExpandLayout) page.findViewById(R.id.Preference_Senior_Settings_ExpandVolumeLayout)).isExpand());
		WheelView wheel = (WheelView) page.findViewById(R.id.Preference_Senior_Settings_UpDownMode);
		// The wheel's first child holds one view per row, so rows are reached by index.
		ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
		// A tap on a row stores its value at once.
		rows.getChildAt(3).performClick();
		assertEquals("SCROLL", mPrefs.getString("GeneralVolumeKeysBehaviour", null));
		// Three row heights plus 5 px does not land on a row boundary (with 40 px rows, 125 px),
		// so the wheel has to settle on a row.
		wheel.scrollTo(0, rows.getChildAt(0).getHeight() * 3 + 5);
		// 500 ms of simulated time lets the delayed callbacks that follow a scroll run, so the
		// value is stored once the scroll has stopped.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals("SWITCH_TABS", mPrefs.getString("GeneralVolumeKeysBehaviour", null));
	}

	@Test
	public void seniorSwitchesShowAndFlipTheStoredState() {
		// Plugins are stored as the strings ON and OFF, not as a boolean; OFF is written first so
		// the switch must show it.
		mPrefs.edit().putString("BrowserEnablePlugins", "OFF").commit();
		Activity page = page(R.id.Preference_Senior);
		CompoundButton javaScript = (CompoundButton) page.findViewById(R.id.Preference_Senior_Settings_EnableJavaScript);
		// With no stored value, JavaScript shows as on.
		assertTrue(javaScript.isChecked());
		click(page, R.id.Preference_Senior_Settings_EnableJavaScript);
		assertFalse(javaScript.isChecked());
		assertFalse(mPrefs.getBoolean("BrowserEnableJavascript", true));
		CompoundButton plugins = (CompoundButton) page.findViewById(R.id.Preference_Senior_Settings_EnablePlugins);
		// Each click below flips both the switch and the stored string.
		assertFalse(plugins.isChecked());
		click(page, R.id.Preference_Senior_Settings_EnablePlugins);
		assertTrue(plugins.isChecked());
		assertEquals("ON", mPrefs.getString("BrowserEnablePlugins", null));
		click(page, R.id.Preference_Senior_Settings_EnablePlugins);
		assertFalse(plugins.isChecked());
		assertEquals("OFF", mPrefs.getString("BrowserEnablePlugins", null));
	}

	@Test
	public void typedCustomAgentReachesNewTabs() {
		Activity page = page(R.id.Preference_Senior);
		// The desktop agent is stored first, so a later change can be seen.
		click(page, R.id.UserAgent_Selector_Pc);
		click(page, R.id.UserAgent_Selector_Custom);
		EditText custom = (EditText) page.findViewById(R.id.UserAgent_Selector_CustomEdit);
		// Blank text is not stored; the desktop agent stays.
		custom.setText(" ");
		assertEquals(Constants.USER_AGENT_DESKTOP, mPrefs.getString("BrowserUserAgent", null));
		// Typed text is stored as it is entered, with no confirming click.
		custom.setText("TryAgent/2.0 (custom; test)");
		// A tab made after the edit reads the stored custom agent.
		MainActivity.INSTANCE.addNewTab();
		assertEquals("TryAgent/2.0 (custom; test)", MainActivity.INSTANCE.mCurrentWebView.getSettings().getUserAgentString());
	}

	@Test
	public void privacyDownloadAndAboutPages() {
		Activity privacy = page(R.id.Preference_Secret);
		// Clicking the row, not the switch, toggles cookies off.
		click(privacy, R.id.Preference_Secret_Settings_KeepCookieLayout);
		assertFalse(mPrefs.getBoolean("BrowserEnableCookies", true));

		Activity download = page(R.id.Preference_Download);
		// This option lives in the separate download-query store, which starts off and is switched
		// on here.
		click(download, R.id.Preference_Download_DefaultSettings);
		assertTrue(download.getSharedPreferences("DownloadQuerySettings", Activity.MODE_PRIVATE).getBoolean("QueryBeforDownload", false));
		click(download, R.id.Preference_Download_StoragePath);
		// The path picker is started for a result; the path passed back in DefaultDownloadPath is
		// shown in the entry.
		Intent select = shadowOf(download).getNextStartedActivityForResult().intent;
		assertEquals(FileSelectorActivity.class.getName(), select.getComponent().getClassName());
		shadowOf(download).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("DefaultDownloadPath", "/sdcard/x"));
		assertEquals("/sdcard/x", ((TextView) download.findViewById(R.id.Preference_Download_StoragePath)).getText().toString());

		Activity about = page(R.id.Preference_About);
		assertEquals("版本 1.0 (1)", ((TextView) about.findViewById(R.id.About_Version)).getText().toString());
		// The back title finishes the page.
		click(about, R.id.CurrentTitleBar_BackTitle);
		assertTrue(about.isFinishing());
	}

	/** The form choice is turned off, then restored to on; a page the framework rebuilds must start from on. */
	@Test
	public void rebuiltPrivacyPageStartsFromTheStoredChoices() {
		// A bare FragmentActivity hosts the privacy page, so recreate() rebuilds only the fragment
		// and its views.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// commitNow adds the fragment at once, so its views can be clicked on the next line.
		host.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, SecretSettingsFragment.newInstance("", "", host.get())).commitNow();
		click(host.get(), R.id.Preference_Secret_Settings_KeepFormLayout);
		// The reset runs from the separate settings activity and turns forms back on while the
		// page still holds the state it had after the click.
		mSettings.findViewById(R.id.Preference_Reset).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.recreate();
		// If the rebuilt page started from the stale off state, this click would store true and
		// the assertion would fail.
		click(host.get(), R.id.Preference_Secret_Settings_KeepFormLayout);
		assertFalse(mPrefs.getBoolean("BrowserEnableFormData", true));
	}
}
