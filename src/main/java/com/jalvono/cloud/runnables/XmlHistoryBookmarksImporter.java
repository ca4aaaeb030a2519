package com.jalvono.cloud.runnables;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.jalvono.providers.BookmarksContentProvider;
import com.jalvono.providers.BookmarksProviderWrapper;
import com.jalvono.utils.IOUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;

/**
 * Restores the records of a file written by XmlHistoryBookmarksExporter (a record replaces the
 * stored row of its URL) and ends the progress dialog.
 */
public class XmlHistoryBookmarksImporter implements Runnable {

	private Context mContext;
	private String mFileName;
	private ProgressDialog mProgressDialog;

	public XmlHistoryBookmarksImporter(Context context, String fileName, ProgressDialog progressDialog) {
		mContext = context;
		mFileName = fileName;
		mProgressDialog = progressDialog;
	}

	@Override
	public void run() {
		ContentResolver cr = mContext.getContentResolver();
		try {
			FileInputStream in = new FileInputStream(new File(IOUtils.getBookmarksExportFolder(), mFileName));
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("record")) {
					ContentValues values = new ContentValues();
					for (String column : BookmarksProviderWrapper.RECORD_COLUMNS) {
						values.put(column, parser.getAttributeValue(null, column));
					}
					cr.delete(BookmarksContentProvider.CONTENT_URI, "url = ?", new String[]{values.getAsString("url")});
					cr.insert(BookmarksContentProvider.CONTENT_URI, values);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProgressDialog.dismiss();
	}
}
