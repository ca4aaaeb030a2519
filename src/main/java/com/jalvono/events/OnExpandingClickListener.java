package com.jalvono.events;

import android.graphics.Rect;

import com.jalvono.cloud.components.CustomWebView;

/**
 * 
 *         <p>
 *         展开悬浮窗口事件的处理
 *         </p>
 */
public interface OnExpandingClickListener {
	/**
	 * 收起窗口
	 * 
	 * @param w
	 */
	public void onCloseBtnClick(CustomWebView w);

	/**
	 * 点击在线签收
	 * 
	 * @param w
	 */
	public void onConfirmClick(CustomWebView w, Rect windowRect);
}
