package com.jalvono.events;

/**
 * Implementations branch on eventName. eventParam is passed as a plain Object for every event.
 */
public interface IDownloadEventsListener{
	/***
	 * 对相应的时间进行处理,根据EventName进项处理
	 * @param eventName 事件名称
	 * @param eventParam 事件参数
	 */
	void onDownloadEvent(String eventName,Object eventParam);
}
