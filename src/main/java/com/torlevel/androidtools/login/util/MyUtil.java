package com.torlevel.androidtools.login.util;

import java.util.regex.Pattern;

public class MyUtil {

	public static boolean isBlankOrNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 整个输入是否匹配正则
	 */
	public static boolean doRegularExpression(String regex, String input) {
		return Pattern.compile(regex).matcher(input).matches();
	}
}
