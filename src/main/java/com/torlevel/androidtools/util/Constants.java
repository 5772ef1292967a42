/*
 * Fixed game ID, channel number and server endpoints. Every URL is SERVER plus a path, so changing
 * SERVER moves all of them. NineYouSDK copies CLIENTID and CHANNELID into BaseDevice, and
 * AndroidUtil sends them back as game and channel.
 */
package com.torlevel.androidtools.util;

/**
 * 游戏、渠道编号与服务器地址
 */
public class Constants {
	/** 服务器为本游戏分配的游戏编号 */
	public static final String CLIENTID = "10001";
	/** 渠道编号 */
	public static final String CHANNELID = "1";

	/** 帐号与支付服务器：指向本机回环地址上的 stub 服务器（stubs/） */
	public static final String SERVER = "http://127.0.0.1:18964/";

	/**
	 * Account endpoints, used through LoginService.request by LoginService, RegisterService and
	 * MobileService.
	 */
	public static final String LOGIN_URL = SERVER + "login";
	public static final String USERNAME_REG_URL = SERVER + "reg/username";
	public static final String TELPHONE_QUERY_URL = SERVER + "reg/query";
	public static final String TELPHONE_REG_URL = SERVER + "reg/telphone";
	public static final String SEND_VCODE_URL = SERVER + "vcode/send";
	public static final String CHECK_VCODE_URL = SERVER + "vcode/check";

	/**
	 * Queried by AndroidUtil.getPayType for the pay types that the server has enabled.
	 */
	public static final String PAY_TYPE_URL = SERVER + "pay/types";
	/** 订单入库 */
	public static final String SAVE_PAYMENT_LOG_URL = SERVER + "pay/record";
	/** 短信计费订单入库，返回计费短信 */
	public static final String SMS_ORDER_URL = SERVER + "pay/sms";
	/** 客户端支付结果通知 */
	public static final String CLIENT_PAYMENT_NOTIFY_URL = SERVER + "pay/notify";
	/** 网页支付 */
	public static final String HTTP_PAY = SERVER + "pay/page";
	/**
	 * Order history by page and pending orders, posted to by AndroidUtil.getOrderList and
	 * getQueryPrice.
	 */
	public static final String ORDER_LIST_URL = SERVER + "pay/orders";
	public static final String QUERY_PRICE_URL = SERVER + "pay/surplus";
}
