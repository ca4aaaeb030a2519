/*
 * Lists FileItem entries for the file selector activity, showing each one's name and last
 * modification time. The constructor casts its context to FileSelectorActivity, so the adapter
 * must be built with that activity. It also reads a default download path from the
 * DownloadQuerySettings preferences and falls back to SdcardUtils.getFile() when that path is
 * blank. A row click looks up the item last bound to that row view and passes it to
 * FileSelectorActivity.Instance.updateSelector.
 */
package com.jalvono.model.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.FileSelectorActivity;
import com.jalvono.model.items.FileItem;
import com.jalvono.utils.SdcardUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSelectorAdapter extends BaseAdapter {

	private Context mContext;
	private FileSelectorActivity mParent;
	private List<FileItem> mFileList;
	private TextView mFileTitle;
	private TextView mModifyTime;
	/**
	 * Maps each row view to the item it currently shows. Reused views overwrite their entry, so
	 * the map grows only with the number of distinct row views.
	 */
	private Map<View, FileItem> ItemMap;
	private File mSelectedFile;

	public FileSelectorAdapter(Context context, List<FileItem> FileList) {
		mContext = context;
		mParent = (FileSelectorActivity) mContext;
		mFileList = FileList;
		ItemMap = new HashMap<View, FileItem>();
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences("DownloadQuerySettings",
						Context.MODE_PRIVATE);
		String defaultdownloadpath = mSharedPreferences.getString(
				"DefaultDownloadPath", "");
		// A path of only spaces, such as "   ", trims to empty and also falls back to the card
		// directory.
		if (defaultdownloadpath != null && !defaultdownloadpath.trim().isEmpty())
			mSelectedFile = new File(defaultdownloadpath);
		else
			mSelectedFile = SdcardUtils.getFile();
	}

	@Override
	public int getCount() {
		return mFileList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mFileList.get(position);
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		if (converView == null) {
			LayoutInflater inflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			converView = inflator.inflate(R.layout.fileselector_row, null);
		}
		final FileItem item = mFileList.get(position);
		mFileTitle = (TextView) converView
				.findViewById(R.id.FileSelectorRow_title);
		mModifyTime = (TextView) converView
				.findViewById(R.id.FileSelectorRow_modifyTime);
		mFileTitle.setText(item.getFileName());
		mModifyTime.setText(item.getLastModifyTime());
		View.OnClickListener mselector = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Returns the item put for this view at its most recent getView call.
				FileItem fileItem = ItemMap.get(view);
				Log.v("FileSelector name=", fileItem.getFileName());
				// Goes through the static Instance rather than mParent, so it reaches whichever
				// activity that field holds.
				FileSelectorActivity.Instance.updateSelector(fileItem);
			}
		};
		converView.setOnClickListener(mselector);
		// Put after the listener is set; a recycled view's earlier mapping is replaced here.
		ItemMap.put(converView, item);
		return converView;
	}

}
