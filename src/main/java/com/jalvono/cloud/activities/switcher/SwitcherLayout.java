/*
 * Tab-switcher overlay that shows every open web view from Controller in a horizontal strip and a
 * large preview of the selected one. UpdateUIContent must run after inflation; it looks up the
 * child views, wires the buttons and fills the strip through a HorizontalScrollViewAdapter. The
 * preview's tag holds the selected tab view, and every close path hands that tag and the preview's
 * screen rectangle to MainActivity, then clears the tag. The OnAnimate* callbacks track the open
 * and close animations through mIsShowing and reposition the preview frame. The Calculate/Get
 * methods size that frame for portrait and landscape.
 */
package com.jalvono.cloud.activities.switcher;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.MainActivity;
import com.jalvono.controllers.Controller;
import com.jalvono.utils.AnimationManager;
import com.jalvono.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SwitcherLayout extends RelativeLayout {
    private LinearLayout imageContainer = null;
    private ImageView img_tab_option = null;// more
    private ImageView img_tab_back = null;// back
    private ImageView img_tab_change_style = null;// switch style
    private ImageView img_tab_new_tab = null;// new tab
    private MyHorizontalScrollView my_horizontalScrollView = null;
    private LayoutInflater mInflater;
    private HorizontalScrollViewAdapter mAdapter;
    private ImageView image_curselview;
    private Rect mMiddleImageRect = null;
    private Rect mMiddleImageRect_landscape = null;
    /**
     * Set to true when either animation starts and after the shrink finishes; cleared only when
     * the grow animation finishes. onConfigurationChanged reads it to decide whether to close and
     * restore.
     */
    private Boolean mIsShowing = false;
    /**
     * Set by onConfigurationChanged when it closes a visible switcher; consumed once by
     * OnAnimateFromSmallToBigOK.
     */
    private Boolean mIsNeedRestoreMe = false;
    public boolean mIsNeedBaseToolBarShow = false;//notify MainActivity show baseToolBar
    private LinearLayout tab_closebutton;
    private ImageView tab_closebuttonimg;
    /**
     * Orientation recorded the last time the preview frame was sized and placed.
     */
    private boolean mLastIsLandScape = false;
    private boolean mHasSetCenterImagePos = false;
    private FrameLayout middleFrameLayout;
    private boolean   mConfigurationChanged = false;
    public SwitcherLayout(Context context) {
        super(context,null,0);
    }

    public SwitcherLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SwitcherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private LinearLayout action_tag;
    private ViewStub vs_tab_switch;

    /**
     * init view
     * note: can't use findview in SwitcherLayout constructor
     */
    public void UpdateUIContent() {
        // findViewById returns null if the id is absent from the inflated layout, so calling this
        // too early fails on the listener call.
        ImageView tmpImageView = (ImageView) findViewById(R.id.img_tab_new_tab);
        tmpImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the switcher hands back the currently previewed tab before
                // addNewTab changes the tab list.
                finishMeByAnim(true);
                MainActivity.INSTANCE.addNewTab();
            }
        });
        ImageView tmpImageView2 = (ImageView) findViewById(R.id.img_tab_back);
        tmpImageView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMeByAnim(true);
            }
        });

        InitArrayOfView();
    }

    /**
     * free ui
     */
    public void FreeUIContent() {
    }

    /**
     * do somethings before show
     */
    public void OnPreShow() {
        if (image_curselview != null) {
            image_curselview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * init array of view
     */
    private void InitArrayOfView() {
        // The inflater comes from MainActivity.INSTANCE, so that activity must already exist.
        mInflater = LayoutInflater.from(GetParentMainActivity());
        middleFrameLayout = (FrameLayout) findViewById(R.id.middleFrameLayout);
        imageContainer = (LinearLayout) findViewById(R.id.imageContainer);
        img_tab_option = (ImageView) findViewById(R.id.img_tab_option);
        img_tab_back = (ImageView) findViewById(R.id.img_tab_back);
        img_tab_new_tab = (ImageView) findViewById(R.id.img_tab_new_tab);
        image_curselview = (ImageView) findViewById(R.id.image_curselview);
        my_horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);

        // Back-reference that lets the scroll view reach this layout.
        my_horizontalScrollView.mSwitcherLayout = this;

        tab_closebuttonimg = (ImageView) findViewById(R.id.tab_closebuttonimg);
        tab_closebutton = (LinearLayout) findViewById(R.id.tab_closebutton);
        img_tab_change_style = (ImageView) findViewById(R.id.img_tab_change_style);
        vs_tab_switch = (ViewStub) findViewById(R.id.vs_tab_switch);
        action_tag = (LinearLayout)findViewById(R.id.action_tag);


        // Stays hidden until OnAnimateFromBigToSmallOK fades it in.
        tab_closebutton.setVisibility(View.GONE);
        InitScrollViews();
    }

    /**
     * init scrollview
     */
    private void InitScrollViews() {
        // Any exception is printed and swallowed, so the listeners after the failing step stay
        // unset. For example, a failure inside InitScrollViewAdapterData leaves the option button
        // without a listener.
        try {
            my_horizontalScrollView.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
                @Override
                public void onCurrentImgChanged(int position, View viewIndicator) {
                }
            });

            my_horizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    my_horizontalScrollView.SetCurSel(view);

                    Animation anim = AnimationManager.getInstance().getHideAlphaAnimation_CenterImage();
                    long duration = anim.getDuration() + 10;
                    // Identity check on the tag, so the bitmap is rebuilt only when a different
                    // tab is selected.
                    if (image_curselview.getTag() != mAdapter.getCustomerViewFromConvertView(view)) {
                        image_curselview.setImageBitmap(mAdapter.createViewBitmapFromConvertView(view));
                        image_curselview.setTag(mAdapter.getCustomerViewFromConvertView(view));
                    }

                    view.setBackgroundColor(MainActivity.INSTANCE.getResources().getColor(R.color.custom_skyblue));
                }
            });

            //pic image click finish switch
            image_curselview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the selected tab view, or null right after a close cleared it.
                    final View dstView = (View) v.getTag();
                    CloseMeAndShowGoodAnimate(dstView);
                }
            });

            tab_closebutton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is read before removal, so 3 tabs leave 2 and the strip is
                    // rebuilt, while 1 tab leaves none and the switcher closes.
                    int tabCount = Controller.getInstance().getWebViewList().size();
                    View dstView = (View) image_curselview.getTag();
                    MainActivity.INSTANCE.removeSpecialTab(dstView);
                    if (tabCount > 1) {
                        InitScrollViewAdapterData();
                    } else {
                        finishMeByAnim(true);
                    }
                }
            });

            // Filling the strip here also selects an item and sets the preview tag that the
            // listeners above read.
            InitScrollViewAdapterData();

            img_tab_option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup menuView = (ViewGroup) mInflater.inflate(R.layout.tab_switcher_option_more_layout, null, true);
                    final PopupWindow mPop = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    mPop.setAnimationStyle(R.style.PopupGrowFromBottom);
                    mPop.setOutsideTouchable(true);
                    mPop.setFocusable(true);

                    // Transparent background; on older platform versions a PopupWindow needs a
                    // background before outside touches or the back key dismiss it.
                    mPop.setBackgroundDrawable(new ColorDrawable(0));
                    // The pixel offsets move the popup 200 px left and 200 px up from the anchor's
                    // bottom-left corner.
                    mPop.showAsDropDown(v, -200, -200);

                    mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                        }
                    });

                    TextView moreclose = (TextView) menuView.findViewById(R.id.tab_more_item_close_all);
                    moreclose.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // After all tabs are removed, the close still hands MainActivity
                            // whatever tab view the preview tag holds.
                            MainActivity.INSTANCE.removeAllTabs();
                            mPop.dismiss();
                            finishMeByAnim(true);
                        }
                    });

                    TextView tab_more_item_change = (TextView) menuView.findViewById(R.id.tab_more_item_change);
                    tab_more_item_change.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mPop.dismiss();
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void InitScrollViewAdapterData() {
        // Copies the Controller list into a new list and builds a new adapter on every call, so
        // the strip reflects the tabs as they are now.
        int nAmt = Controller.getInstance().getWebViewList().size();
        List<View> mDatas = new ArrayList<View>();
        for (int i = 0; i < nAmt; i++) {
            mDatas.add(Controller.getInstance().getWebViewList().get(i));
        }

        mAdapter = new HorizontalScrollViewAdapter(GetParentMainActivity(), mDatas);
        my_horizontalScrollView.initDatas(mAdapter);
        for (int i = 0; i < mDatas.size(); i++) {
            // The listeners go on the web views themselves, so CloseMeAndShowGoodAnimate removes
            // them again. The pressed view's own tag is the target shown.
            mDatas.get(i).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    View dstView = (View) v.getTag();
                    finishMeByAnim(true);
                    GetParentMainActivity().showSpecalView(dstView, false);
                    return true;
                }
            });
        }
        // With no tabs nothing is selected, and the preview keeps its previous bitmap and tag.
        if (mDatas.size() > 0) {
            View view = my_horizontalScrollView.GetCurSel();
            if (image_curselview.getTag() != mAdapter.getCustomerViewFromConvertView(view)) {
                image_curselview.setImageBitmap(mAdapter.createViewBitmapFromConvertView(view));
                image_curselview.setTag(mAdapter.getCustomerViewFromConvertView(view));
            }
            view.setBackgroundColor(MainActivity.INSTANCE.getResources().getColor(R.color.custom_skyblue));
        }
    }

    public void finishMeByAnim(boolean noAnim) {
        // The target is whatever the preview tag holds at this moment, and may be null.
        View dstView = (View) image_curselview.getTag();
        CloseMeAndShowGoodAnimate(dstView);
    }

    private MainActivity GetParentMainActivity() {
        return MainActivity.INSTANCE;
    }

    public void CloseMeAndShowTab(View dstView) {
        CloseMeAndShowGoodAnimate(dstView);
    }

    public void CloseMeAndShowGoodAnimate(View dstView) {
        Rect r = new Rect();
        // Screen coordinates, so MainActivity can start its card animation from the preview's
        // visible position.
        image_curselview.getGlobalVisibleRect(r);
        MainActivity.INSTANCE.showSpecalView_ForCardHide2(dstView, r);
        // Clearing the tag makes the next selection fail the identity check and redraw the preview
        // bitmap.
        image_curselview.setTag(null);
        // The tabs' long-press listeners act on the switcher, so they go with it; opening it sets
        // them again.
        for (View view : Controller.getInstance().getWebViewList()) {
            view.setOnLongClickListener(null);
        }
    }

    /**
     * Fills both cached rectangles from the display size. The portrait rectangle uses the screen
     * and source sizes normalized so that width is not greater than height. The landscape
     * rectangle uses the screen with its longer side as width.
     */
    public void CalculateMiddleImageRect(int srcW, int srcH) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        int tmpwidthPixels = widthPixels;
        int tmpheightPixels = heightPixels;
        int tmpSrcW = srcW;
        int tmpSrcH = srcH;

        // For example, a 1920x1080 display becomes 1080x1920 here, and a 1920x1080 source becomes
        // 1080x1920 below.
        if (tmpwidthPixels > tmpheightPixels) {
            tmpwidthPixels = heightPixels;
            tmpheightPixels = widthPixels;
        }

        if (tmpSrcW > tmpSrcH) {
            tmpSrcW = srcH;
            tmpSrcH = srcW;
        }

        mMiddleImageRect = GetMiddleImageRect_portrait(tmpSrcW, tmpSrcH, tmpwidthPixels, tmpheightPixels);

        // After normalization this swaps back, so the 1080x1920 example becomes 1920x1080 for the
        // landscape rectangle.
        if (tmpwidthPixels < tmpheightPixels) {
            tmpwidthPixels = Math.max(widthPixels, heightPixels);
            tmpheightPixels = Math.min(widthPixels, heightPixels);
        }

        mMiddleImageRect_landscape = GetMiddleImageRect_landscape(srcW, srcH, tmpwidthPixels, tmpheightPixels);
    }

    public Rect GetMiddleImageRect(int srcW, int srcH) {
        // Computed once; later calls with other source sizes reuse the cached rectangles.
        if (mMiddleImageRect == null || mMiddleImageRect_landscape == null) {
            CalculateMiddleImageRect(srcW, srcH);
        }
        if (MainActivity.INSTANCE.isLandscape()) {
            // Returns a copy, so callers can change the result without touching the cache.
            return new Rect(mMiddleImageRect_landscape);
        } else {
            return new Rect(mMiddleImageRect);
        }
    }

    public Rect GetMiddleImageRect_portrait(int srcW, int srcH, int widthPixels, int heightPixels) {
        Rect r = new Rect();
        // The fixed dp reserve plus the status bar height come off the screen height to give the
        // usable height.
        final int usedBottom = DensityUtil.dip2px(207); //top bar + bottom bar
        int eHight = heightPixels - usedBottom - MainActivity.INSTANCE.getStatusBarHeight();
        int eWidth = widthPixels;

        float wfPercent = 0.16f;
        int heightDistanceSpan = 18;
        // The margin on each side is 16% of the width. For a width of 1080: left = (int) 172.8 =
        // 172, right = 908, lastW = 736.
        r.left = (int) ((float) eWidth * wfPercent);
        r.right = eWidth - r.left;
        float lastW = r.right - r.left;
        // Height follows the source aspect: a 1080x1920 source gives 736 * 1920 / 1080 ≈ 1308.4,
        // so top = bottom - 1308.
        float lastH = lastW * ((float) srcH / (float) srcW);
        // The bottom edge sits a fixed dp gap above the usable height.
        r.bottom = eHight - DensityUtil.dip2px(heightDistanceSpan);
        r.top = r.bottom - (int) lastH;
        return r;
    }

    private Rect GetMiddleImageRect_landscape(int srcW, int srcH, int widthPixels, int heightPixels) {
        // usedH is the screen height minus 45 dp, the top bar and the status bar. iH is then
        // reused as the screen width, so the frame takes the aspect of that content area.
        int iH = heightPixels - DensityUtil.dip2px(45) - MainActivity.INSTANCE.getTopBarHeight() - MainActivity.INSTANCE.getStatusBarHeight();
        int usedH = iH;
        iH = widthPixels;
        Rect r = new Rect();
        final int usedBottom = DensityUtil.dip2px(107);
        int eHight = heightPixels - usedBottom - MainActivity.INSTANCE.getStatusBarHeight();
        int eWidth = widthPixels;

        float wfPercent = 0.16f;
        int heightDistanceSpan = 18;
        // For a width of 1920: left = (int) 307.2 = 307, right = 1613, lastW = 1306, and lastH =
        // 1306 * usedH / 1920.
        r.left = (int) ((float) eWidth * wfPercent);
        r.right = eWidth - r.left;
        float lastW = r.right - r.left;
        float lastH = lastW * ((float) usedH / (float) iH);
        r.bottom = eHight - DensityUtil.dip2px(heightDistanceSpan);
        r.top = r.bottom - (int) lastH;
        return r;
    }

    public void OnAnimateFromSmallToBigStart() {
        mIsShowing = true; //Forbid multiple trigger
        if (middleFrameLayout != null) {
            // The preview frame is hidden while the animated card is on screen.
            middleFrameLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void OnAnimateFromSmallToBigOK() {
        mIsShowing = false;
        // When a configuration change closed the switcher, this sets the toolbar flag once and
        // asks MainActivity to run its new-tab-button handling again.
        if (mIsNeedRestoreMe) {
            mIsNeedBaseToolBarShow = true;
            mIsNeedRestoreMe = false;
            MainActivity.INSTANCE.PerformmNewTabButtonClickOnUIChanged();
        }
    }

    public void OnAnimateFromBigToSmallStart() {
        mIsShowing = true;
        if (middleFrameLayout != null) {
            middleFrameLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void OnAnimateFromBigToSmallOK(final Rect t) {
        // Stays true once the shrink finishes, which marks the switcher as open for
        // onConfigurationChanged.
        mIsShowing = true;
        View view = my_horizontalScrollView.GetCurSel();
        // With no selection the frame stays invisible and the close button stays hidden.
        if (view != null) {
            if (middleFrameLayout != null) {
                middleFrameLayout.setVisibility(View.VISIBLE);
            }
            if(mHasSetCenterImagePos){
                //if portrait or landscape changed, need set center image pos
                boolean bTmp = MainActivity.INSTANCE.isLandscape();
                if(bTmp != mLastIsLandScape){
                    mHasSetCenterImagePos = false;
                }
            }
            // Clearing the flag here means the block below resizes and moves the frame on every
            // call.
            mHasSetCenterImagePos = false;
            if (image_curselview != null && !mHasSetCenterImagePos) {
                // Restore position of center image
                ViewGroup.LayoutParams lp = middleFrameLayout.getLayoutParams();

                // The frame takes the animation's end rectangle t, with absolute X/Y, so the
                // preview lands where the card stopped.
                lp.width = t.width();
                lp.height = t.height();
                middleFrameLayout.setLayoutParams(lp);


                middleFrameLayout.setX(t.left);
                middleFrameLayout.setY(t.top);
                mHasSetCenterImagePos = true;
                mLastIsLandScape = MainActivity.INSTANCE.isLandscape();
            }

            if (image_curselview.getTag() != mAdapter.getCustomerViewFromConvertView(view)) {
                image_curselview.setImageBitmap(mAdapter.createViewBitmapFromConvertView(view));
                image_curselview.setTag(mAdapter.getCustomerViewFromConvertView(view));
            }
            view.setBackgroundColor(MainActivity.INSTANCE.getResources().getColor(R.color.custom_skyblue));
            // The close button appears only once a selection is shown.
            SetCloseButtonVisibility(true);
        }
    }

    private void SetCloseButtonVisibility(Boolean isShow) {
        if (isShow) {
            // The button is set to GONE first, so the show that follows is a GONE-to-VISIBLE
            // change with the fade animation attached.
            if (tab_closebutton.getVisibility() == VISIBLE) {
                tab_closebutton.setVisibility(GONE);
            }
            tab_closebutton.setAnimation(AnimationManager.getInstance().getShowAlphaAnimation());
            tab_closebutton.setVisibility(VISIBLE);
        } else {
            tab_closebutton.setVisibility(GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
        mConfigurationChanged = true;
        // Acts only when this layout is visible and open. The preview click runs its close path,
        // then the flag is set so the grow callback can reopen.
        if (getVisibility() == View.VISIBLE) {
            if (mIsShowing) {
                image_curselview.performClick();
                mIsNeedRestoreMe = true;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
