/*
 * Null-safe emptiness test; a string of spaces counts as not empty.
 */
package com.tk.util;

public class StringUtils {
	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return null 或 "" 时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
