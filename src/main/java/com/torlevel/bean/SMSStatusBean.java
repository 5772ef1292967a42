/*
 * Keeps the order being paid in static fields, so the singleton holds no state of its own and
 * every caller, through the class or the instance, shares one pending order. Each setter
 * overwrites the previous payment's value; until it is set, orderAmount is 0 and the strings are
 * null.
 */
package com.torlevel.bean;

/**
 * 正在支付的订单：订单号、区服、商品名、描述、金额（分）
 */
public class SMSStatusBean {
	private static final SMSStatusBean instance = new SMSStatusBean();

	private static String orderId;
	private static String server;
	private static String subject;
	private static String body;
	/**
	 * An int number of cents, so the largest amount it can hold is 2147483647.
	 */
	private static int orderAmount;

	private SMSStatusBean() {
	}

	public static SMSStatusBean getInstance() {
		return instance;
	}

	public static String getOrderId() {
		return orderId;
	}

	public static void setOrderId(String orderId) {
		SMSStatusBean.orderId = orderId;
	}

	public static String getServer() {
		return server;
	}

	public static void setServer(String server) {
		SMSStatusBean.server = server;
	}

	public static String getSubject() {
		return subject;
	}

	public static void setSubject(String subject) {
		SMSStatusBean.subject = subject;
	}

	public static String getBody() {
		return body;
	}

	public static void setBody(String body) {
		SMSStatusBean.body = body;
	}

	public static int getOrderAmount() {
		return orderAmount;
	}

	public static void setOrderAmount(int orderAmount) {
		SMSStatusBean.orderAmount = orderAmount;
	}
}
