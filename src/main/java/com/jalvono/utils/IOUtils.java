package com.jalvono.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network reads and the folder of the bookmarks/history backups.
 */
public class IOUtils {

	/**
	 * The body of an HTTP GET of url, read as UTF-8. The second argument is not used.
	 */
	public static String readParse(String url, String params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** The backup folder on the external storage, created if missing. */
	public static File getBookmarksExportFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "jalvono/bookmarks-exports");
		folder.mkdirs();
		return folder;
	}

	/** The names of the backup files, sorted (oldest first, as they are named by date). */
	public static List<String> getExportedBookmarksFileList() {
		List<String> result = new ArrayList<String>();
		for (File file : getBookmarksExportFolder().listFiles()) {
			result.add(file.getName());
		}
		Collections.sort(result);
		return result;
	}

	public static void clearExportedBookmarksFileList() {
		for (File file : getBookmarksExportFolder().listFiles()) {
			file.delete();
		}
	}
}
