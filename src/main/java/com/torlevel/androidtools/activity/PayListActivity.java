/*
 * Shows a chooser of payment methods for one order, whose server, subject, body and price come in
 * as intent extras and are stored through SMSStatusBean's static setters. When the network check
 * passes, PayListTask fetches the enabled pay types off the main thread and reveals each button
 * whose type matches by position in AndroidUtil.getCurrentPayType(). Most pay buttons open their
 * own payment screen and finish this one. The mobile market button instead polls until
 * MMIAPListener reports it is initialised, looks up a pay code by price and subject, records the
 * order in RecordOrderTask, and then either places the purchase or offers a retry dialog. The
 * single progressBar field is reused by both tasks and by the retry dialog.
 */
package com.torlevel.androidtools.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.torlevel.androidtools.config.Goods;
import com.torlevel.androidtools.mobilemarket.MMIAPListener;
import com.torlevel.androidtools.mobilemarket.MobileMarket;
import com.torlevel.androidtools.mobilemarket.MobileMarketService;
import com.torlevel.androidtools.util.AndroidUtil;
import com.torlevel.androidtools.util.OrderUtil;
import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.bean.BaseDevice;
import com.torlevel.bean.SMSStatusBean;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayListActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener{
	/**
	 * PayListTask only ever sets these buttons to VISIBLE and never hides one, so whether a button
	 * starts hidden depends on the layout.
	 */
	private Button alipayButton;
	private Button bankcardButton;
	private Button visaButton;
	private Button nineyoucardButton;
	private Button nineyoucoinButton;
	private Button prepaidcardButton;
	private Button unicomButton;
	private Button smspayButton;
	private Button spWebButton;
	private Button ydmmButton;
	Intent intent;
	SMSStatusBean statusBean;
	/**
	 * Shared by PayListTask, ydmmRunnable and the retry dialog, and each of them overwrites it, so
	 * a later dismiss reaches only the most recently shown dialog.
	 */
	private ProgressDialog progressBar;
	Context mContext;
	BaseDevice baseDevice;

	private RadioButton mMethodRadio;
	private LinearLayout mMethodLinear;
	private LinearLayout mLookupLinear;
	private Button mLookupButton, mSurplusButton;
	/**
	 * Holds the latest polling timer started by ydmmPay so that onDestroy can cancel it. A second
	 * ydmmPay call replaces the reference.
	 */
	private Timer ydmmTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseDevice = BaseDevice.getInstance();
		mContext = this;
		// Layout and view ids are resolved by name through ResourceUtil at run time, so each name
		// here must exist in the host app's resources, or findViewById will not find the view.
		setContentView(ResourceUtil.getLayoutId(mContext, "activity_pay"));
		mLookupButton = (Button) findViewById(ResourceUtil.getId(mContext, "btn_pay_lookup"));
		mSurplusButton = (Button) findViewById(ResourceUtil.getId(mContext, "btn_pay_surplus"));
		mLookupButton.setOnClickListener(this);
		mSurplusButton.setOnClickListener(this);
		mMethodRadio = (RadioButton) findViewById(ResourceUtil.getId(mContext, "rd_pay_method"));
		mMethodLinear = (LinearLayout)findViewById(ResourceUtil.getId(mContext, "pay_method"));
		mLookupLinear = (LinearLayout)findViewById(ResourceUtil.getId(mContext, "pay_lookup"));

		mMethodRadio.setOnCheckedChangeListener(this);

		smspayButton = (Button) findViewById(ResourceUtil.getId(mContext, "pay_list_smspay_imageview"));
		alipayButton = (Button) findViewById(ResourceUtil.getId(mContext, "pay_list_alipay_imageview"));
		bankcardButton = (Button) findViewById(ResourceUtil.getId(mContext, "pay_list_bankcard_imageview"));
		visaButton = (Button) findViewById(ResourceUtil.getId(mContext, "pay_list_visa_imageview"));
		nineyoucardButton = (Button) findViewById(ResourceUtil.getId(mContext, "pay_list_9youcard_imageview"));
		nineyoucoinButton = (Button) findViewById(ResourceUtil.getId(mContext, "pay_list_9youcoin_imageview"));
		prepaidcardButton = (Button) findViewById(ResourceUtil.getId(mContext, "pay_list_prepaidcard_imageview"));
		unicomButton = (Button) findViewById(ResourceUtil.getId(mContext, "pay_list_unicom_imageview"));
		ydmmButton = (Button) findViewById(ResourceUtil.getId(mContext, "pay_list_ydmm_imageview"));
		spWebButton = (Button) findViewById(ResourceUtil.getId(mContext, "pay_list_sp_sms_web_imageview"));

		smspayButton.setOnClickListener(new smspayImageViewClickLister());
		alipayButton.setOnClickListener(new alipayImageViewClickLister());
		bankcardButton.setOnClickListener(new bankcardImageViewClickLister());
		visaButton.setOnClickListener(new visaImageViewClickLister());
		nineyoucardButton.setOnClickListener(new nineyoucardImageViewClickLister());
		nineyoucoinButton.setOnClickListener(new nineyoucoinImageViewClickLister());
		prepaidcardButton.setOnClickListener(new prepaidcardImageViewClickLister());
		unicomButton.setOnClickListener(new UnicomViewClickListener());
		ydmmButton.setOnClickListener(new YDMMClickLister());
		spWebButton.setOnClickListener(new spWebImageViewClickLister());

		// Order data lives in SMSStatusBean's static state, so the payment screens opened later
		// can read it without extras. A new order id is generated every time this screen is
		// created.
		statusBean = SMSStatusBean.getInstance();
		SMSStatusBean.setOrderId(OrderUtil.getOrderId_20());
		SMSStatusBean.setServer(getIntent().getStringExtra("server"));
		SMSStatusBean.setSubject(getIntent().getStringExtra("subject"));
		SMSStatusBean.setBody(getIntent().getStringExtra("body"));
		// The "price" extra must be a plain integer string, for example "600" becomes 600. A
		// missing or non-numeric value makes Integer.parseInt throw, and onCreate does not catch
		// it.
		SMSStatusBean.setOrderAmount(Integer.parseInt(getIntent().getStringExtra("price")));
		// With no network, the only way out is the confirm button, which closes this screen.
		// Otherwise the pay-type request starts at once.
		if (!AndroidUtil.checkNet(this)) {
			new AlertDialog.Builder(this)
					.setTitle( getString(ResourceUtil.getStringId(this, "pay_list_activity_message_title")))
					.setMessage( getString(ResourceUtil.getStringId(this, "pay_list_activity_message_content")))
					.setPositiveButton( getString(ResourceUtil.getStringId(this, "app_confirm")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									dialog.dismiss();
									finishActivity();
								}
							}).show();
		} else {
			new PayListTask().execute();
		}
	}


	@Override
	protected void onResume() {
		// Checked on every resume, so the screen goes back to portrait even if something changed
		// the orientation while it was paused.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 is handled: the pay-type list is fetched again if the network is
		// back, and otherwise a short toast is shown.
		switch (requestCode) {
		case 100:
			if (!AndroidUtil.checkNet(this)) {
				Toast.makeText(this, getString(ResourceUtil.getStringId(this,"pay_list_activity_message_content")),Toast.LENGTH_SHORT).show();
			} else {
				new PayListTask().execute();
			}
		}
	}

	class UnicomViewClickListener implements
			android.view.View.OnClickListener {

		/**
		 * Like the other navigation listeners, it calls finish() after startActivity so that
		 * pressing back from the payment screen does not return here.
		 */
		public void onClick(View view) {
			intent = new Intent();
			intent.setClass(PayListActivity.this, UnicomActivity.class);
			startActivity(intent);
			finish();
		}

	}

	class smspayImageViewClickLister implements android.view.View.OnClickListener
	{
		public void onClick(View view)
		{
			intent = new Intent();
			intent.setClass(PayListActivity.this, SMSPayMainTab.class);
			startActivity(intent);
			finish();
		}
	}

	class alipayImageViewClickLister implements
			android.view.View.OnClickListener {
		public void onClick(View view) {
			intent = new Intent();
			intent.setClass(PayListActivity.this, AlipayActivity.class);
			startActivity(intent);
			finish();
		}
	}

	class bankcardImageViewClickLister implements
			android.view.View.OnClickListener {
		public void onClick(View view) {
			intent = new Intent();
			intent.setClass(PayListActivity.this, BankCardPayment.class);
			startActivity(intent);
			finish();
		}
	}

	class visaImageViewClickLister implements
			android.view.View.OnClickListener {
		public void onClick(View view) {
			intent = new Intent();
			intent.setClass(PayListActivity.this, VisaPayment.class);
			startActivity(intent);
			finish();
		}
	}
	
	class nineyoucardImageViewClickLister implements
			android.view.View.OnClickListener {
		public void onClick(View view) {
			intent = new Intent();
			intent.setClass(PayListActivity.this, NineYouCardPayment.class);
			startActivity(intent);
			finish();
		}
	}
	
	class nineyoucoinImageViewClickLister implements
			android.view.View.OnClickListener {
		public void onClick(View view) {
			intent = new Intent();
			intent.setClass(PayListActivity.this, NineYouCoinPayment.class);
			startActivity(intent);
			finish();
		}
	}
	
	class prepaidcardImageViewClickLister implements
			android.view.View.OnClickListener {
		public void onClick(View view) {
			// Unlike the other buttons, this one only shows a long toast and leaves the screen
			// open.
			Toast.makeText(PayListActivity.this, getString(ResourceUtil.getStringId(PayListActivity.this, "pay_list_activity_tips")), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 联通直付
	 */
	class spWebImageViewClickLister implements
			android.view.View.OnClickListener {
		public void onClick(View view) {
			intent = new Intent();
			intent.setClass(PayListActivity.this, SpWebPayment.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * 移动MM
	 */
	class YDMMClickLister implements android.view.View.OnClickListener {
		public void onClick(View view) {
			// The mobile market flow goes through ydmmPay rather than launching an activity,
			// because the order must first be matched to a pay code and recorded.
			ydmmPay();
		}
	}

	private void ydmmPay() {
		// The returned instance is ignored. The call matters only for what
		// MobileMarket.getInstance does with this context.
		MobileMarket.getInstance(this);
		// poll every 100 ms until the MM SDK reports it is initialised, or this screen is destroyed
		final Timer timer = new Timer(true);
		ydmmTimer = timer;
		timer.schedule(new TimerTask() {
			public void run() {
				if(MMIAPListener.getInitState()) {
					// TimerTask.run is not on the main thread, so the work that shows toasts and
					// dialogs is posted to ydmmHandler.
					ydmmHandler.post(ydmmRunnable);
					timer.cancel();
				}
			}
		}, 0, 100);
	}
	
	/**
	 * Created during field initialisation, which happens when the activity is constructed on the
	 * main thread, so posted runnables run on the UI thread.
	 */
	private Handler ydmmHandler = new Handler();
	
	private Runnable ydmmRunnable = new Runnable(){
		public void run() {
			int priceValue = SMSStatusBean.getOrderAmount();
			String subject = SMSStatusBean.getSubject();
			String payCodeId = "";
			for (Goods good : MobileMarket.goodsList) {
				// The price is compared as text: an order amount of 600 becomes "600" and must
				// equal good.getPrice() exactly, and the name must equal the subject. The first
				// matching entry wins.
				if (good.getPrice().equals(priceValue + "") && good.getName().equals(subject)) {
					payCodeId = good.getId();
					break;
				}
			}
			// With no match, the user gets a toast and no progress dialog or order is created.
			if (null == payCodeId || payCodeId.trim().equals("")) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(ResourceUtil.getStringId(PayListActivity.this, "pay_list_activity_mm")), Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			progressBar = ProgressDialog.show(PayListActivity.this, getString(ResourceUtil.getStringId(PayListActivity.this, "pay_list_activity_wait")),
					getString(ResourceUtil.getStringId(PayListActivity.this, "pay_list_activity_make_order")));
			// A fresh order id is set before each recording attempt, so a retry never reuses the
			// id of a failed attempt.
			SMSStatusBean.setOrderId(OrderUtil.getOrderId_20());
			// The order is recorded off the main thread while the progress dialog shows.
			new RecordOrderTask(payCodeId).execute();
		}
	};

	/**
	 * Records the order in the background. The progress dialog is dismissed when the call returns.
	 */
	class RecordOrderTask extends AsyncTask<Void, Void, String> {
		private String payCodeId;

		RecordOrderTask(String payCodeId) {
			this.payCodeId = payCodeId;
		}

		protected String doInBackground(Void... params) {
			return MobileMarketService.recordOrderInfo();
		}

		protected void onPostExecute(String resultCode) {
			if(progressBar.isShowing()) {
				progressBar.dismiss();
			}
			// Only the exact string "0" counts as success. Any other result, including null, which
			// "0".equals handles without throwing, opens the retry dialog.
			if("0".equals(resultCode)){
				// The listener's context is set just before ordering, so purchase callbacks refer
				// to this screen.
				MMIAPListener.setContext(PayListActivity.this);
				MobileMarket.purchase.order(PayListActivity.this, payCodeId, MobileMarket.mListener);
			}else {
				dialog(payCodeId);
			}
		}
	}
	
	/**
	 * Confirm repeats the same steps as ydmmRunnable after a match: new progress dialog, new order
	 * id, new RecordOrderTask. Cancel closes the whole screen.
	 */
	protected void dialog(final String payCodeId){
		AlertDialog alertDialog = new AlertDialog.Builder(this). 
		setTitle(getString(ResourceUtil.getStringId(this, "app_tips"))). 
		setMessage(getString(ResourceUtil.getStringId(this, "pay_list_activity_make_order_fail"))).
		setPositiveButton(getString(ResourceUtil.getStringId(this, "app_confirm")), new DialogInterface.OnClickListener() {  
		
		 public void onClick(DialogInterface dialog, int which) {  
			 	dialog.dismiss();
			 	progressBar = ProgressDialog.show(PayListActivity.this, getString(ResourceUtil.getStringId(PayListActivity.this, "pay_list_activity_wait")),
						getString(ResourceUtil.getStringId(PayListActivity.this, "pay_list_activity_make_order")));
				SMSStatusBean.setOrderId(OrderUtil.getOrderId_20());
				new RecordOrderTask(payCodeId).execute();
		 }
		}).setNegativeButton(getString(ResourceUtil.getStringId(this, "app_cancle")), new DialogInterface.OnClickListener() {   
		  
		 public void onClick(DialogInterface dialog, int which) {   
				dialog.dismiss();
				finish();
		 }     
		}).create();
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Stops the polling so a late init signal cannot post ydmmRunnable into a destroyed
		// activity.
		if (ydmmTimer != null) {
			ydmmTimer.cancel();
		}
		super.onDestroy();
	}

	class PayListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the loading dialog is visible for
			// the whole network call.
			progressBar = ProgressDialog.show(PayListActivity.this, getString(ResourceUtil.getStringId(PayListActivity.this, "pay_list_activity_wait")),
					getString(ResourceUtil.getStringId(PayListActivity.this, "pay_list_activity_loading")));
		}

		protected String doInBackground(Void... params) {
			String resultJson = AndroidUtil.getPayType();
			return resultJson;
		}

		protected void onPostExecute(String resultJson) {
			progressBar.dismiss();
			// A blank or null response shows the failure toast, and no button is revealed.
			if (AndroidUtil.isBlankOrNull(resultJson)) {
				Toast.makeText(PayListActivity.this, getString(ResourceUtil.getStringId(PayListActivity.this,"pay_list_activity_request_fail")),Toast.LENGTH_LONG).show();
			} else {
				ArrayList<String> resultList = new ArrayList<String>();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultJson);
					// Expects an object like {"records":[{"pay_type":"x"}, ...]}. On a
					// JSONException, the pay types read before the error stay in resultList and
					// are still matched below.
					JSONArray jsonArray = jsonObject.getJSONArray("records");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonChild = jsonArray.getJSONObject(i);
						String pay_type = jsonChild.getString("pay_type");
						resultList.add(pay_type);
					}
				} catch (JSONException e) {
					Toast.makeText(PayListActivity.this, getString(ResourceUtil.getStringId(PayListActivity.this,"pay_list_activity_request_fail")),Toast.LENGTH_LONG).show();
				}
				ArrayList<String> currentPayTypeList = AndroidUtil.getCurrentPayType();
				// The position j of a matching entry in AndroidUtil.getCurrentPayType() decides
				// which button appears. For example, if the returned "pay_type" equals the local
				// entry at index 7, the mobile market button is shown. Indices above 8 fall into
				// default and show nothing.
				if (resultList.size() != 0) {
					for (int i = 0; i < resultList.size(); i++) {
						for (int j = 0; j < currentPayTypeList.size(); j++) {
							if (resultList.get(i).equals(currentPayTypeList.get(j))) {
								switch (j) {
								case 0: // alipay
									// The dialog was already dismissed at the top of
									// onPostExecute, so these isShowing checks only prevent a
									// second dismiss.
									if(progressBar.isShowing()) {
										progressBar.dismiss();
									}
									alipayButton.setVisibility(View.VISIBLE);
									break;
								case 1: // sms
									if(progressBar.isShowing()) {
										progressBar.dismiss();
									}
									smspayButton.setVisibility(View.VISIBLE);
									break;
								case 2: // bankcard
									if(progressBar.isShowing()) {
										progressBar.dismiss();
									}
									bankcardButton.setVisibility(View.VISIBLE);
									break;
								case 3: // visa
									if(progressBar.isShowing()) {
										progressBar.dismiss();
									}
									visaButton.setVisibility(View.VISIBLE);
									break;
								case 4: // 9you card
									if(progressBar.isShowing()) {
										progressBar.dismiss();
									}
									nineyoucardButton.setVisibility(View.VISIBLE);
									break;
								case 5: // 9you coin
									if(progressBar.isShowing()) {
										progressBar.dismiss();
									}
									nineyoucoinButton.setVisibility(View.VISIBLE);
									break;
								case 6: // 联通
									if(progressBar.isShowing()) {
										progressBar.dismiss();
									}
									// Unicom is shown only when the device's provider name equals
									// the localized provider string exactly. Otherwise this type
									// is ignored even though the server enabled it.
									if(getString(ResourceUtil.getStringId(PayListActivity.this,"pay_list_activity_liantong")).equals(baseDevice.getProvidersName())) {
										unicomButton.setVisibility(View.VISIBLE);
									}
									break;
								case 7: // YDMM
									if(progressBar.isShowing()) {
										progressBar.dismiss();
									}
									ydmmButton.setVisibility(View.VISIBLE);
									break;
								case 8: // 联通直付
									if(progressBar.isShowing()) {
										progressBar.dismiss();
									}
									spWebButton.setVisibility(View.VISIBLE);
									break;
								default:
									break;
								}
								// Stops scanning the local list at the first match, so each
								// returned type reveals at most one button.
								break;
							}
						}
					}
				}
			}
		}
	}

	private void finishActivity() {
		// Called from the anonymous dialog listener in onCreate to close this screen.
		PayListActivity.this.finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Exactly one of the two panels is visible at a time: checked shows the method list, and
		// unchecked shows the lookup panel.
		if(isChecked) {
			mMethodLinear.setVisibility(View.VISIBLE);
			mLookupLinear.setVisibility(View.GONE);
		}else {
			mMethodLinear.setVisibility(View.GONE);
			mLookupLinear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the lookup and surplus buttons are registered with this listener, and each opens
		// its screen without finishing this one.
		if(v.equals(mLookupButton)) {
			startActivity(new Intent(this, PayLookupActivity.class));
		}else if(v.equals(mSurplusButton)) {
			startActivity(new Intent(this, PaySurplusActivity.class));
		}
	}
}
