/*
 * Shows the first SMS payment step: the order id and amount from SMSStatusBean, the user name from
 * the BaseDevice user when there is one, and fixed game and service lines. Its next button checks
 * the network and then calls nextStep. nextStep moves the flow on in whichever parent hosts this
 * activity, SMSPayListActivity or SMSPayMainTab.
 */
package com.torlevel.androidtools.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.util.AndroidUtil;
import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.androidtools.util.Utils;
import com.torlevel.bean.BaseDevice;
import com.torlevel.bean.SMSStatusBean;

/**
 * 短信计费第一步
 */
public class SMSPayStep1 extends Activity {

	Context mContext;
	SMSStatusBean statusBean;

	BaseDevice baseDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(ResourceUtil.getLayoutId(mContext,
				"activity_smspay_step1"));
		statusBean = SMSStatusBean.getInstance();
		baseDevice = BaseDevice.getInstance();

		User user = baseDevice.getUser();
		TextView orderTextView = (TextView) findViewById(ResourceUtil.getId(
				mContext, "smspay_step1_OrderId"));
		orderTextView.setText(SMSStatusBean.getOrderId());

		// Without a user, the two name views keep the visibility set in the layout.
		if(null != user){
			TextView userNameTextView = (TextView) findViewById(ResourceUtil.getId(
					mContext, "smspay_step1_userNameTextView"));
			
			TextView userNameInfoTextView = (TextView) findViewById(ResourceUtil.getId(
					mContext, "smspay_step1_userName"));
			userNameInfoTextView.setText(user.getUsername());
			
			userNameTextView.setVisibility(View.VISIBLE);
			userNameInfoTextView.setVisibility(View.VISIBLE);
		}
		TextView gameInfoTextView = (TextView) findViewById(ResourceUtil
				.getId(mContext, "smspay_step1_GameInfo"));
		gameInfoTextView.setText("萌萌");

		// 客服
		TextView customInfoTextView = (TextView) findViewById(ResourceUtil
				.getId(mContext, "smspay_step1_CustomInfo"));
		customInfoTextView
		.setText("021 5550 0100");

		TextView amountInfoTextView = (TextView) findViewById(ResourceUtil
				.getId(mContext, "smspay_step1_AmountInfo"));
		// The amount text is Utils.changeF2Y applied to the order amount, followed by the string
		// resource app_yuan.
		amountInfoTextView.setText(new StringBuilder(Utils.changeF2Y(SMSStatusBean.getOrderAmount()))
				.append(getString(ResourceUtil.getStringId(this, "app_yuan")))
				.toString());
		//下一步
		Button nextBtn = (Button) findViewById(ResourceUtil.getId(mContext,
				"smspay_step1_btnOK"));
		nextBtn.setOnClickListener(new Button1OnClickListener());
	}

	class Button1OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With no network the flow does not advance; instead a warning dialog titled by
			// app_tips shows sms_pay_list_activity_network.
			if (AndroidUtil.checkNet(getApplicationContext())) {
				// Moves from radio_button0 to radio_button1, which in SMSPayListActivity means
				// doStep2.
				nextStep(SMSPayStep1.this, "radio_button0", "radio_button1");
			} else {
				AndroidUtil.showWarnDialog(SMSPayStep1.this,getString(ResourceUtil.getStringId(SMSPayStep1.this, "app_tips")),
						getString(ResourceUtil.getStringId(SMSPayStep1.this, "sms_pay_list_activity_network")));
			}
		}
	}
	
	/**
	 * Moves the SMS payment on from one step's radio button to the next; steps 2 and 3 use it too.
	 */
	static void nextStep(Activity step, String current, String next) {
		// Inside SMSPayListActivity the next step's tabs are rebuilt on it; otherwise the step
		// runs as a tab inside SMSPayMainTab.
		if (step.getParent() instanceof SMSPayListActivity) {
			SMSPayListActivity list = (SMSPayListActivity) step.getParent();
			// Only the next name picks the rebuild: radio_button1 gives doStep2, radio_button2
			// gives doStep3 and any other name gives doStep4, so a call with radio_button3 lands
			// on doStep4.
			if (next.equals("radio_button1")) {
				list.doStep2();
			} else if (next.equals("radio_button2")) {
				list.doStep3();
			} else {
				list.doStep4();
			}
			return;
		}
		// Here the parent must be an SMSPayMainTab; the buttons are looked up in its layout, while
		// their ids are resolved by name through the step.
		SMSPayMainTab activityGroup = (SMSPayMainTab) step.getParent();
		RadioButton currentButton;
		RadioButton nextButton;
		currentButton = (RadioButton) activityGroup
				.findViewById(ResourceUtil.getId(step, current));
		nextButton = (RadioButton) activityGroup
				.findViewById(ResourceUtil.getId(step, next));
		// The step's button is disabled so the user cannot step back to it.
		currentButton.setEnabled(false);
		// Unchecking the button and resetting its colour to normalBtnTextColor is needed here
		// because onCheckedChanged ignores unchecked buttons and so never restores it.
		currentButton.setChecked(false);
		currentButton.setTextColor(step.getResources().getColor(
				ResourceUtil.getColorId(step,
						"normalBtnTextColor")));

		nextButton.setEnabled(true);
		// Checking the next button fires SMSPayMainTab.onCheckedChanged, which switches
		// the host to the next step's tab.
		nextButton.setChecked(true);
	}

	@Override
	protected void onResume() {
		// Locks this step to portrait on each resume, matching SMSPayMainTab.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

}
