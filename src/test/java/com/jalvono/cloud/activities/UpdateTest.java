/*
 * Checks the update screen and the auto-install accessibility service under Robolectric. Before
 * each test, a stub HTTP server on a free port serves files from a temporary folder, and the
 * update check URL is pointed at it. serve writes the version data the check reads. Each test then
 * opens the update screen from its settings entry and polls the main looper until the action
 * button shows the expected text, since the check and the download finish off the main thread. The
 * last test drives the service directly with made-up installer buttons.
 */
package com.jalvono.cloud.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.service.AutoInstallAccessibilityService;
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
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * A fresh folder for each test, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private File mFolder;
	private StubServer mServer;

	@Before
	public void setUp() throws Exception {
		mFolder = mTemp.newFolder();
		// Port 0 lets the system pick a free port, which port() reports.
		mServer = StubServer.start(0, mFolder);
		// The check URL is a static field and must be set before the update screen is created.
		UpdateActitivity.updateUrl = "http://127.0.0.1:" + mServer.port() + "/checkupdate";
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void serve(String code, String name) throws Exception {
		// Preview items are separated by "|" and shown one per line; AppName names the file a
		// download fetches.
		String props = "VersionCode=" + code + "\nVersionName=" + name + "\nPreViewInfo=修复下载|新增主题\nAppName=cloud.apk\n";
		Files.write(new File(mFolder, "update.properties").toPath(), props.getBytes(StandardCharsets.UTF_8));
	}

	/** Opens the update screen from the settings' check-for-update entry. */
	private UpdateActitivity open() {
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		settings.findViewById(R.id.Preference_CheckUpdate).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// The screen is built from the intent the settings entry started, as a user would reach
		// it.
		return Robolectric.buildActivity(UpdateActitivity.class, intent).setup().get();
	}

	private static String text(UpdateActitivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitForText(UpdateActitivity a, String expected) throws Exception {
		// Up to 500 rounds of idle plus 20 ms, about 10 seconds, so background results that are
		// posted back to the main thread get shown.
		for (int i = 0; i < 500 && !expected.equals(text(a, R.id.Preference_Update_Actor)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// On timeout, this assertion reports the text that was last shown.
		assertEquals(expected, text(a, R.id.Preference_Update_Actor));
	}

	@Test
	public void newerVersionDownloadsAndRejectsAForeignSignature() throws Exception {
		serve("2", "2.0");
		byte[] apk = new byte[300000];
		// A fixed seed gives the same 300,000 bytes on every run. They are not a package signed
		// like this app.
		new Random(1).nextBytes(apk);
		Files.write(new File(mFolder, "cloud.apk").toPath(), apk);
		UpdateActitivity update = open();
		waitForText(update, "发现可升级的新版本,点击更新");
		assertEquals("当前版本号:1 1.0", text(update, R.id.Preference_Update_CurrentVersion));
		assertEquals("最新版本号:2 2.0", text(update, R.id.Preference_Update_NewVersion));
		assertEquals("修复下载\n新增主题", text(update, R.id.Preference_Update_Preview));

		update.findViewById(R.id.Preference_Update_Actor).performClick();
		waitForText(update, "执行出错，请重试");
		// The download is saved byte for byte under the SD-card folder before the package is
		// rejected.
		assertArrayEquals(apk, Files.readAllBytes(new File(SdcardUtils.getFile(), "cloud.apk").toPath()));
		// No installer screen is started for the rejected file.
		assertNull(shadowOf(update).getNextStartedActivity());
	}

	@Test
	public void cutOrUnsizedDownloadShowsTheErrorAndASecondTapStartsNoOther() throws Exception {
		serve("2", "2.0");
		AtomicInteger requests = new AtomicInteger();
		// A second server on a free port serves the broken downloads and counts the requests it
		// gets.
		HttpServer apk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		apk.createContext("/", ex -> {
			requests.incrementAndGet();
			// For /cut the header promises 1000 bytes but only 10 are sent. A length of 0 means
			// chunked transfer with no declared size.
			ex.sendResponseHeaders(200, ex.getRequestURI().getPath().equals("/cut") ? 1000 : 0);
			ex.getResponseBody().write(new byte[10]);
			ex.close();
		});
		apk.start();
		for (String path : new String[] {"/cut", "/unsized"}) {
			UpdateActitivity update = open();
			waitForText(update, "发现可升级的新版本,点击更新");
			// The private download URL is swapped after the check, so only the download goes to
			// the broken server.
			ReflectionHelpers.setField(update, "DownloadUrl", "http://127.0.0.1:" + apk.getAddress().getPort() + path);
			update.findViewById(R.id.Preference_Update_Actor).performClick();
			// A second tap while the download runs must not start another one.
			update.findViewById(R.id.Preference_Update_ProgressBar).performClick();
			waitForText(update, "执行出错，请重试");
			// Joining makes sure the download thread has ended before the next path or the count.
			update.mDownloadThread.join();
		}
		apk.stop(0);
		// Exactly one request per path: neither second tap started a download.
		assertEquals(2, requests.get());
	}

	@Test
	public void sameVersionIsLatest() throws Exception {
		serve("1", "1.0");
		UpdateActitivity update = open();
		// Version code 1 equals the current one, so no update is offered and the button is
		// disabled.
		waitForText(update, "当前版本为最新版本");
		assertFalse(update.findViewById(R.id.Preference_Update_Actor).isEnabled());
	}

	@Test
	public void serverDownShowsTheError() throws Exception {
		// Stopping the server first makes the check itself fail.
		mServer.stop();
		UpdateActitivity update = open();
		waitForText(update, "执行出错，请重试");
		// When the check fails, no new version is shown.
		assertEquals("", text(update, R.id.Preference_Update_NewVersion));
	}

	private static AccessibilityNodeInfo button(AccessibilityNodeInfo root, String text) {
		// A clickable, enabled node with the given text, added under root so the service can find
		// it by text.
		AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
		node.setText(text);
		node.setClickable(true);
		node.setEnabled(true);
		shadowOf(root).addChild(node);
		return node;
	}

	@Test
	public void enabledServicePressesTheInstallerButtonsWhileInvoked() {
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		// Enabled services are listed as package/class component names.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"com.jalvono.cloud/" + AutoInstallAccessibilityService.class.getName());
		ImageView status = (ImageView) Robolectric.buildActivity(PreferenceActivity.class).setup().get().findViewById(R.id.Preference_AutoInstall);
		// With the service enabled, the settings row shows the on icon.
		assertEquals(R.drawable.appseller_setting_status_on, shadowOf(status.getDrawable()).getCreatedFromResId());

		AutoInstallAccessibilityService service = Robolectric.setupService(AutoInstallAccessibilityService.class);
		AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
		AccessibilityNodeInfo install = button(root, "安装"), cancel = button(root, "取消"), done = button(root, "完成");
		shadowOf(service).setRootInActiveWindow(root);
		// While the static invoke type is 0, the service clicks nothing.
		AutoInstallAccessibilityService.INVOKE_TYPE = 0;
		service.onAccessibilityEvent(AccessibilityEvent.obtain());
		assertTrue(shadowOf(install).getPerformedActions().isEmpty());
		// With type 2, the service clicks install and done once each and leaves cancel alone.
		AutoInstallAccessibilityService.INVOKE_TYPE = 2;
		service.onAccessibilityEvent(AccessibilityEvent.obtain());
		assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(install).getPerformedActions());
		assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(done).getPerformedActions());
		assertTrue(shadowOf(cancel).getPerformedActions().isEmpty());
		// The type is reset to 0 after use, so it does not carry over to later events.
		assertEquals(0, AutoInstallAccessibilityService.INVOKE_TYPE);
	}
}
