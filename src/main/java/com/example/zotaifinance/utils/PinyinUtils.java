/*
 * Maps a string to an index-bar heading: a leading Latin letter becomes its uppercase form, a
 * leading "1" gives "热门", and empty input, "0" or anything else gives "定位".
 */
package com.example.zotaifinance.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PinyinUtils {

	/**
	 * 得到一个字符串的拼音首字母,若首字母是英文字符
	 * @param pingyin
	 * @return
	 */
	public static String getFirstLetter(String pingyin) {
		if (TextUtils.isEmpty(pingyin)) {
			return "定位";
		}
		String head = pingyin.substring(0, 1);

		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(head).matches()) {
			return head.toUpperCase();
		} else if ("0".equals(head)) {
			return "定位";
		} else if ("1".equals(head)) {
			return "热门";
		}
		return "定位";
	}
}
