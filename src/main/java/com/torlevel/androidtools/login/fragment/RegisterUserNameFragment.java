/*
 * Registers a new account from a username and password typed into this screen, then logs that
 * account in and returns it to the hosting activity. onCreateView looks up every view by resource
 * name and wires this fragment as the listener for clicks, check changes and the progress dialog.
 * A valid register click runs RegisterUserNameTask, and state "00" chains into LoginTask using the
 * fields' current text. A successful login saves the account to preferences and reports success
 * through the dialog, whose callback puts the user into the activity result and finishes it. Both
 * tasks share autoRegister, user and mNetWorkDialog, which is replaced between the two phases.
 */
package com.torlevel.androidtools.login.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlevel.androidtools.login.activity.AgreementActivity;
import com.torlevel.androidtools.login.bean.RequestBean;
import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.login.dialog.NetWorkDialog;
import com.torlevel.androidtools.login.service.LoginService;
import com.torlevel.androidtools.login.service.RegisterService;
import com.torlevel.androidtools.login.util.PreferencesUtil;
import com.torlevel.androidtools.login.wigdet.ClearTextWatcher;
import com.torlevel.androidtools.util.ResourceUtil;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Acts as its own listener for checkboxes, clicks and the NetWorkDialog outcome callbacks, so each
 * handler tells sources apart by comparing view ids resolved by name.
 */
public class RegisterUserNameFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		NetWorkDialog.OnSuccessListener, NetWorkDialog.OnFailedListener {

	private EditText mUserNameEdit;
	private EditText mPasswordEdit;

	private CheckBox mShowPasswordCheck;
	private Button mRegisterButton;
	private Button mRegisterAutoButton;

	private CheckBox mProtocolCheck;
	private TextView mProtocolText;

	private ImageButton mClearUsernameIC;
	private ImageButton mClearPasswordIC;

	/**
	 * Task ids passed to NetWorkDialog.onFailed/onSuccess and echoed back to
	 * onFailed(int)/onSuccess(int) here, where they are not inspected.
	 */
	private final int TASK_REGISTER = 1;
	private final int TASK_LOGIN = 2;

	private NetWorkDialog mNetWorkDialog;

	Context context;

	private PreferencesUtil preferencesUtil;

	private User user;

	/**
	 * Set only by registerAuto and read once, then cleared, in RegisterUserNameTask.onPostExecute,
	 * so it marks whether the request now in flight used generated credentials.
	 */
	private boolean autoRegister = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cached so the later listeners can resolve resource ids, since ResourceUtil looks up ids
		// by name at run time rather than through R constants.
		context = getActivity();

		preferencesUtil = new PreferencesUtil(getActivity());

		int layoutId = ResourceUtil.getLayoutId(context,
				"fragment_register_username");
		View v = inflater.inflate(layoutId, container, false);

		// 注册信息
		int editUserNameId = ResourceUtil.getId(context, "edit_username");
		mUserNameEdit = (EditText) v.findViewById(editUserNameId);

		int editPasswordId = ResourceUtil.getId(context, "edit_password");
		mPasswordEdit = (EditText) v.findViewById(editPasswordId);

		int showPassword = ResourceUtil.getId(context, "check_show_password");
		mShowPasswordCheck = (CheckBox) v.findViewById(showPassword);

		int btnRegId = ResourceUtil.getId(context, "btn_register");
		mRegisterButton = (Button) v.findViewById(btnRegId);

		int btnRegAuto = ResourceUtil.getId(context, "btn_register_auto");
		mRegisterAutoButton = (Button) v.findViewById(btnRegAuto);

		int checkProtocol = ResourceUtil.getId(context, "check_protocol");
		mProtocolCheck = (CheckBox) v.findViewById(checkProtocol);

		int textProtocol = ResourceUtil.getId(context, "text_protocol");
		mProtocolText = (TextView) v.findViewById(textProtocol);

		int idClearUsername = ResourceUtil.getId(context,
				"clear_edit_username");
		mClearUsernameIC = (ImageButton) v.findViewById(idClearUsername);
		int idClearPassword = ResourceUtil
				.getId(context, "clear_edit_password");
		mClearPasswordIC = (ImageButton) v.findViewById(idClearPassword);

		mClearUsernameIC.setOnClickListener(this);
		mClearPasswordIC.setOnClickListener(this);

		mShowPasswordCheck.setOnCheckedChangeListener(this);
		mProtocolCheck.setOnCheckedChangeListener(this);

		mRegisterButton.setOnClickListener(this);
		mRegisterAutoButton.setOnClickListener(this);
		// Hidden at start, while still keeping its listener and the enable/disable calls made by
		// the tasks.
		mRegisterAutoButton.setVisibility(View.GONE);
		mProtocolText.setOnClickListener(this);

		// Dialog set up for the registration phase; after a successful registration it is swapped
		// for a new one titled for login.
		mNetWorkDialog = new NetWorkDialog(context);
		mNetWorkDialog.setOnSuccessListener(this);
		mNetWorkDialog.setOnFailedListener(this);

		String text = getString(ResourceUtil.getStringId(context,
				"activity_register_by_username"));
		String desc = getString(ResourceUtil.getStringId(context,
				"activity_register_wait"));
		mNetWorkDialog.setContent(text, desc);

		// Sets the clear icons' starting visibility to match the fields' current text; from then
		// on the ClearTextWatcher instances attached below keep them in step as text changes.
		mClearUsernameIC
				.setVisibility(TextUtils.isEmpty(mUserNameEdit.getText()) ? View.GONE
						: View.VISIBLE);
		mClearPasswordIC
				.setVisibility(TextUtils.isEmpty(mPasswordEdit.getText()) ? View.GONE
						: View.VISIBLE);

		mUserNameEdit.addTextChangedListener(new ClearTextWatcher(
				mClearUsernameIC));
		mPasswordEdit.addTextChangedListener(new ClearTextWatcher(
				mClearPasswordIC));

		return v;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int checkShowPassword = ResourceUtil.getId(context,
				"check_show_password");
		int checkProtocol = ResourceUtil.getId(context, "check_protocol");
		// Switching inputType between password and visible-password variations is what masks or
		// shows the characters.
		if (buttonView.getId() == checkShowPassword) {
			int defaultInputType = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD;
			int showPasswordInputType = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			int inputType = isChecked ? showPasswordInputType
					: defaultInputType;
			mPasswordEdit.setInputType(inputType);
			// 保持光标停留的位置
			Editable editText = mPasswordEdit.getText();
			// Changing the input type can move the caret, so it is placed after the last
			// character, e.g. at index 8 for an 8-character password.
			Selection.setSelection(editText, editText.length());
		}
		if (buttonView.getId() == checkProtocol) {
			// Registration is possible only while the agreement box is ticked; the tasks'
			// re-enabling does not check this box.
			mRegisterButton.setEnabled(isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		int btnReg = ResourceUtil.getId(context, "btn_register");
		int btnRegAuto = ResourceUtil.getId(context, "btn_register_auto");
		int textProtocol = ResourceUtil.getId(context, "text_protocol");
		int idClearUsername = ResourceUtil
				.getId(context, "clear_edit_username");
		int idClearPassword = ResourceUtil
				.getId(context, "clear_edit_password");
		// Values are read as typed; verify may reject both at once, and nothing is sent unless
		// both pass.
		if (v.getId() == btnReg) {
			String userName = mUserNameEdit.getText().toString();
			String password = mPasswordEdit.getText().toString();

			if (verify(userName, password)) {
				RegisterUserNameTask task = new RegisterUserNameTask();
				task.execute(userName, password);
			}
		}
		if (v.getId() == btnRegAuto) {
			// Auto registration waits for the user to confirm the tips dialog; the negative button
			// is the only one set, and it carries the confirm label.
			AlertDialog  dialog = new AlertDialog.Builder(getActivity())
					.setMessage(
							ResourceUtil.getStringId(context, "reg_auto_tips"))
					.setNegativeButton(
							ResourceUtil.getStringId(context, "app_confirm"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									registerAuto();
								}
							}).create();
				dialog.show();
		}
		if (v.getId() == textProtocol) {
			startActivity(new Intent(getActivity(), AgreementActivity.class));
		}
		if (v.getId() == idClearUsername) {
			mUserNameEdit.setText("");
			mUserNameEdit.requestFocus();
		}
		if (v.getId() == idClearPassword) {
			mPasswordEdit.setText("");
			mPasswordEdit.requestFocus();
		}
	}

	// 自动注册流程
	private void registerAuto() {
		// Generated credentials are written into the fields because the login step after a
		// successful registration reads them back from there.
		String[] passport = generateUsernameAndPassword();
		String userName = passport[0];
		String password = passport[1];
		Log.d("", userName);
		// Lets onPostExecute retry with fresh credentials if the server answers state "71" for
		// this request.
		autoRegister = true;
		mUserNameEdit.setText(userName);
		mPasswordEdit.setText(password);

		RegisterUserNameTask task = new RegisterUserNameTask();
		task.execute(userName, password);
	}

	/**
	 * Runs both checks every time and clears old errors first, so each field shows only its
	 * current error; when both fail, the password field ends up with focus.
	 */
	private boolean verify(String userName, String password) {
		boolean verify = true;

		mUserNameEdit.setError(null);
		mPasswordEdit.setError(null);

		// Username must be 6 to 12 ASCII letters or digits, e.g. "abc12" (5) fails and "abc123"
		// passes.
		if (!userName.matches("^[a-zA-Z0-9]{6,12}$")) {
			mUserNameEdit.setError("6-12位字母和数字，首位不能为数字");
			mUserNameEdit.requestFocus();
			verify = false;
		}
		// Password must be 6 to 20 non-whitespace characters, e.g. "my pass" fails on the space.
		if (!password.matches("[^\\s]{6,20}")) {
			mPasswordEdit.setError("6-20位任意字符(不含空格)，不和久游通行证相同");
			mPasswordEdit.requestFocus();
			verify = false;
		}
		return verify;
	}

	/**
	 * Runs the registration request off the UI thread; params are username then password.
	 */
	class RegisterUserNameTask extends AsyncTask<String, Void, RequestBean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disables both buttons so a second request cannot start while this one is pending.
			mRegisterButton.setEnabled(false);
			mRegisterAutoButton.setEnabled(false);
			mNetWorkDialog.show();
		}

		@Override
		protected RequestBean doInBackground(String... params) {
			String username = params[0];
			String password = params[1];
			RequestBean result = RegisterService
					.usernameReg(username, password);
			return result;
		}

		@Override
		protected void onPostExecute(RequestBean result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the request ran; touching views or
			// getString then would fail.
			if (!isAdded()) {
				return;
			}
			mRegisterButton.setEnabled(true);
			mRegisterAutoButton.setEnabled(true);
			// Reads the flag and clears it before the branch, so registerAuto can set it again for
			// a retry.
			boolean auto = autoRegister;
			autoRegister = false;
			if (result == null) {
				mNetWorkDialog.onFailed(
						TASK_REGISTER,
						getString(ResourceUtil.getStringId(context,
								"reg_failed")));
			} else {
				// Tries again with new generated credentials when the server answers "71" for an
				// auto-registration; a typed registration getting "71" falls through to the error
				// branch.
				if (result.getState().equals("71") && auto) {
					registerAuto();
				} else if (result.getState().equals("00")) {
					mNetWorkDialog.dismiss();
					// A new dialog replaces the registration dialog so the login phase gets its
					// own title and message and fresh listeners.
					mNetWorkDialog = new NetWorkDialog(getActivity());
					mNetWorkDialog
							.setOnSuccessListener(RegisterUserNameFragment.this);
					mNetWorkDialog
							.setOnFailedListener(RegisterUserNameFragment.this);

					String text = getString(ResourceUtil.getStringId(context,
							"login_dialog_title"));
					String desc = getString(ResourceUtil.getStringId(context,
							"dologin_dialog_login"));
					mNetWorkDialog.setContent(text, desc);

					// Logs in with the fields' text, which matches what was just registered,
					// because auto registration also wrote its values there.
					new LoginTask().execute(mUserNameEdit.getText().toString(),
							mPasswordEdit.getText().toString());
				} else {
					mNetWorkDialog.onFailed(TASK_REGISTER, result.getDesc());
				}
			}
		}
	}

	/**
	 * Logs in with the just-registered credentials; it shows the dialog without touching the
	 * buttons, which stay enabled after registration.
	 */
	class LoginTask extends AsyncTask<String, Void, RequestBean> {
		@Override
		protected void onPreExecute() {
			mNetWorkDialog.show();
		}

		@Override
		protected RequestBean doInBackground(String... params) {
			String userName = params[0];
			String password = params[1];
			RequestBean result = LoginService.login(userName, password);
			return result;
		}

		@Override
		protected void onPostExecute(RequestBean result) {
			// Same detach guard as registration.
			if (!isAdded()) {
				return;
			}
			if (result == null) {
				mNetWorkDialog.onFailed(
						TASK_LOGIN,
						getString(ResourceUtil.getStringId(context,
								"reg_failed")));
			} else {
				if (!result.getState().equals("00")) {
					mNetWorkDialog.onFailed(TASK_LOGIN, result.getDesc());
				} else {// 登录成功
					// The typed password is stored on the user so the saved account carries it.
					user = result.getUser();
					user.setPassword(mPasswordEdit.getText().toString());

					// 保存帐号信息
					preferencesUtil.saveAccounts(user);
					// Marks the account to be remembered, so the saved credentials can be reused.
					preferencesUtil.setRememberAccount(true);
					mNetWorkDialog.onSuccess(TASK_LOGIN, getString(ResourceUtil
							.getStringId(context, "login_success")));
				}
			}
		}
	}

	/**
	 * Called back by NetWorkDialog after a failure so the user can try again.
	 */
	@Override
	public void onFailed(int taskId) {
		mRegisterButton.setEnabled(true);
		mRegisterAutoButton.setEnabled(true);
	}

	/**
	 * Called back by the login dialog on success; user is the account set in
	 * LoginTask.onPostExecute.
	 */
	@Override
	public void onSuccess(int taskId) {
		Activity activity = getActivity();
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		// The user is attached to the activity's own launching intent and returned with result
		// code 52194.
		activity.setResult(52194, activity.getIntent().putExtras(bundle));
		getActivity().finish();
	}

	/**
	 * Dismisses a dialog still showing, so it is not left attached to a finishing window.
	 */
	@Override
	public void onDestroy() {

		if (mNetWorkDialog != null && mNetWorkDialog.isShowing()) {
			mNetWorkDialog.dismiss();
		}

		super.onDestroy();
	}

	private String[] generateUsernameAndPassword() {
		// 用户名为固定前缀mm加9位随机数字，密码为6位随机字母和数字

		Random rng = new SecureRandom();

		// Username is "mm" followed by exactly 9 digits, e.g. 42 becomes "mm000000042".
		StringBuffer buffer = new StringBuffer("mm");

		// nextInt(999999999) returns 0 to 999999998, and the %09d format pads it with zeros to 9
		// digits.
		String random = String.format("%09d",
				rng.nextInt(999999999));
		buffer.append(random);

		String user = buffer.toString();

		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuilder passwordBuilder = new StringBuilder();
		// Each of the 6 characters is picked separately from the 62 letters and digits, so the
		// password meets verify's 6-character minimum.
		for (int i = 0; i < 6; i++) {
			passwordBuilder.append(chars.charAt(rng.nextInt(chars.length())));
		}
		String password = passwordBuilder.toString();

		return new String[] { user, password };
	}

	/**
	 * Concatenates each char's hex code without padding or separators, e.g. "A\n" gives "41" + "a"
	 * = "41a".
	 */
	private String toHexString(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = (int) s.charAt(i);
			String s4 = Integer.toHexString(ch);
			str = str + s4;
		}
		return str;
	}
}
