/*
 * Runs the VisaPayment web payment flow and overrides only payType, which returns "bank" (index 2
 * of getCurrentPayType).
 */
package com.torlevel.androidtools.activity;

import com.torlevel.androidtools.util.AndroidUtil;

/**
 * 银行卡：与信用卡相同的网页支付，支付方式为银行卡
 */
public class BankCardPayment extends VisaPayment {

	@Override
	protected String payType() {
		return AndroidUtil.getCurrentPayType().get(2);
	}
}
