package com.jalvono.model.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.jalvono.events.EventConstants;
import com.jalvono.events.EventController;
import com.jalvono.providers.DownloadProviderWrapper;
import com.jalvono.utils.Constants;
import com.jalvono.utils.SdcardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One download: fetches its URL into the download folder on a worker thread, can be paused and
 * resumed (a Range request from the part already written), and keeps its DownloadHistory record.
 */
public class DownloadItem {

	private Context mContext;
	private String mUrl;
	private String mFileName;
	private File mFile;
	private Integer mID = null;
	private String mCreateTime;
	private volatile long mDownloaded = 0;
	private volatile long mFileSize = 0;
	private volatile long mSpeed = 0;
	private volatile boolean mAborted = false;
	private volatile boolean mFinished = false;
	private boolean mSelected = false;
	private Thread mThread = null;

	/**
	 * A new download of url into the chosen download folder under fileName.
	 */
	public DownloadItem(Context context, String url, String fileName) {
		mContext = context;
		mUrl = url;
		mFileName = fileName;
		String folder = context.getSharedPreferences("DownloadQuerySettings", Context.MODE_PRIVATE)
				.getString(Constants.PREFERENCE_DOWNLOAD_PATH, "");
		mFile = new File(folder.trim().isEmpty() ? SdcardUtils.getFile() : new File(folder), fileName);
		mCreateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * A download restored from its record: finished if its whole file is there, else paused.
	 */
	public DownloadItem(Context context, DownloadItemModel model) {
		mContext = context;
		mID = model.getID();
		mUrl = model.getUrl();
		mFileName = model.getTitle();
		mFile = new File(model.getFilePath());
		mCreateTime = model.getCreatedTime();
		mFileSize = model.getFileSize();
		mDownloaded = mFile.exists() ? mFile.length() : 0;
		mFinished = mFile.exists() && model.getDownloaded() == mFileSize && mDownloaded == mFileSize;
		mAborted = !mFinished;
	}

	/**
	 * Starts a new download from byte 0 (replacing a file of that name), or resumes a paused one
	 * from the part already written.
	 */
	public void startDownload() {
		if (mID == null) {
			mFile.delete();
			mID = DownloadProviderWrapper.setNewDownloadItem(mContext.getContentResolver(), mFileName, mUrl,
					mFile.getAbsolutePath(), 0, 0, null, mCreateTime);
		}
		mAborted = false;
		mFinished = false;
		mSpeed = 0;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		});
		mThread.start();
		EventController.getInstance().fireDownloadEvent(EventConstants.EVT_DOWNLOAD_ON_START, this);
	}

	/**
	 * Pauses the download; the part written stays for a later startDownload.
	 */
	public void abortDownload() {
		mAborted = true;
		if (mThread != null) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Drops the part written and downloads again from the start.
	 */
	public void reStart() {
		abortDownload();
		mFile.delete();
		mDownloaded = 0;
		startDownload();
	}

	private void download() {
		try {
			mFile.getParentFile().mkdirs();
			long start = mFile.exists() ? mFile.length() : 0;
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (start > 0) {
				connection.setRequestProperty("Range", "bytes=" + start + "-");
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				start = 0;
			}
			mFileSize = start + connection.getContentLengthLong();
			mDownloaded = start;
			int n = 0;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(mFile, start > 0)) {
				byte[] buffer = new byte[8192];
				long lastTime = System.currentTimeMillis(), lastDownloaded = start;
				while (!mAborted && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					mDownloaded += n;
					long now = System.currentTimeMillis();
					if (now - lastTime >= 500) {
						mSpeed = (mDownloaded - lastDownloaded) * 1000 / (now - lastTime);
						lastTime = now;
						lastDownloaded = mDownloaded;
						EventController.getInstance().fireDownloadEvent(EventConstants.EVT_DOWNLOAD_ON_PROGRESS, this);
					}
				}
			} finally {
				connection.disconnect();
			}
			mFinished = n == -1;
			mFileSize = mFinished ? mDownloaded : mFileSize;
		} catch (Exception e) {
			e.printStackTrace();
			mAborted = true;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onEnd();
			}
		});
	}

	/**
	 * On the main thread: stores the state unless the record was deleted meanwhile, and tells the list.
	 */
	private void onEnd() {
		if (DownloadProviderWrapper.getDownloadItemById(mContext.getContentResolver(), mID) != null) {
			DownloadProviderWrapper.setDownItem(mContext.getContentResolver(), mID, mFileName, mUrl,
					mFile.getAbsolutePath(), mDownloaded, mFileSize, null, mCreateTime);
		}
		if (mFinished) {
			EventController.getInstance().fireDownloadEvent(EventConstants.EVT_DOWNLOAD_ON_FINISHED, this);
		}
		mContext.sendBroadcast(new Intent("UIBroadcastReceiver"));
	}

	public boolean isAborted() {
		return mAborted;
	}

	public boolean isFinished() {
		return mFinished;
	}

	public boolean isOnSelected() {
		return mSelected;
	}

	public void setSelect(boolean selected) {
		mSelected = selected;
	}

	public Integer getmID() {
		return mID;
	}

	public String getFileName() {
		return mFileName;
	}

	public File getDownLoadFile() {
		return mFile;
	}

	/**
	 * No icon is stored for a download, so the list shows its default one.
	 */
	public Bitmap getDownloadFileIcon() {
		return null;
	}

	/**
	 * @return 0..100
	 */
	public long getProgress() {
		return mFinished ? 100 : mFileSize > 0 ? mDownloaded * 100 / mFileSize : 0;
	}

	/**
	 * @return e.g. "120KB/S"
	 */
	public String getDownloadSpeed() {
		return mSpeed / 1024 + "KB/S";
	}

	/**
	 * @return e.g. "1.2M/3.0M"
	 */
	public String getDownloadProgress() {
		return String.format(Locale.US, "%.1fM/%.1fM", mDownloaded / 1048576.0, mFileSize / 1048576.0);
	}
}
