/*
 * onCreate inflates the layout by resource name, disables the send button and starts SMSOrderTask.
 * The task posts the SMS order off the UI thread. When the server answers with ret 0, the billing
 * number and text fill the labels and the button is enabled; any other reply shows a warning
 * dialog instead. Pressing send submits the SMS with a PendingIntent that broadcasts
 * SMSPayStep3.SENT_ACTION. It then hands over to step 3 through SMSPayStep1.nextStep.
 */
package com.torlevel.androidtools.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlevel.androidtools.mobilemarket.MobileMarketService;
import com.torlevel.androidtools.util.AndroidUtil;
import com.torlevel.androidtools.util.Constants;
import com.torlevel.androidtools.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信计费第二步：订单入库，显示服务器给出的计费短信，发送后进入第三步
 */
public class SMSPayStep2 extends Activity {

	Context mContext;
	private ProgressDialog progressBar;
	private TextView numberTextView;
	private TextView textTextView;
	private Button sendBtn;
	/**
	 * number and text are set only by a successful order reply, and that same branch is the only
	 * place the button is enabled, so onClick always has both values.
	 */
	private String number;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(ResourceUtil.getLayoutId(mContext,
				"activity_smspay_step2"));
		numberTextView = (TextView) findViewById(ResourceUtil.getId(
				mContext, "smspay_step2_number"));
		textTextView = (TextView) findViewById(ResourceUtil.getId(
				mContext, "smspay_step2_text"));
		sendBtn = (Button) findViewById(ResourceUtil.getId(mContext,
				"smspay_step2_btnSend"));
		sendBtn.setEnabled(false);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sent intent broadcasts SENT_ACTION, which SMSPayStep3 listens for to learn
				// whether the SMS left the phone. No delivery intent is passed, so delivery itself
				// is never reported.
				PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, 0,
						new Intent(SMSPayStep3.SENT_ACTION), 0);
				SmsManager.getDefault().sendTextMessage(number, null, text, sentIntent, null);
				SMSPayStep1.nextStep(SMSPayStep2.this, "radio_button1", "radio_button2");
			}
		});
		new SMSOrderTask().execute();
	}

	/**
	 * 订单入库，服务器应答计费短信的号码和内容
	 */
	class SMSOrderTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			progressBar = ProgressDialog.show(mContext,
					getString(ResourceUtil.getStringId(mContext, "app_wait")),
					getString(ResourceUtil.getStringId(mContext, "sms_pay_step2_loading")));
		}

		@Override
		protected String doInBackground(Void... params) {
			// Sends the SMS order URL together with pay type "sms", which is index 1 of
			// getCurrentPayType.
			return MobileMarketService.recordOrderInfo(Constants.SMS_ORDER_URL,
					AndroidUtil.getCurrentPayType().get(1));
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed before parsing, so it closes on success and on
			// failure alike.
			progressBar.dismiss();
			try {
				// A reply that is not JSON, lacks ret, number or text, or has a nonzero ret falls
				// through to the warning dialog below. For example, "" or {"ret":1} shows the
				// failure message.
				JSONObject json = new JSONObject(result);
				if (json.getInt("ret") == 0) {
					number = json.getString("number");
					text = json.getString("text");
					numberTextView.setText(number);
					textTextView.setText(text);
					sendBtn.setEnabled(true);
					return;
				}
			} catch (JSONException e) {
			}
			AndroidUtil.showWarnDialog(SMSPayStep2.this,
					getString(ResourceUtil.getStringId(mContext, "app_tips")),
					getString(ResourceUtil.getStringId(mContext, "sms_pay_step2_fail")));
		}
	}
}
