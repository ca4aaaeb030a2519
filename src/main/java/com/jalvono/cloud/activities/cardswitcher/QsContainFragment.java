/*
 * One card of the tab switcher: it shows a web view's title and URL above a bitmap snapshot of
 * that web view. Tapping the snapshot sends the web view and the card's on-screen rect to the host
 * activity through onConfirmClick. The close button slides the card up and then calls
 * onCloseBtnClick. The web view comes from getInstance, and onAttach requires the host to
 * implement OnExpandingClickListener. contentView is inflated once in onCreate and returned by
 * onCreateView, so RefreshUI, slideOut and the click handlers all act on that one view tree.
 */
package com.jalvono.cloud.activities.cardswitcher;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.components.CustomWebView;
import com.jalvono.events.OnExpandingClickListener;

public class QsContainFragment extends Fragment {

    /**
     * Host activity, set in onAttach; it receives both the open and the close events for this
     * card.
     */
    private OnExpandingClickListener mListener;

    private ScrollView mScroller;

    /**
     * The tab this card shows. Only getInstance assigns it, so it is null when the framework
     * rebuilds the fragment itself, and onCreate handles that case.
     */
    public CustomWebView SelectedView;

    private TextView titleView;

    /**
     * Last string built by getCurTitleString, cached for anyone who reads this field.
     */
    public String title = null;

    private ImageView closeBtn;

    private ImageView front;

    private Bitmap shortCutBitmap;

    private View contentView;

    private ObjectAnimator objectAnimator;

    /**
     * The web view is stored in a field, not in the arguments bundle, so it does not survive the
     * fragment being recreated.
     */
    public static QsContainFragment getInstance(CustomWebView selectedView) {
        QsContainFragment qsContainFragment = new QsContainFragment();
        qsContainFragment.SelectedView = selectedView;
        return qsContainFragment;
    }

    float startY;

    /**
     * Tags the snapshot view with its web view, so whoever takes the returned view can get the tab
     * back from the tag.
     */
    public View getBackView() {
        front.setTag(SelectedView);
        return front;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here, once, rather than in onCreateView, so contentView already exists for
        // slideOut and the same tree is returned each time onCreateView runs.
        contentView = View.inflate(getActivity(), R.layout.fragment_qs_contain, null);
        // A page that the framework restores for a recreated activity has no web view (the tabs
        // are not restored), so it leaves the pager.
        if (SelectedView == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * A null input becomes the placeholder text. A longer string keeps defaultLength - 1
     * characters, so a 20-character title with limit 16 becomes its first 15 characters.
     */
    private String subStringSafe(String predat, int defaultLength) {
        String result;
        if (predat == null) {
            predat = "正在加载";
        }
        if (predat.length() > defaultLength) {
            result = predat.substring(0, defaultLength - 1);
        } else {
            result = predat;
        }
        return result;
    }

    /**
     * Builds two lines: the truncated title followed by CRLF, then the truncated loaded URL, or
     * about:start when getUrl is null. With a null title the placeholder stays and the URL part
     * follows it on the same line.
     */
    private String getCurTitleString() {
        String back = "正在加载";
        try {
            if (SelectedView.getTitle() != null) {
                back = subStringSafe(SelectedView.getTitle(), 16) + "\r\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SelectedView.getUrl() != null) {
            back += subStringSafe(SelectedView.getLoadedUrl(), 32);
        } else {
            back += "about:start";
        }
        this.title = back;
        return this.title;
    }

    /**
     * Can be called before onCreateView, because each view is updated only once onCreateView has
     * assigned it. The adapter calls this for every page through updateContent.
     */
    public void RefreshUI() {
        if (titleView != null)
            titleView.setText(getCurTitleString());
        if (front != null)
            front.setImageBitmap(createViewBitmap(SelectedView));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        titleView = (TextView) contentView.findViewById(R.id.Switch_Front_Layout_Title);

        titleView.setText(this.getCurTitleString());

        front = (ImageView) contentView.findViewById(R.id.Switch_Front_Layout_Image);

        // Snapshot taken when the view is created; RefreshUI replaces it later.
        shortCutBitmap = createViewBitmap(SelectedView);

        front.setImageBitmap(shortCutBitmap);

        front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect rect = new Rect();
                // 获取当前卡片在屏幕坐标系中的可见区域
                v.getGlobalVisibleRect(rect);
                // The host gets the card's visible area in screen coordinates along with the tab.
                mListener.onConfirmClick(SelectedView, rect);
            }

        });

        closeBtn = (ImageView) contentView.findViewById(R.id.Switch_Front_Layout_Close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAnimationOut();
            }
        });
        Log.d("front", "width:" + String.valueOf(front.getMeasuredWidth()) + " left:" + String.valueOf(front.getLeft()));
        return contentView;
    }

    /**
     * Runs the same path as a tap on the snapshot; it does nothing before onCreateView.
     */
    public void performClickShowMe() {
        if (front != null)
            front.performClick();
    }

    /**
     * Sends the same report as a tap but without a click event. front must already exist, so
     * onCreateView has to have run first.
     */
    public void translateToNewPage() {
        Rect rect = new Rect();
        front.getGlobalVisibleRect(rect);
        mListener.onConfirmClick(SelectedView, rect);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return true;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Any context that does not implement the listener fails at attach time.
        if (activity instanceof OnExpandingClickListener) {
            mListener = (OnExpandingClickListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnExpandingClickListener");
        }
    }

    private void doAnimationOut() {
        // The 300 ms delay matches the length of slideOut's animation, so the host is told to
        // close the tab only after the card has left.
        slideOut();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onCloseBtnClick(SelectedView);
            }
        }, 300L);
    }

    public void slideOut() {
        if (contentView != null) {
            // A negative translationY moves the card upward, here 2000 px from its resting place,
            // over 300 ms.
            int bottomHeight = -2000;
            ObjectAnimator.ofFloat(contentView, "translationY", 0, bottomHeight).setDuration(300).start();
        }
    }

    //可以在WebView不显示的情况下截图
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = null;
        try {
            int w = v.getWidth();
            int h = v.getHeight();
            // Bitmap.createBitmap rejects zero or negative sizes, so a view that is not laid out
            // yet gives a 1x1 bitmap instead.
            if (w <= 0) {
                w = 1;
            }
            if (h <= 0) {
                h = 1;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // 利用bitmap生成画布
            Canvas canvas = new Canvas(bitmap);
            // Shifting the canvas by the negative scroll offset draws the part currently scrolled
            // to at the bitmap's origin; for example, scrollY 500 puts content row 500 at bitmap
            // row 0.
            int tx = v.getScrollX();
            int ty = v.getScrollY();
            // 按view的滚动位置平移画布
            canvas.translate(-tx, -ty);
            // 把view中的内容绘制在画布上
            v.draw(canvas);
            // Detaches the bitmap from the canvas once drawing is done.
            canvas.setBitmap(null);
        } catch (Exception e) {
            // On failure the caller gets null, or a partly drawn bitmap if the error came after
            // the bitmap was created.
            e.printStackTrace();
        }
        return bitmap;
    }
}
