/*
 * Drives cellphone registration once an SMS code has been sent. The user enters the code and
 * SMSVerifyTask checks it. If that succeeds it chains into RegisterTask, and a successful
 * registration chains into LoginTask. Each AsyncTask disables buttons while it works and reports
 * through a shared NetWorkDialog, whose success and failure callbacks arrive in onSuccess and
 * onFailed. The last SMS send time is kept in preferences, so the resend countdown resumes when
 * the screen is created again. A finished login saves the account and returns it to the caller
 * under result code 52194.
 */
package com.torlevel.androidtools.login.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlevel.androidtools.login.bean.RequestBean;
import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.login.dialog.NetWorkDialog;
import com.torlevel.androidtools.login.service.LoginService;
import com.torlevel.androidtools.login.service.MobileService;
import com.torlevel.androidtools.login.service.RegisterService;
import com.torlevel.androidtools.login.util.PreferencesUtil;
import com.torlevel.androidtools.login.util.SMSCountDownTimer;
import com.torlevel.androidtools.login.wigdet.ClearTextWatcher;
import com.torlevel.androidtools.util.ResourceUtil;

public class SMSVerifyActivity extends Activity implements View.OnClickListener, NetWorkDialog.OnSuccessListener, NetWorkDialog.OnFailedListener {
	Context mContext;
	/**
	 * These task ids are passed to the dialog so the callbacks can tell which request finished;
	 * TASK_LOGIN reuses the value 3 of TASK_REGISTER, and only LoginTask calls onSuccess with it.
	 */
	private final int TASK_SMS = 1;
	private final int TASK_SMS_VERIFY = 2;
	private final int TASK_REGISTER = 3;
	private final int TASK_LOGIN = TASK_REGISTER;
    private Button mRegisterButton;
    private Button mResendButton;
    private TextView mTitleText;
    private EditText mSMSEdit;
    private ImageButton mClearSMSButton;
    private NetWorkDialog mNetWorkDialog;
    private SMSCountDownTimer timer;
	private User user;
	private PreferencesUtil preferencesUtil;
	private Button mTitleBackButton;
    /**
     * Read once from the launching intent in initView; LoginTask uses these fields rather than its
     * params.
     */
    private String cellphone, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(ResourceUtil.getLayoutId(mContext, "activity_sms_verify"));
		initView();
	}
	
	private void initView(){
		cellphone=getIntent().getStringExtra("cellphone");
        password=getIntent().getStringExtra("password");
        preferencesUtil = new PreferencesUtil(this);
    	mTitleText = (TextView) findViewById(ResourceUtil.getId(mContext, "text_title"));
    	mTitleText.setText(getString(ResourceUtil.getStringId(mContext, "title_activity_sms_verify")));
    	mSMSEdit = (EditText) findViewById(ResourceUtil.getId(mContext, "edit_sms_verify_sms"));
    	mResendButton = (Button) findViewById(ResourceUtil.getId(mContext, "btn_sms_verify_resend"));
    	mRegisterButton = (Button) findViewById(ResourceUtil.getId(mContext, "btn_sms_verify_submit"));
    	mResendButton.setOnClickListener(this);
    	mRegisterButton.setOnClickListener(this);
    	
    	mTitleBackButton = (Button) findViewById(ResourceUtil.getId(mContext, "btn_title_back"));
        mTitleBackButton.setVisibility(View.VISIBLE);
    	mNetWorkDialog = new NetWorkDialog(this);
        mNetWorkDialog.setOnFailedListener(this);
        mNetWorkDialog.setOnSuccessListener(this);
        
        mClearSMSButton = (ImageButton)findViewById(ResourceUtil.getId(mContext, "clear_edit_sms"));
        mClearSMSButton.setOnClickListener(this);
        // Sets the clear button's starting visibility from the field's contents; the watcher added
        // next is given the same button.
        mClearSMSButton.setVisibility(TextUtils.isEmpty(mSMSEdit.getText()) ? View.GONE: View.VISIBLE); 
        mSMSEdit.addTextChangedListener(new ClearTextWatcher(mClearSMSButton)); 
        // Passing null resumes any countdown left from a send made less than a minute ago, instead
        // of starting a new full one.
        countdown(null);
	}
	
	@Override
	public void onClick(View v) {
		// Ids are looked up by name on each click and compared in turn; a view that matches none
		// of them is ignored.
		int resendId = ResourceUtil.getId(mContext, "btn_sms_verify_resend");
		int submitId = ResourceUtil.getId(mContext, "btn_sms_verify_submit");
		int clearId = ResourceUtil.getId(mContext, "clear_edit_sms");
		if (v.getId() == resendId) {
			resend();
		}
		if (v.getId() == submitId) {
			register();
		}
		if(v.getId()==clearId){
			mSMSEdit.setText("");
			mSMSEdit.requestFocus();
		}
	}
	
	private void register(){
		// The code is only checked for emptiness; any non-empty text is sent along with the
		// intent's cellphone to the verification request.
		final String cellphone=getIntent().getStringExtra("cellphone");
        final String code = mSMSEdit.getText().toString(); 
        if (TextUtils.isEmpty(code)) { 
			mSMSEdit.setError(getString(ResourceUtil.getStringId(mContext, "activity_sms_verify_empty"))); 
			mSMSEdit.requestFocus(); 
		} else {
        	SMSVerifyTask task = new SMSVerifyTask();
        	task.execute(cellphone, code); 
		}
	}
	
	/**重新发送短信*/
    private void resend(){
        Bundle b=getIntent().getExtras();
        final String cellphone=b.getString("cellphone");
        SMSTask task = new SMSTask();
        task.execute(cellphone);
    }
	
	/**
	 * A null argument means the remaining time is worked out from the stored send time. For
	 * example, if the last send was 15000 ms ago, check is 15000 and the timer runs for 45000 ms.
	 * An elapsed time of zero, a negative one, or 60000 ms or more starts no timer.
	 */
	private void countdown(Integer millisInFuture) {
		if(millisInFuture==null){
			long sendtime = preferencesUtil.getSMSSendTime();
	    	long check = System.currentTimeMillis() - sendtime;
	    	if(0 < check && check < 60000L){
	    		millisInFuture = (int) (60000L - check);
	    	}else{
	    		return;
	    	}
		}
		timer = new SMSCountDownTimer(millisInFuture.intValue(),
				1000L, this, mResendButton);
		timer.start();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the pending timer so it stops ticking once the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public void back(View v) {
		// Returns result code 52195 with the original intent, the same code RegisterActivity.back
		// uses.
		setResult(52195, getIntent());
    	finish();
	}

	class SMSVerifyTask extends AsyncTask<String, Void, RequestBean>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The submit and title back buttons stay disabled until onPostExecute, so a second
			// submission cannot start in the meantime.
			mRegisterButton.setEnabled(false);
			mTitleBackButton.setEnabled(false);
			mNetWorkDialog.setContent(getString(ResourceUtil.getStringId(mContext, "activity_register_by_cellphone")),getString(ResourceUtil.getStringId(mContext, "activity_register_wait")));
			mNetWorkDialog.show();
		}

		@Override
		protected RequestBean doInBackground(String... params) {
			RequestBean result = MobileService.checkVcode(params[0], params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(RequestBean result) {
			mRegisterButton.setEnabled(true);
			mTitleBackButton.setEnabled(true);
	    	// A null result means no response was produced; state "00" is the only success, and
	    	// any other state shows the response's desc text.
	    	if(result==null){
	    		mNetWorkDialog.onFailed(TASK_SMS_VERIFY, getString(ResourceUtil.getStringId(mContext, "activity_sms_verify_failed")));
    		}else{
    			if(!result.getState().equals("00")){
    				mNetWorkDialog.onFailed(TASK_SMS_VERIFY, result.getDesc());
    			}else{
    				// On success the credentials are read again from the intent and registration
    				// starts while the dialog opened in onPreExecute is still showing.
    				String cellphone=getIntent().getStringExtra("cellphone");
    		        String password=getIntent().getStringExtra("password");
    				RegisterTask task = new RegisterTask();
    		        task.execute(cellphone, password);
    			}
    		}
		}
	}
	
	class RegisterTask extends AsyncTask<String, Void, RequestBean>{
		
		@Override
		protected void onPreExecute() {
			// There is no dialog call here because RegisterTask only runs from SMSVerifyTask's
			// success branch, where the dialog is already showing.
			mRegisterButton.setEnabled(false);
			mTitleBackButton.setEnabled(false);
		}

		@Override
		protected RequestBean doInBackground(String... params) {
			RequestBean result = RegisterService.telphoneReg(params[0],params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(RequestBean result) {
			mRegisterButton.setEnabled(true);
			mTitleBackButton.setEnabled(true);
	    	if(result==null){
	    		mNetWorkDialog.onFailed(TASK_REGISTER, getString(ResourceUtil.getStringId(mContext, "reg_failed")));
    		}else{
    			if(!result.getState().equals("00")){
    				mNetWorkDialog.onFailed(TASK_REGISTER, result.getDesc());
    			}else{
    				// The old dialog is dismissed and a new one is built with the same listeners
    				// and the login text; LoginTask.onPreExecute then shows it.
    				mNetWorkDialog.dismiss();
    				mNetWorkDialog = new NetWorkDialog(SMSVerifyActivity.this);
    				mNetWorkDialog.setOnSuccessListener(SMSVerifyActivity.this);
    				mNetWorkDialog.setOnFailedListener(SMSVerifyActivity.this);
    				mNetWorkDialog.setContent(getString(ResourceUtil.getStringId(mContext, "login_dialog_title")), getString(ResourceUtil.getStringId(mContext, "dologin_dialog_login")));
    				LoginTask loginTask = new LoginTask();
    				// The three null arguments are ignored, since doInBackground reads the
    				// cellphone and password fields.
    				loginTask.execute(null,null,null);
    			}
    		}
		}
	}
	
	class LoginTask extends AsyncTask<String, Void, RequestBean>{
		
		@Override
		protected void onPreExecute() {
			mNetWorkDialog.show();
		}

		@Override
		protected RequestBean doInBackground(String... params) {
			RequestBean result = LoginService.login(cellphone, password);
			return result;
		}

		@Override
		protected void onPostExecute(RequestBean result) {
	    	if(result==null){
	    		mNetWorkDialog.onFailed(TASK_LOGIN, getString(ResourceUtil.getStringId(mContext, "reg_failed")));
    		}else{
    			if(!result.getState().equals("00")){
    				mNetWorkDialog.onFailed(TASK_LOGIN, result.getDesc());
    			}else{
    				// The password entered on this screen is set on the returned user before the
    				// account is saved and marked as remembered.
    				user = result.getUser();
    				user.setPassword(password);
    				preferencesUtil.saveAccounts(user);
    				preferencesUtil.setRememberAccount(true);
    				mNetWorkDialog.onSuccess(TASK_LOGIN, getString(ResourceUtil.getStringId(mContext, "login_success")));
    			}
    		}	
		}
	}
	
	class SMSTask extends AsyncTask<String, Void, RequestBean>{
		
		@Override
		protected void onPreExecute() {
			// Resend is disabled along with submit and back until the send request returns.
			mRegisterButton.setEnabled(false);
			mTitleBackButton.setEnabled(false);
			mResendButton.setEnabled(false);
			mNetWorkDialog.setContent(getString(ResourceUtil.getStringId(mContext, "title_activity_sms_verify")), getString(ResourceUtil.getStringId(mContext, "activity_sms_sending")));
			mNetWorkDialog.show();
		}

		@Override
		protected RequestBean doInBackground(String... params) {
			RequestBean result = MobileService.sendVcode(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(RequestBean result) {
			mRegisterButton.setEnabled(true);
			mTitleBackButton.setEnabled(true);
			mResendButton.setEnabled(true);
	    	if(result==null){
	    		mNetWorkDialog.onFailed(TASK_SMS, getString(ResourceUtil.getStringId(mContext, "activity_sms_send_fail")));
    		}else{
    			if(!result.getState().equals("00")){
    				mNetWorkDialog.onFailed(TASK_SMS, result.getDesc());
    			}else{
    				mNetWorkDialog.onSuccess(TASK_SMS, getString(ResourceUtil.getStringId(mContext, "activity_sms_verify_success")));
    				// Storing the send time before starting the full 60000 ms countdown lets
    				// countdown(null) resume the remainder if the screen is created again.
    				preferencesUtil.saveSMSSendTime(System.currentTimeMillis());
    				countdown(60000);
    			}
    		}	
		}
	}
	
	/**
	 * taskId is ignored: every failure re-enables the submit and title back buttons and leaves
	 * resend as SMSTask.onPostExecute set it.
	 */
	@Override
	public void onFailed(int taskId) {
		mRegisterButton.setEnabled(true);
		mTitleBackButton.setEnabled(true);
	}

	@Override
	public void onSuccess(int taskId) {
		// Only the login id finishes the screen. It puts the user in a Bundle under "user" and
		// returns 52194 with the launching intent, which RegisterActivity passes upward.
		if(taskId==TASK_LOGIN){
        	Bundle b = new Bundle();
			b.putSerializable("user", user);
			setResult(52194, getIntent().putExtras(b));
			finish();
		}	
	}
}
