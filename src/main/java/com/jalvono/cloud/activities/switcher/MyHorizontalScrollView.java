/*
 * The first child must be a LinearLayout. initDatas clears and refills it from the adapter, and
 * every item's click goes through select, which marks the item current via SetCurSel and then
 * reports the click with the item's index. Both listeners must be set before initDatas, because it
 * selects an item and select calls both.
 */
package com.jalvono.cloud.activities.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jalvono.cloud.activities.MainActivity;

/**
 * Horizontal strip of tab thumbnails made by a HorizontalScrollViewAdapter. It fills its inner
 * LinearLayout, keeps the selected item and reports item clicks.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface CurrentImageChangeListener {
        void onCurrentImgChanged(int position, View viewIndicator);
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public SwitcherLayout mSwitcherLayout;
    private CurrentImageChangeListener mChangeListener;
    private OnItemClickListener mClickListener;
    /**
     * The selected item; its background is reset to transparent once another item is selected.
     */
    private View mCurSel;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
        mChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Replaces the items with one per tab. The current tab's item (else the first) is selected as
     * if it were clicked, so the switcher's preview shows it.
     */
    public void initDatas(HorizontalScrollViewAdapter adapter) {
        LinearLayout container = (LinearLayout) getChildAt(0);
        container.removeAllViews();
        mCurSel = null;
        View first = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(v);
                }
            });
            container.addView(item);
            // The first item is taken at once, and any item whose web view is the shown tab
            // replaces it. For tabs A, B, C with B on screen, first is A, then B.
            // MainActivity.INSTANCE must already be set.
            if (first == null || adapter.getCustomerViewFromConvertView(item) == MainActivity.INSTANCE.mCurrentWebView) {
                first = item;
            }
        }
        if (first != null) {
            select(first);
        }
    }

    private void select(View item) {
        SetCurSel(item);
        // The index is the item's position in the container, which matches the tab's position
        // given to the adapter.
        mClickListener.onClick(item, ((LinearLayout) getChildAt(0)).indexOfChild(item));
    }

    public void SetCurSel(View view) {
        // Only the old item's background is reset here; nothing in this class gives the new item a
        // background.
        if (mCurSel != null && mCurSel != view) {
            mCurSel.setBackgroundColor(0);
        }
        mCurSel = view;
        mChangeListener.onCurrentImgChanged(((LinearLayout) getChildAt(0)).indexOfChild(view), view);
    }

    public View GetCurSel() {
        return mCurSel;
    }
}
