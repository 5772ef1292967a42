/*
 * Backs the saved-accounts list. Each row shows a user's username. A tap on the name sends the row
 * position to the selected listener, and a tap on the delete button sends it to the delete
 * listener. Listeners receive positions, not User objects, so callers must look them up in the
 * list they passed in. setUsers replaces that list and redraws the rows.
 */
package com.torlevel.androidtools.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.util.ResourceUtil;

import java.util.List;

/**
 * 已保存帐号下拉列表：点击选择帐号，点击删除按钮删除帐号
 */
public class AccountsPopupAdapter extends BaseAdapter {
	private Context context;
	private List<User> users;
	private OnAccountDeleteListener onAccountDeleteListener;
	private OnAccountSelectedListener onAccountSelectedListener;

	public AccountsPopupAdapter(Context context, List<User> users) {
		this.context = context;
		this.users = users;
	}

	/**
	 * notifyDataSetChanged makes the ListView call getCount and getView again with the new list.
	 */
	public void setUsers(List<User> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list given to the constructor or to setUsers must not be null.
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an ID points to a different user after setUsers
		// reorders or shrinks the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old views, so both click listeners are set again on each call.
		// That way they capture the current position, not the one the row was first built for.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "item_account"), parent, false);
		}
		TextView name = (TextView) convertView.findViewById(ResourceUtil.getId(context, "text_account"));
		name.setText(users.get(position).getUsername());
		name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps made before a listener is set are ignored.
				if (onAccountSelectedListener != null) {
					onAccountSelectedListener.onAccountSelected(position);
				}
			}
		});
		convertView.findViewById(ResourceUtil.getId(context, "btn_account_delete")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (onAccountDeleteListener != null) {
							onAccountDeleteListener.onAccountdelete(position);
						}
					}
				});
		return convertView;
	}

	public void setOnAccountDeleteListener(OnAccountDeleteListener listener) {
		onAccountDeleteListener = listener;
	}

	public void setOnAccountSelectedListener(OnAccountSelectedListener listener) {
		onAccountSelectedListener = listener;
	}

	public interface OnAccountDeleteListener {
		void onAccountdelete(int position);
	}

	public interface OnAccountSelectedListener {
		void onAccountSelected(int position);
	}
}
