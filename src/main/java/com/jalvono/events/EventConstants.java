/*
 * Defines the string keys for suggestion events (received, navigated, selected) and download
 * events (start, progress, finished, delete). Each constant's value equals its own name, so keys
 * compare as plain strings.
 */
package com.jalvono.events;

public class EventConstants {
	public static final String EVT_SUGGESTION_ON_RECEVIED = "EVT_SUGGESTION_ON_RECEVIED";
	public static final String EVT_SUGGESTION_ON_NAVIGATED = "EVT_SUGGESTION_ON_NAVIGATED";
	public static final String EVT_SUGGESTION_ON_SELECTED = "EVT_SUGGESTION_ON_SELECTED";
	
	public static final String EVT_DOWNLOAD_ON_START = "EVT_DOWNLOAD_ON_START";
	public static final String EVT_DOWNLOAD_ON_PROGRESS = "EVT_DOWNLOAD_ON_PROGRESS";
	public static final String EVT_DOWNLOAD_ON_FINISHED = "EVT_DOWNLOAD_ON_FINISHED";
	public static final String EVT_DOWNLOAD_ON_DELETE = "EVT_DOWNLOAD_ON_DELETE";
}
