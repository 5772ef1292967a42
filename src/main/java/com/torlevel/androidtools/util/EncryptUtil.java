/*
 * Hashes the string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 hex characters,
 * wrapping any checked failure in IllegalStateException.
 */
package com.torlevel.androidtools.util;

import java.security.MessageDigest;

public class EncryptUtil {

	/**
	 * MD5 摘要，小写十六进制
	 */
	public static String getMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
