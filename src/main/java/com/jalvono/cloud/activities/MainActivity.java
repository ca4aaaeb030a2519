/*
 * Keeps the browser's tabs as CustomWebView objects in the list held by Controller and shows one
 * of them, mCurrentWebView, in the web container under the address bar. Tabs are added with
 * addNewTab, shown with showSpecalView and closed with removeSpecialTab or removeAllTabs; each of
 * these changes the shared list first and then the displayed view. The SwitcherLayout overlay and
 * the card pager both read that same list. The page shrinks into the overlay and grows back out of
 * it through zoomWebContainer. Finished pages go to history, and preferences decide what flings
 * and the volume keys do.
 */
package com.jalvono.cloud.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.cardswitcher.QsFragmentAdapter;
import com.jalvono.cloud.activities.cardswitcher.QsPagerTransformer;
import com.jalvono.cloud.activities.cardswitcher.Util;
import com.jalvono.cloud.activities.switcher.SwitcherActivity;
import com.jalvono.cloud.activities.switcher.SwitcherLayout;
import com.jalvono.cloud.components.CustomWebView;
import com.jalvono.cloud.customView.MyIndicator;
import com.jalvono.cloud.runnables.RequestFileRunnable;
import com.jalvono.controllers.Controller;
import com.jalvono.events.OnExpandingClickListener;
import com.jalvono.providers.BookmarksProviderWrapper;
import com.jalvono.utils.AnimationManager;
import com.jalvono.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览器主界面：地址栏、当前标签页和三种标签切换方式（浮层、切换界面、卡片）。
 */
public class MainActivity extends FragmentActivity implements OnExpandingClickListener {

	/**
	 * Request code for the bookmarks and history screen; onActivityResult acts only on results
	 * carrying it.
	 */
	private static final int REQUEST_BOOKMARKS = 1;

	/**
	 * Set in onCreate; MyHorizontalScrollView reads mCurrentWebView through it to choose which
	 * item to select.
	 */
	public static MainActivity INSTANCE = null;

	/**
	 * Within this class it is assigned only in showSpecalView, so it is always a tab that was in
	 * the list when it was shown.
	 */
	public CustomWebView mCurrentWebView;

	private SharedPreferences mPreferences;
	private String mHomePage;
	private EditText mUrlText;
	private View mTopBar;
	private ViewGroup mWebContainer;
	private View mTabsButton;
	private SwitcherLayout mSwitcher;
	private View mCardsContainer;
	private ViewPager mCardPager;
	private MyIndicator mCardIndicator;
	private QsFragmentAdapter mCardAdapter;
	private GestureDetector mGestureDetector;

	/**
	 * One client is shared by every tab. Each finished page is written to history, but only the
	 * tab on screen updates the address bar, so a background tab never overwrites it.
	 */
	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			BookmarksProviderWrapper.updateHistory(getContentResolver(), view.getTitle(), url);
			if (view == mCurrentWebView) {
				mUrlText.setText(url);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Controller must hold the preferences before any CustomWebView is built, because the
		// constructor reads them from Controller; the addNewTab at the end of onCreate depends on
		// this order.
		Controller.getInstance().setPreferences(mPreferences);
		// Tabs left by an earlier instance belong to its context.
		Controller.getInstance().getWebViewList().clear();
		setContentView(R.layout.main);

		mUrlText = (EditText) findViewById(R.id.Main_UrlText);
		mTopBar = findViewById(R.id.Main_TopBar);
		mWebContainer = (ViewGroup) findViewById(R.id.Main_WebContainer);
		mSwitcher = (SwitcherLayout) findViewById(R.id.Main_Switcher);
		mCardsContainer = findViewById(R.id.Main_CardsContainer);
		mCardPager = (ViewPager) findViewById(R.id.Main_CardPager);
		mCardIndicator = (MyIndicator) findViewById(R.id.Main_CardIndicator);
		mCardPager.setPageTransformer(false, new QsPagerTransformer());
		Util.setupPager(mCardPager);

		final View.OnClickListener go = v -> loadUrl(mUrlText.getText().toString());
		findViewById(R.id.Main_Go).setOnClickListener(go);
		mUrlText.setOnEditorActionListener((v, actionId, event) -> {
			// IME actions arrive with a null event, while the Enter key sends both a down and an
			// up event; accepting only null or ACTION_DOWN loads the page once per press, and
			// returning true consumes both.
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) go.onClick(v);
			return true;
		});
		findViewById(R.id.Main_NewTab).setOnClickListener(v -> addNewTab());
		mTabsButton = findViewById(R.id.Main_Tabs);
		mTabsButton.setOnClickListener(v -> showSwitcher());
		findViewById(R.id.Main_TabScreen).setOnClickListener(v -> startActivity(new Intent(this, SwitcherActivity.class)));
		findViewById(R.id.Main_Cards).setOnClickListener(v -> showCards());
		findViewById(R.id.Main_Bookmarks).setOnClickListener(
				v -> startActivityForResult(new Intent(this, BookmarksHistoryActivity.class), REQUEST_BOOKMARKS));
		findViewById(R.id.Main_AddBookmark).setOnClickListener(v -> {
			Intent i = new Intent(this, BookmarkEditActivity.class);
			i.putExtra("EXTRA_ID_BOOKMARK_TITLE", mCurrentWebView.getTitle());
			i.putExtra("EXTRA_ID_BOOKMARK_URL", mCurrentWebView.getUrl());
			startActivity(i);
		});
		findViewById(R.id.Main_Downloads).setOnClickListener(v -> startActivity(new Intent(this, DownloadsListActivity.class)));
		findViewById(R.id.Main_Settings).setOnClickListener(v -> startActivity(new Intent(this, PreferenceActivity.class)));
		findViewById(R.id.Main_CardNewTab).setOnClickListener(v -> {
			hideCards();
			addNewTab();
		});
		findViewById(R.id.Main_CardCloseAll).setOnClickListener(v -> {
			hideCards();
			removeAllTabs();
		});
		findViewById(R.id.Main_CardBack).setOnClickListener(v -> hideCards());

		// A fling switches tabs only when the preference is "fling" or "both" and the horizontal
		// speed is more than twice the vertical. For example, velocityX -3000 with velocityY 1000
		// passes (3000 > 2000) and moves to the next tab, while velocityX 1500 with velocityY 1000
		// is ignored.
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				String method = mPreferences.getString("GeneralSwitchTabMethod", "buttons");
				if ((method.equals("fling") || method.equals("both")) && Math.abs(velocityX) > 2 * Math.abs(velocityY)) {
					switchTab(velocityX < 0 ? 1 : -1);
					return true;
				}
				return false;
			}
		});

		// Must run before the first addNewTab, which falls back to mHomePage; mCurrentWebView is
		// still null here, so this call only reads the preference.
		InitCustomHomePage();
		String url = getIntent().getDataString();
		addNewTab(url != null ? url : mHomePage);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent without a data URL leaves the tabs unchanged.
		if (intent.getDataString() != null) {
			addNewTab(intent.getDataString());
		}
	}

	/** Reads the home page; the current tab follows it when it still shows the old one. */
	public void InitCustomHomePage() {
		// The comparison uses getLoadedUrl, the last URL passed to loadUrl, not the page the tab
		// shows after links or redirects. For example, if the home page changes from about:start
		// and the current tab's last load was about:start, that tab loads the new home page.
		String old = mHomePage;
		mHomePage = mPreferences.getString("GeneralHomePage", "about:start");
		if (mCurrentWebView != null && old.equals(mCurrentWebView.getLoadedUrl())) {
			mCurrentWebView.loadUrl(mHomePage);
		}
	}

	/** Loads an address, or searches for any other text, in the current tab. */
	public void loadUrl(String text) {
		text = text.trim();
		// UrlUtils decides whether the trimmed text is an address to normalise or a query to turn
		// into a search URL.
		openUrl(UrlUtils.isUrl(text) ? UrlUtils.checkUrl(text) : UrlUtils.getSearchUrl(this, text));
	}

	/** Loads a URL as given in the current tab. */
	private void openUrl(String url) {
		mCurrentWebView.loadUrl(url);
		// The bar shows the requested URL at once; onPageFinished later replaces it with the URL
		// that actually finished loading.
		mUrlText.setText(url);
	}

	public void addNewTab() {
		addNewTab(mHomePage);
	}

	/**
	 * The touch listener feeds the fling detector and returns false, so the WebView still scrolls.
	 * Downloads run RequestFileRunnable on a new thread. The tab is appended to the list and shown
	 * before openUrl, because openUrl loads into mCurrentWebView.
	 */
	public void addNewTab(String url) {
		CustomWebView webView = new CustomWebView(this);
		webView.setWebViewClient(mWebViewClient);
		webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimetype, contentLength) ->
				new Thread(new RequestFileRunnable(MainActivity.this, downloadUrl)).start());
		webView.setOnTouchListener((v, event) -> {
			mGestureDetector.onTouchEvent(event);
			return false;
		});
		Controller.getInstance().getWebViewList().add(webView);
		showSpecalView(webView, false);
		openUrl(url);
	}

	/** Shows the given tab; views that are no longer tabs are ignored. */
	public void showSpecalView(View webView, boolean anim) {
		if (!Controller.getInstance().getWebViewList().contains(webView)) {
			return;
		}
		mCurrentWebView = (CustomWebView) webView;
		// The container holds at most one tab at a time.
		mWebContainer.removeAllViews();
		mWebContainer.addView(webView);
		mUrlText.setText(mCurrentWebView.getUrl());
		if (anim) {
			webView.startAnimation(AnimationManager.getInstance().getShowAlphaAnimation());
		}
	}

	public void showSpecalViewOfSelfAnim(View webView, int width, int height, int left, int top) {
		showSpecalView(webView, false);
		// The page is drawn full size, then grows out of the given screen rect back to its place.
		zoomWebContainer(new Rect(left, top, left + width, top + height), false, null);
	}

	/** Closes the overlay and the cards, showing the tab grow out of the picture at rect. */
	public void showSpecalView_ForCardHide2(View webView, Rect rect) {
		// The overlay is hidden and the cards closed before the tab is shown; the switcher's start
		// and OK callbacks bracket the grow animation.
		mSwitcher.setVisibility(View.GONE);
		hideCards();
		showSpecalView(webView, false);
		mSwitcher.OnAnimateFromSmallToBigStart();
		zoomWebContainer(rect, false, () -> mSwitcher.OnAnimateFromSmallToBigOK());
	}

	public void removeSpecialTab(View webView) {
		List<CustomWebView> tabs = Controller.getInstance().getWebViewList();
		int index = tabs.indexOf(webView);
		if (index < 0) {
			return;
		}
		// The previous neighbour takes over: with tabs [A, B, C], removing the current B at index
		// 1 shows A, and removing A at index 0 shows the new index 0, B. Removing the last tab
		// adds a fresh home tab, so the list never stays empty, and removing a tab that is not on
		// screen changes nothing visible. The view is destroyed only after its replacement is
		// shown.
		tabs.remove(index);
		if (tabs.isEmpty()) {
			addNewTab();
		} else if (webView == mCurrentWebView) {
			showSpecalView(tabs.get(Math.max(0, index - 1)), false);
		}
		((WebView) webView).destroy();
	}

	public void removeAllTabs() {
		List<CustomWebView> tabs = Controller.getInstance().getWebViewList();
		// The old views are copied so they can be destroyed after the new home tab has been added
		// and has replaced them in the container.
		List<CustomWebView> old = new ArrayList<CustomWebView>(tabs);
		tabs.clear();
		addNewTab();
		for (CustomWebView webView : old) {
			webView.destroy();
		}
	}

	private void switchTab(int step) {
		List<CustomWebView> tabs = Controller.getInstance().getWebViewList();
		// Adding size keeps the sum non-negative before the modulo, so switching wraps both ways;
		// with 3 tabs and the current tab at 0, step -1 gives (0 - 1 + 3) % 3 = 2.
		int index = (tabs.indexOf(mCurrentWebView) + step + tabs.size()) % tabs.size();
		showSpecalView(tabs.get(index), true);
	}

	/** Opens the tab overlay: the page shrinks to the overlay's center picture. */
	private void showSwitcher() {
		// The overlay's content is filled and prepared before it becomes visible; the target rect
		// is computed from the container's current size.
		mSwitcher.UpdateUIContent();
		mSwitcher.OnPreShow();
		mSwitcher.setVisibility(View.VISIBLE);
		final Rect rect = mSwitcher.GetMiddleImageRect(mWebContainer.getWidth(), mWebContainer.getHeight());
		mSwitcher.OnAnimateFromBigToSmallStart();
		zoomWebContainer(rect, true, () -> mSwitcher.OnAnimateFromBigToSmallOK(rect));
	}

	/** Animates the page between full size and the screen rect, then runs end. */
	private void zoomWebContainer(Rect rect, boolean shrink, Runnable end) {
		// Any running animation is cancelled and the container is reset to identity with a
		// top-left pivot, so the rect maths starts from its unscaled place. For a container of
		// 1080x1920 at (0, 200) and a rect of (270, 600, 810, 1560), the scale is 0.5 on both
		// axes, dx is 270 and dy is 400.
		mWebContainer.animate().cancel();
		mWebContainer.setPivotX(0);
		mWebContainer.setPivotY(0);
		mWebContainer.setScaleX(1);
		mWebContainer.setScaleY(1);
		mWebContainer.setTranslationX(0);
		mWebContainer.setTranslationY(0);
		int[] location = new int[2];
		mWebContainer.getLocationOnScreen(location);
		float scaleX = (float) rect.width() / mWebContainer.getWidth();
		float scaleY = (float) rect.height() / mWebContainer.getHeight();
		float dx = rect.left - location[0];
		float dy = rect.top - location[1];
		// Growing jumps to the rect first and then animates back to identity; shrinking animates
		// from identity to the rect.
		if (!shrink) {
			mWebContainer.setScaleX(scaleX);
			mWebContainer.setScaleY(scaleY);
			mWebContainer.setTranslationX(dx);
			mWebContainer.setTranslationY(dy);
			scaleX = scaleY = 1;
			dx = dy = 0;
		}
		mWebContainer.animate().scaleX(scaleX).scaleY(scaleY).translationX(dx).translationY(dy).setDuration(250)
				.withEndAction(end);
	}

	private void showCards() {
		List<CustomWebView> tabs = Controller.getInstance().getWebViewList();
		// The adapter is built over the live tab list each time the cards open, and the current
		// tab's card is selected.
		mCardAdapter = new QsFragmentAdapter(getSupportFragmentManager(), tabs);
		mCardPager.setAdapter(mCardAdapter);
		mCardPager.setCurrentItem(tabs.indexOf(mCurrentWebView));
		mCardIndicator.setViewPager(mCardPager);
		mCardsContainer.setVisibility(View.VISIBLE);
	}

	private void hideCards() {
		mCardsContainer.setVisibility(View.GONE);
		// The adapter is detached so the pager drops its pages while the cards are hidden.
		mCardPager.setAdapter(null);
	}

	@Override
	public void onConfirmClick(CustomWebView w, Rect windowRect) {
		showSpecalView_ForCardHide2(w, windowRect);
	}

	@Override
	public void onCloseBtnClick(CustomWebView w) {
		// The count is taken before removal so that closing the only tab, which makes
		// removeSpecialTab add a replacement, can be detected.
		int count = Controller.getInstance().getWebViewList().size();
		removeSpecialTab(w);
		// The adapter shares the tab list: a replacement tab needs its card before the pager refreshes.
		if (count == 1) {
			mCardAdapter.add();
		}
		mCardAdapter.remove(w);
		// Moves without animation to wherever the shown tab now sits in the list.
		mCardPager.setCurrentItem(Controller.getInstance().getWebViewList().indexOf(mCurrentWebView), false);
	}

	/** Shows the overlay again, e.g. after a rotation closed it. */
	public void PerformmNewTabButtonClickOnUIChanged() {
		// Runs the tabs button's listener, which calls showSwitcher.
		mTabsButton.performClick();
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public int getStatusBarHeight() {
		// Looks up the system's status bar dimension and gives 0 when the resource is absent.
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	public int getTopBarHeight() {
		// Gives 0 until the bar has been laid out.
		return mTopBar.getHeight();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			boolean up = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
			// With "DEFAULT" or any unknown value, the key falls through to super and keeps its
			// usual behaviour. In SWITCH_TABS, volume up goes to the previous tab; in HISTORY, it
			// goes forward.
			switch (mPreferences.getString("GeneralVolumeKeysBehaviour", "DEFAULT")) {
			case "ZOOM":
				if (up) mCurrentWebView.zoomIn(); else mCurrentWebView.zoomOut();
				return true;
			case "SCROLL":
				if (up) mCurrentWebView.pageUp(false); else mCurrentWebView.pageDown(false);
				return true;
			case "SWITCH_TABS":
				switchTab(up ? -1 : 1);
				return true;
			case "HISTORY":
				if (up) mCurrentWebView.goForward(); else mCurrentWebView.goBack();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the overlay, then the cards, then steps back in the page history;
			// only when none of these apply does super handle it.
			if (mSwitcher.getVisibility() == View.VISIBLE) {
				mSwitcher.finishMeByAnim(true);
				return true;
			} else if (mCardsContainer.getVisibility() == View.VISIBLE) {
				hideCards();
				return true;
			} else if (mCurrentWebView.canGoBack()) {
				mCurrentWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_BOOKMARKS && resultCode == RESULT_OK) {
			String url = data.getStringExtra("EXTRA_ID_URL");
			// When the new-tab flag is false or absent, the URL replaces the current tab's page.
			if (data.getBooleanExtra("EXTRA_ID_NEW_TAB", false)) {
				addNewTab(url);
			} else {
				openUrl(url);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// When the preference has never been set, the cache is cleared; passing true also removes
		// the disk cache files.
		if (mPreferences.getBoolean("PrivacyClearCacheOnExit", true)) {
			mCurrentWebView.clearCache(true);
		}
		super.onDestroy();
	}
}
