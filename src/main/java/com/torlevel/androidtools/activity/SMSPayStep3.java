/*
 * Shows the step 3 screen while waiting for the SENT_ACTION broadcast requested by the SMS send in
 * SMSPayStep2. On the first result the receiver unregisters itself, stores in SMSPayStep4.sent
 * whether the result code was RESULT_OK, and advances to step 4.
 */
package com.torlevel.androidtools.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torlevel.androidtools.util.ResourceUtil;

/**
 * 短信计费第三步：等待计费短信的发送结果，然后进入第四步
 */
public class SMSPayStep3 extends Activity {

	/** 计费短信发送结果的广播 */
	static final String SENT_ACTION = "com.torlevel.androidtools.SMS_SENT";

	private BroadcastReceiver sentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing the field after unregistering stops onDestroy from unregistering the same
			// receiver again, which would throw IllegalArgumentException.
			unregisterReceiver(this);
			sentReceiver = null;
			// The result code carries the SmsManager send outcome. Anything other than RESULT_OK,
			// such as a radio-off error code, is recorded as not sent.
			SMSPayStep4.sent = getResultCode() == Activity.RESULT_OK;
			SMSPayStep1.nextStep(SMSPayStep3.this, "radio_button2", "radio_button3");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_smspay_step3"));
		registerReceiver(sentReceiver, new IntentFilter(SENT_ACTION));
	}

	@Override
	protected void onDestroy() {
		if (sentReceiver != null) {
			unregisterReceiver(sentReceiver);
		}
		super.onDestroy();
	}
}
