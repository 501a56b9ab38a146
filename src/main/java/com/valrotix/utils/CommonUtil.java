/*
 * Treats a string as empty when it is null or trims to nothing.
 */
package com.valrotix.utils;

/**
 * 通用工具类
 */
public class CommonUtil {

	/**
	 * 判断字符串是否为空(null或空白)
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
