/*
 * Runs the in-app update screen: a background thread fetches a JSON version record for this
 * package, and the handler shows it. A tap then either fetches the record again or downloads the
 * APK named in it. Both runnables run off the UI thread and talk to the screen only through
 * integer codes sent to mHandler. After a full download whose signatures match the installed app,
 * the download thread opens the system package installer. The fields FileName, DownloadUrl and the
 * New* strings are shared state that the version-info runnable must fill before the download
 * runnable can use them.
 */
package com.jalvono.cloud.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalvono.cloud.R;
import com.jalvono.cloud.customView.DownloadProgressBar;
import com.jalvono.service.AutoInstallAccessibilityService;
import com.jalvono.utils.IOUtils;
import com.jalvono.utils.SdcardUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UpdateActitivity extends TranslucentActivity {
	/**
	 * Endpoint read by mVersionInfoRunnable; the reply must be a JSON object keyed by this app's
	 * package name.
	 */
	public static String updateUrl = "http://updates.example/apk/checkupdate.php";

	Runnable mDownloadRunnable = null;
	Runnable mVersionInfoRunnable = null;

	Thread mDownloadThread = null;

	Handler mHandler = null;

	/**
	 * Set only by initVersionInfo when the server version differs from the installed one; it
	 * decides what a tap starts.
	 */
	boolean needUpdate = false;
	boolean isShowOn = false;

	private RandomAccessFile bos = null;
	private BufferedInputStream bis = null;

	private int BUFFER_SIZE = 4096;
	/**
	 * Checked on every pass of the download loop; init clears it and the download's finally block
	 * sets it again.
	 */
	private boolean mAborted = false;

	private String FileName = null;

	private String DownloadUrl = null;

	String NewVersionCode = "";
	String NewVersionName = "";
	String PreviewInfo = "";

	String CurrentVersionCode = "";
	String CurrentVersionName = "";

	String CurrentVersion = "当前版本号:";
	String NewVersion = "最新版本号:";

	private TextView Actor = null;
	private DownloadProgressBar bar = null;
	private TextView mCurrentVersioninfo = null;
	private TextView mNewVersioninfo = null;
	private TextView mPreview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Default file name and an empty URL, used until a successful version fetch replaces both
		// with the server's values.
		this.FileName = "Oupu_update_temp.apk";
		this.DownloadUrl = "";

		PackageManager pm = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
			this.CurrentVersionCode = String.valueOf(packageInfo.versionCode);
			this.CurrentVersionName = packageInfo.versionName;

			// Builds the label plus code and name, e.g. versionCode 12 and name "1.3" give the
			// label followed by "12 1.3".
			this.CurrentVersion += this.CurrentVersionCode + " " + this.CurrentVersionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.preference_update);

		TextView title = (TextView) this.findViewById(R.id.CurrentTitleBar_BackTitle);
		title.setText("检查更新");
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateActitivity.this.finish();
			}
		});

		this.bar = (DownloadProgressBar) findViewById(R.id.Preference_Update_ProgressBar);

		bar.setOnProgressUpdateListener(new DownloadProgressBar.OnProgressUpdateListener() {

			@Override
			public void onProgressUpdate(float currentPlayTime) {

			}

			// Tracks whether the bar's manual progress animation is showing; nothing else in this
			// class reads the flag.
			@Override
			public void onManualProgressStarted() {
				isShowOn = true;
			}

			@Override
			public void onManualProgressEnded() {
				isShowOn = false;
			}

			@Override
			public void onAnimationStarted() {

			}

			@Override
			public void onAnimationEnded() {

			}

			@Override
			public void onAnimationSuccess() {

			}

			@Override
			public void onAnimationError() {

			}

		});

		this.Actor = (TextView) findViewById(R.id.Preference_Update_Actor);
		Typeface robotoFont = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
		this.Actor.setTypeface(robotoFont);
		this.Actor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps while a fetch or download thread is still running, so only one
				// worker exists at a time.
				if (UpdateActitivity.this.mDownloadThread != null && UpdateActitivity.this.mDownloadThread.isAlive()) {
					return;
				}
				if (UpdateActitivity.this.needUpdate == true) {
					UpdateActitivity.this.mDownloadThread = new Thread(UpdateActitivity.this.mDownloadRunnable);
					UpdateActitivity.this.mDownloadThread.start();
				} else {
					UpdateActitivity.this.mDownloadThread = new Thread(UpdateActitivity.this.mVersionInfoRunnable);
					UpdateActitivity.this.mDownloadThread.start();
				}
			}
		});

		this.bar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UpdateActitivity.this.mDownloadThread != null && UpdateActitivity.this.mDownloadThread.isAlive()) {
					return;
				}
				if (UpdateActitivity.this.needUpdate == true) {
					UpdateActitivity.this.mDownloadThread = new Thread(UpdateActitivity.this.mDownloadRunnable);
					UpdateActitivity.this.mDownloadThread.start();
				} else {
					UpdateActitivity.this.mDownloadThread = new Thread(UpdateActitivity.this.mVersionInfoRunnable);
					UpdateActitivity.this.mDownloadThread.start();
				}
			}
		});

		mCurrentVersioninfo = (TextView) findViewById(R.id.Preference_Update_CurrentVersion);
		mNewVersioninfo = (TextView) findViewById(R.id.Preference_Update_NewVersion);
		mPreview = (TextView) findViewById(R.id.Preference_Update_Preview);

		// Runs on the thread that created it, so both runnables use it for every view change.
		this.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Message codes: -200 fetch done, -100 error, -1 stop, 0 to 99 percent progress,
				// 100 download finished, 101 fetch started.
				if (msg.what == -200) {
					// 更新版本信息成功
					UpdateActitivity.this.bar.playToSuccess();
					UpdateActitivity.this.initVersionInfo();
				} else if (msg.what == -100) {
					// 出现异常
					UpdateActitivity.this.bar.playToError();
					UpdateActitivity.this.Actor.setText("执行出错，请重试");
				} else if (msg.what == -1) {
					// 停止下载
					UpdateActitivity.this.bar.abortDownload();
					// Interrupts and then waits for the worker so that a new tap starts from a
					// finished thread.
					try {
						UpdateActitivity.this.mDownloadThread.interrupt();
						UpdateActitivity.this.mDownloadThread.join();
					} catch (Exception e) {
						e.printStackTrace();
					}
					UpdateActitivity.this.Actor.setText("已停止");
				} else if (msg.what >= 0 && msg.what < 100) {
					// 进度更新
					UpdateActitivity.this.bar.setProgress(msg.what);
					UpdateActitivity.this.Actor.setText("更新进度:" + String.valueOf(msg.what) + "%");
				} else if (msg.what == 100) {
					// 更新完毕
					UpdateActitivity.this.bar.playToSuccess();
					UpdateActitivity.this.Actor.setText("已完成下载");
				} else if (msg.what == 101) {
					// 开始获取升级信息
					UpdateActitivity.this.bar.playManualProgressAnimation();
					UpdateActitivity.this.Actor.setText("获取最新版本信息中");
				}
			}

		};

		// 初始化线程
		this.mDownloadRunnable = new Runnable() {
			// Per-download counters; DownloadSize starts at 1 so that the progress division cannot
			// divide by zero before the content length is known.
			private File DownloadFile = null;
			private int DownloadedSize = 0;
			private int DownloadSize = 1;
			private int DownloadProgress = 0;

			// Resolves the target file under the SD-card cache directory and starts each run from
			// an empty file.
			public void init() {
				String downloadCachePath = SdcardUtils.getFile().getAbsolutePath();
				String downloadFilePath = downloadCachePath + File.separator + UpdateActitivity.this.FileName;

				DownloadFile = new File(downloadFilePath);
				// FileName comes from the server's "AppName" field, so the resolved path must stay
				// under the cache directory; on failure run() stops before any network use.
				if (!isInsideDirectory(new File(downloadCachePath), DownloadFile)) {
					DownloadFile = null;
					UpdateActitivity.this.mHandler.sendEmptyMessage(-100);
					return;
				}
				DownloadFile.delete();
				if (!DownloadFile.exists()) {
					try {
						DownloadFile.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
						UpdateActitivity.this.mHandler.sendEmptyMessage(-100);
					}
				}
				// Resets the abort flag after the previous run's finally block left it true.
				UpdateActitivity.this.mAborted = false;
			}

			@Override
			public void run() {
				init();
				if (DownloadFile == null) {
					return;
				}

				Timer timer = null;
				TimerTask task = null;

				try {
					URL url = new URL(UpdateActitivity.this.DownloadUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setUseCaches(false);// 是否使用缓存
					conn.setInstanceFollowRedirects(true);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setConnectTimeout(10000);

					// A negative value means the server sent no length, which is treated as an
					// error because progress and the loop both need the total.
					DownloadSize = conn.getContentLength();// 根据响应获取文件大小
					if (DownloadSize < 0) {
						throw new IOException("服务器未给出文件大小");
					}
					// Byte offset to resume from; the same value positions the file pointer below.
					DownloadedSize = (int) DownloadFile.length();
					if (DownloadedSize > 0) {// 判断本地文件缓存大小，设置断点续传时开始的位置
						conn.setRequestProperty("Range", "bytes=" + DownloadedSize + "-" + DownloadSize);
					}
					Log.e("响应头设置为", Long.toString(DownloadedSize) + "-->" + Long.toString(DownloadSize));
					InputStream is = conn.getInputStream();
					UpdateActitivity.this.bos = new RandomAccessFile(DownloadFile.getAbsolutePath(), "rw");
					// Writes start at the resume offset, so existing bytes are kept.
					UpdateActitivity.this.bos.seek(DownloadedSize);
					UpdateActitivity.this.bis = new BufferedInputStream(is);
					byte[] buffer = new byte[BUFFER_SIZE];
					// 采用定时器的方法，每秒发送一个进度
					task = new TimerTask() {

						// Runs on the Timer's own thread, half a second after start and then every
						// second, and posts the percentage as the message code.
						@Override
						public void run() {
							// For example, 512000 of 1024000 bytes gives 50, which the handler
							// shows as "50%".
							DownloadProgress = (DownloadedSize * 100) / DownloadSize;
							Log.d("progress", String.valueOf(DownloadProgress) + " " + String.valueOf(DownloadedSize) + " "
									+ String.valueOf(DownloadSize));
							UpdateActitivity.this.mHandler.sendEmptyMessage(DownloadProgress);
						}
					};
					timer = new Timer();
					timer.schedule(task, 500, 1000);
					// Stops when aborted or when the byte count reaches the announced length; a
					// read of 0 simply loops again.
					while (!UpdateActitivity.this.mAborted && (DownloadSize - DownloadedSize > 0)) {
						int read = UpdateActitivity.this.bis.read(buffer);
						if (read > 0) {
							UpdateActitivity.this.bos.write(buffer, 0, read);
							DownloadedSize += read;
						} else if (read < 0) {
							// End of stream before the announced length counts as a failure rather
							// than a short but complete file.
							throw new IOException("连接在下载完成前断开");
						}
					}
					conn.disconnect();
					// Skips the completion message after a stop, so the UI keeps its "stopped"
					// text.
					if (!UpdateActitivity.this.mAborted) {
						UpdateActitivity.this.mHandler.sendEmptyMessage(100);
					}
				} catch (MalformedURLException e) {
					Log.e("异常", e.getMessage());
					UpdateActitivity.this.mHandler.sendEmptyMessage(-100);
				} catch (IOException e) {
					Log.e("异常", e.getMessage());
					UpdateActitivity.this.mHandler.sendEmptyMessage(-100);
				} catch (Exception e) {
					Log.e("异常", e.getMessage());
					UpdateActitivity.this.mHandler.sendEmptyMessage(-100);
				} finally {
					// Stops the progress timer first so that no percentage message arrives after
					// an error or completion message.
					if (timer != null) {
						timer.cancel();
					}
					if (task != null) {
						task.cancel();
					}
					// Marks this run as over even on success; init resets it for the next run.
					UpdateActitivity.this.mAborted = true;
					if (UpdateActitivity.this.bis != null) {
						try {
							UpdateActitivity.this.bis.close();
						} catch (IOException e) {
							Log.e("异常", e.getMessage());
							UpdateActitivity.this.mHandler.sendEmptyMessage(-100);
						}
					}
					if (UpdateActitivity.this.bos != null) {
						try {
							UpdateActitivity.this.bos.close();
						} catch (IOException e) {
							e.printStackTrace();
							UpdateActitivity.this.mHandler.sendEmptyMessage(-100);
						}
					}
					// Runs even after an exception: only a file whose size matches the announced
					// length is checked. A signature mismatch is reported as an error and the file
					// is not opened.
					if (DownloadSize == DownloadedSize && !isSignedLikeThisApp(DownloadFile)) {
						UpdateActitivity.this.mHandler.sendEmptyMessage(-100);
					} else if (DownloadSize == DownloadedSize) {
						// Sets the accessibility service's invoke type before handing the file to
						// the installer through an ACTION_VIEW intent.
						AutoInstallAccessibilityService.INVOKE_TYPE = 2;
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(DownloadFile), "application/vnd.android.package-archive");
						startActivity(intent);
					}
				}
			}
		};
		// 获取版本信息
		this.mVersionInfoRunnable = new Runnable() {

			@Override
			public void run() {
				// Tells the UI to start the indeterminate animation before the network call
				// blocks.
				UpdateActitivity.this.mHandler.sendEmptyMessage(101);
				try {

					// Any failure here, such as a network error, non-JSON content or a missing
					// key, ends in the -100 error message.
					String content = IOUtils.readParse(UpdateActitivity.updateUrl, "");
					JSONObject jsonobject = new JSONObject(content);
					JSONObject appInfo = jsonobject.getJSONObject(getPackageName());

					NewVersionCode = appInfo.getString("VersionCode");
					NewVersionName = appInfo.getString("VersionName");
					PreviewInfo = appInfo.getString("PreViewInfo");
					DownloadUrl = appInfo.getString("DownloadUrl");
					FileName = appInfo.getString("AppName");
					// The server separates preview lines with "|", which are turned into real line
					// breaks for the TextView.
					PreviewInfo = PreviewInfo.replace("|", "\n");
					// Sent only after every field is assigned, so initVersionInfo on the UI thread
					// reads a complete record.
					UpdateActitivity.this.mHandler.sendEmptyMessage(-200);
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.d("Exp", ex.getLocalizedMessage());
					UpdateActitivity.this.mHandler.sendEmptyMessage(-100);
				}
			}
		};

		this.initlize();
	}

	private void initlize() {
		// Fetches the version record once when the screen is created, without a tap.
		new Thread(mVersionInfoRunnable).start();// 启动线程获取版本信息
	}

	/**
	 * Compares canonical paths so that ".." segments and links are resolved first. With base
	 * "/sdcard/cache", "../x.apk" resolves to "/sdcard/x.apk" and fails the check.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The trailing separator stops a sibling such as "/sdcard/cache2/a.apk" from matching
			// the base "/sdcard/cache". An IOException during resolution counts as outside.
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Accepts the archive only if it declares this app's package name and its signature array
	 * equals the installed app's array element by element.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void initVersionInfo() {

		this.mCurrentVersioninfo.setText(this.CurrentVersion);
		// Both fields must be non-empty; otherwise a communication error text is shown instead.
		if (!"".equals(this.NewVersionCode) && !"".equals(this.NewVersionName)) {
			this.mNewVersioninfo.setText(this.NewVersion + this.NewVersionCode + " " + this.NewVersionName);
		} else {
			this.mNewVersioninfo.setText("与服务器通信发生异常");
		}

		this.mPreview.setText(PreviewInfo);
		Log.d("Preview", this.PreviewInfo);
		// Only an exact match of both code and name counts as current, and then both the bar and
		// the text are disabled. Any difference, including a lower server version, enables the
		// download.
		if (CurrentVersionCode.equals(NewVersionCode) && CurrentVersionName.equals(NewVersionName)) {
			this.Actor.setText("当前版本为最新版本");
			this.bar.setEnabled(false);
			this.Actor.setEnabled(false);
		} else {
			needUpdate = true;
			this.Actor.setText("发现可升级的新版本,点击更新");
		}
	}
}
