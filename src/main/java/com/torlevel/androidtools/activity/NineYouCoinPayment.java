/*
 * Opens a payment page for a "9u_coin" order in a WebView, with all setup done in onCreate. Device
 * details from BaseDevice and order details from SMSStatusBean's static getters are collected into
 * a map, signed with an MD5 digest and sent as the query string of Constants.HTTP_PAY. The
 * WebViewClient loads followed links in place, finishes the activity when the page goes to
 * about:blank, and closes the loading dialog after each finished page. onKeyDown uses the page
 * history before leaving.
 */
package com.torlevel.androidtools.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.util.AndroidUtil;
import com.torlevel.androidtools.util.Constants;
import com.torlevel.androidtools.util.EncryptUtil;
import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.bean.BaseDevice;
import com.torlevel.bean.SMSStatusBean;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class NineYouCoinPayment extends Activity {
	private ProgressDialog progressBar;
	BaseDevice baseDevice;
	SMSStatusBean statusBean;
	WebView webview;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceUtil.getLayoutId(context, "activity_payment"));
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);

		// Each entry becomes a query parameter once AndroidUtil.generateParam runs, so the "s"
		// digest has to be added before the loadUrl call.
		HashMap<String, Object> params = new HashMap<String, Object>();
		baseDevice = BaseDevice.getInstance();
		statusBean = SMSStatusBean.getInstance();

		String price = String.valueOf(SMSStatusBean.getOrderAmount());
		String channel = baseDevice.getChannelNo();
		String game = baseDevice.getClientId();
		String server = SMSStatusBean.getServer();
		String order_id = SMSStatusBean.getOrderId();
		String imei = baseDevice.getiMei();
		String iccid = baseDevice.getIccid();
		String imsi = baseDevice.getImsi();

		User user = baseDevice.getUser();
		// If BaseDevice has no user, both uid and token are sent as empty strings and uid adds
		// nothing to the signed text.
		String uid = "";
		if (user != null) {
			uid = user.getUsername();
		}

		String pay_type = "9u_coin";
		String subject = SMSStatusBean.getSubject();
		String body = SMSStatusBean.getBody();

		params.put("token", user != null ? user.getUserKey() : "");
		params.put("channel", channel);
		params.put("game", baseDevice.getClientId());
		params.put("server", server);
		params.put("order_id", order_id);
		params.put("imei", imei);
		params.put("iccid", iccid);
		params.put("imsi", imsi);
		params.put("uid", uid);
		params.put("pay_type", pay_type);
		params.put("subject", subject);
		params.put("body", body);
		params.put("price", price);

		// request signature: MD5 over the order fields followed by the shared key
		String sign = channel + game + server + order_id + imei + iccid + imsi
				+ uid + pay_type + subject + body + price + "PAY_SIGN_KEY_PLACEHOLDER";
		// The digest covers the fields in this exact order plus the trailing key string, so any
		// change to a signed value or its position changes "s".
		params.put("s", EncryptUtil.getMD5(sign));
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The dialog appears before the first load and only onPageFinished dismisses it.
		progressBar = ProgressDialog.show(this, "加载中", "Loading...");

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// An about:blank URL signals the end of payment, so the activity is finished and
				// false returned. Every other URL is reloaded in this WebView, and true marks it
				// handled.
				if (url.startsWith("about:blank")) {
					Log.d("com.torlevel.Payment", "URL:" + url);
					finish();
					return false;
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}
		});
		webview.loadUrl(Constants.HTTP_PAY + "?"
				+ AndroidUtil.generateParam(params));
		// This swaps out the layout set earlier in onCreate, leaving the WebView as the whole
		// content.
		setContentView(webview);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back with history moves the page back and returns true. Otherwise, for back at the
		// first page or for any other key, the activity is finished.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else {
			finish();
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation changes are only logged here; the page and order stay as they are.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("com.torlevel.Payment", "ORIENTATION_LANDSCAPE");
		}

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("com.torlevel.Payment", "ORIENTATION_PORTRAIT");

		}
	}
}
