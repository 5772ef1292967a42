/*
 * Registration calls to the account server. Each builds a small parameter map and sends it through
 * LoginService.request: username registration, a check on whether a phone number can register, and
 * phone-number registration. Results are the server's RequestBean, or null on network or parse
 * failure. Unlike login, none of them sets the current user in BaseDevice.
 */
package com.torlevel.androidtools.login.service;

import com.torlevel.androidtools.login.bean.RequestBean;
import com.torlevel.androidtools.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class RegisterService {

	/**
	 * 用户名注册
	 */
	public static RequestBean usernameReg(String username, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("password", password);
		return LoginService.request(Constants.USERNAME_REG_URL, params);
	}

	/**
	 * 查询手机号能否注册
	 */
	public static RequestBean telphoneQuery(String cellphone) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cellphone", cellphone);
		return LoginService.request(Constants.TELPHONE_QUERY_URL, params);
	}

	/**
	 * 手机号注册，帐号即手机号
	 */
	public static RequestBean telphoneReg(String cellphone, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cellphone", cellphone);
		params.put("password", password);
		return LoginService.request(Constants.TELPHONE_REG_URL, params);
	}
}
