/*
 * Shows a title-less dialog at the top of the screen for a forgotten password, with two underlined
 * text links and a close button. Tapping the link text opens the address from a string resource
 * through ACTION_VIEW. Tapping the phone text opens the dialer filled with the number from another
 * resource. The window is set up in the constructor because the no-title feature must be requested
 * before onCreate sets the content.
 */
package com.torlevel.androidtools.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torlevel.androidtools.util.ResourceUtil;

/**
 * 忘记密码窗口
 * 
 * 
 */
public class ForgotDialog extends Dialog {
    private Context context;
    private TextView mLinkText;
    private TextView mPhoneText;
    private Button mCloseButton;

    public ForgotDialog(Context context) {
	super(context);
	this.context = context;
	setCanceledOnTouchOutside(false);
	Window window = getWindow();
	window.requestFeature(Window.FEATURE_NO_TITLE);
	window.getAttributes().gravity = Gravity.TOP
		| Gravity.FILL_HORIZONTAL;
	window.setWindowAnimations(android.R.style.Animation_Dialog);
	window.setBackgroundDrawable(context.getResources().getDrawable(
		android.R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(ResourceUtil.getLayoutId(context, "dialog_forgot"));
	mLinkText = (TextView) findViewById(ResourceUtil.getId(context,
		"text_forgot_url"));
	mPhoneText = (TextView) findViewById(ResourceUtil.getId(context,
		"text_forgot_phone"));
	mCloseButton = (Button) findViewById(ResourceUtil.getId(context,
		"btn_forgot_close"));

	// setFlags replaces the paint's whole flag set with the underline flag alone.
	mLinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	mPhoneText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

	mLinkText.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		String link = context.getString(ResourceUtil.getStringId(
			context, "dialog_forgot_url_full"));
		Uri uri = Uri.parse(link);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Launched from the dialog's context; the activity that handles the address is chosen by
		// the system.
		context.startActivity(intent);
	    }
	});
	mPhoneText.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		String phone = context.getString(ResourceUtil.getStringId(
			context, "dialog_forgot_phone"));
		// The "tel:" scheme lets ACTION_DIAL fill in the dialer, which only shows the number and
		// does not place the call.
		Uri uri = Uri.parse("tel:" + phone);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(intent);
	    }
	});
	mCloseButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		dismiss();
	    }
	});
    }

}
