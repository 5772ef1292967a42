/*
 * Opens a landscape WebView on a billing page chosen by the current order's amount, where the user
 * completes the payment. onCreate reads the amount and order id from SMSStatusBean and picks one
 * of four fixed addresses with the order id appended. It shows a loading dialog until a page
 * finishes, then replaces the layout with the WebView. Links stay inside the WebView, a navigation
 * to about:blank closes the activity, and the back key walks the page history before leaving.
 */
package com.torlevel.androidtools.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.bean.BaseDevice;
import com.torlevel.bean.SMSStatusBean;

import java.util.HashMap;

/**
 * JavaScript must be on for the billing page, so the lint warning for enabling it is suppressed
 * here.
 */
@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class SpWebPayment extends Activity {

	Context mContext;
	/**
	 * Set in onCreate; onKeyDown reads it to choose between going back in the page history and
	 * finishing.
	 */
	WebView webview;
	BaseDevice baseDevice;
	SMSStatusBean statusBean;
	/**
	 * Shown in onCreate and dismissed in onPageFinished.
	 */
	private ProgressDialog progressBar;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		 
		mContext = this;
		// 这里调用layout文件夹下面的xml文件名字
		setContentView(ResourceUtil.getLayoutId(mContext,
				"activity_payment"));

		// Created directly rather than taken from the layout; it replaces the activity_payment
		// layout at the end of onCreate.
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		HashMap<String, Object> params = new HashMap<String, Object>();

		baseDevice = BaseDevice.getInstance();
		statusBean = SMSStatusBean.getInstance();

		// The amount becomes a string so it can be matched against the fixed amounts below; for
		// example an amount of 500 gives "500" and picks the second address.
		String price = String.valueOf(SMSStatusBean.getOrderAmount());
		String channel = baseDevice.getChannelNo();
		String game = baseDevice.getClientId();
		String server = SMSStatusBean.getServer();
		// Sent as the aptrid query value, so the order id must already be stored in SMSStatusBean
		// when this activity starts.
		String order_id = SMSStatusBean.getOrderId();
		String imei = baseDevice.getiMei();
		String iccid = baseDevice.getIccid();
		String imsi = baseDevice.getImsi();
		User user = baseDevice.getUser();
		String uid = "";
		if (user != null) {
			uid = user.getUsername();
		}
		String subject = SMSStatusBean.getSubject();
		String body = SMSStatusBean.getBody();
		
		// Any amount other than 200, 500, 1000 or 3000 leaves this empty, and the empty string is
		// what gets loaded.
		String targetUrl = "";

		// 按价格选择对应的计费地址
		if (price.equals("200")) {
			// Only sin and apco differ between the four branches; ch, ex, aptid and bu are the
			// same in each, and the order id is concatenated as it stands.
			targetUrl = "http://wabp.mmarket.com/www/pay.action?"
					+"sin=dideo"
					+"&ch=18165"
					+"&ex=13000" 
					+"&apco=18166"
					+"&mid=&aptid=1525139179" 
					+"&aptrid=" + order_id 
					+"&bu=aHR0cDovL3Nob3AuOXlvdS5jb20vYXUvd2FicC9vaw=="
					;

		} else if (price.equals("500")) {
			targetUrl = "http://wabp.mmarket.com/www/pay.action?"
					+"sin=diden&ch=18165&ex=13000" 
					+"&apco=18168"
					+"&mid=&aptid=1525139179" 
					+"&aptrid=" + order_id 
					+"&bu=aHR0cDovL3Nob3AuOXlvdS5jb20vYXUvd2FicC9vaw=="
					;
		} else if (price.equals("1000")) {
			targetUrl = "http://wabp.mmarket.com/www/pay.action?"
			+"sin=didod&ch=18165&ex=13000" 
			+"&apco=18170"
			+"&mid=&aptid=1525139179" 
			+"&aptrid=" + order_id 
			+"&bu=aHR0cDovL3Nob3AuOXlvdS5jb20vYXUvd2FicC9vaw=="
			;
			
		} else if (price.equals("3000")) {
			targetUrl = "http://wabp.mmarket.com/www/pay.action?"
			+"sin=didoz&ch=18165&ex=13000" 
			+"&apco=18172"
			+"&mid=&aptid=1525139179" 
			+"&aptrid=" + order_id 
			+"&bu=aHR0cDovL3Nob3AuOXlvdS5jb20vYXUvd2FicC9vaw=="
			;
			
		}
		
		// Logs the amount and the chosen address, which shows which branch was taken.
		Log.d("com.torlevel.spwebpayment", "price=" + price);
		Log.d("com.torlevel.spwebpayment", "targetUrl=" + targetUrl);
		

		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The dialog stays up until onPageFinished runs for a loaded page.
		progressBar = ProgressDialog.show(this,
				"加载中", "Loading...");
		webview.setWebViewClient(new WebViewClient() {
			// Returning true after loadUrl keeps every link inside this WebView instead of passing
			// it to another app. A URL starting with about:blank ends the payment: the activity
			// finishes, and false lets the WebView handle that load itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("about:blank")) {
					Log.d("com.torlevel.Payment", "URL:" + url);
					finish();
					return false;
				}
				view.loadUrl(url);
				return true;
			}

			// Runs for every finished page, so the isShowing check keeps later pages from
			// dismissing the dialog a second time.
			public void onPageFinished(WebView view, String url) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}
		});
		
		 // 此处自适应
	      int density = getResources().getDisplayMetrics().densityDpi;
          // MEDIUM is the fallback for any density not listed. For example, a DENSITY_LOW screen
          // gets CLOSE and a DENSITY_HIGH screen gets FAR.
          WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
          switch (density)
          {
              case DisplayMetrics.DENSITY_LOW:
                  zoomDensity = WebSettings.ZoomDensity.CLOSE;
                  break;
              case DisplayMetrics.DENSITY_MEDIUM:
                  zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                  break;
              case DisplayMetrics.DENSITY_HIGH:
                  zoomDensity = WebSettings.ZoomDensity.FAR;
                  break;
          }
          // The initial scale, in percent, and the default zoom are both set before the first load
          // below.
          webview.setInitialScale(150);
          webview.getSettings().setDefaultZoom(zoomDensity);
		

		// The load starts before the WebView becomes the content view, and this second
		// setContentView replaces the layout set at the top.
		webview.loadUrl(targetUrl);
		setContentView(webview);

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

	// 支付页面永远是横屏
	@Override
	protected void onResume() {
		// Checked on every resume so the page always shows in landscape; the orientation is
		// requested only when it differs.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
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
