/*
 * Backs a download list view with a list of DownloadItem objects and binds one row per item: id,
 * file name, progress bar, progress text, speed or state, selection check box and icon. Batch
 * operations act on items whose selected flag is set through the row check boxes. Deletion removes
 * those items from the database and from the list, while restart calls reStart on each. A shared
 * flag decides on every rebind whether the check boxes show. Clicking a row toggles its selection,
 * opens a finished file, or pauses or resumes the download. The batch methods and the visibility
 * setter call notifyDataSetChanged so that rows are rebound.
 */
package com.jalvono.model.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.controllers.Controller;
import com.jalvono.model.items.DownloadItem;
import com.jalvono.providers.DownloadProviderWrapper;
import com.jalvono.utils.DownLoadFileManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference rather than copied, so removals made by deleteAllSelectedItem are also
	 * seen by whoever passed the list in.
	 */
	public List<DownloadItem> mDownloads;
	/**
	 * When true, getView shows every row's check box; only setSelectorVisibility changes it.
	 */
	private boolean mShowindicator;

	public DownloadListAdapter(Context context, List<DownloadItem> downloads) {
		super();
		this.mContext = context;
		this.mDownloads = downloads;
	}

	@Override
	public int getCount() {
		return this.mDownloads.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mDownloads.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when earlier items are removed.
		return position;
	}

	/**
	 * 
	 * @param index
	 *            索引
	 * @return 是否删除成功
	 */
	public boolean deleteItemByTag(int index) {
		// An index at or past the end returns false. Otherwise the download is only aborted: the
		// item stays in the list and the database, and no refresh is requested.
		if (index >= this.mDownloads.size())
			return false;
		DownloadItem item = this.mDownloads.get(index);
		item.abortDownload();
		return true;
	}

	/**
	 * 删除所有选中条目
	 */
	public void deleteAllSelectedItem() {
		// An explicit iterator is used so that it.remove can drop items during the walk; removing
		// through the list inside a for-each loop would throw ConcurrentModificationException.
		Iterator<DownloadItem> it = mDownloads.iterator();
		while (it.hasNext()) {
			DownloadItem item = it.next();
			if (item.isOnSelected()) {
				// 在数据库中删除下载项目
				DownloadProviderWrapper.deleteDownloadItemById(
						mContext.getContentResolver(), item.getmID());
				item.abortDownload();
				it.remove();
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Restarts every selected item; selection flags are left set, so the same items stay selected
	 * afterwards.
	 */
	public void reDwonloadSelectedItem() {
		Iterator<DownloadItem> it = mDownloads.iterator();
		while (it.hasNext()) {
			DownloadItem item = it.next();
			if (item.isOnSelected()) {
				item.reStart();
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * 设置选择器是否可见
	 * 
	 * @param isvisible
	 */
	public void setSelectorVisibility(boolean isvisible) {
		mShowindicator = isvisible;
		notifyDataSetChanged();
	}

	/**
	 * 清空下载列表
	 */
	public void clearAllDownloadItem() {
		// Database rows are cleared first. Only downloads not already aborted get abortDownload,
		// and then the controller clears its own downloads. This method does not remove anything
		// from mDownloads itself.
		DownloadProviderWrapper.deleteAllDownloadItem(mContext
				.getContentResolver());
		for (DownloadItem item : mDownloads) {
			if (!item.isAborted())
				item.abortDownload();
		}
		Controller.getInstance().clearAllDownloads();

		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated once and then reused; every call binds its views and listeners to the
		// item at this position.
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//item_layout
			convertView = inflator.inflate(R.layout.download_row, null);
		}
			// Captured as final so the check box listener below writes selection to this row's
			// item.
			final DownloadItem item = mDownloads.get(position);
			//id
			TextView idView = (TextView) convertView
					.findViewById(R.id.DownloadRow_ID);
			idView.setText(item.getmID().toString());
			//progress bar
			final ProgressBar progressBarView = (ProgressBar) convertView
					.findViewById(R.id.DownloadRow_ProgressBar); 
			progressBarView.setIndeterminate(false);
			progressBarView.setMax(100);
			// The progress is read as a 0 to 100 value and cast to int; for example, 42 fills the
			// bar to 42 of its max of 100.
			progressBarView.setProgress((int)item.getProgress());
			// Only a value of exactly 100 hides the bar, so a finished item whose progress is
			// below 100 still shows it.
			if (item.getProgress()==100) {//若已下载完成则不显示进度条
				progressBarView.setVisibility(View.GONE);
			} else
				progressBarView.setVisibility(View.VISIBLE);
			Log.e("下载进度为", Long.toString(item.getProgress()));
			//title
			TextView titleView = (TextView) convertView
					.findViewById(R.id.DownloadRow_FileName);
			titleView.setText(item.getFileName());
			//download progress
			TextView progressView = (TextView) convertView
					.findViewById(R.id.DownLoadRow_Progress);
			progressView.setText(item.getDownloadProgress());
			//switchBtn,点击图标触发该文本
			final TextView switchView = (TextView) convertView
					.findViewById(R.id.DownloadRow_Switch);
			// Finished items show 已完成, paused ones show 暂停, and running ones show the speed
			// string.
			if (!item.isFinished()) {
				if (item.isAborted()) {
					switchView.setText("暂停");
				} else
					switchView.setText(item.getDownloadSpeed());
			} else {
				switchView.setText("已完成");
			}			
			final CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.DownloadRow_Selector);
			// The listener is replaced before setChecked. Otherwise, on a reused row, the checked
			// change would reach the listener of the item previously bound there and change that
			// item's selection.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					item.setSelect(isChecked);
				}
			});
			// 监听下载项的选中状态
			checkBox.setChecked(item.isOnSelected());
			// 选择框可见性判断
			if (mShowindicator)
				checkBox.setVisibility(View.VISIBLE);
			else
				checkBox.setVisibility(View.GONE);
			//长按屏幕进行item选择，多个选择用于批量删除等操作
			final View.OnLongClickListener selectListener = new View.OnLongClickListener() {
				// Toggles only this row's box, not mShowindicator, so the next rebind restores the
				// shared setting. Returning true consumes the press so that no click follows.
				public boolean onLongClick(View v) {
					if (checkBox.getVisibility() == View.GONE)
						checkBox.setVisibility(View.VISIBLE);
					else
						checkBox.setVisibility(View.GONE);
					return true;
				}
			};
			//点击屏幕，进行分别 1处理,打开文件或暂停该下载 2选择需要操作的条目(点击选中或取消选中)
			final View.OnClickListener statusListner = new View.OnClickListener() {
				public void onClick(View v) {
					// 选择器已显示
					if (checkBox.getVisibility() == View.VISIBLE) {
						checkBox.setChecked(!item.isOnSelected());
						return;
					}
					//得到当前激活的条目
					DownloadItem inner_item = mDownloads
							.get(position);
					if (inner_item.isFinished()) {
						//完成则直接打开
						DownLoadFileManager DFM=new DownLoadFileManager(mContext);
						File targetFile=inner_item.getDownLoadFile();
						DFM.openFile(targetFile);
					} else {
						//不是则检查是否已被暂停，不是则暂停，否则重启回调
						if (!inner_item.isAborted()) {
							switchView.setText("暂停");
							inner_item.abortDownload();
						}
						else {
							switchView.setText("0KB/S");
							inner_item.startDownload();
						}
					}
				}
			};
			//主布局
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.DownloadRow_Main);
			layout.setOnClickListener(statusListner);//设置监听
			layout.setOnLongClickListener(selectListener);
			
			ImageView iconView = (ImageView) convertView
					.findViewById(R.id.DownloadRow_Icon);
			// Uses the default download icon when the item has no bitmap.
			if (item.getDownloadFileIcon() != null)
				iconView.setImageBitmap(item.getDownloadFileIcon());
			else
				iconView.setImageResource(R.drawable.download_item_ico);
		return convertView;
	}
}
