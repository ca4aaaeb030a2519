package com.jalvono.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void dotsAndAboutPagesAreAddresses() {
		assertTrue(UrlUtils.isUrl("foo.bar"));
		assertTrue(UrlUtils.isUrl("about:blank"));
		assertTrue(UrlUtils.isUrl("about:start"));
		assertFalse(UrlUtils.isUrl("hello world"));
	}

	@Test
	public void checkUrlAddsHttpOnlyWhenNoSchemeIsKnown() {
		assertEquals("http://foo.bar", UrlUtils.checkUrl("foo.bar"));
		assertEquals("https://foo.bar", UrlUtils.checkUrl("https://foo.bar"));
		assertEquals("file:///sdcard/a.html", UrlUtils.checkUrl("file:///sdcard/a.html"));
		assertEquals("about:start", UrlUtils.checkUrl("about:start"));
		assertEquals("", UrlUtils.checkUrl(""));
	}

	@Test
	public void searchUsesTheStoredPatternWithEncodedTerms() {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("GeneralSearchUrl", "https://search.example/?q=%s&x=1").commit();
		assertEquals("https://search.example/?q=a+b%26c&x=1", UrlUtils.getSearchUrl(context, "a b&c"));
	}

	@Test
	public void mobileViewListMatchesPartsOfTheUrl() {
		assertFalse(UrlUtils.checkInMobileViewUrlList(context, "http://m.example.com/a"));
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("MobileViewUrlList", "m.example.com\n other.org ").commit();
		assertTrue(UrlUtils.checkInMobileViewUrlList(context, "http://m.example.com/a"));
		assertTrue(UrlUtils.checkInMobileViewUrlList(context, "https://www.other.org/"));
		assertFalse(UrlUtils.checkInMobileViewUrlList(context, "http://example.com/"));
		assertFalse(UrlUtils.checkInMobileViewUrlList(context, null));
	}
}
