/*
 * Serves as the login entry screen: onCreate initializes the SDK, builds one LoginDialog and
 * registers itself as its success listener, so doLogin only shows that dialog and a successful
 * login comes back through onLoginSuccess as a long toast.
 */
package com.torlevel.androidtools.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.torlevel.androidtools.NineYouSDK;
import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.login.dialog.LoginDialog;
import com.torlevel.androidtools.util.ResourceUtil;

public class MainActivity extends Activity implements LoginDialog.OnLoginSuccessListener {

	private LoginDialog mLoginDialog;
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(ResourceUtil.getLayoutId(mContext, "activity_main"));
        // initSDK runs before the LoginDialog is constructed, so the SDK is already initialized
        // when the dialog is built.
        initSDK();
        mLoginDialog=new LoginDialog(this);
        mLoginDialog.setOnLoginSuccessListener(this);
    }
    
    private void initSDK(){
    	NineYouSDK.init(this);
    }
    
    /**
     * The public method taking a single View matches the form Android uses for android:onClick
     * handlers declared in a layout.
     */
    public void doLogin(View view){
    	mLoginDialog.show();
    }
    
	@Override
	public void onLoginSuccess(User user) {
		Toast.makeText(mContext, user.toString(), Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
