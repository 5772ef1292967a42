/*
 * Shows a title-less dialog at the top of the screen that creates a random account, registers it
 * on a background task and tells the listener only after two things have happened: the
 * registration has succeeded and a 3.5-second countdown has finished. show() makes the credentials
 * and starts both RegisterUserNameTask and the CountDownTimer. The task and the timer share the
 * registered, countdown and cancle flags and the account array, so whichever of the two finishes
 * last calls onAutoRegisterCompleted and dismisses. A failed registration retries with new
 * credentials after one second while the dialog is still showing.
 */
package com.torlevel.androidtools.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torlevel.androidtools.login.bean.RequestBean;
import com.torlevel.androidtools.login.service.RegisterService;
import com.torlevel.androidtools.util.ResourceUtil;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 自动快速注册
 * 
 */
public class AutoRegisterDialog extends Dialog {
    private Context context;

    private OnAutoRegisterListener listener;

    private CountDownTimer timer;

    private Button mCloseButton;

    private TextView textView;

    /**
     * Set by the task on success and read by the timer's onFinish to decide whether it may
     * complete.
     */
    private boolean registered = false;

    /**
     * Set by the close button so that a registration finishing later does not report completion.
     */
    private boolean cancle = false;

    /**
     * Set when the countdown ends, and read by the task so that completion waits for the
     * countdown.
     */
    private boolean countdown = false;

    /** 注册成功的帐号密码（重试时与最初生成的不同） */
    private String[] account;

    public AutoRegisterDialog(Context context) {
	super(context);
	this.context = context;
	setCanceledOnTouchOutside(false);
	Window window = getWindow();
	// requestFeature has to run before onCreate sets the content view, which is why the window is
	// set up here.
	window.requestFeature(Window.FEATURE_NO_TITLE);
	window.getAttributes().gravity = Gravity.TOP
		| Gravity.FILL_HORIZONTAL;
	window.setWindowAnimations(android.R.style.Animation_Dialog);
	window.setBackgroundDrawable(context.getResources().getDrawable(
		android.R.color.transparent));
    }

    public void setListener(OnAutoRegisterListener listener) {
	this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(ResourceUtil
		.getLayoutId(context, "dialog_auto_register"));
	textView = (TextView) findViewById(ResourceUtil.getId(context,
		"textView"));
	mCloseButton = (Button) findViewById(ResourceUtil.getId(context,
		"btn_forgot_close"));
	mCloseButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// 关闭计时
		if (timer != null)
		    timer.cancel();
		// The timer is already cancelled, so this flag is the only thing that stops an in-flight
		// task from completing.
		cancle = true;
		// 关闭界面
		if (listener != null) {
		    listener.onAutoRegisterCancle();
		}
		dismiss();
	    }
	});
    }

    /**
     * 显示时随机生成帐号密码，然后开始注册
     * */
    public void show() {
	// 随机生成一个帐号
	final String[] passport = generateUsernameAndPassword();
	final String userName = passport[0];
	final String password = passport[1];
	if (listener != null)
	    listener.onAutoRegisterStart();
	// show 自动注册界面
	super.show();
	// 注册帐号
	Log.d("", userName);
	RegisterUserNameTask task = new RegisterUserNameTask();
	task.execute(new String[] { userName, password });

	// Ticks roughly every second from 3500 ms; integer division shows whole seconds, so 3400 ms
	// left displays 3.
	timer = new CountDownTimer(3500, 1000) {
	    public void onTick(long millisUntilFinished) {
		int second = (int) (millisUntilFinished / 1000);
		String s = context.getString(ResourceUtil
			.getStringId(context, "dologin_dialog_auto"));
		// The string resource is used as a format, with the remaining seconds as its single
		// argument.
		textView.setText(String.format(s, second));

	    }

	    public void onFinish() {
		String s = context.getString(ResourceUtil.getStringId(context,
			"dologin_dialog_auto2"));
		textView.setText(s);
		countdown = true;
		// If registration has not succeeded yet, onPostExecute completes instead once it does.
		if (registered) {
		    if (listener != null)
			listener.onAutoRegisterCompleted(account[0],
				account[1]);
		    dismiss();
		}
	    }

	}.start();
    }

    /**
     * 随机生成一个帐号密码
     * */
    private String[] generateUsernameAndPassword() {
	StringBuffer buffer = new StringBuffer("mm");
	// nextInt yields 0 to 999999998, zero-padded to nine digits, so 42 gives the user name
	// "mm000000042".
	String random = String.format("%09d", new Random()
		.nextInt(999999999));
	buffer.append(random);
	String userName = buffer.toString();
	// Six digits from 0 to 999999, so 7 becomes "000007".
	String password = String.format("%06d", new SecureRandom().nextInt(1000000));
	return new String[] { userName, password };
    }

    /**
     * 注册异步任务
     * */
    class RegisterUserNameTask extends AsyncTask<String, Void, RequestBean> {
	/**
	 * Kept so onPostExecute knows which credentials this attempt used.
	 */
	private String username;
	private String password;

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	}

	@Override
	protected RequestBean doInBackground(String... params) {
	    username = params[0];
	    password = params[1];
	    RequestBean result = RegisterService.usernameReg(username, password);
	    return result;
	}

	@Override
	protected void onPostExecute(RequestBean result) {
	    super.onPostExecute(result);
	    // A null result, or any state other than "00", is treated as failure.
	    if (result != null && result.getState().equals("00")) {
		registered = true;
		// Stored from this task rather than from show(), because after retries the credentials
		// differ from the first ones.
		account = new String[] { username, password };
		if (countdown && listener != null && !cancle) {
		    listener.onAutoRegisterCompleted(username, password);
		    dismiss();
		}
	    } else if (isShowing()) {
		final String[] passport = generateUsernameAndPassword();
		final String userName = passport[0];
		final String password = passport[1];
		// 一秒后换一个帐号重新注册；界面关闭后不再重试
		textView.postDelayed(new Runnable() {
		    public void run() {
			RegisterUserNameTask task = new RegisterUserNameTask();
			task.execute(new String[] { userName, password });
		    }
		}, 1000);
	    }

	}

    }

    /**
     * 注册成功事件监听
     * */
    public interface OnAutoRegisterListener {
	public void onAutoRegisterCompleted(String userName, String password);

	public void onAutoRegisterCancle();

	public void onAutoRegisterStart();
    }
}
