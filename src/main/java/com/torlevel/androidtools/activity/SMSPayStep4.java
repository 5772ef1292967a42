/*
 * Shows whether the billing SMS was sent, using the static flag that SMSPayStep3 set. It reports
 * the result to the game through UnicomActivity.notifyGame as state "1" or "0", with the subject
 * and the amount from SMSStatusBean.
 */
package com.torlevel.androidtools.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.bean.SMSStatusBean;

/**
 * 短信计费第四步：显示计费短信是否发出，并通知游戏
 */
public class SMSPayStep4 extends Activity {

	/** 第三步收到的发送结果 */
	static boolean sent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_smspay_step4"));
		TextView resultTextView = (TextView) findViewById(ResourceUtil.getId(this,
				"smspay_step4_result"));
		resultTextView.setText(getString(ResourceUtil.getStringId(this,
				sent ? "sms_pay_step4_success" : "sms_pay_step4_fail")));
		// The game is notified each time this screen is created, before the user presses OK.
		UnicomActivity.notifyGame(this, sent ? "1" : "0", SMSStatusBean.getSubject(),
				SMSStatusBean.getOrderAmount() + "");
		// 关闭短信支付
		findViewById(ResourceUtil.getId(this, "smspay_step4_btnOK")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getParent returns the activity this screen is embedded in, and finishing
						// that parent closes the whole SMS payment flow rather than only this
						// step.
						getParent().finish();
					}
				});
	}
}
