/*
 * Makes order ids from the current local time to the second, followed by six random digits from
 * one shared SecureRandom.
 */
package com.torlevel.androidtools.util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderUtil {
	private static final SecureRandom random = new SecureRandom();

	/**
	 * 20位订单号：yyyyMMddHHmmss + 6位随机数
	 */
	public static String getOrderId_20() {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		// nextInt(1000000) yields 0 to 999999, and %06d pads 4217 to 004217, so the 14 time digits
		// plus 6 give 20 characters.
		return time + String.format(Locale.US, "%06d", random.nextInt(1000000));
	}
}
