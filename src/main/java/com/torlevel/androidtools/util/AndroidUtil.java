/*
 * Static helpers: device probes that read /proc and /sys files, size formatting, root and network
 * checks, a warning dialog, and a form-encoded POST over HttpURLConnection. The pay-server queries
 * are built on that POST. The probes and sendPost catch their errors and return "" or 0, so
 * callers get empty values instead of exceptions. The pay-type, order-history and pending-order
 * queries all send the game, the channel and the current username from BaseDevice.
 */
package com.torlevel.androidtools.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.torlevel.androidtools.login.bean.User;
import com.torlevel.bean.BaseDevice;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AndroidUtil {

	public static boolean isBlankOrNull(String s) {
		// Whitespace-only text counts as blank, so "  " returns true just as null does.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * CPU 型号（/proc/cpuinfo）
	 */
	public static String getCpuName() {
		String line;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				// Returns the text after the colon on the first line starting with Hardware, model
				// name or Processor. For example, "model name : Example CPU" gives "Example CPU".
				// No match or any read error gives "".
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("Hardware") || line.startsWith("model name")
							|| line.startsWith("Processor")) {
						return line.substring(line.indexOf(':') + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * CPU 最高频率（kHz）
	 */
	public static String getMaxCpuFreq() {
		// Returns the text in kHz, for example "1800000" for 1.8 GHz, or "" when the file can't be
		// read.
		return readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	}

	/**
	 * 内存总量（字节，/proc/meminfo）
	 */
	public static long getTotalMemory() {
		String memTotal = readFirstLine("/proc/meminfo");
		try {
			// The first line of /proc/meminfo is MemTotal in kB. Stripping the non-digits and
			// multiplying by 1024 gives bytes, so "MemTotal: 2048000 kB" becomes 2097152000. An
			// empty line makes parseLong throw, and 0 is returned.
			return Long.parseLong(memTotal.replaceAll("[^0-9]", "")) * 1024;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 机身存储（data 分区）总量（字节）
	 */
	@SuppressWarnings("deprecation")
	public static long getTotalInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Casting before the multiplication keeps the product in long. For example, 4096 times
		// 1000000 blocks is 4096000000, which is past the int maximum.
		return (long) stat.getBlockSize() * stat.getBlockCount();
	}

	public static String formatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		// Divides by 1024 until the value is under 1024 or the TB unit is reached. For example,
		// 1536 gives "1.50KB", 0 gives "0.00B", and anything past 1024 TB stays in TB. Locale.US
		// keeps the decimal separator a dot.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f%s", value, units[unit]);
	}

	/**
	 * 是否已 root（存在 su）
	 */
	public static boolean getRootAuth() {
		// Only these two su paths are checked.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as not
		// connected.
		return info != null && info.isConnected();
	}

	public static void showWarnDialog(Activity activity, String title, String message) {
		// The confirm button has a null listener, so pressing it just closes the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(activity.getString(ResourceUtil.getStringId(activity, "app_confirm")), null)
				.show();
	}

	/**
	 * 拼接 URL 编码的请求参数 k=v&k2=v2
	 */
	public static String generateParam(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		try {
			// Entries follow the map's iteration order, which a HashMap does not fix. Values go
			// through String.valueOf, so a null value is sent as "null". For example, {page=2}
			// gives "page=2", and a space is encoded as "+".
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * POST 请求，返回响应内容；失败时返回 ""
	 */
	public static String sendPost(String url, String params, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The timeout is in milliseconds and applies separately to connecting and to each
			// read.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// getInputStream throws for an HTTP status of 400 or above, so an error reply also
			// ends in the catch below.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, including a timeout, a bad URL or an error status, returns "", never
			// null.
			return "";
		} finally {
			if (conn != null) {
				// Disconnect runs in finally, so the connection is released on success and on
				// failure.
				conn.disconnect();
			}
		}
	}

	/**
	 * 本客户端支持的支付方式，顺序与 PayListActivity 中的按钮一一对应
	 */
	public static ArrayList<String> getCurrentPayType() {
		// Builds a new list on each call, so callers can change it freely. Positions are fixed:
		// AlipayActivity reads 0, SMSPayStep2 reads 1 and BankCardPayment reads 2.
		ArrayList<String> list = new ArrayList<String>();
		list.add("zfb"); // 支付宝
		list.add("sms"); // 短信
		list.add("bank"); // 银行卡
		list.add("zfb_c"); // 信用卡
		list.add("9u_card"); // 久游卡
		list.add("9u_coin"); // 久游币
		list.add("china_unicom"); // 联通
		list.add("china_mobile"); // 移动MM
		list.add("unicom_direct"); // 联通直付
		return list;
	}

	/**
	 * 服务器为本游戏开通的支付方式
	 */
	public static String getPayType() {
		// Like the other pay-server queries here, it uses a 10-second timeout.
		return sendPost(Constants.PAY_TYPE_URL, generateParam(userParams()), 10 * 1000);
	}

	/**
	 * 当前用户的充值历史，按页查询
	 */
	public static String getOrderList(int pageIndex) {
		Map<String, Object> params = userParams();
		// The page number is added as an Integer, and generateParam encodes it as its digits, for
		// example page=3.
		params.put("page", pageIndex);
		return sendPost(Constants.ORDER_LIST_URL, generateParam(params), 10 * 1000);
	}

	/**
	 * 当前用户已支付但未到帐的订单（补单）
	 */
	public static String getQueryPrice() {
		return sendPost(Constants.QUERY_PRICE_URL, generateParam(userParams()), 10 * 1000);
	}

	private static Map<String, Object> userParams() {
		BaseDevice baseDevice = BaseDevice.getInstance();
		User user = baseDevice.getUser();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("game", baseDevice.getClientId());
		params.put("channel", baseDevice.getChannelNo());
		// With no logged-in user, uid is sent as an empty string, not left out.
		params.put("uid", user != null ? user.getUsername() : "");
		return params;
	}

	private static String readFirstLine(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line = reader.readLine();
				// Only the first line is read and trimmed. An empty file gives "", and so does any
				// read error in the catch below.
				return line != null ? line.trim() : "";
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return "";
		}
	}
}
