/*
 * Wraps a File for display: the absolute path, name and last-modified text are captured once at
 * construction. Child file and subdirectory counts are recomputed on every call by listing the
 * directory, using filters created lazily and then reused.
 */
package com.jalvono.model.items;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileItem {
	private File mFile;
	private String mFileName;
	private String mFilePath;
	private String mLastModifyTime;
	private int mChildDirectoryCount;
	private int mChildCount;
	private FileFilter mFileFilter;
	private FileFilter mDiretoryFilter;

	public FileItem(File file) {
		mFile = file;
		mFilePath = mFile.getAbsolutePath();
		mFileName = mFile.getName();
		// Formatting happens only here, so later changes to the file's timestamp are not
		// reflected; a missing file has lastModified 0, which formats as the epoch in the default
		// time zone.
		final SimpleDateFormat SDF = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date lastmodifydate = new Date(mFile.lastModified());
		mLastModifyTime = SDF.format(lastmodifydate);
		mFileFilter = null;
		mDiretoryFilter = null;
	}

	public int getChildCount() {
		if (mFileFilter == null) {
			mFileFilter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isFile();
				}
			};
		}
		// Reset first so a null listing (not a directory, or an I/O error) yields 0 instead of the
		// previous count.
		mChildCount = 0;
		File[] files = mFile.listFiles(mFileFilter);
		if (files != null) {
			mChildCount = files.length;
		}
		return mChildCount;
	}

	public int getDirectoryCount() {
		if (mDiretoryFilter == null) {
			mDiretoryFilter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			};
		}
		mChildDirectoryCount = 0;
		if (mFile.listFiles(mDiretoryFilter) != null) {
			mChildDirectoryCount = mFile.listFiles(mDiretoryFilter).length;
		}
		return mChildDirectoryCount;
	}

	public String getFileName() {
		String s;

		// Only subdirectories are counted, not files: a folder "docs" holding 3 subdirectories and
		// 5 files shows as "docs(3)", and one with none shows as plain "docs".
		if (getDirectoryCount() > 0) {
			String postFix = "(" + String.valueOf(getDirectoryCount()) + ")";
			s = mFileName + postFix;
		} else {
			s = mFileName;
		}
		return s;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public String getLastModifyTime() {

		return mLastModifyTime;
	}

	public File getFile() {
		return mFile;
	}
}
