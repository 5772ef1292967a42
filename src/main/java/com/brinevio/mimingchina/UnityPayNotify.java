/*
 * Receives each payment result through notify, packs state, subject and price into a JSON object,
 * and sends its text to the Unity object "Device" through its Call9YouPayResult method.
 */
package com.brinevio.mimingchina;

import com.torlevel.androidtools.util.PayNotify;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 的支付结果通知（globe_config.xml 的 notify 节点配置本类）：每个结果交给 Unity
 */
public class UnityPayNotify implements PayNotify {

	@Override
	public void notify(String state, String subject, String price) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("state", state);
			obj.put("subject", subject);
			obj.put("price", price);

			UnityPlayer.UnitySendMessage("Device", "Call9YouPayResult", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
