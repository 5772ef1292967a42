/*
 * Fetches a list of orders with a total from AndroidUtil.getQueryPrice and shows them under a
 * header message. Each onStart runs a SurplusTask, which parses the reply with Gson off the UI
 * thread and treats any non-zero ret as an error. On the UI thread the task shows one of three
 * results: an error dialog, a header saying there is nothing to show, or the order list with a
 * header. In the last case it calls notifyGame, which loads a PayNotify class named in GlobeConfig
 * by reflection and reports each listed order to it. The adapter reads the same orders field that
 * the task replaces.
 */
package com.torlevel.androidtools.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torlevel.androidtools.config.GlobeConfig;
import com.torlevel.androidtools.util.AndroidUtil;
import com.torlevel.androidtools.util.PayNotify;
import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.androidtools.util.Utils;
import com.torlevel.bean.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 充值补单
 * 
 */
public class PaySurplusActivity extends Activity implements View.OnClickListener {
	private TextView mTitleText;
	private View mHeader;
	private TextView mHeaderText;
	private ImageButton mBackButton, mRefreshButton;
	private ListView mSurplusList;

	private ProgressDialog mProgressDialog;

	private List<Order> orders = new ArrayList<Order>();

	private SurplusAdapter adapter = new SurplusAdapter();

	/**
	 * Holds the task started by the latest onStart.
	 */
	private SurplusTask task;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceUtil.getLayoutId(context, "activity_pay_surplus"));
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getString(ResourceUtil.getStringId(this,
				"pay_surplus_activity_read")));
		mProgressDialog.setMessage(getString(ResourceUtil.getStringId(this,
				"app_wait")));
		mProgressDialog.setCancelable(false);

		mTitleText = (TextView) findViewById(ResourceUtil.getId(context, "tx_title"));
		mBackButton = (ImageButton) findViewById(ResourceUtil.getId(context, "btn_back"));
		mRefreshButton = (ImageButton) findViewById(ResourceUtil.getId(context, "btn_refresh"));
		// Refresh is hidden here; only the back button gets a click listener.
		mRefreshButton.setVisibility(View.GONE);
		mSurplusList = (ListView) findViewById(ResourceUtil.getId(context, "list_pay_surplus"));

		mTitleText.setText(getString(ResourceUtil.getStringId(this,
				"pay_surplus_activity_history")));
		mBackButton.setOnClickListener(this);

		mHeader = LayoutInflater.from(this).inflate(
				ResourceUtil.getLayoutId(context, "item_pay_surplus_header"), null);
		mHeader.setVisibility(View.GONE);
		mHeaderText = (TextView) mHeader.findViewById(ResourceUtil.getId(context,
				"tx_pay_surplus_header"));
		// The header is added before setAdapter and shows a message once the response arrives.
		mSurplusList.addHeaderView(mHeader);

		mSurplusList.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so each return to the foreground queries again and, if the total
		// is non-zero, notifies the game again for every order returned.
		task = new SurplusTask();
		task.execute((Void) null);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBackButton)) {
			finish();
		}
	}

	/**
	 * Runs on the UI thread, called from onPostExecute. The configured class needs a no-argument
	 * constructor it can reach and must implement PayNotify. Its notify is called once per order,
	 * in list order, with "1", the subject and the price string. Any exception, whether from
	 * lookup, creation, the cast or a notify call, is logged and replaces the header text with the
	 * failure string. Orders notified before the failure are not undone.
	 */
	private void notifyGame(List<Order> orders) {
		try {
			GlobeConfig conf = GlobeConfig.getInstance(this);
			String notifyClassName = conf.getGlobe().getConstants().getNotify();
			// An empty or whitespace-only name is logged at info level and nothing is notified;
			// the header keeps its earlier text.
			if (notifyClassName == null || notifyClassName.trim().equals("")) {
				Log.i("",getString(ResourceUtil.getStringId(this,
						"pay_surplus_activity_fail_info")));
				return;
			}
			Class<?> notifyClass = Class.forName(notifyClassName);
			PayNotify pn = (PayNotify) notifyClass.newInstance();
			for (Order order : orders) {
				pn.notify("1", order.getSubject(), order.getPrice());
			}
		} catch (Exception e) {
			Log.e("",getString(ResourceUtil.getStringId(this,
					"pay_surplus_activity_fail")), e);
			mHeaderText.setText(getString(ResourceUtil.getStringId(this,
					"pay_surplus_activity_fail")));
		}
	}

	/**
	 * Gson target: ret is the result code, price the total checked for zero, and detail the orders
	 * to list.
	 */
	class Resp {
		public int ret;
		public int price;
		public List<Order> detail;
	}

	class SurplusAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Order o = orders.get(position);

			ViewHolder holder;
			// Inflated and looked up only for a new row; recycled rows reuse the holder from the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PaySurplusActivity.this).inflate(
						ResourceUtil.getLayoutId(context, "item_pay_surplus"), null);
				holder.mIdText = (TextView) convertView
						.findViewById(ResourceUtil.getId(context, "tx_order_id"));
				holder.mTimeText = (TextView) convertView
						.findViewById(ResourceUtil.getId(context, "tx_order_time"));
				holder.mSubjectText = (TextView) convertView
						.findViewById(ResourceUtil.getId(context, "tx_order_subject"));
				holder.mPriceText = (TextView) convertView
						.findViewById(ResourceUtil.getId(context, "tx_order_price"));

				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.mIdText.setText(o.getOrder_id());
			// This row shows the order time, where the history screen shows the creation time.
			holder.mTimeText.setText(o.getOrder_time());
			holder.mSubjectText.setText(o.getSubject());
			// The price string is parsed as a long, converted with Utils.changeF2Y and followed by
			// the localized unit.
			holder.mPriceText
					.setText(Utils.changeF2Y(Long.parseLong(o.getPrice()))
							+ getString(ResourceUtil.getStringId(PaySurplusActivity.this, "app_yuan")));

			return convertView;
		}

		class ViewHolder {
			public TextView mIdText, mTimeText, mSubjectText, mPriceText;

		}

	}

	private class SurplusTask extends AsyncTask<Void, Void, Resp> {
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			mProgressDialog.show();
		}

		@Override
		protected Resp doInBackground(Void... params) {
			// Runs off the UI thread.
			String result = AndroidUtil.getQueryPrice();
			Resp resp;
			try {
				resp = new Gson().fromJson(result, Resp.class);
			} catch (JsonSyntaxException e) {
				resp = null;
			}
			// A body that is not JSON and any non-zero ret are folded into null, so onPostExecute
			// shows the same error dialog for a bad response and for a server error.
			if (resp != null && resp.ret != 0) {
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(Resp resp) {
			mProgressDialog.dismiss();
			if (resp == null) {
				// The list is cleared and the adapter told, so no rows from an earlier load remain.
				orders.clear();
				adapter.notifyDataSetChanged();
				new AlertDialog.Builder(PaySurplusActivity.this)
						.setTitle(
								getString(ResourceUtil.getStringId(PaySurplusActivity.this,
										"pay_surplus_activity_message_title")))
						.setMessage(
								getString(ResourceUtil.getStringId(PaySurplusActivity.this,
										"pay_surplus_activity_message_content")))
						.setPositiveButton(
								getString(ResourceUtil.getStringId(PaySurplusActivity.this,
										"app_confirm")),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
				return;
			}

			// With a zero total, the list is cleared and the adapter told, so no rows from an
			// earlier load remain under the header message.
			if (resp.price == 0) {
				orders.clear();
				adapter.notifyDataSetChanged();
				mHeaderText
						.setText(getString(ResourceUtil.getStringId(PaySurplusActivity.this,
								"pay_surplus_activity_production_none")));
				mHeader.setVisibility(View.VISIBLE);
			} else {
				// The adapter now reads the reply's detail list, and notifyGame is given the same
				// list.
				orders = resp.detail;
				adapter.notifyDataSetChanged();
				mHeaderText
						.setText(getString(ResourceUtil.getStringId(PaySurplusActivity.this,
								"pay_surplus_activity_receive")));
				mHeader.setVisibility(View.VISIBLE);
				// 支付成功，通知游戏
				notifyGame(orders);
			}
		}
	}
}
