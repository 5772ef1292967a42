/*
 * Holds the China Mobile MM billing settings read from globe_config.xml: soft code, soft key and
 * the list of billing points. The package-private constructor means only code in this package,
 * such as GlobeConfig, builds it.
 */
package com.torlevel.androidtools.config;

import java.util.List;

/**
 * 移动MM计费配置
 */
public class China_mobile {
	private String soft_code;
	private String soft_key;
	private List<Goods> goods_list;

	China_mobile(String soft_code, String soft_key, List<Goods> goods_list) {
		this.soft_code = soft_code;
		this.soft_key = soft_key;
		this.goods_list = goods_list;
	}

	public String getSoft_code() {
		return soft_code;
	}

	public String getSoft_key() {
		return soft_key;
	}

	public List<Goods> getGoods_list() {
		return goods_list;
	}
}
