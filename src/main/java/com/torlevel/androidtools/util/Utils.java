/*
 * Formats cents with two decimals by giving BigDecimal scale 2, so -5 gives -0.05.
 */
package com.torlevel.androidtools.util;

import java.math.BigDecimal;

public class Utils {

	/**
	 * 分转元，如 600 → "6.00"
	 */
	public static String changeF2Y(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}
}
