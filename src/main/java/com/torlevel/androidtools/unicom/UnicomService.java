/*
 * Records a China Unicom order by calling MobileMarketService.recordOrderInfo with the payment-log
 * URL and pay type "china_unicom", and returns its reply text.
 */
package com.torlevel.androidtools.unicom;

import com.torlevel.androidtools.mobilemarket.MobileMarketService;
import com.torlevel.androidtools.util.Constants;

public class UnicomService {

	/**
	 * 联通订单入库，与移动MM相同，支付方式为 china_unicom
	 */
	public static String recordOrderInfo() {
		return MobileMarketService.recordOrderInfo(Constants.SAVE_PAYMENT_LOG_URL, "china_unicom");
	}
}
