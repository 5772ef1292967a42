/*
 * Filled by Gson from the account server's JSON reply. It has no setters, so fields are set by
 * reflection, and user is present only when the reply contains it.
 */
package com.torlevel.androidtools.login.bean;

/**
 * 帐号服务器的应答：state "00" 为成功，desc 为说明
 */
public class RequestBean {
	private String state;
	private String desc;
	private User user;

	public String getState() {
		return state;
	}

	public String getDesc() {
		return desc;
	}

	public User getUser() {
		return user;
	}
}
