/*
 * Checks whether a whole string matches a date pattern, with strict field ranges.
 */
package cn.valberen.zjdatetimeselector;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {
	public static boolean isDate(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			// 整个字符串都须符合格式，其后不得有多余字符
			ParsePosition position = new ParsePosition(0);
			// This parse returns null instead of throwing, so both failure and leftover characters
			// are turned into a ParseException caught below.
			if (format.parse(date, position) == null || position.getIndex() < date.length()) {
				throw new ParseException(date, position.getIndex());
			}
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
