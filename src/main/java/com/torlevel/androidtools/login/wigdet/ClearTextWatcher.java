/*
 * Shows the given clear button whenever the watched field has any text and hides it when the field
 * is empty, checked after every change.
 */
package com.torlevel.androidtools.login.wigdet;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

/**
 * 输入框有内容时显示清除按钮，为空时隐藏
 */
public class ClearTextWatcher implements TextWatcher {
	private ImageButton mClearButton;

	public ClearTextWatcher(ImageButton clearButton) {
		mClearButton = clearButton;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// GONE rather than INVISIBLE frees the button's space in the layout. Whitespace counts as
		// content, so " " still shows the button.
		mClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
