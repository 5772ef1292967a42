/*
 * Opens a WebView on the payment page at Constants.HTTP_PAY. The current order and device details
 * go in as query parameters, together with an MD5 signature over them. onCreate gathers the values
 * from BaseDevice and SMSStatusBean, builds the signature and shows a loading dialog until a page
 * finishes, then replaces the layout with the WebView. payType supplies the pay_type value. Links
 * stay inside the WebView, a navigation to about:blank closes the activity, and back walks the
 * page history.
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
public class VisaPayment extends Activity {

	Context mContext;
	WebView webview;
	BaseDevice baseDevice;
	SMSStatusBean statusBean;
	private ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mContext = this;
		// 这里调用layout文件夹下面的xml文件名字
		setContentView(ResourceUtil.getLayoutId(mContext,
				"activity_payment"));

		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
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
		// With no logged-in user the uid stays empty, and that empty string goes into both the
		// signature text and the parameters.
		String uid = "";
		User user = baseDevice.getUser();
		if (user != null) {
			uid = user.getUsername();
		}
		String pay_type = payType();

		String subject = SMSStatusBean.getSubject();
		String body = SMSStatusBean.getBody();
		// 签名原文：各参数依次拼接后加上密钥
		String s = channel + game + server + order_id + imei + iccid + imsi + uid
				+ pay_type + subject + body + price + "YOUR_SIGN_KEY";

		// The map carries the same values that were concatenated into the signature text. The
		// concatenation order, not the map order, fixes the signature, and a null value appears
		// there as "null".
		params.put("channel", channel);
		// Read again from BaseDevice rather than from the local game variable; both come from the
		// same getter.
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
		// The text containing the key is not sent; only its MD5 digest goes out as s.
		params.put("s", EncryptUtil.getMD5(s));

		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The dialog stays up until onPageFinished runs for a loaded page.
		progressBar = ProgressDialog.show(this,
				getString(ResourceUtil.getStringId(this, "app_wait")),
				"Loading...");
		webview.setWebViewClient(new WebViewClient() {
			// Links load in this WebView. A URL starting with about:blank finishes the activity,
			// and false lets the WebView handle that load.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("about:blank")) {
					Log.d("com.torlevel.Payment", "URL:" + url);
					finish();
					return false;
				}
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}
		});

		// generateParam turns the map into the query string after "?", and a HashMap gives the
		// parameters no fixed order.
		webview.loadUrl(Constants.HTTP_PAY + "?"
				+ AndroidUtil.generateParam(params));
		setContentView(webview);

	}

	/**
	 * 本页的支付方式；支付宝、银行卡页面沿用本页，只换支付方式
	 */
	protected String payType() {
		// The value enters both the pay_type parameter and the signature text, so an override
		// changes both.
		return "zfb_c";
	}

	// 支付运行页面
	// 实现按返回键返回上页而不退出软件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history. Any other key, or back with no history left,
		// finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		finish();
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs whether the current orientation is landscape or portrait.
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("com.torlevel.Payment", "ORIENTATION_LANDSCAPE");
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("com.torlevel.Payment", "ORIENTATION_PORTRAIT");
		}
		/* Checks any changes in the keyboard */
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		}
	}

}
