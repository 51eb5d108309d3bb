package com.lanmera.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * 显示Toast消息
	 * @param context
	 * @param msg
	 */
	public static void show(Context context, String msg) {
		// Always uses LENGTH_LONG.
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 显示Toast消息
	 * @param context
	 * @param resId
	 */
	public static void show(Context context, int resId) {
		// Uses the given context directly, so this works before AndroidResUtils.init.
		show(context, AndroidResUtils.getString(context, resId));
	}
}
