package com.jalvono.model.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the bookmarks/history screen, titled for its PagerSlidingTabStrip.
 */
public class BookmarksHistoryAdapter extends FragmentPagerAdapter {
	private static final String[] TITLES = {"书签", "历史"};
	private List<Fragment> mFragments;

	public BookmarksHistoryAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
