/*
 * Runs the four-step SMS payment flow as tabs tagged step1 to step4, where only the tab of the
 * active step runs its SMSPayStep activity and every other tab runs PrepaidCardPayActivity.
 * onCreate builds the layout for step 1. doStep2, doStep3 and doStep4 clear the host, rebuild all
 * four tabs with that step's activity in its slot, and then select that tab. After each build,
 * updateTab restyles the tab widgets so the current tab gets the selected background. The step
 * activities reach this class through getParent to move the flow on, and the rebuild methods reuse
 * the fields filled in onCreate.
 */
package com.torlevel.androidtools.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.torlevel.androidtools.util.ResourceUtil;

/**
 * 短信计费步骤列表
 */
public class SMSPayListActivity extends TabActivity{
	
	/**
	 * Stays null until onCreate runs, so doStep2 to doStep4 must not be called before it.
	 */
	public TabHost tabHost = null;    
    /**
     * Scratch field, like spec, reused for every tab; each spec is built from it before it is
     * overwritten for the next tab.
     */
    Intent intent;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    
		// mContext and res must be set before any tab is built, because every label and icon, here
		// and in the later rebuilds, reads them.
		mContext = this;
        tabHost = getTabHost();     
        res = getResources(); 
        
        // In the step 1 layout the first tab runs SMSPayStep1 and the three later tabs run
        // PrepaidCardPayActivity until a doStep method swaps the real step in.
        intent = new Intent().setClass(SMSPayListActivity.this, SMSPayStep1.class);   
        // The label is the string resource sms_pay_list_activity_step_1, looked up by name through
        // ResourceUtil, and every tab uses the drawable named icon.
        spec = tabHost.newTabSpec("step1").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_1")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);    
        
        intent = new Intent().setClass(SMSPayListActivity.this, PrepaidCardPayActivity.class);    
        spec = tabHost.newTabSpec("step2").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_2")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(SMSPayListActivity.this, PrepaidCardPayActivity.class);    
        spec = tabHost.newTabSpec("step3").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_3")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(SMSPayListActivity.this, PrepaidCardPayActivity.class);    
        spec = tabHost.newTabSpec("step4").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_4")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        
        // TabHost makes the first added tab current, so updateTab already sees index 0 as
        // selected; setCurrentTab(0) afterwards keeps the first step shown.
        updateTab(tabHost);
    	tabHost.setCurrentTab(0);
	}	
	
	/**
	 * 更新Tab样式
	* @param tabHost
	 */
	 public void updateTab(final TabHost tabHost) {
    	// Each indicator's title gets a 16 sp text size and a background chosen by comparing its
    	// index with getCurrentTab, so the current tab must be set before this runs. For example,
    	// after doStep3 selects tag step3, index 2 gets tabhost_selected_style and indexes 0, 1
    	// and 3 get tabhost_normal_style.
    	for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
    		View view = tabHost.getTabWidget().getChildAt(i);
            // Expects each indicator to hold a TextView with id android.R.id.title, as the
            // platform's label-and-icon indicators do.
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(16);        
    		if (tabHost.getCurrentTab() == i) {//选中            
    			view.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "tabhost_selected_style")));
    		} else {//不选中            
    			view.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "tabhost_normal_style")));
    		}
    	}
    } 
    
    Context mContext;
   
    Resources res;
    TabHost.TabSpec spec;

    /**
     * Tab切换监听器
     *
     */
    class tabChangeListener implements TabHost.OnTabChangeListener {

		public void onTabChanged(String tabId) {
		}

    }

	/**
	 * Rebuilds the tabs for step 2: clearAllTabs removes the old four, then the same tags step1 to
	 * step4 are added again with SMSPayStep2 in the step2 slot and PrepaidCardPayActivity
	 * elsewhere.
	 */
	public void doStep2() {		
		tabHost.clearAllTabs();
		intent = new Intent().setClass(SMSPayListActivity.this, PrepaidCardPayActivity.class);   
        spec = tabHost.newTabSpec("step1").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_1")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        
		intent = new Intent().setClass(SMSPayListActivity.this, SMSPayStep2.class);    
        spec = tabHost.newTabSpec("step2").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_2")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(SMSPayListActivity.this, PrepaidCardPayActivity.class);    
        spec = tabHost.newTabSpec("step3").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_3")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(SMSPayListActivity.this, PrepaidCardPayActivity.class);    
        spec = tabHost.newTabSpec("step4").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_4")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        // Selecting the tab must come before updateTab, which reads the current tab to choose each
        // background; in the reverse order the highlight would fall on whichever tab was current
        // right after the rebuild.
        tabHost.setCurrentTabByTag("step2");       
        updateTab(tabHost);
	}

	/**
	 * Same rebuild as doStep2, with SMSPayStep3 in the step3 slot and tab step3 selected.
	 */
	public void doStep3() {
		tabHost.clearAllTabs();
		intent = new Intent().setClass(SMSPayListActivity.this, PrepaidCardPayActivity.class);   
        spec = tabHost.newTabSpec("step1").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_1")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        
		intent = new Intent().setClass(SMSPayListActivity.this, PrepaidCardPayActivity.class);    
        spec = tabHost.newTabSpec("step2").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_2")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(SMSPayListActivity.this, SMSPayStep3.class);    
        spec = tabHost.newTabSpec("step3").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_3")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(SMSPayListActivity.this, PrepaidCardPayActivity.class);    
        spec = tabHost.newTabSpec("step4").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_4")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        tabHost.setCurrentTabByTag("step3");       
        updateTab(tabHost);
	}
	
	/**
	 * Same rebuild with SMSPayStep4 in the last slot; nextStep reaches it for any next-button name
	 * other than radio_button1 or radio_button2.
	 */
	public void doStep4() {
		tabHost.clearAllTabs();
		intent = new Intent().setClass(SMSPayListActivity.this, PrepaidCardPayActivity.class);   
        spec = tabHost.newTabSpec("step1").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_1")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        
		intent = new Intent().setClass(SMSPayListActivity.this, PrepaidCardPayActivity.class);    
        spec = tabHost.newTabSpec("step2").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_2")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(SMSPayListActivity.this, PrepaidCardPayActivity.class);    
        spec = tabHost.newTabSpec("step3").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_3")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(SMSPayListActivity.this, SMSPayStep4.class);    
        spec = tabHost.newTabSpec("step4").setIndicator(getString(ResourceUtil.getStringId(SMSPayListActivity.this,  "sms_pay_list_activity_step_4")), res.getDrawable(ResourceUtil.getDrawableId(mContext, "icon"))).setContent(intent);    
        tabHost.addTab(spec);
        tabHost.setCurrentTabByTag("step4");       
        updateTab(tabHost);
	}
	
	@Override
	protected void onResume() {
		// Locks the screen to landscape on every resume; the check skips the call when that
		// orientation is already requested.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}
	
}
