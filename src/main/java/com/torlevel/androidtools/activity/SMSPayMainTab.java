/*
 * Hosts the four SMS payment steps as intent tabs tagged step1 to step4 inside an activity group,
 * and lets four radio buttons switch between them. onCreate loads the layout, attaches the tab
 * host to the group's local activity manager, registers this class as listener on the radio
 * buttons, and then adds the tabs. The step activities move the flow on by checking the next radio
 * button, which lands in onCheckedChanged.
 */
package com.torlevel.androidtools.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.torlevel.androidtools.util.ResourceUtil;

/**
 * 短信计费主Tab
 */
public class SMSPayMainTab extends ActivityGroup implements
		CompoundButton.OnCheckedChangeListener {

	private TabHost mHost = null;
	private Intent myIntent1;
	private Intent myIntent2;
	private Intent myIntent3;
	private Intent myIntent4;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// The no-title feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(ResourceUtil.getLayoutId(mContext,
				"activity_smspay_maintab"));

		// initTabs must run before setupIntent, which adds tabs to mHost using the intents created
		// there.
		initTabs();
		initRadios();
		setupIntent();
	}

	/**
	 * 初始化Tab
	 */
	private void initTabs() {
		mHost = (TabHost) findViewById(ResourceUtil.getId(mContext,
				"smspay_tabhost"));
		if (mHost == null) {
			Log.e("com.torlevel.SMSPayMainTab", "mHost为null");
		}
		// Binding the host to getLocalActivityManager lets tabs take Intent content, so the
		// SMSPayStep activities run inside this group and their getParent is this class.
		mHost.setup(getLocalActivityManager());

		myIntent1 = new Intent(this, SMSPayStep1.class);
		myIntent2 = new Intent(this, SMSPayStep2.class);
		myIntent3 = new Intent(this, SMSPayStep3.class);
		myIntent4 = new Intent(this, SMSPayStep4.class);
	}

	/**
	 * 初始化Radio
	 */
	private void initRadios() {
		((RadioButton) findViewById(ResourceUtil.getId(mContext,
				"radio_button0"))).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(ResourceUtil.getId(mContext,
				"radio_button1"))).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(ResourceUtil.getId(mContext,
				"radio_button2"))).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(ResourceUtil.getId(mContext,
				"radio_button3"))).setOnCheckedChangeListener(this);
	}

	/**
	 * 设置Intent
	 */
	private void setupIntent() {
		mHost.addTab(buildTabSpec("step1", "step1", ResourceUtil
				.getDrawableId(mContext, "icon"), myIntent1));
		mHost.addTab(buildTabSpec("step2", "step2", ResourceUtil
				.getDrawableId(mContext, "icon"), myIntent2));
		mHost.addTab(buildTabSpec("step3", "step3", ResourceUtil
				.getDrawableId(mContext, "icon"), myIntent3));
		mHost.addTab(buildTabSpec("step4", "step4", ResourceUtil
				.getDrawableId(mContext, "icon"), myIntent4));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a newly checked button is handled; unchecked events are ignored, so restoring a
		// previous button's colour is left to SMSPayStep1.nextStep.
		if (isChecked) { // 选中
			// Button ids are resolved by name on every event and compared with the sender;
			// radio_button0 to radio_button3 map to tags step1 to step4.
			int step1 = ResourceUtil.getId(mContext, "radio_button0");
			int step2 = ResourceUtil.getId(mContext, "radio_button1");
			int step3 = ResourceUtil.getId(mContext, "radio_button2");
			int step4 = ResourceUtil.getId(mContext, "radio_button3");

			if (step1 == buttonView.getId()) {
				mHost.setCurrentTabByTag("step1");
			}

			// Buttons 1 to 3 also switch their own text to the colour linkpay_textcolorwhite;
			// button 0 keeps its colour.
			if (step2 == buttonView.getId()) {
				mHost.setCurrentTabByTag("step2");
				buttonView.setTextColor(getResources().getColor(
						ResourceUtil.getColorId(mContext,
								"linkpay_textcolorwhite")));
			}

			if (step3 == buttonView.getId()) {
				mHost.setCurrentTabByTag("step3");
				buttonView.setTextColor(getResources().getColor(
						ResourceUtil.getColorId(mContext,
								"linkpay_textcolorwhite")));
			}
			if (step4 == buttonView.getId()) {
				mHost.setCurrentTabByTag("step4");
				buttonView.setTextColor(getResources().getColor(
						ResourceUtil.getColorId(mContext,
								"linkpay_textcolorwhite")));
			}
		}
	}

	private TabHost.TabSpec buildTabSpec(String tag, String resLabel, int resIcon,
			final Intent content) {
		// resLabel is used as the label text itself, so the tabs read step1 to step4, and resIcon
		// is a drawable resource id.
		return this.mHost.newTabSpec(tag).setIndicator(
				resLabel,
				getResources().getDrawable(
						resIcon)).setContent(content);
	}
	
	@Override
	protected void onResume() {
		// Locks this group to portrait on each resume.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	
}
