package com.jalvono.cloud.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.controllers.Controller;
import com.jalvono.events.EventController;
import com.jalvono.events.IDownloadEventsListener;
import com.jalvono.model.adapters.DownloadListAdapter;
import com.jalvono.model.items.DownloadItem;
import com.jalvono.receiver.UIBroadcastReceiver;
import com.jalvono.utils.SdcardUtils;

import java.io.File;

public class DownloadsListActivity extends TranslucentActivity implements IDownloadEventsListener {
	public static DownloadsListActivity INSTANCE = null;
	private Handler mHandler;
	private DownloadListAdapter mAdapter;
	private ListView mList;
	private TextView mClearAll;
	private TextView mCallBack;
	private UIBroadcastReceiver myBroadcastReceiver;
	private boolean isOnSelectedMode = false;
	private TextView mReDownload;
	private TextView mSelector;
	private TextView mDelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.downloads_list_activity);

		mList = (ListView) findViewById(R.id.Download_ListView);
		mList.setEmptyView(findViewById(R.id.Download_EmptyView));

		registerForContextMenu(mList);

		// Any message reloads the controller's download list and then rebuilds the adapter; the
		// message content is ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Controller.getInstance().initDownloadList(DownloadsListActivity.this);
				fillData();
			}
		};
		// Loads the stored downloads, e.g. after a restart.
		mHandler.sendEmptyMessage(0);

		EventController.getInstance().addDownloadListener(this);

		mClearAll = (TextView) findViewById(R.id.Download_ClearAll);
		mClearAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAdapter.clearAllDownloadItem();
				// listFiles returns null if the path is not a readable directory. Only direct
				// children are removed, and File.delete leaves non-empty subdirectories in place.
				File downloadCache = SdcardUtils.getFile();
				File[] cachedFiles = downloadCache.listFiles();
				if (cachedFiles != null) {
					for (File f : cachedFiles) {
						f.delete();
					}
				}
			}
		});
		mCallBack = (TextView) findViewById(R.id.Download_FileName_Back);
		mCallBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fillData();

		// Set after fillData, so the static reference points to an activity whose list is already
		// filled.
		INSTANCE = this;

		myBroadcastReceiver = new UIBroadcastReceiver();// 实例化UIBroadcastReceiver这个广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UIBroadcastReceiver");
		// Paired with unregisterReceiver in onDestroy.
		this.registerReceiver(myBroadcastReceiver, intentFilter);

		mReDownload = (TextView) findViewById(R.id.Download_ReDownload);
		mReDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the visible rows exist as child views; map them back to adapter positions
				int firstPosition = mList.getFirstVisiblePosition();
				for (int i = 0; i < mList.getChildCount(); i++) {
					// Every visible row must contain this CheckBox. Checked rows scrolled off
					// screen have no child view and are not restarted.
					CheckBox _Check = (CheckBox) mList.getChildAt(i).findViewById(R.id.DownloadRow_Selector);
					if (_Check.isChecked()) {
						DownloadItem _Item = mAdapter.mDownloads.get(firstPosition + i);
						_Item.reStart();
					}
				}
			}
		});

		mDelete = (TextView) findViewById(R.id.Download_Delete);
		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAdapter.deleteAllSelectedItem();
			}
		});

		mSelector = (TextView) findViewById(R.id.Download_Selector);
		mSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles selection mode. Delete and re-download are enabled only while the
				// selectors are shown.
				if (isOnSelectedMode) {
					isOnSelectedMode = false;
					mAdapter.setSelectorVisibility(isOnSelectedMode);
					mDelete.setEnabled(isOnSelectedMode);
					mReDownload.setEnabled(isOnSelectedMode);
				} else {
					isOnSelectedMode = true;
					mAdapter.setSelectorVisibility(isOnSelectedMode);
					mDelete.setEnabled(isOnSelectedMode);
					mReDownload.setEnabled(isOnSelectedMode);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removes the listener, receiver and static reference set in onCreate, so events no longer
		// reach this destroyed activity.
		EventController.getInstance().removeDownloadListener(this);
		if (INSTANCE == this) INSTANCE = null;
		unregisterReceiver(myBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Replaces the adapter instead of notifying it, so a new list instance from the controller is
	 * picked up.
	 */
	private void fillData() {
		mAdapter = new DownloadListAdapter(this, Controller.getInstance().getDownloadList());
		mList.setAdapter(mAdapter);
	}

	@Override
	public void onDownloadEvent(String eventType, Object data) {
		// Ignores the event type and data and simply redraws the rows from the current adapter
		// list.
		mAdapter.notifyDataSetChanged();
	}

	public void update() {
		fillData();
	}
}
