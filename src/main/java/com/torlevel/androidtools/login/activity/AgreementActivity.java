/*
 * Shows a full-screen, title-less page that loads the bundled agreement.html asset into a WebView;
 * back simply finishes the activity.
 */
package com.torlevel.androidtools.login.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.torlevel.androidtools.util.ResourceUtil;

public class AgreementActivity extends Activity{

	private WebView mWebView;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(mContext, "activity_agreement"));
		mWebView=(WebView) findViewById(ResourceUtil.getId(mContext, "web_agreement"));
		mWebView.loadUrl("file:///android_asset/agreement.html");
	}
	
	public void back(View v) {
		finish();
	}
}
