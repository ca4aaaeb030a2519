package com.jalvono.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvono.cloud.components.CustomWebView;
import com.jalvono.model.items.DownloadItem;
import com.jalvono.model.items.DownloadItemModel;
import com.jalvono.providers.DownloadProviderWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state the screens share: the browser preferences, the open tabs and the downloads.
 */
public final class Controller {

	private static Controller INSTANCE = null;

	private SharedPreferences mPreferences = null;
	private List<CustomWebView> mWebViewList = new ArrayList<CustomWebView>();
	private List<DownloadItem> mDownloadList = new ArrayList<DownloadItem>();

	public static Controller getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Controller();
		}
		return INSTANCE;
	}

	private Controller() {
	}

	public SharedPreferences getPreferences() {
		return mPreferences;
	}

	public void setPreferences(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	public List<CustomWebView> getWebViewList() {
		return mWebViewList;
	}

	public List<DownloadItem> getDownloadList() {
		return mDownloadList;
	}

	public void addToDownload(DownloadItem item) {
		mDownloadList.add(item);
	}

	public void clearAllDownloads() {
		mDownloadList.clear();
	}

	/**
	 * Matches the list to the DownloadHistory records: items still running stay, records not in the
	 * list are added, items whose record is gone are dropped.
	 */
	public void initDownloadList(Context context) {
		List<DownloadItemModel> records = DownloadProviderWrapper.getAllDownloadHistroy(context.getContentResolver(), Integer.MAX_VALUE);
		if (records == null) {
			return;
		}
		List<DownloadItem> result = new ArrayList<DownloadItem>();
		for (DownloadItemModel model : records) {
			DownloadItem found = null;
			for (DownloadItem item : mDownloadList) {
				if (item.getmID() != null && item.getmID() == model.getID()) {
					found = item;
				}
			}
			result.add(found != null ? found : new DownloadItem(context, model));
		}
		for (DownloadItem item : mDownloadList) {
			if (item.getmID() == null && !result.contains(item)) {
				result.add(item);
			}
		}
		mDownloadList.clear();
		mDownloadList.addAll(result);
	}

	/**
	 * The URLs that are always shown in their mobile version: the "MobileViewUrlList" setting, one
	 * entry per line. Empty by default.
	 */
	public List<String> getMobileViewUrlList(Context context) {
		List<String> result = new ArrayList<String>();
		String list = android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("MobileViewUrlList", "");
		for (String url : list.split("\n")) {
			if (url.trim().length() > 0) {
				result.add(url.trim());
			}
		}
		return result;
	}
}
