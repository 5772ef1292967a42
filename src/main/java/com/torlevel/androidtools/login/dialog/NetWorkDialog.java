/*
 * Shows a non-cancelable, untitled progress dialog for a network request, then switches it to a
 * success or failure state. Callers set the title and tip text, then call show(), which puts the
 * view back into the spinning state. When the request ends, they call onSuccess or onFailed with a
 * task id. onSuccess shows a check mark and starts a two-second timer that dismisses the dialog
 * and passes the id to the success listener. onFailed shows a warning and a confirm button, and a
 * click on it dismisses the dialog and passes the id to the failure listener.
 */
package com.torlevel.androidtools.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlevel.androidtools.util.ResourceUtil;

/**
 * 网络请求进度框
 */
public class NetWorkDialog extends Dialog implements View.OnClickListener {

    private TextView mTitleText;
    private ProgressBar mLoadingProgress;
    private ImageView mTrueImage;
    private ImageView mWarningImage;
    private TextView mTipsText;
    private String tips;
    private String title;
    private SpannableStringBuilder styleTitle;

    private Button mConfirmButton;

    /**
     * Id from the latest onSuccess or onFailed call; it is handed back to whichever listener
     * fires.
     */
    private int taskId;
    /**
     * Milliseconds the success state stays visible before the dialog closes itself and notifies
     * the success listener.
     */
    private final int SUCCESS_WAITING_TIME = 2000;
    /**
     * Timer created by the latest onSuccess, kept in a field so onStop can cancel it.
     */
    private CountDownTimer mTime;
    private Context context;
    private OnSuccessListener onSuccessListener;
    private OnFailedListener onFailedListener;

    /**
     * Because the dialog is not cancelable and ignores outside touches, it closes only through the
     * confirm button, the success timer, or the owner calling dismiss.
     */
    public NetWorkDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // requestFeature must run before content is set, and content is set later in onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;

        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));

        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        // Layout and view ids are looked up by resource name through ResourceUtil instead of
        // generated constants.
        setContentView(ResourceUtil.getLayoutId(context, "dialog_waiting_login"));
        mTitleText = (TextView) findViewById(ResourceUtil.getId(context, "text_title"));
        mLoadingProgress = (ProgressBar) findViewById(ResourceUtil.getId(context, "pb_loading"));
        mTrueImage = (ImageView) findViewById(ResourceUtil.getId(context, "ic_true"));
        mWarningImage = (ImageView) findViewById(ResourceUtil.getId(context, "ic_warning"));
        mTipsText = (TextView) findViewById(ResourceUtil.getId(context, "text_content"));
        mConfirmButton = (Button) findViewById(ResourceUtil.getId(context, "btn_failed"));

        // In the failed state, the confirm button is the only way for the user to close the
        // dialog.
        mConfirmButton.setOnClickListener(this);
    }

    /**
     * 设置对话框显示内容
     *
     * @param title 标题
     * @param tips  内容
     */
    public void setContent(String title, String tips) {
        this.title = title;
        this.tips = tips;
    }

    public void setStyleTitle(SpannableStringBuilder style) {
        styleTitle = style;
    }

    /**
     * super.show() must come first, because on the first call it runs onCreate, which assigns the
     * view fields used below. The styled title is applied after the plain one, so it wins when
     * both are set. The visibility resets let a dialog reused after a failure start again in the
     * loading state.
     */
    @Override
    public void show() {
        super.show();
        if (title != null) {
            mTitleText.setText(title);
        }
        if (styleTitle != null) {
            mTitleText.setText(styleTitle);
        }
        if (tips != null) {
            mTipsText.setText(tips);
        }
        mLoadingProgress.setVisibility(View.VISIBLE);
        mTrueImage.setVisibility(View.GONE);
        mWarningImage.setVisibility(View.GONE);
        mConfirmButton.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 对话框被关闭（如所在界面销毁）后不再通知成功
        if (mTime != null) {
            mTime.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then reports the failure with the id stored by onFailed.
        dismiss();
        if (onFailedListener != null) {
            onFailedListener.onFailed(taskId);
        }
    }

    /**
     * The view fields are only assigned in onCreate, so this needs the dialog to have been shown
     * once. With 2000 ms as both total time and interval, onTick does nothing and onFinish runs
     * about 2000 ms after start.
     */
    public void onSuccess(int taskId, String tips) {
        this.taskId = taskId;
        mLoadingProgress.setVisibility(View.GONE);
        mTrueImage.setVisibility(View.VISIBLE);
        mWarningImage.setVisibility(View.GONE);
        mTipsText.setText(tips);
        mConfirmButton.setVisibility(View.GONE);

        mTime = new CountDownTimer(SUCCESS_WAITING_TIME, SUCCESS_WAITING_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The owner may already have dismissed the dialog, so it is only dismissed if
                // still showing; the listener is notified either way.
                if (NetWorkDialog.this.isShowing()) {
                    NetWorkDialog.this.dismiss();
                }
                if (onSuccessListener != null) {
                    // Reads the taskId field when the timer finishes, not the argument passed in.
                    onSuccessListener.onSuccess(NetWorkDialog.this.taskId);
                }
            }
        };
        mTime.start();
    }

    /**
     * Starts no timer, so the dialog stays open until the confirm button is clicked.
     */
    public void onFailed(int taskId, String tips) {
        this.taskId = taskId;
        mLoadingProgress.setVisibility(View.GONE);
        mTrueImage.setVisibility(View.GONE);
        mWarningImage.setVisibility(View.VISIBLE);
        mTipsText.setText(tips);
        mConfirmButton.setVisibility(View.VISIBLE);
    }

    public void setOnSuccessListener(OnSuccessListener listener) {
        onSuccessListener = listener;
    }

    public interface OnSuccessListener {
        void onSuccess(int taskId);
    }

    public void setOnFailedListener(OnFailedListener listener) {
        onFailedListener = listener;
    }

    public interface OnFailedListener {
        void onFailed(int taskId);
    }

}
