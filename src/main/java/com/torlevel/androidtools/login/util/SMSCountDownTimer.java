/*
 * Count-down that drives an SMS resend button. Every tick disables the button and shows the
 * remaining seconds before the resend label, and finishing enables it again with the plain label.
 */
package com.torlevel.androidtools.login.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.torlevel.androidtools.util.ResourceUtil;

public class SMSCountDownTimer extends CountDownTimer{

	private Button mSendButton ;
	private Context context;
	public SMSCountDownTimer(long millisInFuture, long countDownInterval,Context context,Button sendButton) {
		super(millisInFuture, countDownInterval);
		this.mSendButton = sendButton;
		this.context = context;
	}

	@Override
	public void onFinish() {
		mSendButton.setEnabled(true);
		mSendButton.setText(context.getString(ResourceUtil.getStringId(context, "activity_sms_verify_resend")));
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mSendButton.setEnabled(false);
		// Integer division drops the fraction, so 59800 ms left shows "(59)" before the label.
		mSendButton.setText("("+millisUntilFinished/1000+")"+context.getString(ResourceUtil.getStringId(context, "activity_sms_verify_resend")));
	}

}
