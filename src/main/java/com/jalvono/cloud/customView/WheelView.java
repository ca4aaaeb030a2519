package com.jalvono.cloud.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items, with offset blank rows above and below, scroll past a middle row.
 * A tap on an item, or a scroll that stops on one, picks it; the listener gets its row index
 * (item index + offset).
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout mViews;
    private final int mRowHeight;
    private final List<String> mItems = new ArrayList<>();
    private int mOffset;
    private int mSelected;
    private OnWheelViewListener mListener;

    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            int row = Math.round(getScrollY() / (float) mRowHeight) + mOffset;
            if (row != mSelected) {
                pick(row);
            } else {
                scrollTo(0, (mSelected - mOffset) * mRowHeight);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        mRowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        mViews = new LinearLayout(context);
        mViews.setOrientation(LinearLayout.VERTICAL);
        addView(mViews);
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        for (int i = 0; i < mOffset; i++) mItems.add("");
        mItems.addAll(items);
        for (int i = 0; i < mOffset; i++) mItems.add("");
        mViews.removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            TextView row = new TextView(getContext());
            row.setText(mItems.get(i));
            row.setGravity(Gravity.CENTER);
            final int index = i;
            if (i >= mOffset && i < mItems.size() - mOffset) {
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pick(index);
                    }
                });
            }
            mViews.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, mRowHeight);
        }
    }

    /** Selects the item at itemIndex, clamped to the items. */
    public void setSeletion(int itemIndex) {
        mSelected = Math.max(0, Math.min(itemIndex, mItems.size() - 2 * mOffset - 1)) + mOffset;
        for (int i = 0; i < mViews.getChildCount(); i++) {
            ((TextView) mViews.getChildAt(i)).setTextColor(i == mSelected ? 0xFF1E88E5 : 0xFF9E9E9E);
        }
        scrollTo(0, (mSelected - mOffset) * mRowHeight);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    private void pick(int row) {
        setSeletion(row - mOffset);
        mListener.onSelected(mSelected, mItems.get(mSelected));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        removeCallbacks(mSettle);
        postDelayed(mSettle, 150);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollTo(0, (mSelected - mOffset) * mRowHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mRowHeight * (2 * mOffset + 1), MeasureSpec.EXACTLY));
    }
}
