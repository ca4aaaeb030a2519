package com.jalvono.utils;

import android.content.res.Resources;

public class DensityUtil {

	/** Converts dp to pixels with the screen density, rounding to the nearest pixel. */
	public static int dip2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
