/*
 * Shows a directory path as a horizontal, scrollable row of clickable segments, one per folder
 * from the external storage root down to a given folder. CreateMenuByFile walks upward from that
 * folder with getParentFile and builds one MenuTextView per level plus a root item. It then
 * reverses them into root-first order and replaces the row's children. Each segment is recorded in
 * mMenuItemMap against its directory, and each one gets mMenuListener as its click handler.
 */
package com.jalvono.cloud.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvono.cloud.R;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FilePathSelectorMenuLayout extends HorizontalScrollView
{
	/**
	 * Top of every breadcrumb; the upward walk in CreateMenuByFile stops when the current folder
	 * equals this.
	 */
	private static File rootPath = Environment.getExternalStorageDirectory();
	
	private Map<MenuTextView, File> mMenuItemMap; //记录每个menutextview对应的目录
	private Context mContext; //这个menulayout属于对应的activity
	private OnClickListener mMenuListener;
	
	private LinearLayout mParentLayout = null;
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public FilePathSelectorMenuLayout(Context context)
	{
		super(context);
		
		mContext = context;
		
		setBackgroundResource(R.drawable.bg_selector);
		
		// The same params, full width and content height, are given to the scroll view and to its
		// single inner row.
		LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParms);
		
		mParentLayout = new LinearLayout(context);
		mParentLayout.setLayoutParams(layoutParms);
		mParentLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mParentLayout);
		
		mMenuItemMap = new HashMap<MenuTextView, File>();
	}
	
	public FilePathSelectorMenuLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.horizontalScrollViewStyle);
	}
	
	public FilePathSelectorMenuLayout(Context context, AttributeSet attrs,int defStyle)
	{
		// Unlike the one-argument constructor, this one sets no background or layout params.
		super(context, attrs, defStyle);
		mContext = context;
		mParentLayout = new LinearLayout(context);
		mParentLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mParentLayout);
		mMenuItemMap = new HashMap<MenuTextView, File>();
	}
	
	
	/**
	 * 加载Menu
	 * 
	 * @param PathFile
	 * @return
	 */
	public boolean CreateMenuByFile(File PathFile)
	{
		Boolean rnt = false; // return value
		
		boolean isFirst = true;
		
		// A null argument yields a row holding only the root item.
		if(PathFile == null)
		{
			PathFile = rootPath;
		}
			
 		List<MenuTextView> menuList = new LinkedList<MenuTextView>(); 	
		
		// Example: with root R and argument R/Download/a, the loop adds a (highlighted, since it
		// comes first), then Download, and ends at R. The walk stops only on reaching rootPath, so
		// the argument must lie under it.
		while(!PathFile.equals(rootPath))
		{   		
			MenuTextView view = new MenuTextView(mContext);
			view.setText(PathFile.getName());
			if(isFirst)
			{
				isFirst = false;
				view.setTextColor(getResources().getColor(R.color.custom_skyblue));
			}	
			view.setOnClickListener(mMenuListener);
			menuList.add(view);
			mMenuItemMap.put(view, PathFile);
			
			PathFile = PathFile.getParentFile();
		}
		
		MenuTextView rootView = new  MenuTextView(mContext);
		rootView.setOnClickListener(mMenuListener);
		rootView.setText("根目录");
		
		menuList.add(rootView);
		mMenuItemMap.put(rootView, PathFile);
		
		// After the reverse the row reads root, Download, a, so the highlighted deepest folder
		// sits last.
		Collections.reverse(menuList);

		// Existing children are cleared so that each call rebuilds the row from scratch.
		mParentLayout.removeAllViews();
		for(int i = 0; i < menuList.size(); i++)
		{
			mParentLayout.addView(menuList.get(i));
		}
		
		// rnt is never changed, so the caller gets false.
		return rnt; 
	}

	private class MenuTextView extends TextView
	{

		public MenuTextView(Context context)
		{
			super(context);
			setTextColor(Color.BLACK);
			setTextSize(14);
			setGravity(Gravity.CENTER);
			
			Drawable drawable = getResources().getDrawable(R.drawable.vector);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			setCompoundDrawables(null, null, drawable, null); 
			
			setBackgroundResource(R.drawable.bg_selector);
			setClickable(true);
		}

	}
}
