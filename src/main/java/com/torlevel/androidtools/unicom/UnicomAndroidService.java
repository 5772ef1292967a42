package com.torlevel.androidtools.unicom;

import com.torlevel.androidtools.mobilemarket.MobileMarketAndroidService;

/**
 * 联通支付完成后提交订单结果，与移动MM相同
 */
public class UnicomAndroidService extends MobileMarketAndroidService {
}
