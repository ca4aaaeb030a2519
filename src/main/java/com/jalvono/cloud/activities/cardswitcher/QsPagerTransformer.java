/*
 * Scales each pager page by its distance from the centre, so the centred card is the largest and
 * its neighbours shrink.
 */
package com.jalvono.cloud.activities.cardswitcher;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class QsPagerTransformer implements ViewPager.PageTransformer {

    public static final float MIN_SCALE = 0.8f;// 最小缩放比
    public static final float MAX_SCALE = 0.9f;// 最大缩放比

    /**
     * @param page     页
     * @param position position=0 page在屏幕中间,position=-1 page在屏幕外左侧，position=1
     *                 page在屏幕外右侧。其它位置，介于-1(不包含-1)到1（不包含1）之间的小数。
     *                 <p>
     *                 往左滑动第一次position 从-1走到0，page相对屏幕由外侧左边向内滑动。
     *                 往左滑动第二次position 从0 走到1，page相对屏幕由中间向屏幕外侧右边移动。
     *                 滑动完成后，屏幕上只见到了左侧的page和中间的page。
     */
    @Override
    public void transformPage(View page, float position) {

        // position 范围是-1到1,超出范围是因为相邻page的原因
        // position 0 表示居中，绝对值为1说明完全偏移
        position = position < -1 ? -1 : position;
        // Pages more than one page width away are clamped here, so they all get the minimum scale.
        position = position > 1 ? 1 : position;

        // 设置缩放比率
        float scaleValue = position < 0 ? MIN_SCALE + (1 + position) * (MAX_SCALE - MIN_SCALE) : MIN_SCALE
                + (1 - position) * (MAX_SCALE - MIN_SCALE);
        // The scale goes linearly from 0.8 at |position| 1 to 0.9 at 0. For example, position -0.5
        // gives 0.8 + 0.5 * 0.1 = 0.85, and position 0.25 gives 0.875.
        page.setScaleX(scaleValue);
        page.setScaleY(scaleValue);
        if (Build.VERSION.SDK_INT < 19) {
            page.getParent().requestLayout();
        }
    }
}
