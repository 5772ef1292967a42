/*
 * Builds a two-tab registration screen on a FragmentTabHost, one tab for username sign-up and one
 * for cellphone sign-up, with labels read from string resources looked up by name. When a child
 * activity returns result code 52194, this activity passes that intent up with setResult and
 * closes. The back handler returns 52195 with the launching intent.
 */
package com.torlevel.androidtools.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torlevel.androidtools.login.fragment.RegisterCellphoneFragment;
import com.torlevel.androidtools.login.fragment.RegisterUserNameFragment;
import com.torlevel.androidtools.util.ResourceUtil;

public class RegisterActivity extends FragmentActivity{
	private FragmentTabHost mTabHost;
	private String[] mTabTexts;//注册标题
	private Class<?>[] mFragments;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(mContext, "activity_register"));
		initView();
	}
	
	private void initView(){
		mTabHost=(FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab call, and the fragments are placed in the container
        // found by the name realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), ResourceUtil.getId(mContext, "realtabcontent"));
        LayoutInflater inflater = LayoutInflater.from(this);
        mTabTexts = new String[]{
        		getString(ResourceUtil.getStringId(mContext, "activity_register_by_username")),
        		getString(ResourceUtil.getStringId(mContext, "activity_register_by_cellphone")),
        		};
        mFragments = new Class<?>[]{
        		RegisterUserNameFragment.class,
        		RegisterCellphoneFragment.class,
        		};
        // mTabTexts and mFragments are parallel arrays: index i pairs a label with its fragment
        // class, and the label doubles as the tab tag, so both arrays need the same length and
        // order.
        for(int i=0;i<mTabTexts.length;i++){
	        final View view=inflater.inflate(ResourceUtil.getLayoutId(mContext, "tab_register"), null);
	        TextView textView = (TextView)view.findViewById(ResourceUtil.getId(mContext, "text_register_tab"));
	        textView.setText(mTabTexts[i]);
	        mTabHost.addTab(mTabHost.newTabSpec(mTabTexts[i]).setIndicator(view),
	        		mFragments[i],
	      		    null);
        }
        mTabHost.setCurrentTab(0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==52194){
			// The request code, not the received result code, is what this activity passes on as
			// its result code.
			setResult(requestCode, data);
			finish();
		}
	}
	
	public void back(View v){
		setResult(52195, getIntent());
		finish();
	}

}
