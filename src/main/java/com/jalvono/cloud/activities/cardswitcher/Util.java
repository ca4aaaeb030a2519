/*
 * Sizes the card pager and gives the default screen rect of a card, both worked out from the
 * display size and a 70% width ratio.
 */
package com.jalvono.cloud.activities.cardswitcher;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

public class Util {

    public static int bottomBarLayoutHeight = 100;

    /**
     * Needs an Activity context. The pager's width becomes 70% of the display width and its height
     * keeps the display's aspect ratio, so a 1000x2000 display gives 700x1400. Clipping is turned
     * off on the pager and its parent so neighbouring cards show beside the current one.
     */
    public static void setupPager(ViewPager v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        int Height = ((Activity) v.getContext()).getWindowManager().getDefaultDisplay().getHeight();
        int width = ((Activity) v.getContext()).getWindowManager().getDefaultDisplay().getWidth();
        double wh = (double) Height / width;
        //viewPager关键的一个属性
        ViewGroup WebContainer = (ViewGroup) v.getParent();
        /*允许子视图超出边界显示，以便看到相邻的页面*/
        WebContainer.setClipChildren(false);
        v.setClipChildren(false);
        layoutParams.width = ((Activity) v.getContext()).getWindowManager().getDefaultDisplay().getWidth() * 7 / 10;
        layoutParams.height = (int) (layoutParams.width * wh);
    }

    public static Rect imageRect;

    /**
     * Computed on the first call and cached; later calls return the same rect whatever size they
     * pass. For 1000x2000: left 150, right 850, bottom 1900 (above the 100 px bottom bar), and top
     * 1900 - (1400 + 20) = 480.
     */
    public static Rect getDefaultRect(int width, int height) {
        if (imageRect == null) {
            double wh = (double) height / width;
            int pageHeight = height - bottomBarLayoutHeight;
            int left = width * 15 / 100;
            int right = width * 85 / 100;
            int imageHeight = (int) ((width * 7 / 10) * wh) + 20;
            int top = pageHeight - imageHeight;
            int bottom = pageHeight;
            /*计算Rect默认大小*/
            imageRect = new Rect(left, top, right, bottom);
        }
        return imageRect;
    }

}
