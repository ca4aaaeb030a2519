package com.jalvono.cloud.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.fragments.BookmarkListFragment;
import com.jalvono.cloud.activities.fragments.HistoryListFragment;
import com.jalvono.model.adapters.BookmarksHistoryAdapter;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class BookmarksHistoryActivity extends FragmentActivity {
    private View.OnClickListener mClickListener;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static FragmentActivity Instance = null;
    private BookmarkListFragment bookmarkListFragment;
    private HistoryListFragment historyListFragment;
    private TextView mBackBtn;
    private PagerSlidingTabStrip mPagerSlidingTab;
    private ViewPager mViewPager;
    private BookmarksHistoryAdapter mFragmentAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.Instance = this;

        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.bookmarks_history_activity);
        mBackBtn = (TextView) findViewById(R.id.CurrentTitleBar_BackTitle);
        mBackBtn.setText("书签/历史");
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 主题没有操作栏，点击图标打开菜单（添加书签、排序方式）
        findViewById(R.id.BookmarksHistory_Menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // List order fixes the tabs: index 0 is bookmarks and 1 is history, so setCurrentItem(0)
        // opens bookmarks.
        List<Fragment> mFragmentList = new ArrayList<Fragment>();
        bookmarkListFragment = new BookmarkListFragment();
        historyListFragment = new HistoryListFragment();
        mFragmentList.add(bookmarkListFragment);
        mFragmentList.add(historyListFragment);

        mFragmentAdapter = new BookmarksHistoryAdapter(fm, mFragmentList);

        mViewPager = (ViewPager) findViewById(R.id.Bookmarks_Viewpager);
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.setCurrentItem(0);

        mPagerSlidingTab = (PagerSlidingTabStrip) findViewById(R.id.BookMark_Slider);

        // Converts 4 dp to pixels. For example, at density 2.0 this gives 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);

        mPagerSlidingTab.setIndicatorColor(Color.WHITE);
        mPagerSlidingTab.setIndicatorHeight(6);
        mPagerSlidingTab.setShouldExpand(true);
        mPagerSlidingTab.setTextColor(Color.WHITE);
        mPagerSlidingTab.setDividerColor(getResources().getColor(R.color.custom_skyblue));
        // The pager already has its adapter by this point, and the strip reads its tabs from it.
        mPagerSlidingTab.setViewPager(mViewPager);

    }
}
