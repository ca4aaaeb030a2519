package com.jalvono.cloud.activities.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.MainActivity;
import com.jalvono.cloud.activities.cardswitcher.QsFragmentAdapter;
import com.jalvono.cloud.activities.cardswitcher.QsPagerTransformer;
import com.jalvono.cloud.activities.cardswitcher.Util;
import com.jalvono.cloud.components.CustomWebView;
import com.jalvono.cloud.customView.MyIndicator;
import com.jalvono.controllers.Controller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitcherTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private List<CustomWebView> tabs;

    @Before
    public void openThreeTabs() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        MainActivity.INSTANCE.addNewTab();
        MainActivity.INSTANCE.addNewTab();
        tabs = Controller.getInstance().getWebViewList();
        assertEquals(3, tabs.size());
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the option popup, taps 关闭所有 and checks that one new tab replaced all. */
    private void closeAll(View root) {
        List<CustomWebView> old = new ArrayList<>(tabs);
        click(root, R.id.img_tab_option);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(pop.getContentView(), R.id.tab_more_item_close_all);
        assertEquals(1, tabs.size());
        assertFalse(old.contains(tabs.get(0)));
        assertSame(tabs.get(0), main.mCurrentWebView);
    }

    @Test
    public void overlayPicksClosesAndOpensTabs() {
        View overlay = main.findViewById(R.id.Main_Switcher);
        ViewGroup strip = overlay.findViewById(R.id.imageContainer);
        View preview = overlay.findViewById(R.id.image_curselview);
        click(main.findViewById(android.R.id.content), R.id.Main_Tabs);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(3, strip.getChildCount());
        assertSame(tabs.get(2), preview.getTag());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.tab_closebutton).getVisibility());

        strip.getChildAt(0).performClick();
        click(overlay, R.id.image_curselview);
        assertSame(tabs.get(0), main.mCurrentWebView);
        assertEquals(View.GONE, overlay.getVisibility());

        click(main.findViewById(android.R.id.content), R.id.Main_Tabs);
        CustomWebView first = tabs.get(0);
        click(overlay, R.id.tab_closebutton);
        assertEquals(2, tabs.size());
        assertFalse(tabs.contains(first));
        assertEquals(2, strip.getChildCount());

        click(overlay, R.id.img_tab_new_tab);
        assertEquals(3, tabs.size());
        assertSame(tabs.get(2), main.mCurrentWebView);
        assertEquals(View.GONE, overlay.getVisibility());

        click(main.findViewById(android.R.id.content), R.id.Main_Tabs);
        closeAll(overlay);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    private SwitcherActivity openTabScreen() {
        click(main.findViewById(android.R.id.content), R.id.Main_TabScreen);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SwitcherActivity.class, intent).setup().get();
    }

    @Test
    public void tabScreenPicksClosesAndOpensTabs() {
        SwitcherActivity screen = openTabScreen();
        View root = screen.getWindow().getDecorView();
        ((ViewGroup) screen.findViewById(R.id.imageContainer)).getChildAt(1).performClick();
        click(root, R.id.image_curselview);
        assertSame(tabs.get(1), main.mCurrentWebView);
        assertTrue(screen.isFinishing());

        screen = openTabScreen();
        root = screen.getWindow().getDecorView();
        CustomWebView current = main.mCurrentWebView;
        click(root, R.id.tab_closebutton);
        assertEquals(2, tabs.size());
        assertFalse(tabs.contains(current));
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.imageContainer)).getChildCount());

        click(root, R.id.img_tab_new_tab);
        assertEquals(3, tabs.size());
        assertSame(tabs.get(2), main.mCurrentWebView);
        assertTrue(screen.isFinishing());

        screen = openTabScreen();
        closeAll(screen.getWindow().getDecorView());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardsPickCloseAndOpenTabs() {
        View content = main.findViewById(android.R.id.content);
        View cards = main.findViewById(R.id.Main_CardsContainer);
        ViewPager pager = main.findViewById(R.id.Main_CardPager);
        MyIndicator indicator = main.findViewById(R.id.Main_CardIndicator);
        click(content, R.id.Main_Cards);
        QsFragmentAdapter adapter = (QsFragmentAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(2, pager.getCurrentItem());

        shadowOf(indicator).clearWasInvalidated();
        pager.setCurrentItem(1, false);
        assertTrue(shadowOf(indicator).wasInvalidated());

        adapter.getItem(1).performClickShowMe();
        assertSame(tabs.get(1), main.mCurrentWebView);
        assertEquals(View.GONE, cards.getVisibility());

        click(content, R.id.Main_Cards);
        adapter = (QsFragmentAdapter) pager.getAdapter();
        CustomWebView first = tabs.get(0);
        click(adapter.getItem(0).getView(), R.id.Switch_Front_Layout_Close);
        assertEquals(2, tabs.size());
        assertFalse(tabs.contains(first));
        assertEquals(2, adapter.getCount());
        assertEquals(0, pager.getCurrentItem());

        List<CustomWebView> old = new ArrayList<>(tabs);
        click(content, R.id.Main_CardCloseAll);
        assertEquals(1, tabs.size());
        assertFalse(old.contains(tabs.get(0)));
        assertEquals(View.GONE, cards.getVisibility());

        click(content, R.id.Main_Cards);
        click(content, R.id.Main_CardNewTab);
        assertEquals(2, tabs.size());
        assertSame(tabs.get(1), main.mCurrentWebView);
        assertEquals(View.GONE, cards.getVisibility());
    }

    /** Cards opened after the activity is recreated show its new tab. */
    @Test
    public void cardsOpenAfterTheActivityIsRecreated() {
        click(main.findViewById(android.R.id.content), R.id.Main_Cards);
        main = controller.recreate().get();
        click(main.findViewById(android.R.id.content), R.id.Main_Cards);
        ViewPager pager = main.findViewById(R.id.Main_CardPager);
        ((QsFragmentAdapter) pager.getAdapter()).getItem(0).performClickShowMe();
        assertSame(tabs.get(0), main.mCurrentWebView);
        assertEquals(View.GONE, main.findViewById(R.id.Main_CardsContainer).getVisibility());
    }

    /** In landscape the overlay's card leaves 16% of the long screen side on its left. */
    @Test
    public void overlayCardFitsTheLandscapeScreen() {
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        click(main.findViewById(android.R.id.content), R.id.Main_Tabs);
        int width = main.getResources().getDisplayMetrics().widthPixels;
        assertEquals((int) (width * 0.16f), (int) main.findViewById(R.id.middleFrameLayout).getX());
    }

    @Test(expected = IllegalStateException.class)
    public void indicatorNeedsAnAdapter() {
        new MyIndicator(main).setViewPager(new ViewPager(main));
    }

    @Test
    public void cardsShrinkAwayFromTheCentre() {
        View page = new View(main);
        QsPagerTransformer transformer = new QsPagerTransformer();
        transformer.transformPage(page, 0);
        assertEquals(0.9f, page.getScaleX(), 1e-6f);
        transformer.transformPage(page, -0.5f);
        assertEquals(0.85f, page.getScaleY(), 1e-6f);
        transformer.transformPage(page, 3);
        assertEquals(0.8f, page.getScaleX(), 1e-6f);
    }

    @Test
    public void defaultRectIsComputedOnce() {
        Util.imageRect = null;
        assertEquals(new Rect(150, 480, 850, 1900), Util.getDefaultRect(1000, 2000));
        assertEquals(new Rect(150, 480, 850, 1900), Util.getDefaultRect(500, 500));
    }
}
