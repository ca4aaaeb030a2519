package com.jalvono.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Helpers of the bookmark screens and of the browser settings.
 */
public class ApplicationUtils {

	/** Whether the external storage is mounted; if not, tells the user when showMessage. */
	public static boolean checkCardState(Context context, boolean showMessage) {
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (!mounted && showMessage) {
			Toast.makeText(context, "存储卡不可用", Toast.LENGTH_SHORT).show();
		}
		return mounted;
	}

	public static void sharePage(Activity activity, String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, url);
		activity.startActivity(Intent.createChooser(intent, "分享链接"));
	}

	public static void copyTextToClipboard(Context context, String text, String toastMessage) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
	}

	/** The favicon size of a bookmark row: 24 dp in pixels. */
	public static int getFaviconSizeForBookmarks(Context context) {
		return Math.round(24 * context.getResources().getDisplayMetrics().density);
	}

	/** The activity that opens http links by default (the system's chooser when there is none). */
	public static ActivityInfo getBrowserApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
	}

	/** Opens the system's default-apps settings (before Android 7, the chooser of an http link). */
	public static void setDefaultBrowser(Context context) {
		Intent intent = Build.VERSION.SDK_INT >= 24 ? new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS)
				: new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
