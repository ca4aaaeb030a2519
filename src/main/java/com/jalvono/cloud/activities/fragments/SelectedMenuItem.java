/*
 * Builds clickable menu rows with black text, a selector background and an indicator icon on the
 * right.
 */
package com.jalvono.cloud.activities.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.jalvono.cloud.R;

class SelectedMenuItem extends TextView {

	public SelectedMenuItem(Context context) {
		super(context);

	}

	/**
	 * Factory that applies text and styling; the padding of 10 is in pixels and the text size of
	 * 14 is in sp.
	 */
	public static SelectedMenuItem INSTANCE(Context context, String text) {
		SelectedMenuItem item = new SelectedMenuItem(context);
		item.setText(text);
		item.setClickable(true);
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.menu_selector_normal);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the icon is sized
		// to its minimum width and height first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		item.setCompoundDrawables(null, null, drawable, null);
		item.setPadding(10, 10, 10, 10);
		item.setBackgroundResource(R.drawable.bg_selector);
		item.setTextColor(Color.BLACK);
		item.setTextSize(14);
		return item;
	}

}
