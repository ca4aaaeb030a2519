package com.jalvono.cloud.activities.switcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvono.utils.DensityUtil;

import java.util.List;

/**
 * Makes the switcher strip's items: a snapshot and the title of each tab. An item's tag is its
 * web view, and each web view's tag is itself (the switchers' long press shows the tab it holds).
 */
public class HorizontalScrollViewAdapter {

    private Context mContext;
    private List<View> mDatas;

    public HorizontalScrollViewAdapter(Context context, List<View> datas) {
        mContext = context;
        mDatas = datas;
    }

    public int getCount() {
        return mDatas.size();
    }

    public View getView(int position) {
        View webView = mDatas.get(position);
        webView.setTag(webView);
        LinearLayout item = new LinearLayout(mContext);
        item.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtil.dip2px(4);
        item.setPadding(pad, pad, pad, pad);
        item.setTag(webView);
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(createViewBitmapFromConvertView(item));
        item.addView(image, DensityUtil.dip2px(72), DensityUtil.dip2px(120));
        TextView title = new TextView(mContext);
        title.setSingleLine(true);
        title.setTextColor(0xFFFFFFFF);
        title.setText(((WebView) webView).getTitle());
        item.addView(title, DensityUtil.dip2px(72), LinearLayout.LayoutParams.WRAP_CONTENT);
        return item;
    }

    public View getCustomerViewFromConvertView(View item) {
        return (View) item.getTag();
    }

    /**
     * Draws the item's web view at its scroll position; a view not laid out yet gives 1x1.
     */
    public Bitmap createViewBitmapFromConvertView(View item) {
        View v = getCustomerViewFromConvertView(item);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(canvas);
        return bitmap;
    }
}
