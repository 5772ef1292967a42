/*
 * Runs a login dialog. It fills the fields from saved accounts, validates the input and runs
 * LoginTask in the background behind a NetWorkDialog progress window. On success it saves the
 * account if asked to and hands the User to OnLoginSuccessListener. This class registers itself as
 * NetWorkDialog's success and failure listener: onSuccess passes the user on and onFailed shows
 * this dialog again. When no account is saved, show() also opens an AutoRegisterDialog, whose new
 * credentials are filled in and logged in at once. The account drop-down popup reports show,
 * dismiss, select and delete back here.
 */
package com.torlevel.androidtools.login.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevel.androidtools.login.activity.RegisterActivity;
import com.torlevel.androidtools.login.adapter.AccountsPopupAdapter;
import com.torlevel.androidtools.login.bean.RequestBean;
import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.login.service.LoginService;
import com.torlevel.androidtools.login.util.ParamsValidator;
import com.torlevel.androidtools.login.wigdet.AccountsPopup;
import com.torlevel.androidtools.login.util.PreferencesUtil;
import com.torlevel.androidtools.login.wigdet.ClearTextWatcher;
import com.torlevel.androidtools.util.ResourceUtil;

import java.util.List;

/**
 * 登录窗口
 * 
 * 
 */
public class LoginDialog extends Dialog implements View.OnClickListener,
	NetWorkDialog.OnSuccessListener, NetWorkDialog.OnFailedListener,
	AccountsPopup.OnShowListener, AccountsPopup.OnDismissListener,
	AccountsPopupAdapter.OnAccountDeleteListener,
	AccountsPopupAdapter.OnAccountSelectedListener {
    /**
     * An Activity rather than a plain Context, because registration is started with
     * startActivityForResult.
     */
    private Activity context;
    private final static int TASK_LOGIN = 1;

    private NetWorkDialog mNetWorkDialog;
    private ForgotDialog mForgotDialog;

    private TextView mForgotText;
    private Button mLoginButton;
    private Button mRegisterButton;
    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    private CheckBox mRememberCheck;
    private ImageButton mClearAccountIC;
    private ImageButton mClearPasswordIC;
    
    private ImageButton mAccountChooseButton;
    private LinearLayout mAccountLinear;
    private AccountsPopup mAccountsPopup;
    /**
     * True between the popup's show and dismiss callbacks; decides whether the more button closes
     * or opens it.
     */
    private boolean moreAccount = false;

    private PreferencesUtil preferencesUtil;
    /**
     * Cleared at the start of each login, set from the result on success, and read by onSuccess.
     */
    private User user;

    private OnLoginSuccessListener onLoginSuccessListener;

    public LoginDialog(Activity context) {
	super(context);
	this.context = context;
	setCanceledOnTouchOutside(false);
	Window window = getWindow();
	window.requestFeature(Window.FEATURE_NO_TITLE);
	window.getAttributes().gravity = Gravity.CENTER | Gravity.FILL_HORIZONTAL;
	window.setWindowAnimations(android.R.style.Animation_Dialog);
	window.setBackgroundDrawable(context.getResources().getDrawable(
		android.R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(ResourceUtil.getLayoutId(context, "dialog_login"));
	// These helpers are created here, so show() and the click handlers depend on onCreate having
	// run first.
	preferencesUtil = new PreferencesUtil(context);
	mNetWorkDialog = new NetWorkDialog(context);
	mForgotDialog = new ForgotDialog(context);

	mForgotText = (TextView) findViewById(ResourceUtil.getId(context,
		"text_forgot"));
	mLoginButton = (Button) findViewById(ResourceUtil.getId(context,
		"btn_login"));
	mRegisterButton = (Button) findViewById(ResourceUtil.getId(context,
		"btn_register"));
	mAccountEdit = (EditText) findViewById(ResourceUtil.getId(context,
		"edit_account"));
	mPasswordEdit = (EditText) findViewById(ResourceUtil.getId(context,
		"edit_password"));
	mRememberCheck = (CheckBox) findViewById(ResourceUtil.getId(context,
		"check_remember"));
	mClearAccountIC = (ImageButton) findViewById(ResourceUtil.getId(
		context, "clear_edit_account"));
	mClearPasswordIC = (ImageButton) findViewById(ResourceUtil.getId(
		context, "clear_edit_password"));
	mAccountChooseButton = (ImageButton) findViewById(ResourceUtil.getId(
		context, "button_account_more"));
	mAccountLinear = (LinearLayout) findViewById(ResourceUtil.getId(
		context, "linear_account"));

	mAccountChooseButton.setOnClickListener(this);
	mForgotText.setOnClickListener(this);
	mRegisterButton.setOnClickListener(this);
	mLoginButton.setOnClickListener(this);
	mNetWorkDialog.setOnSuccessListener(this);
	mNetWorkDialog.setOnFailedListener(this);
	mClearAccountIC.setOnClickListener(this);
	mClearPasswordIC.setOnClickListener(this);

	mAccountEdit.addTextChangedListener(new ClearTextWatcher(
		mClearAccountIC));
	mPasswordEdit.addTextChangedListener(new ClearTextWatcher(
		mClearPasswordIC));

	mAccountsPopup = new AccountsPopup(context,
		preferencesUtil.getAccounts());
	mAccountsPopup.setOnShowListener(this);
	mAccountsPopup.setOnDismissListener(this);
	mAccountsPopup.setOnAccountDeleteListener(this);
	mAccountsPopup.setOnAccountSelectedListener(this);
	List<User> users = preferencesUtil.getAccounts();
	// With no saved accounts, the remember flag is reset and the account chooser is hidden.
	if (users.isEmpty()) {
	    // remember account初始化
	    preferencesUtil.setRememberAccount(false);
	    mRememberCheck.setChecked(false);
	    mAccountChooseButton.setVisibility(View.GONE);
	} else {
	    boolean isRemember = preferencesUtil.isRememberAccount();
	    mRememberCheck.setChecked(isRemember);
	    mAccountChooseButton.setVisibility(View.VISIBLE);
	    // The last entry in the stored list is the one filled in.
	    User u = users.get(users.size() - 1);
	    mAccountEdit.setText(u.getUsername());
	    // The saved password is filled in only when remembering is on; otherwise focus goes to the
	    // empty password field.
	    if (isRemember == true)
		mPasswordEdit.setText(u.getPassword());
	    else
		mPasswordEdit.requestFocus();
	}
	// 清除IC状态
	mClearAccountIC.setVisibility(TextUtils.isEmpty(mAccountEdit.getText()) ? View.GONE
		: View.VISIBLE);
	mClearPasswordIC.setVisibility(TextUtils.isEmpty(mPasswordEdit
		.getText()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
	// Ids are looked up by name on every click, and each if is tested separately against the
	// clicked view.
	int btn_login = ResourceUtil.getId(context, "btn_login");
	int btn_register = ResourceUtil.getId(context, "btn_register");
	int text_forgot = ResourceUtil.getId(context, "text_forgot");
	int clear_edit_account = ResourceUtil.getId(context,
		"clear_edit_account");
	int clear_edit_password = ResourceUtil.getId(context,
		"clear_edit_password");
	int button_account_more = ResourceUtil.getId(context,
		"button_account_more");
	if (view.getId() == btn_login) {
	    login();
	}
	if (view.getId() == btn_register) {
	    dismiss();
	    // This dialog is dismissed first; the hosting Activity gets the result under request code
	    // 52194.
	    context.startActivityForResult(new Intent(context,
		    RegisterActivity.class),
		    52194);
	}
	if (view.getId() == text_forgot) {
	    mForgotDialog.show();
	}
	if (view.getId() == clear_edit_account) {
	    mAccountEdit.setText("");
	    mAccountEdit.requestFocus();
	}
	if (view.getId() == clear_edit_password) {
	    mPasswordEdit.setText("");
	    mPasswordEdit.requestFocus();
	}
	if (view.getId() == button_account_more) {
	    // Works as a toggle: the popup is matched to the account row's width and shown 20 pixels
	    // up, overlapping the row.
	    if(moreAccount == true){
		mAccountsPopup.dismiss();
	    }
	    else{
		mAccountsPopup.setWidth(mAccountLinear.getWidth());
		mAccountsPopup.showAsDropDown(mAccountLinear, 0, -20);
	    }
	}
    }

    private void login() {
	String account = mAccountEdit.getText().toString();
	String password = mPasswordEdit.getText().toString();
	// If validation fails nothing is sent, and the errors stay on the fields.
	if (verify(account, password)) {

	    mNetWorkDialog.setContent(null, context.getString(ResourceUtil
		    .getStringId(context, "dologin_dialog_login")));
	    mNetWorkDialog.setStyleTitle(makeTitleStyle(account));
	    LoginTask task = new LoginTask();
	    task.execute(new String[] { account, password });
	}
    }

    /**
     * Colors only the account part of prefix+account+suffix; with a 4-character prefix and account
     * "abc", the span covers indices 4 to 7. EXCLUSIVE_EXCLUSIVE keeps text inserted at its edges
     * uncolored.
     */
    private SpannableStringBuilder makeTitleStyle(String account) {
	String prefix = context.getString(ResourceUtil.getStringId(context,
		"dologin_dialog_9you_user"));
	String suffix = context.getString(ResourceUtil.getStringId(context,
		"dologin_dialog_welcome"));
	SpannableStringBuilder style = new SpannableStringBuilder(prefix
		+ account + suffix);
	style.setSpan(
		new ForegroundColorSpan(context.getResources().getColor(
			ResourceUtil
				.getColorId(context, "color_9you_login_blue"))),
		prefix.length(), prefix.length() + account.length(),
		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	return style;
    }

    /**
     * Errors are cleared first, and both checks always run, so both fields can show errors. When
     * both fail, focus ends on the password field.
     */
    private boolean verify(String account, String password) {
	boolean pass = true;
	mAccountEdit.setError(null);
	mPasswordEdit.setError(null);
	try {
	    ParamsValidator.checkUsername(account);
	} catch (IllegalArgumentException ex) {
	    mAccountEdit.setError(ex.getMessage());
	    mAccountEdit.requestFocus();
	    pass = false;
	}
	try {
	    ParamsValidator.checkPwd(password);
	} catch (IllegalArgumentException ex) {
	    mPasswordEdit.setError(ex.getMessage());
	    mPasswordEdit.requestFocus();
	    pass = false;
	}
	return pass;
    }

    class LoginTask extends AsyncTask<String, Void, RequestBean> {
	@Override
	protected void onPreExecute() {
	    // Hides this dialog and shows the progress dialog before the request, on the UI thread.
	    user = null;
	    dismiss();
	    mNetWorkDialog.show();
	}

	@Override
	protected RequestBean doInBackground(String... params) {
	    RequestBean result = LoginService.login(params[0], params[1]);
	    return result;
	}

	@Override
	protected void onPostExecute(RequestBean result) {
	    // A null result gets the generic failure text; a non-"00" state shows the server's
	    // description instead.
	    if (result == null) {
		mNetWorkDialog.onFailed(
			TASK_LOGIN,
			context.getString(ResourceUtil.getStringId(context,
				"login_failed")));
		return;
	    }
	    if (!result.getState().equals("00")) {
		mNetWorkDialog.onFailed(TASK_LOGIN, result.getDesc());
		return;
	    }
	    // 登陆成功
	    user = result.getUser();

	    // The typed password is set on the user before saving. When unchecked, only the flag is
	    // cleared and the saved accounts are left as they are.
	    if (mRememberCheck.isChecked()) {
		user.setPassword(mPasswordEdit.getText().toString());
		preferencesUtil.saveAccounts(user);
		preferencesUtil.setRememberAccount(true);
	    } else {
		preferencesUtil.setRememberAccount(false);
	    }

	    mNetWorkDialog.onSuccess(
		    TASK_LOGIN,
		    context.getString(ResourceUtil.getStringId(context,
			    "login_success")));

	}

    }

    @Override
    public void onSuccess(int taskId) {
	if (onLoginSuccessListener != null) {
	    onLoginSuccessListener.onLoginSuccess(user);
	}
    }

    @Override
    public void onFailed(int taskId) {
	show();
    }

    public interface OnLoginSuccessListener {
	public void onLoginSuccess(User user);
    }

    public void setOnLoginSuccessListener(
	    OnLoginSuccessListener onLoginSuccessListener) {
	this.onLoginSuccessListener = onLoginSuccessListener;
    }

    @Override
    public void onAccountsPopupDismiss() {
	moreAccount = false;
	mAccountChooseButton.setImageResource(ResourceUtil.getDrawableId(context, "login_more"));
    }

    @Override
    public void onAccountsPopupShow() {
	moreAccount = true;
	mAccountChooseButton.setImageResource(ResourceUtil.getDrawableId(context, "login_more_up"));
    }

    @Override
    public void onAccountSelected(int position) {
	// position is used as an index into the list read fresh from preferences.
	List<User> accounts = preferencesUtil.getAccounts();
	User u = accounts.get(position);
	mAccountEdit.setText(u.getUsername());
	mPasswordEdit.setText(u.getPassword());
	mAccountsPopup.dismiss();
    }

    @Override
    public void onAccountdelete(int position) {
	List<User> accounts = preferencesUtil.getAccounts();
	User u = accounts.get(position);
	// removeAccount returns the remaining list. When it is empty, the popup closes and the chooser
	// is hidden, and the popup is refreshed either way.
	accounts = preferencesUtil.removeAccount(u);
	if (accounts.isEmpty()) {
	    mAccountsPopup.dismiss();
	    mAccountChooseButton.setVisibility(View.GONE);
	}
	mAccountsPopup.refreshView(accounts);
    }

    @Override
    public void show() {
	// Every show with no saved accounts, including the re-show after a failed login, opens a new
	// AutoRegisterDialog.
	super.show();
	List<User> users = preferencesUtil.getAccounts();
	if (users.isEmpty()) {
	    AutoRegisterDialog autoDialog = new AutoRegisterDialog(context);
	    autoDialog
		    .setListener(new AutoRegisterDialog.OnAutoRegisterListener() {

			@Override
			public void onAutoRegisterStart() {

			}

			@Override
			public void onAutoRegisterCancle() {

			}

			@Override
			public void onAutoRegisterCompleted(String userName,
				String password) {
			    // Checking remember makes the generated account get saved on success, and the
			    // plain-text input type shows the generated password.
			    mRememberCheck.setChecked(true);
			    mAccountEdit.setText(userName);
			    mPasswordEdit.setText(password);
			    mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			    login();

			}

		    });
	    autoDialog.show();
	}
    }
}
