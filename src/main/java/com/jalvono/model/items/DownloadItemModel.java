/*
 * Holds one download record as supplied to the constructor: id, title, source URL, local file
 * path, downloaded and total sizes, icon bytes and creation time as text. There are no setters, so
 * every value is fixed when the object is built.
 */
package com.jalvono.model.items;

public class DownloadItemModel {
	private int ID;
	private String Title;
	private String Url;
	private String FilePath;
	private int Downloaded;
	private int FileSize;
	private byte[] FileIcon;
	private String CreatedTime;

	public DownloadItemModel(int id, String title, String url, String filepath,
			int downloaded, int filesize, byte[] fileicon, String createdTime) {
		ID = id;
		Title = title;
		Url = url;
		FilePath = filepath;
		Downloaded = downloaded;
		FileSize = filesize;
		// The icon array is stored and later returned by reference, so changes made by the caller
		// to that array show through this object.
		FileIcon = fileicon;
		CreatedTime = createdTime;
	}

	public int getID() {
		return ID;
	}

	public String getTitle() {
		return Title;
	}

	public String getUrl() {
		return Url;
	}

	public String getFilePath() {
		return FilePath;
	}

	public int getDownloaded() {
		return Downloaded;
	}

	public int getFileSize() {
		return FileSize;
	}

	public byte[] getFileIcon() {
		return FileIcon;
	}

	public String getCreatedTime() {
		return CreatedTime;
	}
}
