/*
 * One billing point from globe_config.xml: code, name and price in fen. All three are kept as the
 * attribute strings GlobeConfig read, so the price is not parsed or checked here.
 */
package com.torlevel.androidtools.config;

/**
 * 计费点：计费代码、商品名、价格（分）
 */
public class Goods {
	private String id;
	private String name;
	private String price;

	Goods(String id, String name, String price) {
		this.id = id;
		this.name = name;
		this.price = price;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
