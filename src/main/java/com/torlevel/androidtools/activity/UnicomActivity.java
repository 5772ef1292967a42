/*
 * Runs an SMS purchase for the current order through LinkSMSMainActivity, using settings from
 * GlobeConfig. onCreate reads the China_unicom soft code, key and service phone, plus the company
 * and game names, then looks for the goods entry whose price and name match the order amount and
 * subject. With no match it shows a toast and finishes. Otherwise it creates an order id, stores
 * it in SMSStatusBean and records the order through UnicomService: a result of "0" starts the
 * payment, and anything else offers a retry dialog. onActivityResult reports the outcome, starts
 * UnicomAndroidService for a paid order, notifies the game through the configured PayNotify class
 * and finishes.
 */
package com.torlevel.androidtools.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.linktech.linksmspayment.LinkSMSMainActivity;
import com.linktech.linksmspayment.utiltools.ResourceTool;
import com.torlevel.androidtools.config.China_unicom;
import com.torlevel.androidtools.config.Globe;
import com.torlevel.androidtools.config.GlobeConfig;
import com.torlevel.androidtools.config.Goods;
import com.torlevel.androidtools.unicom.UnicomAndroidService;
import com.torlevel.androidtools.unicom.UnicomService;
import com.torlevel.androidtools.util.OrderUtil;
import com.torlevel.androidtools.util.PayNotify;
import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.bean.SMSStatusBean;

import java.util.List;

public class UnicomActivity extends Activity {
	private static final String TAG = "UnicomActivity";

	Context mContext;
	/**
	 * Reassigned by each retry in dialog, so it always refers to the most recent progress dialog.
	 */
	private ProgressDialog progressBar;
	/**
	 * These values are filled in onCreate (goodname from the order subject) and copied into the
	 * payment bundle by unicomPay.
	 */
	private String softcode = "";
	private String softkey = "";
	private String company = "";
	private String gamename = "";
	private String goodname = "";
	private String servicephone = "";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// 加载指定的layout文件
		setContentView(ResourceUtil.getLayoutId(mContext,
				"activity_unicom"));

		// 从配置文件读取
		GlobeConfig globeConfig = GlobeConfig.getInstance(this);

		Globe globe = globeConfig.getGlobe();
		China_unicom unicom = globe.getChina_unicom();
		softcode = unicom.getSoft_code();
		softkey = unicom.getSoft_key();
		company = globe.getConstants().getCompany();
		gamename = globe.getConstants().getGame_name();
		servicephone = unicom.getTel();

		// 判断提交的猫 id和cost是否之前设置的几个有的
		int price = SMSStatusBean.getOrderAmount();
		// The subject and amount together identify the goods entry, and the subject also becomes
		// the goods name shown to the payment step.
		String subject = SMSStatusBean.getSubject();
		String goodsubid = "";
		this.goodname = subject;
		// 商品code跟着价格 名字走

		List<Goods> goodsList = unicom.getGoods_list();
		// The first entry whose price string equals the amount (500 becomes "500") and whose name
		// equals the subject supplies the goods id; both must match.
		for (Goods goods : goodsList) {

			if (goods.getPrice().equals(price + "")
					&& goods.getName().equals(subject)) {
				goodsubid = goods.getId();
				break;
			}
		}

		// 如果没有
		if (goodsubid == null || goodsubid.trim().equals("")) {
			// 提示该计费点不支持
			Toast toast = Toast
					.makeText(
							getApplicationContext(),
							getString(ResourceUtil.getStringId(this,
									"unicon_activity_notsupport")),
							Toast.LENGTH_LONG);
			toast.show();
			// finish only schedules closing; because the else branch is skipped, no order is
			// recorded and no payment starts.
			finish();
		} else {

			// recordOrderInfo is called directly and returns its result here, so the dialog is
			// shown only for the length of that call.
			progressBar = ProgressDialog.show(this, getString(ResourceUtil
					.getStringId(this, "app_wait")), getString(ResourceUtil
					.getStringId(this, "unicon_activity_makeorder")));
			// 获得订单号并入库
			String orderId = OrderUtil.getOrderId_20();
			// Stored before recordOrderInfo runs; onActivityResult later reads the same id back to
			// update the order.
			SMSStatusBean.setOrderId(orderId);

			String recordResult = UnicomService.recordOrderInfo();

			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
			// Integer division turns the amount into whole units: 500 gives "5", and 250 gives
			// "2", dropping the remainder.
			String costmoney = price / 100 + "";
			// "0" is the only success result, and because the literal is on the left, a null
			// result also counts as failure.
			if ("0".equals(recordResult)) {

				Log.i(TAG, "success：" + costmoney + "code：" + goodsubid);
				unicomPay(goodsubid, costmoney);

			} else {

				// 弹出对话框
				dialog(goodsubid, costmoney);
			}
		}
	}

	/**
	 * Packs the goods id, cost and config values into a bundle under fixed keys. It then starts
	 * LinkSMSMainActivity with SDK_DATA_REQ as the request code, which onActivityResult matches to
	 * recognise the reply.
	 */
	private void unicomPay(String goodsubid, String costmoney) {
		Intent it = new Intent(this, LinkSMSMainActivity.class);
		Bundle b = new Bundle();

		// 商品code
		b.putCharSequence("goodsubid", goodsubid);

		// 商品费用
		b.putCharSequence("costmoney", costmoney);
		b.putCharSequence("softcode", softcode);// 商城代码
		b.putCharSequence("goodname", goodname);// 游戏商品名
		b.putCharSequence("company", company);// 开发商名称
		b.putCharSequence("gamename", gamename);// 游戏名称
		b.putCharSequence("servicephone", servicephone);// 客服电话
		b.putCharSequence("softkey", softkey);// 通信KEY
		it.putExtras(b);

		// 利用带相应结果的方法拉起商城，以便于判断之后为什么样的业务逻辑
		startActivityForResult(it, ResourceTool.SDK_DATA_REQ);
	}

	/**
	 * 订单入库失败，弹出dialog询问是否重试
	 */
	protected void dialog(final String goodsubid, final String costmoney) {
		// Both buttons dismiss the dialog first. Retry repeats the order step from onCreate with a
		// fresh order id and calls dialog again on another failure, so the user can retry any
		// number of times; cancel finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(
						getString(ResourceUtil.getStringId(this, "app_tips")))
				.setMessage(
						getString(ResourceUtil.getStringId(this,
								"unicon_activity_order_retry")));
		DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				progressBar = ProgressDialog.show(UnicomActivity.this,
						getString(ResourceUtil.getStringId(UnicomActivity.this,
								"app_wait")),
						getString(ResourceUtil.getStringId(UnicomActivity.this,
								"unicon_activity_makeorder")));
				// 获得订单号并入库
				String orderId = OrderUtil.getOrderId_20();
				// Each retry replaces the stored order id, so the latest id is the one paid and
				// later updated.
				SMSStatusBean.setOrderId(orderId);

				String recordResult = UnicomService.recordOrderInfo();

				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
				if ("0".equals(recordResult)) {

					Log.i(TAG, "success:" + costmoney + "code：" + goodsubid);
					unicomPay(goodsubid, costmoney);

				} else
					dialog(goodsubid, costmoney);
			}
		};
		builder.setPositiveButton(
				getString(ResourceUtil.getStringId(UnicomActivity.this,
						"app_confirm")), retryListener);
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UnicomActivity.this.finish();
			}
		};
		builder.setNegativeButton(
				getString(ResourceUtil.getStringId(UnicomActivity.this,
						"app_cancle")), cancelListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Starts as failure and changes to "1" only when the payment step reports result 0, so the
		// two codes use opposite values for success.
		String payStatus = "0";// 支付结果 1 成功 0失败

		super.onActivityResult(requestCode, resultCode, data);

		// For any other request code, payStatus stays "0", but the game is still notified and the
		// activity still finishes.
		if (requestCode == ResourceTool.SDK_DATA_REQ) { // 是否是初始化短代 若是继续执行重载方法

			// A missing result extra defaults to 1, which counts as failure.
			int payResult = data.getIntExtra("result", 1); // 获取消费结果的返回结果,0 支付成功，其他 支付失败
			if (payResult == 0)

			{
				Toast toast = Toast
						.makeText(
								UnicomActivity.this,
								getString(ResourceUtil.getStringId(this,
										"unicon_activity_pay_success")),
								Toast.LENGTH_LONG);
				toast.show();
				payStatus = "1";
				String orderId = SMSStatusBean.getOrderId();
				String order_amount = SMSStatusBean.getOrderAmount() + "";
				// Only a successful payment updates the order, with payState "1" and the amount in
				// its stored units rather than the divided costmoney.
				updateOrder(orderId, order_amount, payStatus);
			} else {
				String errorstr = data.getStringExtra("errorstr");

				Toast toast = Toast
						.makeText(
								UnicomActivity.this,
								getString(ResourceUtil.getStringId(this,
										"unicon_activity_pay_fail")),
								Toast.LENGTH_LONG);
				toast.show();

			}
		}

		// 客户端回调游戏sdk
		notifyGame(this, payStatus, goodname,
				SMSStatusBean.getOrderAmount() + "");
		// Every path through this method ends here, after the game has been notified.
		finish();
	}

	/**
	 * 通过配置的通知类回调游戏支付结果（短信支付第四步也用它）
	 */
	static void notifyGame(Context context, String payState, String subject, String amount) {
		try {
			String notifyClass = GlobeConfig.getInstance(context).getGlobe()
					.getConstants().getNotify();
			if (notifyClass == null || notifyClass.trim().equals("")) {
				Log.i("", context.getString(ResourceUtil.getStringId(context,
						"pay_surplus_activity_fail_info")));
				return;
			}
			PayNotify pn = (PayNotify) Class.forName(notifyClass).newInstance();
			pn.notify(payState, subject, amount);
		} catch (Exception e) {
			Log.e("", "notify game fail", e);
		}

	}

	/**
	 * Hands the order update to UnicomAndroidService through intent extras, so the update runs in
	 * a service while this activity finishes right after.
	 */
	private void updateOrder(String orderId, String price, String payState) {
		Intent intent = new Intent(this, UnicomAndroidService.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("price", price);
		intent.putExtra("payState", payState);
		this.startService(intent);
	}
}
