/*
 * Builds a tab's settings from the preferences held by Controller, so Controller.setPreferences
 * must be called before the first instance is made. Each loadUrl records the URL and picks the
 * user agent for it.
 */
package com.jalvono.cloud.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvono.controllers.Controller;
import com.jalvono.utils.Constants;
import com.jalvono.utils.UrlUtils;

/**
 * A browser tab: a WebView set up from the browser preferences, remembering the URL it last loaded.
 */
public class CustomWebView extends WebView {

	/**
	 * The last URL passed to loadUrl; links and redirects inside the page do not change it.
	 */
	private String mLoadedUrl;
	private String mUserAgent;

	public CustomWebView(Context context) {
		super(context);
		SharedPreferences prefs = Controller.getInstance().getPreferences();
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(prefs.getBoolean("BrowserEnableJavascript", true));
		settings.setLoadsImagesAutomatically(prefs.getBoolean("BrowserEnableImages", true));
		settings.setUseWideViewPort(prefs.getBoolean("BrowserUseWideViewPort", true));
		settings.setLoadWithOverviewMode(prefs.getBoolean("BrowserLoadWithOverview", false));
		settings.setSaveFormData(prefs.getBoolean("BrowserEnableFormData", true));
		settings.setSavePassword(prefs.getBoolean("BrowserEnablePasswords", true));
		// The stored string must name a ZoomDensity constant (FAR, MEDIUM or CLOSE), because
		// valueOf throws IllegalArgumentException for any other string.
		settings.setDefaultZoom(WebSettings.ZoomDensity.valueOf(prefs.getString("DefaultZoomLevel", WebSettings.ZoomDensity.MEDIUM.toString())));
		mUserAgent = prefs.getString("BrowserUserAgent", Constants.USER_AGENT_DEFAULT);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// CookieManager is app-wide, so the preference read by the most recently built tab applies
		// to every tab.
		CookieManager.getInstance().setAcceptCookie(prefs.getBoolean("BrowserEnableCookies", true));
	}

	@Override
	public void loadUrl(String url) {
		mLoadedUrl = url;
		// Sites of the mobile view list always get the mobile user agent.
		getSettings().setUserAgentString(UrlUtils.checkInMobileViewUrlList(getContext(), url) ? Constants.USER_AGENT_DEFAULT : mUserAgent);
		// The user agent is set before super.loadUrl so that this request already uses it.
		super.loadUrl(url);
	}

	public String getLoadedUrl() {
		return mLoadedUrl;
	}
}
