package com.jalvono.cloud.runnables;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.jalvono.utils.IOUtils;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the records of the cursor as &lt;record&gt; elements (one attribute per column) into
 * fileName in the backup folder, closes the cursor and ends the progress dialog.
 */
public class XmlHistoryBookmarksExporter implements Runnable {

	private String mFileName;
	private Cursor mCursor;
	private ProgressDialog mProgressDialog;

	public XmlHistoryBookmarksExporter(Context context, String fileName, Cursor cursor, ProgressDialog progressDialog) {
		mFileName = fileName;
		mCursor = cursor;
		mProgressDialog = progressDialog;
	}

	@Override
	public void run() {
		try {
			FileOutputStream out = new FileOutputStream(new File(IOUtils.getBookmarksExportFolder(), mFileName));
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "records");
			while (mCursor.moveToNext()) {
				serializer.startTag(null, "record");
				for (int i = 0; i < mCursor.getColumnCount(); i++) {
					if (!mCursor.isNull(i)) {
						serializer.attribute(null, mCursor.getColumnName(i), mCursor.getString(i));
					}
				}
				serializer.endTag(null, "record");
			}
			serializer.endTag(null, "records");
			serializer.endDocument();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCursor.close();
		// Dialog.dismiss hands itself to the dialog's thread.
		mProgressDialog.dismiss();
	}
}
