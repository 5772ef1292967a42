/*
 * Purchase callback for the mm purchase SDK. On billing finish it reads the order from
 * SMSStatusBean, starts MobileMarketAndroidService to report a successful order, tells the game
 * through a PayNotify class named in the global config, then closes the PayListActivity. The
 * activity sits in a static field shared by all instances and is replaced by the constructor or
 * setContext.
 */
package com.torlevel.androidtools.mobilemarket;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torlevel.androidtools.activity.PayListActivity;
import com.torlevel.androidtools.config.GlobeConfig;
import com.torlevel.androidtools.util.PayNotify;
import com.torlevel.bean.SMSStatusBean;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.PurchaseCode;

public class MMIAPListener implements OnPurchaseListener {
	private final String TAG = "MMIAPListener";
	private static PayListActivity context;

	public MMIAPListener(Context context) {
		// The cast throws ClassCastException unless the context is a PayListActivity.
		this.context = (PayListActivity) context;
		
	}
	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}
	private static boolean initState = false;
	public void onInitFinish(int code) {
		// Set on any init result, success or failure; the code itself only goes to the log.
		initState = true;
		Log.i(TAG,"Init finish, status code = " + code+" des:"+ PurchaseCode.getDescription(code));
	}
	public static boolean getInitState(){
		return initState;
	}
	@SuppressWarnings("rawtypes")
	@Override
	public void onQueryFinish(int code, HashMap resultMap) {
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onBillingFinish(int code, HashMap resultMap) {
		Log.i(TAG,"billing finish, status code = " + code+" des:"+ PurchaseCode.getDescription(code));
		String order_id = SMSStatusBean.getOrderId();
		String price = SMSStatusBean.getOrderAmount()+"";
		String payState = code+"";
		// Only ORDER_OK and AUTH_OK report the order to the server, as state "1". Any other code
		// is passed to the game as its number in text form.
		if (code == PurchaseCode.ORDER_OK || code == PurchaseCode.AUTH_OK) {
			payState = "1";
			updateOrder(order_id, price, payState);
		}
		notifyGame(payState, SMSStatusBean.getSubject(), price);
		context.finish();
	}

	private void updateOrder(String orderId,String price,String payState){
		Intent intent = new Intent(context, MobileMarketAndroidService.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("price", price);
		intent.putExtra("payState", payState);
		context.startService(intent);
	}
	private void notifyGame(String state,String subject,String price){
		try{
			// The named class is loaded by reflection and must have a public no-argument
			// constructor and implement PayNotify. Any exception is logged and swallowed, so the
			// activity still finishes.
			String notifyClass = GlobeConfig.getInstance(context).getGlobe().getConstants().getNotify();
			if(notifyClass != null && !notifyClass.trim().equals("")){
				Class<?> className = Class.forName(notifyClass);
				PayNotify payNotify = (PayNotify) className.newInstance();
				payNotify.notify(state, subject, price);
			}else{
				Log.i("","globe_config.xml中 notify 节点未配置信息，sdk未直接通知该游戏支付结果");
			}
		}catch(Exception ex){
			Log.e("","通知游戏支付结果失败",ex);
		}
	}
	@Override
	public void onUnsubscribeFinish(int code) {
	}

	public static void setContext(PayListActivity context) {
		MMIAPListener.context = context;
	}
}
