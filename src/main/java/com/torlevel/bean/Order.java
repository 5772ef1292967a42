/*
 * Carries one order from the server's JSON; the field names are the JSON keys, and every value,
 * price and status included, stays a string with getters only.
 */
package com.torlevel.bean;

/**
 * 充值历史与补单中的一条订单（由 Gson 读取）
 */
public class Order {
	private String order_id;
	private String order_time;
	private String create_time;
	private String subject;
	/** 金额（分） */
	private String price;
	private String pay_type;
	/** "1" 支付成功 */
	private String order_status;

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_time() {
		return order_time;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getSubject() {
		return subject;
	}

	public String getPrice() {
		return price;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getOrder_status() {
		return order_status;
	}
}
