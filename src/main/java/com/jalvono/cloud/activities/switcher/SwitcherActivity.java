/*
 * Runs the tab-switcher screen: it shows every tab view held in Controller's web view list in a
 * horizontal strip and lets the user preview, open, close or add tabs through
 * MainActivity.INSTANCE. onCreate sets the layout and wires the back and new-tab buttons, then
 * InitArrayOfView looks up the views and calls InitScrollViews, which attaches listeners and fills
 * the strip through InitScrollViewAdapterData. The tag of the large preview image is the shared
 * state: clicking a strip item stores the chosen tab view there, and the open and close handlers
 * read it back. onDestroy removes the long-press listeners this screen put on the tab views.
 */
package com.jalvono.cloud.activities.switcher;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.MainActivity;
import com.jalvono.controllers.Controller;

import java.util.ArrayList;
import java.util.List;

public class SwitcherActivity extends Activity {

	private LinearLayout imageContainer = null;
	private ImageView img_tab_option = null;
	private ImageView img_tab_back = null;
	private ImageView img_tab_change_style = null;
	private ImageView img_tab_new_tab = null;
	private MyHorizontalScrollView my_horizontalScrollView = null;
	private HorizontalScrollViewAdapter mAdapter= null;
	/**
	 * Large preview of the selected tab; its tag holds that tab's view and stays null until a
	 * strip item has been clicked.
	 */
	private ImageView image_curselview;
	private ViewStub vs_tab_switch;
	private LinearLayout tab_closebutton;
	private ImageView tab_closebuttonimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_switcher_vertical);

		ImageView tmpImageView = (ImageView)findViewById(R.id.img_tab_new_tab);
		tmpImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MainActivity activity = MainActivity.INSTANCE;
				activity.addNewTab();
			}
		});
		tmpImageView = (ImageView)findViewById(R.id.img_tab_back);
		tmpImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		InitArrayOfView();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_switcher, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Runs only after setContentView, since every lookup here searches the inflated layout.
	 */
	private void InitArrayOfView(){
		imageContainer = (LinearLayout) findViewById(R.id.imageContainer);
		img_tab_option = (ImageView)findViewById(R.id.img_tab_option);
		img_tab_back = (ImageView)findViewById(R.id.img_tab_back);
		img_tab_new_tab = (ImageView)findViewById(R.id.img_tab_new_tab);
		image_curselview = (ImageView) findViewById(R.id.image_curselview);

		my_horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);

		tab_closebuttonimg = (ImageView)findViewById(R.id.tab_closebuttonimg);
		tab_closebutton = (LinearLayout)findViewById(R.id.tab_closebutton);

		img_tab_change_style = (ImageView) findViewById(R.id.img_tab_change_style);

		vs_tab_switch = (ViewStub)findViewById(R.id.vs_tab_switch);
		InitScrollViews();
	}
	/**
	 * Any exception is printed and swallowed, so a failure partway leaves the listeners after that
	 * point unattached.
	 */
	private void InitScrollViews() {
		try {

			my_horizontalScrollView.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
				@Override
				public void onCurrentImgChanged(int position, View viewIndicator) {
				}
			});
			// 添加点击回调
			my_horizontalScrollView
					.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
						@Override
						public void onClick(View view, int position) {
							// Compares by identity, so the bitmap is redrawn only when a different
							// tab is chosen; clicking the same item again reuses the existing
							// preview.
							if(image_curselview.getTag() != mAdapter.getCustomerViewFromConvertView(view)){
								image_curselview.setImageBitmap(mAdapter.createViewBitmapFromConvertView(view));
								image_curselview.setTag(mAdapter.getCustomerViewFromConvertView(view));
							}
							// Only the clicked item's background is changed; items chosen earlier
							// keep the highlight colour here.
							view.setBackgroundColor(MainActivity.INSTANCE.getResources().getColor(
									R.color.select_color1));

						}
					});
			image_curselview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View dstView=(View) v.getTag();
					finishMeByAnim(true);
					Rect r = new Rect();
					// The global rect gives the preview's on-screen position, so MainActivity can
					// animate from the preview's size and place.
					v.getGlobalVisibleRect(r);
					MainActivity.INSTANCE.showSpecalViewOfSelfAnim(dstView, v.getWidth(),v.getHeight(),r.left,r.top);
				}
			});
			tab_closebuttonimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View dstView=(View) image_curselview.getTag();
					MainActivity.INSTANCE.removeSpecialTab(dstView);
					// Rebuilding reads the list again, so the strip drops the removed tab; the
					// preview keeps its old bitmap and tag.
					InitScrollViewAdapterData();
				}
			});
			tab_closebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count is taken before removal, so n>1 means a tab remains: with n=3 the
					// strip is rebuilt with 2, with n=1 the last tab goes and the screen closes.
					int n = Controller.getInstance().getWebViewList().size();
					View dstView=(View) image_curselview.getTag();
					MainActivity.INSTANCE.removeSpecialTab(dstView);
					if(n>1){
						InitScrollViewAdapterData();
					}else{
						finishMeByAnim(true);
					}
				}
			});
			InitScrollViewAdapterData();
			img_tab_option.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Each tap inflates a new menu and popup, so no popup state carries over
					// between taps.
					final ViewGroup menuView = (ViewGroup)getLayoutInflater().inflate(R.layout.tab_switcher_option_more_layout, null, true);
					final PopupWindow mPop = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					mPop.setAnimationStyle(R.style.PopupGrowFromBottom);
					mPop.setOutsideTouchable(true);
					mPop.setFocusable(true);
					// A background drawable is set so that touches outside the popup can dismiss
					// it.
					mPop.setBackgroundDrawable(new ColorDrawable(0));
					// Places the popup 200 pixels left of and 200 pixels above the anchor's
					// bottom-left corner.
					mPop.showAsDropDown(v,-200,-200);
					mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
						}
					});
					final TextView moreclose = (TextView) menuView.findViewById(R.id.tab_more_item_close_all);
					moreclose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MainActivity.INSTANCE.removeAllTabs();
							mPop.dismiss();
							finishMeByAnim(true);
						}
					});
					final TextView tab_more_item_change = (TextView) menuView.findViewById(R.id.tab_more_item_change);
					tab_more_item_change.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPop.dismiss();
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void InitScrollViewAdapterData(){
		// The tabs are copied into a new list, so the adapter holds a snapshot that later removals
		// don't change until this runs again.
		final int nAmt = Controller.getInstance().getWebViewList().size();
		final List<View> mDatas = new ArrayList<>();
		int n=0;

		for (n = 0; n < nAmt; n++) {
			mDatas.add(n, Controller.getInstance().getWebViewList().get(n));
		}
		mAdapter = new HorizontalScrollViewAdapter(this, mDatas);
		// 添加适配器
		my_horizontalScrollView.initDatas(mAdapter);
		for(n=0;n<mDatas.size();n++){
			// These listeners sit on the tab views themselves, which outlive this activity, which
			// is why onDestroy removes them; a long press passes the tab view's own tag to
			// showSpecalView.
			mDatas.get(n).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					View dstView=(View) v.getTag();
					finish();
					MainActivity.INSTANCE.showSpecalView(dstView,false);
					return true;
				}
			});
		}
	}
	/**
	 * overridePendingTransition(0, 0) right after finish() cancels the exit animation; with false
	 * the default transition plays.
	 */
	public void finishMeByAnim(boolean noAnim){
		finish();
		if(noAnim) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		// The tabs outlive this screen, so the long-press listeners that hold it are taken off them.
		for (View view : Controller.getInstance().getWebViewList()) {
			view.setOnLongClickListener(null);
		}
		super.onDestroy();
	}
}
