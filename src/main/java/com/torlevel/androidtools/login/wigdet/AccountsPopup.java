/*
 * Drop-down PopupWindow that lists saved accounts through AccountsPopupAdapter. It registers
 * itself as the window's dismiss listener and passes show and dismiss events to its own
 * OnShowListener and OnDismissListener. Selection and delete callbacks go straight to the adapter.
 * refreshView swaps in a new user list.
 */
package com.torlevel.androidtools.login.wigdet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torlevel.androidtools.login.adapter.AccountsPopupAdapter;
import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.util.ResourceUtil;

import java.util.List;

/**
 * 帐号输入框下方的已保存帐号下拉框
 */
public class AccountsPopup extends PopupWindow implements PopupWindow.OnDismissListener {
	private AccountsPopupAdapter adapter;
	private OnShowListener onShowListener;
	private OnDismissListener onDismissListener;

	public AccountsPopup(Context context, List<User> users) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "popup_accounts"), null);
		adapter = new AccountsPopupAdapter(context, users);
		((ListView) view.findViewById(ResourceUtil.getId(context, "list_accounts"))).setAdapter(adapter);
		setContentView(view);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take touches and the back key, so it can be dismissed from the
		// keyboard.
		setFocusable(true);
		// 有背景时点击外部才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Calls the platform method so that onDismiss is wired in. This class's own
		// setOnDismissListener below takes the nested listener type and only stores it.
		super.setOnDismissListener(this);
	}

	public void refreshView(List<User> users) {
		adapter.setUsers(users);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		if (onShowListener != null) {
			onShowListener.onAccountsPopupShow();
		}
	}

	@Override
	public void onDismiss() {
		if (onDismissListener != null) {
			onDismissListener.onAccountsPopupDismiss();
		}
	}

	public void setOnShowListener(OnShowListener listener) {
		onShowListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
	}

	public void setOnAccountDeleteListener(AccountsPopupAdapter.OnAccountDeleteListener listener) {
		adapter.setOnAccountDeleteListener(listener);
	}

	public void setOnAccountSelectedListener(AccountsPopupAdapter.OnAccountSelectedListener listener) {
		adapter.setOnAccountSelectedListener(listener);
	}

	public interface OnShowListener {
		void onAccountsPopupShow();
	}

	public interface OnDismissListener {
		void onAccountsPopupDismiss();
	}
}
