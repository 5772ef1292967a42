/*
 * Runs the VisaPayment web payment flow and overrides only payType, which returns "zfb" (index 0
 * of getCurrentPayType).
 */
package com.torlevel.androidtools.activity;

import com.torlevel.androidtools.util.AndroidUtil;

/**
 * 支付宝：与信用卡相同的网页支付，支付方式为支付宝
 */
public class AlipayActivity extends VisaPayment {

	@Override
	protected String payType() {
		return AndroidUtil.getCurrentPayType().get(0);
	}
}
