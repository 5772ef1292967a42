/*
 * Holds the constants section of globe_config.xml as trimmed text: the name of the PayNotify
 * implementation, the company and the game name. The constructor is package-private.
 */
package com.torlevel.androidtools.config;

/**
 * 游戏常量：支付结果通知类（PayNotify 的实现）、开发商、游戏名
 */
public class Constants {
	private String notify;
	private String company;
	private String game_name;

	Constants(String notify, String company, String game_name) {
		this.notify = notify;
		this.company = company;
		this.game_name = game_name;
	}

	public String getNotify() {
		return notify;
	}

	public String getCompany() {
		return company;
	}

	public String getGame_name() {
		return game_name;
	}
}
