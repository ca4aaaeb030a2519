package com.jalvono.events;

import android.os.Bundle;

/**
 * 
 * <p>
 * url 自动补全事件代理
 * </p>
 */
public interface SuggestionListener {
	/**
	 * 当在收索联想项的列表中添加一内容时激发该事件,处理该事件可以在该事件中对需要展示的内容进行编辑
	 * 
	 * @param keyword
	 *            关键字
	 * @param bundle
	 *            列表项内容编辑器，改变里面的数字的值可以改变将要添加的内容
	 */
	public void onSuggestionItemReceived(String keyword, Bundle bundle);
}
