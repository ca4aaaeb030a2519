package com.jalvono.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** The current time as a file name part, e.g. 2024-01-31-18-05-09. */
	public static String getNowForFileName() {
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
	}
}
