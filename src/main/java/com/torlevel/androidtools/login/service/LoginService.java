/*
 * Wraps calls to the account server. request posts form-encoded parameters with a timeout from
 * BaseConfig and parses the JSON reply into a RequestBean. login also makes the returned user the
 * current user in BaseDevice when the state is "00". MobileService and RegisterService reuse
 * request through package access.
 */
package com.torlevel.androidtools.login.service;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torlevel.androidtools.login.bean.RequestBean;
import com.torlevel.androidtools.login.util.BaseConfig;
import com.torlevel.androidtools.util.AndroidUtil;
import com.torlevel.androidtools.util.Constants;
import com.torlevel.bean.BaseDevice;

import java.util.HashMap;
import java.util.Map;

public class LoginService {

	/**
	 * 登录；成功后该用户成为 BaseDevice 的当前用户
	 */
	public static RequestBean login(String username, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("password", password);
		RequestBean result = request(Constants.LOGIN_URL, params);
		if (result != null && "00".equals(result.getState())) {
			BaseDevice.getInstance().setUser(result.getUser());
		}
		return result;
	}

	/**
	 * 向帐号服务器提交请求；服务器无法访问时返回 null
	 */
	static RequestBean request(String url, Map<String, Object> params) {
		// NET_WORK_TIME_OUT is taken in seconds and converted to the milliseconds that sendPost
		// expects.
		String body = AndroidUtil.sendPost(url, AndroidUtil.generateParam(params),
				BaseConfig.NET_WORK_TIME_OUT * 1000);
		// sendPost returns "" on failure, and Gson returns null for empty input. So a network
		// error and an unparseable reply both come back as null.
		try {
			return new Gson().fromJson(body, RequestBean.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
