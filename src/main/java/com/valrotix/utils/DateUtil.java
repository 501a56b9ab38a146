/*
 * Parses a date string with the given pattern, or yyyy-MM-dd when the pattern is null, and returns
 * null instead of throwing when the text does not parse.
 */
package com.valrotix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 字符串转日期, pattern为null时按yyyy-MM-dd解析
	 * @return 无法解析时返回null
	 */
	public Date StringtoDate(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd" : pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
