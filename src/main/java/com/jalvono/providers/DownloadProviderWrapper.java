/*
 * Static helpers read and write the download-history table through a ContentResolver and the
 * provider's collection URI, turning cursor rows into DownloadItemModel objects. Every query uses
 * one shared eight-column projection, and both the column lookups and the ContentValues keys index
 * into that array. Lookups and deletes by key put the id directly into the selection string rather
 * than using the single-row URI. The delete helpers run a query first and issue the delete only
 * when it finds a row.
 */
package com.jalvono.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.jalvono.model.items.DownloadItemModel;

import java.util.ArrayList;
import java.util.List;

public class DownloadProviderWrapper {
	/**
	 * The order matters: index 1 is TITLE, 2 is DOWNLOADURL, 3 is FILEPATH, and so on, and the
	 * methods below use these positions rather than the names.
	 */
	private static String[] sDownloadHistoryProjection = {"ID", "TITLE"
																									, "DOWNLOADURL"
																									, "FILEPATH"
																									, "DOWNLOADED"
																									, "FILESIZE"
																									, "FILEICON"
																									, "CREATETIME"};
	/**
	 * No selection and no sort order, so the cursor holds every row in whatever order the database
	 * returns them.
	 */
	public static Cursor getDownloadHistory(ContentResolver cr) {
		Cursor cur = cr.query(DownloadHistoryContentProvider.CONTENT_URI, sDownloadHistoryProjection, 
				null, null,null);
		
		return cur;
	}
	
	public static Cursor getDownloadHistory(ContentResolver cr, int aOrder) {
		// Rows whose CREATETIME is null are left out of this variant.
		String where = "CREATETIME" + " IS NOT " + "null";
        
        String orderBy;
        // 0 sorts newest first and breaks ties by case-insensitive title; 2 sorts newest first
        // only; 1 and any other value sort by case-insensitive title.
        switch (aOrder) {
            case 0: orderBy = "CREATETIME" + 
                " DESC, " + "TITLE" + " COLLATE NOCASE"; break;
            case 1: orderBy = "TITLE" + " COLLATE NOCASE"; break;
            case 2: orderBy = "CREATETIME" + " DESC"; break;
		        default: 
		            orderBy = "TITLE" + " COLLATE NOCASE";
		            break;
		   }
		Cursor cur = cr.query(DownloadHistoryContentProvider.CONTENT_URI, sDownloadHistoryProjection, 
				where, null, orderBy);
		return cur;
	}
	
	
	/**
	 * Returns at most iCount models, newest first. A zero or negative iCount gives an empty list,
	 * and a null cursor gives null instead of a list.
	 */
	public static List<DownloadItemModel> getAllDownloadHistroy(ContentResolver cr, int iCount) {
                
		List<DownloadItemModel> result = new ArrayList<DownloadItemModel>();;
		DownloadItemModel model = null;
		String where = null;
		String orderBy = "CREATETIME" + " DESC";
		Cursor cur = cr.query(DownloadHistoryContentProvider.CONTENT_URI, sDownloadHistoryProjection, 
				where, null, orderBy);
		
                
		if(cur != null)
		{
			cur.getCount();
			if(cur.moveToFirst())
			{
				int columnid = cur.getColumnIndex(sDownloadHistoryProjection[0]);
				int columntitle =  cur.getColumnIndex(sDownloadHistoryProjection[1]);
				int columnurl =  cur.getColumnIndex(sDownloadHistoryProjection[2]);
				int columnfilepath = cur.getColumnIndex(sDownloadHistoryProjection[3]);
				int columndownloaded = cur.getColumnIndex(sDownloadHistoryProjection[4]);
				int columnfilesize = cur.getColumnIndex(sDownloadHistoryProjection[5]);
				int columnfileicon = cur.getColumnIndex(sDownloadHistoryProjection[6]);
				int columncreatedtime = cur.getColumnIndex(sDownloadHistoryProjection[7]);
				int readed_count = 0;
				// The loop ends at whichever comes first; with 10 rows and iCount 3 it returns the
				// three newest.
				while(!cur.isAfterLast() && readed_count<iCount)	//当前位置并非位于Cursor对象中最后一条记录的下一个位置
				{
					// The constructor arguments follow the projection order: id, title, url, path,
					// downloaded, size, icon, creation time.
					model = new DownloadItemModel(cur.getInt(columnid),
																			cur.getString(columntitle),
																			cur.getString(columnurl),
																			cur.getString(columnfilepath),
																			cur.getInt(columndownloaded),
																			cur.getInt(columnfilesize),
																			cur.getBlob(columnfileicon),
																			cur.getString(columncreatedtime));
					
					result.add(model);
					readed_count++;
					cur.moveToNext();
				}
			}

			cur.close();
		} else {
			result = null;
		}
		
		
		return result;
	}
	//通过主键得到历史下载任务员项
	public static DownloadItemModel getDownloadItemById(ContentResolver cr, long key) {
	
		DownloadItemModel model = null;
		// Yields null when no row has this id; if more than one did, only the first would be used.
		String where = "ID" + " = " + key;
		Cursor cur = cr.query(DownloadHistoryContentProvider.CONTENT_URI, sDownloadHistoryProjection, 
				where, null, null);
		
		if(cur != null)
		{
			if(cur.moveToFirst())
			{
				int columnid = cur.getColumnIndex(sDownloadHistoryProjection[0]);
				int columntitle =  cur.getColumnIndex(sDownloadHistoryProjection[1]);
				int columnurl =  cur.getColumnIndex(sDownloadHistoryProjection[2]);
				int columnfilepath = cur.getColumnIndex(sDownloadHistoryProjection[3]);
				int columndownloaded = cur.getColumnIndex(sDownloadHistoryProjection[4]);
				int columnfilesize = cur.getColumnIndex(sDownloadHistoryProjection[5]);
				int columnfileicon = cur.getColumnIndex(sDownloadHistoryProjection[6]);
				int columncreatedtime = cur.getColumnIndex(sDownloadHistoryProjection[7]);
					model = new DownloadItemModel(cur.getInt(columnid),
																			cur.getString(columntitle),
																			cur.getString(columnurl),
																			cur.getString(columnfilepath),
																			cur.getInt(columndownloaded),
																			cur.getInt(columnfilesize),
																			cur.getBlob(columnfileicon),
																			cur.getString(columncreatedtime));
			}

			
			cur.close();
		}else
			model = null;
		
		return model;
	}
	
	//删除所有的历史下载任务
	public static void deleteAllDownloadItem(ContentResolver cr) {
		
		String where = null; 
		// The delete below has no selection, so the provider turns it into "1" and removes every
		// row.
		Cursor cur = cr.query(DownloadHistoryContentProvider.CONTENT_URI, sDownloadHistoryProjection, 
				where, null, null);
		
		if(cur != null)
		{
			if(cur.moveToFirst())
				cr.delete(DownloadHistoryContentProvider.CONTENT_URI, where, null);
			
			cur.close();
		} 
	}
	//通过主键删除历史下载任务
	public static void deleteDownloadItemById(ContentResolver cr, long key) {
		
		String where = "ID" + " = " + key; 
		// The same where clause is reused for the delete, so only the row with this id is removed.
		Cursor cur = cr.query(DownloadHistoryContentProvider.CONTENT_URI, sDownloadHistoryProjection, 
				where, null, null);
		
		if(cur != null)
		{
			if(cur.moveToFirst())
				cr.delete(DownloadHistoryContentProvider.CONTENT_URI, where, null);
			
			cur.close();
		} 
		
	}
	
	//取得同名的文件
	public static boolean queryDownloadItemByTitle(ContentResolver cr, String title) {
		
		boolean result = false;
		// The title is passed as a bound argument, so quotes in it need no escaping; the result is
		// true when at least one exact match exists.
		String where = "TITLE" + " = ?"; 
		Cursor cur = cr.query(DownloadHistoryContentProvider.CONTENT_URI, sDownloadHistoryProjection, 
				where, new String[]{String.valueOf(title)}, null);
		
		if(cur != null)
		{
			if(cur.moveToFirst())
			{
				result = true;
				cur.close();
			}else
				cur.close();
		}else
			result = false;
		 
		return result;
	}
	
	//取得以该标题开头的记录中最大的标题
	public static String getMaxDownloadItemByTitle(ContentResolver cr, String title) {
		
		String maxTitle = "";
		
		// The "%" appended below makes this a prefix match, and any "%" or "_" inside title also
		// act as wildcards.
		String where = "TITLE" + " like ?"; 
		Cursor cur = cr.query(DownloadHistoryContentProvider.CONTENT_URI, sDownloadHistoryProjection, 
				where, new String[]{title + "%"}, null);
		
		String tmpTitle;
		
		if(cur != null)
		{
			if(cur.moveToFirst())
			{
				do
				{
					tmpTitle = cur.getString(cur.getColumnIndex(sDownloadHistoryProjection[1]));

					// Since maxTitle starts as "", the first title found replaces it; later titles
					// compete by String.compareTo, so for "a(2)" versus "a(10)" the '2' beats '1'
					// and "a(2)" is kept.
					if(tmpTitle.compareTo(maxTitle) > 0)
							maxTitle = tmpTitle;					
				} while(cur.moveToNext());
			}
			cur.close();
		}
		
		return maxTitle;
		
	}
	
	/**
	 * With a non-null Id, the existing row is updated or, if none matches, a new row is inserted
	 * whose ID the table assigns, since values carry no ID on that path. The result is false only
	 * if the provider call on that path throws; the null-Id path returns true without checking the
	 * insert.
	 */
	public static boolean setDownItem(ContentResolver cr, Integer Id, String filename, String downloadurl, String filepath, long downloaded, long filesize, byte[] fileicon, String createdTime){
		boolean result;
		ContentValues values = new ContentValues();
		values.put(sDownloadHistoryProjection[1], filename);
		values.put(sDownloadHistoryProjection[3], filepath);
		values.put(sDownloadHistoryProjection[2], downloadurl);
		values.put(sDownloadHistoryProjection[4], downloaded);
		values.put(sDownloadHistoryProjection[5], filesize);
		values.put(sDownloadHistoryProjection[6], fileicon);
		values.put(sDownloadHistoryProjection[7], createdTime);
	
		Cursor cur = null;
		if(Id != null)
		{
			String where = "ID" + " = " + Id;
			cur = cr.query(DownloadHistoryContentProvider.CONTENT_URI, sDownloadHistoryProjection, where, null, null);
			try{
				if(cur != null && cur.moveToFirst())
				{
					// Setting ID in the update writes back the same value the where clause
					// matched.
					values.put("ID", Id);
					cr.update(DownloadHistoryContentProvider.CONTENT_URI, values, where, null);
				}else
				{
					cr.insert(DownloadHistoryContentProvider.CONTENT_URI, values);
				}
				result = true;
					
			}catch(Exception e)
			{
				e.printStackTrace();
				result = false;
			}finally {
				if(cur != null)
					cur.close();
			}
		}else
		{
			cr.insert(DownloadHistoryContentProvider.CONTENT_URI, values);
			result = true;
		}
		return result;
	}
	
	 public static Integer setNewDownloadItem(ContentResolver cr, String filename, String downloadurl, String filepath, long downloaded, long filesize, byte[] fileicon, String createdTime){

		 Integer result = null;

		 ContentValues values = new ContentValues();
		 values.put(sDownloadHistoryProjection[1], filename);
		 values.put(sDownloadHistoryProjection[3], filepath);
		 values.put(sDownloadHistoryProjection[2], downloadurl);
		 values.put(sDownloadHistoryProjection[4], downloaded);
		 values.put(sDownloadHistoryProjection[5], filesize);
		 values.put(sDownloadHistoryProjection[6], fileicon);
		 values.put(sDownloadHistoryProjection[7], createdTime);

		 Uri uri = cr.insert(DownloadHistoryContentProvider.CONTENT_URI, values);
		 // Removes the collection prefix from the returned URI, so ".../DownloadHistory/12" leaves
		 // "12", which decodes to 12.
		 String temp = uri.toString().replace((DownloadHistoryContentProvider.CONTENT_URI + "/"), "");
		 result = Integer.decode(temp);

		 return result;
	 }
}
