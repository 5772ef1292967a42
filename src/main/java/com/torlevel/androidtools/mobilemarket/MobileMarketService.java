/*
 * Sends signed posts to the payment server. recordOrderInfo sends the full order record for a
 * given pay type, and recordOrderResult sends the final state of one order. Both build a parameter
 * map, join the values in a fixed order with a fixed string literal, and put the getMD5 digest of
 * that text as "s". They return the response text, or "" when anything throws.
 */
package com.torlevel.androidtools.mobilemarket;

import android.util.Log;

import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.util.AndroidUtil;
import com.torlevel.androidtools.util.Constants;
import com.torlevel.androidtools.util.EncryptUtil;
import com.torlevel.bean.BaseDevice;
import com.torlevel.bean.SMSStatusBean;

import java.util.HashMap;
import java.util.Map;

public class MobileMarketService {
	private static String TAG = "MobileMarketService";
	private static BaseDevice baseDevice = BaseDevice.getInstance();
	private static SMSStatusBean statusBean = SMSStatusBean.getInstance();
	public static String recordOrderInfo(){
		// Default for the China Mobile flow: the payment-log URL with pay_type "china_mobile".
		return recordOrderInfo(Constants.SAVE_PAYMENT_LOG_URL, "china_mobile");
	}

	/**
	 * 订单入库，各支付方式共用：pay_type 为支付方式，url 为入库地址
	 */
	public static String recordOrderInfo(String url, String pay_type){
		String resultMsg = "";
		try{
			Map<String,Object> map = new HashMap<String,Object>();
			String channel = baseDevice.getChannelNo();
			String clientId = baseDevice.getClientId();
			String server = SMSStatusBean.getServer();
			String order_id = SMSStatusBean.getOrderId();
			String imei = baseDevice.getiMei();
			String iccid = baseDevice.getIccid();
			String subject = SMSStatusBean.getSubject();
			String body = SMSStatusBean.getBody();
			// uid stays empty when BaseDevice holds no user.
			String uid = "";
			int price = SMSStatusBean.getOrderAmount();
			User user = baseDevice.getUser();
			if(user != null){
				uid = user.getUsername();
			}
			map.put("game", clientId);
			map.put("channel", channel);
			map.put("server", server);
			map.put("order_id", order_id);
			map.put("imei", imei);
			map.put("iccid", iccid);
			map.put("uid", uid);
			map.put("pay_type", pay_type);
			map.put("subject", subject);
			map.put("body", body);
			map.put("price", price);
			// Changing the order or any field changes s. Null values join as the text "null", and
			// price joins as its decimal digits.
			String s_temp = channel+clientId+server+order_id+imei+iccid+uid+pay_type+subject+body+price+"SIGN_SECRET_PLACEHOLDER";
			String s = EncryptUtil.getMD5(s_temp);
			map.put("s",s);
			resultMsg = AndroidUtil.sendPost(url, AndroidUtil.generateParam(map), 10*1000);
		}catch(Exception ex){
			Log.e(TAG, "记录移动MM订单信息出错", ex);
		}
		return resultMsg;
	}
	
	public static String recordOrderResult(String order_id,String price,String payState){
		String resultMsg = "";
		try{
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("order_id", order_id);
			map.put("price", price);
			map.put("success", payState);
			// For order "A1", price "600" and state "1", the signed text is "A16001" followed by
			// the literal, and s is its digest.
			String s_temp = order_id+price+payState+"SIGN_SECRET_PLACEHOLDER";
			String s = EncryptUtil.getMD5(s_temp);
			map.put("s",s);
			resultMsg = AndroidUtil.sendPost(Constants.CLIENT_PAYMENT_NOTIFY_URL, AndroidUtil.generateParam(map), 10*1000);
		}catch(Exception ex){
			Log.e(TAG, "移动MM支付完成后，更新订单状态出错", ex);
		}
		return resultMsg;
	}
}
