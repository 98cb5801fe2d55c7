/*
 * Reads and writes single boolean and string values in a named SharedPreferences file opened in
 * private mode. Each call looks the file up again through the given Context, so callers share
 * state only through that file.
 */
package com.welnevan.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferUtil {
	public static void setBoolean(Context mContext, String sharePreferFileName, String key, boolean value) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(sharePreferFileName, Context.MODE_PRIVATE); // 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		editor.putBoolean(key, value);
		// commit writes synchronously before returning; its boolean result is not checked.
		editor.commit();// 提交修改
	}

	public static boolean isBoolean(Context mContext, String sharePreferFileName, String key, boolean defaultValue) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(sharePreferFileName, Context.MODE_PRIVATE); // 私有数据
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	public static void setString(Context mContext, String sharePreferFileName, String key, String value) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(sharePreferFileName, Context.MODE_PRIVATE); // 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		editor.putString(key, value);
		editor.commit();// 提交修改
	}

	/**
	 * Returns the empty string for a missing key; the four-argument overload takes another
	 * default.
	 */
	public static String getString(Context mContext, String sharePreferFileName, String key) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(sharePreferFileName, Context.MODE_PRIVATE); // 私有数据
		return sharedPreferences.getString(key, "");
	}

	public static String getString(Context mContext, String sharePreferFileName, String key, String defaultValue) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(sharePreferFileName, Context.MODE_PRIVATE); // 私有数据
		return sharedPreferences.getString(key, defaultValue);
	}
}
