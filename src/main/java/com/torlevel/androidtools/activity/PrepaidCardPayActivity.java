/*
 * Shows the activity_prepaid_card_pay layout and sets nothing else up.
 */
package com.torlevel.androidtools.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torlevel.androidtools.util.ResourceUtil;

/**
 * 
 * 充值卡支付
 * 
 */
public class PrepaidCardPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_prepaid_card_pay"));
	}
	

}
