/*
 * Small helpers for the login screens: a blank check delegated to AndroidUtil, and a regex match
 * against the whole input.
 */
package com.torlevel.androidtools.login.util;

import com.torlevel.androidtools.util.AndroidUtil;

import java.util.regex.Pattern;

public class MyUtil {

	public static boolean isBlankOrNull(String s) {
		return AndroidUtil.isBlankOrNull(s);
	}

	/**
	 * 整个输入是否匹配正则
	 */
	public static boolean doRegularExpression(String regex, String input) {
		// matches requires the whole input to fit, so "\\d+" accepts "123" but rejects "123a". The
		// pattern is compiled on every call.
		return Pattern.compile(regex).matcher(input).matches();
	}
}
