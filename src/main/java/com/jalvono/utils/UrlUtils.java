/*
 * Helpers that turn typed text into loadable addresses: telling URLs from search terms, filling a
 * stored search URL pattern, adding a default scheme, and matching pages against the mobile-view
 * list.
 */
package com.jalvono.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalvono.controllers.Controller;

import java.net.URLEncoder;
import java.util.Iterator;

public class UrlUtils {

    public static boolean isUrl(String url) {
        // Any text with a dot counts as a URL, so "a.b c" is one.
        return url.equals("about:blank") || url.equals("about:start") || url.contains(".");
    }

    public static String getSearchUrl(Context context, String searchTerms) {
        try {
            // If encoding fails, the raw terms are used as they are.
            searchTerms = URLEncoder.encode(searchTerms, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String currentSearchUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("GeneralSearchUrl", Constants.URL_SEARCH_BAIDU);

        // The stored pattern needs one %s slot; terms "a b" fill it as "a+b".
        return String.format(currentSearchUrl, searchTerms);
    }

    public static String checkUrl(String url) {
         if (url != null && url.length() > 0) {
            if (!url.startsWith("http://") &&
                    !url.startsWith("https://") &&
                    !url.startsWith("file://") &&
                    !url.startsWith("about:blank") &&
                    !url.startsWith("about:start")) {
                url = "http://" + url;
            }
        }
        return url;
    }

    public static boolean checkInMobileViewUrlList(Context context, String mCurrentUrl) {
        boolean result = false;
        if (mCurrentUrl != null) {
            Iterator<String> iter = Controller.getInstance().getMobileViewUrlList(context).iterator();

            // Stops at the first list entry that is a substring of the URL.
            while (iter.hasNext() && !result) {
                String url = iter.next();
                if (mCurrentUrl.contains(url)) {
                    result = true;
                }
            }
        }
        return result;
    }
}
