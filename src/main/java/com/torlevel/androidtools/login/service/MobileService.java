/*
 * Sends and checks SMS verification codes for a phone number through LoginService.request. Each
 * returns the server's RequestBean, or null when the server can't be reached or the reply is not
 * JSON.
 */
package com.torlevel.androidtools.login.service;

import com.torlevel.androidtools.login.bean.RequestBean;
import com.torlevel.androidtools.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class MobileService {

	/**
	 * 发送短信验证码
	 */
	public static RequestBean sendVcode(String cellphone) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cellphone", cellphone);
		return LoginService.request(Constants.SEND_VCODE_URL, params);
	}

	/**
	 * 校验短信验证码
	 */
	public static RequestBean checkVcode(String cellphone, String code) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cellphone", cellphone);
		params.put("code", code);
		return LoginService.request(Constants.CHECK_VCODE_URL, params);
	}
}
