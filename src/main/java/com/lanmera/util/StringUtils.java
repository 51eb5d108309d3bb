/*
 * Static string checks that cannot be instantiated; isUrl logs parse failures under TAG.
 */
package com.lanmera.util;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class StringUtils {
	private final static String TAG = "StringUtils";

	private StringUtils() {
		
	}
	
	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// The text "null" counts as empty in any case and with surrounding spaces, e.g. " NULL ".
		return str == null || str.length() == 0
				|| "null".equals(str.trim().toLowerCase());
	}

	/**
	 * 判断指定的字符串是否合法的url
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isUrl(String url) {
		boolean isUrl = false;
		try {
			new URL(url);
			isUrl = true;
		} catch (MalformedURLException e) {
			Log.e(TAG, e.getMessage());
		}
		return isUrl;
	}
	
}
