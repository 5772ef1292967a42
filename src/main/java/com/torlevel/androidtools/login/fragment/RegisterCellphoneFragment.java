/*
 * Registers a phone-number account and, in one branch, logs in straight away. If the device
 * reports its own number, the screen shows it along with a checkbox for entering a different
 * number; otherwise the input field is shown. When the register button is clicked with a typed
 * number, CellphoneQueryTask checks that number and then opens the SMS verification screen. With
 * the device number, RegisterCellphoneTask registers it, swaps in a login dialog and runs
 * LoginTask. LoginTask stores the account and triggers the dialog's timed success, which finishes
 * the activity with the user as its result. The dialog's failure callback only re-enables the
 * button.
 */
package com.torlevel.androidtools.login.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevel.androidtools.login.activity.AgreementActivity;
import com.torlevel.androidtools.login.activity.SMSVerifyActivity;
import com.torlevel.androidtools.login.bean.RequestBean;
import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.login.dialog.NetWorkDialog;
import com.torlevel.androidtools.login.service.LoginService;
import com.torlevel.androidtools.login.service.RegisterService;
import com.torlevel.androidtools.login.util.PreferencesUtil;
import com.torlevel.androidtools.login.wigdet.ClearTextWatcher;
import com.torlevel.androidtools.util.ResourceUtil;

/**
 * cellphone register or login
 */
public class RegisterCellphoneFragment extends Fragment
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, NetWorkDialog.OnSuccessListener,
        NetWorkDialog.OnFailedListener {

    /**
     * Task ids passed into the dialog and handed back to onSuccess and onFailed; those callbacks
     * here do not branch on them.
     */
    private final int TASK_REGISTER = 1;
    private final int TASK_QUERY = 2;
    private final int TASK_LOGIN = 3;

    private EditText mCellphoneEdit;
    private LinearLayout mCellphoneLinear;
    private LinearLayout mCurrentCellphoneLinear;
    private TextView mCurrentCellphoneText;
    private CheckBox mInputCellphoneCheck;
    private EditText mPasswordEdit;
    private CheckBox mShowPasswordCheck;
    private Button mRegisterButton;
    private CheckBox mProtocolCheck;
    private TextView mProtocolText;
    private ImageButton mClearPasswordButton;
    private ImageButton mClearCellphoneButton;

    private NetWorkDialog mNetWorkDialog;

    /**
     * Set only when LoginTask succeeds, and read by onSuccess to build the activity result.
     */
    private User user;

    /**
     * The hosting activity, assigned in onCreateView and used for every resource-name lookup.
     */
    Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View v = inflater.inflate(ResourceUtil.getLayoutId(context, "fragment_register_cellphone"), container, false);
        mCurrentCellphoneLinear = (LinearLayout) v
                .findViewById(ResourceUtil.getId(context, "linear_current_cellphone"));
        mCurrentCellphoneText = (TextView) v.findViewById(ResourceUtil.getId(context, "text_current_cellphone"));
        mInputCellphoneCheck = (CheckBox) v.findViewById(ResourceUtil.getId(context, "check_input_cellphone"));
        mCellphoneEdit = (EditText) v.findViewById(ResourceUtil.getId(context, "edit_cellphone"));
        mProtocolText = (TextView) v.findViewById(ResourceUtil.getId(context, "text_protocol"));
        mPasswordEdit = (EditText) v.findViewById(ResourceUtil.getId(context, "edit_password"));
        mShowPasswordCheck = (CheckBox) v.findViewById(ResourceUtil.getId(context, "check_show_password"));
        mRegisterButton = (Button) v.findViewById(ResourceUtil.getId(context, "btn_register"));
        mProtocolCheck = (CheckBox) v.findViewById(ResourceUtil.getId(context, "check_protocol"));
        mClearCellphoneButton = (ImageButton) v.findViewById(ResourceUtil.getId(context, "clear_edit_cellphone"));
        mClearPasswordButton = (ImageButton) v.findViewById(ResourceUtil.getId(context, "clear_edit_password"));
        mCellphoneLinear = (LinearLayout) v.findViewById(ResourceUtil.getId(context, "linear_cellphone"));

        mShowPasswordCheck.setOnCheckedChangeListener(this);
        mProtocolCheck.setOnCheckedChangeListener(this);
        mRegisterButton.setOnClickListener(this);
        mInputCellphoneCheck.setOnCheckedChangeListener(this);
        mClearPasswordButton.setOnClickListener(this);
        mClearCellphoneButton.setOnClickListener(this);
        mProtocolText.setOnClickListener(this);

        // One dialog is created per view creation; RegisterCellphoneTask replaces it with a login
        // dialog after a successful registration.
        mNetWorkDialog = new NetWorkDialog(context);
        mNetWorkDialog.setOnSuccessListener(this);
        mNetWorkDialog.setOnFailedListener(this);
        mNetWorkDialog.setContent(
                getString(ResourceUtil.getStringId(context, "activity_register_by_cellphone")),
                getString(ResourceUtil.getStringId(context, "activity_register_wait")));

        // Initial visibility is set here because the TextWatchers added next only react when the
        // text changes.
        mClearCellphoneButton.setVisibility(TextUtils.isEmpty(mCellphoneEdit.getText()) ? View.GONE : View.VISIBLE);
        mClearPasswordButton.setVisibility(TextUtils.isEmpty(mPasswordEdit.getText()) ? View.GONE : View.VISIBLE);
        mCellphoneEdit.addTextChangedListener(new ClearTextWatcher(mClearCellphoneButton));
        mPasswordEdit.addTextChangedListener(new ClearTextWatcher(mClearPasswordButton));

        // Either branch of autoFill handles a null or empty number.
        String cellphone = getCellphoneNumber();
        autoFill(cellphone);
        return v;
    }

    /**
     * Example: "12345678901" shows the current-number row, hides the input row and unchecks the
     * box; null or "" does the opposite and checks it. Because the checkbox listener is already
     * registered, a change in checked state also updates the input row through onCheckedChanged.
     */
    private void autoFill(String cellphone) {
        boolean isEmpty = TextUtils.isEmpty(cellphone);

        mCurrentCellphoneLinear.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mCellphoneLinear.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mCurrentCellphoneText.setText(isEmpty ? "" : cellphone);
        mInputCellphoneCheck.setChecked(isEmpty);
    }

    /**
     * getLine1Number may return null or an empty string, and that value is returned unchanged.
     */
    private String getCellphoneNumber() {
        TelephonyManager telMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String cellphoneNumber = telMgr.getLine1Number();
        if (!TextUtils.isEmpty(cellphoneNumber)) {
            // Removes every "+86" occurrence, so "+8612345678901" becomes "12345678901", which
            // fits the 11-digit form that verify checks for.
            cellphoneNumber = cellphoneNumber.replaceAll("\\+86", "");
        }
        return cellphoneNumber;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ids are resolved by name on each call and compared with the source view's id; each check
        // is separate, so only the matching branch acts.
        int check_show_password = ResourceUtil.getId(context, "check_show_password");
        int check_protocol = ResourceUtil.getId(context, "check_protocol");
        int check_input_cellphone = ResourceUtil.getId(context, "check_input_cellphone");

        if (buttonView.getId() == check_show_password) {
            // The variation must be combined with TYPE_CLASS_TEXT to take effect; afterwards the
            // cursor is moved back to the end of the existing text.
            int inputType = isChecked ? (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)
                    : (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            mPasswordEdit.setInputType(inputType);
            Editable etable = mPasswordEdit.getText();
            Selection.setSelection(etable, etable.length());
        }
        if (buttonView.getId() == check_protocol) {
            // The register button is enabled only while the protocol box is checked.
            mRegisterButton.setEnabled(isChecked);
        }
        if (buttonView.getId() == check_input_cellphone) {
            mCellphoneLinear.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int btn_register = ResourceUtil.getId(context, "btn_register");
        int text_protocol = ResourceUtil.getId(context, "text_protocol");
        int clear_edit_cellphone = ResourceUtil.getId(context, "clear_edit_cellphone");
        int clear_edit_password = ResourceUtil.getId(context, "clear_edit_password");

        if (v.getId() == btn_register) {
            // A checked box means the user typed a number, which is checked with the server first.
            // Otherwise the device's own number is registered directly.
            if (mInputCellphoneCheck.isChecked()) {
                String cellphone = mCellphoneEdit.getText().toString();
                String password = mPasswordEdit.getText().toString();
                if (verify(cellphone, password)) {
                    CellphoneQueryTask task = new CellphoneQueryTask();
                    task.execute(cellphone);
                }
            } else {
                String cellphone = getCellphoneNumber();
                String password = mPasswordEdit.getText().toString();
                // Passing null skips the phone-number check, since the number comes from the
                // device and not from the input field.
                if (verify(null, password)) {
                    RegisterCellphoneTask task = new RegisterCellphoneTask();
                    task.execute(cellphone, password);
                }
            }
        }
        if (v.getId() == text_protocol) {
            startActivity(new Intent(getActivity(), AgreementActivity.class));
        }
        if (v.getId() == clear_edit_cellphone) {
            mCellphoneEdit.setText("");
            mCellphoneEdit.requestFocus();
        }
        if (v.getId() == clear_edit_password) {
            mPasswordEdit.setText("");
            mPasswordEdit.requestFocus();
        }
    }

    /**
     * Old errors are cleared first, then both fields are checked, so both can show an error at
     * once; when both fail, focus ends on the password field. Examples: a 10-digit number fails;
     * "abc 123" fails because of the space; "abc123" passes, being 6 non-space characters.
     */
    private boolean verify(String cellphone, String password) {
        mCellphoneEdit.setError(null);
        mPasswordEdit.setError(null);
        boolean pass = true;
        if (cellphone != null && !cellphone.matches("[0-9]{11}")) {
            mCellphoneEdit.setError("手机号码为11位纯数字");

            mCellphoneEdit.requestFocus();
            pass = false;
        }
        if (!password.matches("[^\\s]{6,20}")) {
            mPasswordEdit.setError("6-20位任意字符(不含空格)，不和久游通行证相同");

            mPasswordEdit.requestFocus();
            pass = false;
        }
        return pass;
    }

    /**
     * Runs after the user clicks the confirm button on a failed dialog.
     */
    @Override
    public void onFailed(int taskId) {
        mRegisterButton.setEnabled(true);
    }

    /**
     * Reached only through LoginTask's success path, the one caller of the dialog's onSuccess. It
     * attaches the user to the activity's own intent, sets that intent as the result with the same
     * request code used for SMS verification, and finishes the activity.
     */
    @Override
    public void onSuccess(int taskId) {
        Activity activity = getActivity();

        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);

        activity.setResult(52194, activity.getIntent().putExtras(bundle));
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog that is still visible before the fragment is destroyed; the dialog's
        // onStop also cancels any pending success timer.
        if (mNetWorkDialog != null && mNetWorkDialog.isShowing()) {
            mNetWorkDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Takes the typed phone number as its only parameter.
     */
    class CellphoneQueryTask extends AsyncTask<String, Void, RequestBean> {
        @Override
        protected void onPreExecute() {
            mRegisterButton.setEnabled(false);
            mNetWorkDialog.show();
        }

        @Override
        protected RequestBean doInBackground(String... params) {
            RequestBean result = RegisterService.telphoneQuery(params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(RequestBean result) {
            // The fragment may have been detached while the request ran, and getString and
            // getActivity would fail then, so the result is dropped.
            if (!isAdded()) {
                return;
            }
            mRegisterButton.setEnabled(true);
            if (result == null) {
                mNetWorkDialog.onFailed(TASK_QUERY, getString(ResourceUtil
                        .getStringId(context, "reg_failed")));
            } else if (!result.getState().equals("00")) {
                mNetWorkDialog.onFailed(TASK_QUERY, result.getDesc());
            } else {
                mNetWorkDialog.dismiss();
                // Reads the fields again at completion time, so edits made during the request are
                // what is sent on.
                String cellphone = mCellphoneEdit.getText().toString();
                String password = mPasswordEdit.getText().toString();

                Intent intent = new Intent(getActivity(), SMSVerifyActivity.class);
                intent.putExtra("cellphone", cellphone);
                intent.putExtra("password", password);
                // Started from the activity, so the result goes to the activity's
                // onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 52194);
            }

        }
    }

    /**
     * Takes the phone number and the password, in that order.
     */
    class RegisterCellphoneTask extends AsyncTask<String, Void, RequestBean> {
        @Override
        protected void onPreExecute() {
            mRegisterButton.setEnabled(false);
            mNetWorkDialog.show();
        }

        @Override
        protected RequestBean doInBackground(String... params) {
            RequestBean result = RegisterService.telphoneReg(params[0], params[1]);
            return result;
        }

        @Override
        protected void onPostExecute(RequestBean result) {
            if (!isAdded()) {
                return;
            }
            mRegisterButton.setEnabled(true);
            if (result == null) {
                mNetWorkDialog.onFailed(TASK_REGISTER, getString(ResourceUtil
                        .getStringId(context, "reg_failed")));
            } else if (!result.getState().equals("00")) {
                mNetWorkDialog.onFailed(TASK_REGISTER, result.getDesc());
            } else {
                mNetWorkDialog.dismiss();
                // A fresh dialog carries the login title; its views are created when LoginTask's
                // onPreExecute shows it.
                mNetWorkDialog = new NetWorkDialog(getActivity());
                mNetWorkDialog.setOnSuccessListener(RegisterCellphoneFragment.this);
                mNetWorkDialog.setOnFailedListener(RegisterCellphoneFragment.this);
                mNetWorkDialog.setContent(
                        getString(ResourceUtil.getStringId(context, "login_dialog_title")),
                        getString(ResourceUtil.getStringId(context, "dologin_dialog_login")));
                LoginTask task = new LoginTask();
                // Logs in with the device number again and the password text as it is now.
                task.execute(getCellphoneNumber(), mPasswordEdit.getText().toString());
            }
        }
    }

    /**
     * Does not disable the register button, which was re-enabled just before this task started.
     */
    class LoginTask extends AsyncTask<String, Void, RequestBean> {

        @Override
        protected void onPreExecute() {
            mNetWorkDialog.show();
        }

        @Override
        protected RequestBean doInBackground(String... params) {
            String cellphone = params[0];
            String password = params[1];

            RequestBean result = LoginService.login(cellphone, password);
            return result;
        }

        @Override
        protected void onPostExecute(RequestBean result) {
            if (!isAdded()) {
                return;
            }
            if (result == null) {
                mNetWorkDialog.onFailed(TASK_LOGIN, getString(ResourceUtil
                        .getStringId(context, "reg_failed")));
            } else if (!result.getState().equals("00")) {
                mNetWorkDialog.onFailed(TASK_LOGIN, result.getDesc());
            } else {
                // The typed password is stored in the user object, saved with the account, and
                // account remembering is turned on. The dialog's success timer then calls
                // onSuccess about two seconds later.
                user = result.getUser();
                user.setPassword(mPasswordEdit.getText().toString());
                PreferencesUtil util = new PreferencesUtil(getActivity());
                util.saveAccounts(user);
                util.setRememberAccount(true);
                mNetWorkDialog.onSuccess(TASK_LOGIN,
                        getString(ResourceUtil.getStringId(context, "login_success")));
            }
        }
    }
}
