package com.jalvono.events;

/**
 * 
 *         <p>
 *         URL提示更新事件监听
 *         </p>
 */

public interface UrlSuggestionListner {
	/**
	 * 当前条目被选中时调用(需要复制当地址到输入框时触发)
	 */
	void onSelectItemClick(String title, String url);

	/**
	 * 当前条目被确认后调用(需要进入网址时触发)
	 */
	void onConfirmItemClick(String title, String url);

	/**
	 * 更新提示条目时调用
	 */
	void onReciveKeywords();
}
