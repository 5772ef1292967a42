/*
 * Runs each ParamsValidator check on a good value and on a bad one; message turns a check into
 * null when it returns and into the exception's text when it throws IllegalArgumentException.
 * checkUsername accepts a name starting with a digit that checkRegUsername refuses with the same
 * message, and a blank " " gets the empty-name message.
 */
package com.torlevel.androidtools.login;

import static org.junit.Assert.assertEquals;

import com.torlevel.androidtools.login.util.ParamsValidator;

import org.junit.Test;

/** Job 28: each rule passes a good value and refuses a bad one with its message. */
public class ParamsValidatorTest {
	/**
	 * Lets a method reference to a static check be passed to message.
	 */
	interface Check {
		void run(String value);
	}

	/**
	 * Exceptions other than IllegalArgumentException propagate and fail the test.
	 */
	private static String message(Check check, String value) {
		try {
			check.run(value);
			return null;
		} catch (IllegalArgumentException e) {
			return e.getMessage();
		}
	}

	@Test
	public void rulesAndTheirMessages() {
		String name = "6-12位字母和数字，首位不能为数字";
		assertEquals(null, message(ParamsValidator::checkUsername, "9player"));
		assertEquals("请输入用户名", message(ParamsValidator::checkUsername, " "));
		assertEquals(name, message(ParamsValidator::checkUsername, "play_er"));
		assertEquals(null, message(ParamsValidator::checkRegUsername, "player"));
		assertEquals(name, message(ParamsValidator::checkRegUsername, "9player"));
		assertEquals(null, message(ParamsValidator::checkPwd, "p@ss!1"));
		assertEquals("请输入密码", message(ParamsValidator::checkPwd, ""));
		assertEquals("6-20位任意字符(不含空格)，不和蓝鲸通行证相同", message(ParamsValidator::checkPwd, "pass 12"));
		assertEquals(null, message(ParamsValidator::checkTelphone, "13800138000"));
		assertEquals("请输入手机号", message(ParamsValidator::checkTelphone, null));
		assertEquals("手机号码为11位纯数字", message(ParamsValidator::checkTelphone, "1380013800a"));
		assertEquals(null, message(ParamsValidator::checkVcode, "012345"));
		assertEquals("请输入手机 验证码", message(ParamsValidator::checkVcode, ""));
		assertEquals("验证码为6位纯数字", message(ParamsValidator::checkVcode, "12345"));
	}
}
