/*
 * Shows a list of the user's orders, loaded one page at a time from AndroidUtil.getOrderList.
 * onStart and the refresh button reset pageIndex to 0, and the footer view raises it by one. Each
 * of these starts a new LookupTask, which fetches and parses the JSON reply with Gson on a
 * background thread. The task then updates the orders list on the UI thread. LookupAdapter draws
 * its rows straight from that shared list, so every change to the list is followed by
 * notifyDataSetChanged. A page 0 reply replaces the list, while later pages are appended to it.
 */
package com.torlevel.androidtools.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torlevel.androidtools.util.AndroidUtil;
import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.androidtools.util.Utils;
import com.torlevel.bean.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值历史
 */
public class PayLookupActivity extends Activity implements View.OnClickListener {

	private TextView mTitleText;
	private ImageButton mBackButton, mRefreshButton;
	private ListView mPayList;
	private View mMoreButton;
	private TextView mOrderNoneText;

	private ProgressDialog mProgressDialog;

	/**
	 * Shared by the adapter and the task. It is replaced by the reply list when page 0 loads and
	 * extended in place for later pages, so the adapter must read this field and never keep its
	 * own copy.
	 */
	private List<Order> orders = new ArrayList<Order>();

	private LookupAdapter adapter = new LookupAdapter();

	/**
	 * Zero-based page number. doInBackground reads it to pick the page to fetch. onPostExecute
	 * reads it again to decide whether to replace the list or append to it.
	 */
	private int pageIndex = 0;

	/**
	 * Only the task started from onStart is kept here. Tasks started by refresh and by the footer
	 * are not stored.
	 */
	private LookupTask task;

	Context context;
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceUtil.getLayoutId(context, "activity_pay_lookup"));
		res = getResources();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getString(ResourceUtil.getStringId(this,
				"pay_lookup_activity_read")));
		mProgressDialog.setMessage(getString(ResourceUtil.getStringId(this,
				"app_wait")));
		mProgressDialog.setCancelable(false);

		mTitleText = (TextView) findViewById(ResourceUtil.getId(context, "tx_title"));

		mBackButton = (ImageButton) findViewById(ResourceUtil.getId(context, "btn_back"));
		mRefreshButton = (ImageButton) findViewById(ResourceUtil.getId(context, "btn_refresh"));

		mPayList = (ListView) findViewById(ResourceUtil.getId(context, "list_pay_lookup"));

		mOrderNoneText = (TextView) findViewById(ResourceUtil.getId(context, "tx_pay_lookup_none"));

		mTitleText.setText(getString(ResourceUtil.getStringId(this,
				"pay_lookup_activity_history")));
		mBackButton.setOnClickListener(this);
		mRefreshButton.setOnClickListener(this);

		// The footer is inflated without a parent and stays GONE until a page 0 load succeeds, so
		// paging cannot be requested before there is a first page.
		mMoreButton = LayoutInflater.from(this).inflate(
				ResourceUtil.getLayoutId(context, "item_pay_more"), null);
		mMoreButton.setVisibility(View.GONE);
		mMoreButton.setOnClickListener(this);

		// The footer is added before setAdapter.
		mPayList.addFooterView(mMoreButton);

		mPayList.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each return to the foreground reloads from the first page, so a successful reply
		// replaces whatever rows were shown before.
		pageIndex = 0;
		task = new LookupTask();
		task.execute((Void) null);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBackButton)) {
			finish();
		} else if (v.equals(mRefreshButton)) {
			refresh();
		} else if (v.equals(mMoreButton)) {
			// Raised before the task starts so its background fetch asks for the next page. For
			// example, after the first load, one click fetches page 1 and two clicks fetch page 2.
			// The footer is disabled in onPreExecute, so a second click cannot land while a page
			// is loading.
			pageIndex++;
			new LookupTask().execute((Void) null);
		}
	}

	private void refresh() {
		pageIndex = 0;
		new LookupTask().execute((Void) null);
	}

	class LookupAdapter extends BaseAdapter {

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
			// The list position serves as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Order o = orders.get(position);

			ViewHolder holder;
			// A new row view is inflated and its text views looked up only once. A recycled view
			// reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PayLookupActivity.this)
						.inflate(ResourceUtil.getLayoutId(context, "item_pay_lookup"), null);
				holder.mIdText = (TextView) convertView
						.findViewById(ResourceUtil.getId(context, "tx_order_id"));
				holder.mTimeText = (TextView) convertView
						.findViewById(ResourceUtil.getId(context, "tx_order_time"));
				holder.mStatusText = (TextView) convertView
						.findViewById(ResourceUtil.getId(context, "tx_order_status"));
				holder.mSubjectText = (TextView) convertView
						.findViewById(ResourceUtil.getId(context, "tx_order_subject"));
				holder.mPriceText = (TextView) convertView
						.findViewById(ResourceUtil.getId(context, "tx_order_price"));
				holder.mPayTypeText = (TextView) convertView
						.findViewById(ResourceUtil.getId(context, "tx_order_paytype"));
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.mIdText.setText(o.getOrder_id());
			holder.mTimeText.setText(o.getCreate_time());
			holder.mSubjectText.setText(o.getSubject());
			// The price string is parsed as a long, passed to Utils.changeF2Y, and followed by a
			// localized unit string.
			holder.mPriceText
					.setText(Utils.changeF2Y(Long.parseLong(o.getPrice()))
							+ getString(ResourceUtil.getStringId(PayLookupActivity.this,
									"pay_lookup_activity_yuan")));
			holder.mPayTypeText.setText(o.getPay_type());
			// Only the status string "1" counts as success and is shown in green. Any other value
			// is shown as a failure in red. Both branches set the text and the colour, so a
			// recycled row never keeps the previous order's colour.
			if (o.getOrder_status().equals("1")) {
				holder.mStatusText
						.setText(getString(ResourceUtil.getStringId(PayLookupActivity.this,
								"pay_lookup_activity_success")));
				holder.mStatusText.setTextColor(res.getColor(ResourceUtil.getColorId(context,
						"pay_green")));
			} else {
				holder.mStatusText
						.setText(getString(ResourceUtil.getStringId(PayLookupActivity.this,
								"pay_lookup_activity_fail")));
				holder.mStatusText.setTextColor(res.getColor(ResourceUtil.getColorId(context,
						"pay_red")));
			}

			return convertView;
		}

		class ViewHolder {
			public TextView mIdText, mPayTypeText, mPriceText, mStatusText, mTimeText,
					mSubjectText;
		}

	}

	/**
	 * Gson target for the reply. The field names ret and orders must match the JSON keys.
	 */
	class Resp {
		public int ret;
		public List<Order> orders;
	}

	private class LookupTask extends AsyncTask<Void, Void, Resp> {
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it. The empty-history text is hidden again in case an earlier load showed
			// it.
			mProgressDialog.show();
			mOrderNoneText.setVisibility(View.GONE);
			mMoreButton.setEnabled(false);
		}

		@Override
		protected Resp doInBackground(Void... params) {
			// Runs off the UI thread and reads pageIndex as it stands when the task runs.
			String result = AndroidUtil.getOrderList(pageIndex);
			// Gson returns null for an empty or null body, and a body that is not JSON is taken
			// as null too; onPostExecute treats that as an error.
			Resp resp;
			try {
				resp = new Gson().fromJson(result, Resp.class);
			} catch (JsonSyntaxException e) {
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(Resp resp) {
			mProgressDialog.dismiss();
			// Re-enabled on every outcome, including the error branch where the footer is hidden.
			mMoreButton.setEnabled(true);
			// On error or ret 2, the data is cleared, the adapter told, and paging is hidden.
			if (resp == null || resp.ret == 2) {
				orders.clear();
				adapter.notifyDataSetChanged();
				mMoreButton.setVisibility(View.GONE);
				new AlertDialog.Builder(PayLookupActivity.this)
						.setTitle(
								getString(ResourceUtil.getStringId(PayLookupActivity.this,
										"pay_lookup_activity_message_title")))
						.setMessage(
								getString(ResourceUtil.getStringId(PayLookupActivity.this,
										"pay_lookup_activity_message_content")))
						.setPositiveButton(
								getString(ResourceUtil.getStringId(PayLookupActivity.this,
										"app_confirm")),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
				return;
			}

			// Any ret other than 0, 2 or 3 leaves the list and footer unchanged after the dialog
			// is dismissed.
			switch (resp.ret) {
			case 0:
				// A first page replaces the whole list with the reply's list and reveals the
				// footer for paging.
				if (pageIndex == 0) {
					mMoreButton.setVisibility(View.VISIBLE);
					orders = resp.orders;
				} else {
					// Later pages are appended after the rows already shown.
					for (Order o : resp.orders) {
						orders.add(o);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			// Code 3 on the first page means there is no history, and rows from an earlier load are
			// cleared. On later pages it means the end has been reached, and the footer stays visible.
			case 3:
				if (pageIndex == 0) {
					orders.clear();
					adapter.notifyDataSetChanged();
					mOrderNoneText.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(
							PayLookupActivity.this,
							getString(ResourceUtil.getStringId(PayLookupActivity.this,
									"pay_lookup_activity_no_more")), Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		}
	}
}
