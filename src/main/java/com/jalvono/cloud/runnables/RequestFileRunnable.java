/*
 * Fetches a URL's file name and content length, then asks the user whether to download it. run
 * does the lookup through DownLoadFileManager, formats the size and posts to mhandler, whose
 * handleMessage calls queryBeforDownload on that handler's thread. queryBeforDownload either
 * starts a DownloadItem at once or shows a confirm popup over the current web view of
 * MainActivity.INSTANCE. While the popup is open the window is dimmed and a Timer refreshes the
 * path field; confirm, cancel or a touch outside closes it.
 */
package com.jalvono.cloud.runnables;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.activities.FileSelectorActivity;
import com.jalvono.cloud.activities.MainActivity;
import com.jalvono.controllers.Controller;
import com.jalvono.model.items.DownloadItem;
import com.jalvono.utils.Constants;
import com.jalvono.utils.DownLoadFileManager;
import com.jalvono.utils.SdcardUtils;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class RequestFileRunnable implements Runnable {
	private Context mParent;
	private String mDownloadUrl;
	private String mDownloadFileName;
	private String mDownloadFileLength;
	/**
	 * Bytes per megabyte; for example, 5,242,880 bytes format as 5.00Mb.
	 */
	private static double mProportion = 1024 * 1024;
	
	public RequestFileRunnable(Context context,String downloadUrl){
		this.mParent = context;
		mDownloadUrl = downloadUrl;
	}
	
	@Override
	public void run() {
		mDownloadFileName = DownLoadFileManager.getDownloadFileFromUrl(mDownloadUrl);
		long length = DownLoadFileManager.getFileContentLength(mDownloadUrl);
		DecimalFormat df = new DecimalFormat("0.00");
		mDownloadFileLength = df.format(length/mProportion) + "Mb";
		// The UI work is handed to mhandler rather than done on whichever thread runs run.
		mhandler.sendEmptyMessage(0);		
	}
	
	
	
	/**
	 * Created without a Looper argument, this handler binds to the thread that constructs the
	 * runnable, so that thread needs a Looper.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			queryBeforDownload();
		}
	};
	
	public void queryBeforDownload() {
		SharedPreferences sharedPreferences = mParent.getSharedPreferences(
				"DownloadQuerySettings", Context.MODE_PRIVATE);
		// The download path falls back to SdcardUtils.getFile() when it is unset or blank.
		String downloadPath = sharedPreferences.getString(Constants.PREFERENCE_DOWNLOAD_PATH, SdcardUtils.getFile().getAbsolutePath());
		if(downloadPath.trim().equals("") || downloadPath == null) downloadPath = SdcardUtils.getFile().getAbsolutePath();
		
		// A true flag, which defaults to false, skips the popup and downloads straight away under
		// the name taken from the URL; ticking the popup's checkbox sets it.
		boolean needQuery = sharedPreferences.getBoolean("QueryBeforDownload", false);
		if (needQuery) {
			DownloadItem item = new DownloadItem(mParent,mDownloadUrl,mDownloadFileName);
			Controller.getInstance().addToDownload(item);
			item.startDownload();
		} else {

			// Both the inflater and the anchor view come from MainActivity.INSTANCE, so that
			// activity must exist with mCurrentWebView set.
			LayoutInflater inflater = LayoutInflater.from(MainActivity.INSTANCE);
			final View contentView = inflater.inflate(R.layout.download_confirm_dialog, null);
			// A focusable popup takes input. The interceptor below dismisses it on any touch
			// outside; its dismiss listener undims the window.
			final PopupWindow confirm_Dialog = new PopupWindow(
					MainActivity.INSTANCE.mCurrentWebView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT,true);
			// The popup width is 90% of the display width, for example 972 px on a 1080 px
			// display.
			int screenWidth = (int) (MainActivity.INSTANCE.getWindowManager().getDefaultDisplay().getWidth()*0.9);
			confirm_Dialog.setWidth(screenWidth);
			confirm_Dialog.setFocusable(true);
			confirm_Dialog.setTouchable(true);
			confirm_Dialog.setOutsideTouchable(true);
			confirm_Dialog.setTouchInterceptor(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean x = false;
					if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
						confirm_Dialog.dismiss();
						x = true;
					}
					return x;
				}
			});
			// setting dialog
			final EditText downloadFile_Name = (EditText) contentView.findViewById(R.id.download_confirm_dialog_fileName);
			downloadFile_Name.setText(mDownloadFileName);
			final EditText downloadFile_Path = (EditText) contentView.findViewById(R.id.download_confirm_dialog_downloadPath);
			downloadFile_Path.setText(downloadPath);
			
			downloadFile_Name.setMovementMethod(ScrollingMovementMethod.getInstance());
			// Placing the cursor at the end keeps the tail of a long name or path in view, with
			// scrolling enabled.
			downloadFile_Name.setSelection(downloadFile_Name.getText().length(),downloadFile_Name.getText().length());
			
			downloadFile_Path.setMovementMethod(ScrollingMovementMethod.getInstance());
			downloadFile_Path.setSelection(downloadFile_Path.getText().length(),downloadFile_Path.getText().length());
			
			final CheckBox querySetting = (CheckBox) contentView.findViewById(R.id.download_confirm_dialog_queryCheckBox);
			TextView fileContentLength = (TextView) contentView.findViewById(R.id.download_confirm_dialog_contentlength);
			fileContentLength.setText(mDownloadFileLength);
			
			/*
			 * 设置EditText的下载路径的变化
			 */
			Handler handler = new Handler(){
				// Re-reads the stored path on each tick so that a path saved while the popup is
				// open shows up, applying the same blank fallback and cursor placement.
				public void handleMessage(android.os.Message msg) {
					String downloadPath = sharedPreferences.getString(Constants.PREFERENCE_DOWNLOAD_PATH, SdcardUtils.getFile().getAbsolutePath());
					if(downloadPath == null || downloadPath.trim().equals("")) downloadPath = SdcardUtils.getFile().getAbsolutePath();
					downloadFile_Path.setText(downloadPath);
					downloadFile_Path.setMovementMethod(ScrollingMovementMethod.getInstance());
					downloadFile_Path.setSelection(downloadFile_Path.getText().length(),downloadFile_Path.getText().length());
				};
			};
			// TimerTask runs on the Timer thread, so the field update goes through the handler.
			// Every second the path field is overwritten with the stored preference, including any
			// text typed into it, until the popup is dismissed.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
			final Timer timer = new Timer();
			// The first tick comes after one second, then one comes every second, on the Timer's
			// own thread.
			timer.schedule(task, 1000, 1000);
			confirm_Dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Cancelling the timer on every dismiss stops the refresh and ends its thread.
					timer.cancel();
					backgroundAlpha(1.0f);
				}
			});
			
			downloadFile_Path.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the path field starts FileSelectorActivity; meanwhile the popup
					// stays open and the timer keeps refreshing the field.
					Intent intent = new Intent(mParent, FileSelectorActivity.class);
					mParent.startActivity(intent);
				}
			});
			
			TextView confirm = (TextView) contentView.findViewById(R.id.download_confirm_dialog_confirm);
			confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Downloads under the name as edited in the field, not the one derived from
					// the URL.
					DownloadItem item = new DownloadItem(mParent,mDownloadUrl,downloadFile_Name.getText().toString());
					Controller.getInstance().addToDownload(item);
					item.startDownload();
					confirm_Dialog.dismiss();
					// A ticked box stores QueryBeforDownload as true, so later calls skip this
					// popup; commit writes synchronously.
					if(querySetting.isChecked()){
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean("QueryBeforDownload", true);
						editor.commit();
					}
					backgroundAlpha(1.0f); //完全不透明
				}
			});
			
			ImageView cancel = (ImageView) contentView.findViewById(R.id.download_confirm_dialog_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backgroundAlpha(1.0f); //完全不透明
					confirm_Dialog.dismiss();
				}
			});
			
			confirm_Dialog.setContentView(contentView);
			confirm_Dialog.showAtLocation(MainActivity.INSTANCE.mCurrentWebView,
					Gravity.CENTER_VERTICAL, 0, 0);
			// Dims the window to half opacity while the popup is shown. Confirm, cancel, a touch
			// outside and any other dismiss restore it to 1.0.
			backgroundAlpha(0.5f); //半透明
		}
	}
	
	
	/**
	 * Sets the alpha of the whole window of MainActivity.INSTANCE: 0.5 while the popup shows, 1.0
	 * to restore it.
	 */
	public void backgroundAlpha(float bgAlpha){
		   WindowManager.LayoutParams lp = MainActivity.INSTANCE.getWindow().getAttributes();
		   lp.alpha = bgAlpha;
		   MainActivity.INSTANCE.getWindow().setAttributes(lp);
		}

}
