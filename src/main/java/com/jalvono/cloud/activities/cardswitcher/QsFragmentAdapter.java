/*
 * Feeds the card switcher's pager one QsContainFragment per web view. The fragments live in a map
 * built in the constructor, so the same fragment is reused whenever the pager asks for a position.
 * mData is the caller's own list: remove shrinks it, while both add methods expect the caller to
 * have inserted the new web view already. Every change ends in notifyDataSetChanged, and
 * getItemPosition then makes the pager rebuild all pages.
 */
package com.jalvono.cloud.activities.cardswitcher;

import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalvono.cloud.components.CustomWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QsFragmentAdapter extends FragmentStatePagerAdapter {
    List<CustomWebView> mData;
    Map<CustomWebView, QsContainFragment> FragmentsMap = new HashMap<>();

    public QsFragmentAdapter(FragmentManager fm, List<CustomWebView> data) {
        super(fm);
        mData = data;
        for (int i = 0; i < mData.size(); i++) {
            CustomWebView temp = mData.get(i);
            FragmentsMap.put(temp, QsContainFragment.getInstance(temp));
        }
    }

    /**
     * 每次生成一个页面的时候都会调用此方法 通过此方法来返回想要展示什么页面
     */
    @Override
    public QsContainFragment getItem(int position) {
        // Returns the cached fragment for the web view at this position rather than building a new
        // one.
        return FragmentsMap.get(mData.get(position));
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as moved, so after notifyDataSetChanged the pager fetches all pages
        // again from the map and removed tabs disappear.
        return POSITION_NONE;
    }

    // The pages hold web views that a recreated activity does not get back, so no pages are saved
    // for the pager to restore.
    @Override
    public Parcelable saveState() {
        return null;
    }

    public void updateContent() {
        for (QsContainFragment qsContainFragment : FragmentsMap.values()) {
            qsContainFragment.RefreshUI();
        }
    }

    /**
     * Acts only for a web view that has a fragment, and drops it from both the map and the shared
     * list.
     */
    public void remove(CustomWebView selectedView) {
        if (FragmentsMap.containsKey(selectedView)) {
            FragmentsMap.remove(selectedView);
            mData.remove(selectedView);
            notifyDataSetChanged();
        }
    }

    /**
     * Reads the web view already at position, so the list must contain it before this call.
     */
    public void add(int position) {
        CustomWebView NewCustomWebView = mData.get(position);
        FragmentsMap.put(NewCustomWebView,
                QsContainFragment.getInstance(NewCustomWebView));
        notifyDataSetChanged();
    }

    public void add() {
        CustomWebView NewCustomWebView = mData.get(mData.size()-1);
        FragmentsMap.put(NewCustomWebView,
                QsContainFragment.getInstance(NewCustomWebView));
        notifyDataSetChanged();
    }

    public int getCurrentPageIndex(CustomWebView webView) {
        return mData.indexOf(webView);
    }

    public int getLastPageIndex() {
        return getCount() - 1;
    }

    /**
     * Opens the last card as if it had been tapped; the list must not be empty.
     */
    public void translateToLastPage() {
        FragmentsMap.get(mData.get(getLastPageIndex()))
                .translateToNewPage();
    }
}
