package com.jalvono.utils;

import android.os.Environment;

import java.io.File;

/**
 * The default download folder on the external storage.
 */
public class SdcardUtils {

	/**
	 * @return the folder "download" of the external storage, created if missing
	 */
	public static File getFile() {
		File folder = new File(Environment.getExternalStorageDirectory(), "download");
		folder.mkdirs();
		return folder;
	}
}
