package com.jalvono.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens downloaded files and reads a download's name and size from its URL.
 */
public class DownLoadFileManager {

	private Context mContext;

	public DownLoadFileManager(Context context) {
		mContext = context;
	}

	/**
	 * Hands the file to the app that views its type (from the extension; any type if unknown).
	 */
	public void openFile(File file) {
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @return the last path segment of the URL, decoded and without its query; "download" if it has none
	 */
	public static String getDownloadFileFromUrl(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		return name == null || name.trim().isEmpty() ? "download" : name;
	}

	/**
	 * @return the Content-Length the server gives for a HEAD request, -1 on error
	 */
	public static long getFileContentLength(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(10000);
			long length = connection.getContentLengthLong();
			connection.disconnect();
			return length;
		} catch (Exception e) {
			return -1;
		}
	}
}
