/*
 * Holds the China Unicom SMS billing settings from globe_config.xml: soft code, soft key, the tel
 * value and the list of billing points. Only code in this package can construct it, and every
 * value is the trimmed text that GlobeConfig read.
 */
package com.torlevel.androidtools.config;

import java.util.List;

/**
 * 联通短信计费配置
 */
public class China_unicom {
	private String soft_code;
	private String soft_key;
	private String tel;
	private List<Goods> goods_list;

	China_unicom(String soft_code, String soft_key, String tel, List<Goods> goods_list) {
		this.soft_code = soft_code;
		this.soft_key = soft_key;
		this.tel = tel;
		this.goods_list = goods_list;
	}

	public String getSoft_code() {
		return soft_code;
	}

	public String getSoft_key() {
		return soft_key;
	}

	public String getTel() {
		return tel;
	}

	public List<Goods> getGoods_list() {
		return goods_list;
	}
}
