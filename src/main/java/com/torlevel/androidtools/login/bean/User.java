/*
 * One account parsed from the server reply: id, username, password and user key. Only the password
 * can be changed after parsing.
 */
package com.torlevel.androidtools.login.bean;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized forms compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String username;
	private String password;
	private String userKey;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserKey() {
		return userKey;
	}

	/**
	 * The text shows only the username and ID, never the password or key.
	 */
	@Override
	public String toString() {
		return "用户：" + username + "（ID：" + id + "）";
	}
}
