/*
 * Holds one shared network timeout value, 20; its unit is not stated here.
 */
package com.torlevel.androidtools.login.util;

public class BaseConfig {
	public static final int NET_WORK_TIME_OUT = 20;
}
