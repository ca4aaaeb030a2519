package com.jalvono.utils;

/**
 * Values shared by the browser, its settings and its downloads.
 */
public class Constants {

	public static final String USER_AGENT_DEFAULT = "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
	public static final String USER_AGENT_DESKTOP = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
	public static final String USER_AGENT_IOS = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1";

	/** A search pattern: the encoded terms replace %s. */
	public static final String URL_SEARCH_BAIDU = "https://www.baidu.com/s?wd=%s";

	/** The key of the download folder in the "DownloadQuerySettings" preferences. */
	public static final String PREFERENCE_DOWNLOAD_PATH = "DefaultDownloadPath";
}
