// Stand-in for the China Unicom SMS billing SDK's payment screen. No SMS can be
// paid here, so it finishes at once with "result" 1 (not paid) and an
// "errorstr", except the one start that follows a test's call to payNext(),
// which answers "result" 0 (paid) with no error.
package com.linktech.linksmspayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LinkSMSMainActivity extends Activity {
	private static final String TAG = "LinkSMS";
	public static final int RESULT_PAID = 0;
	public static final int RESULT_NOT_PAID = 1;

	private static boolean payNext = false;

	/** Test hook: the next start of this activity answers result 0 (paid). */
	public static synchronized void payNext() {
		payNext = true;
	}

	private static synchronized boolean takePayNext() {
		boolean paid = payNext;
		payNext = false;
		return paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String goodsubid = null;
		String costmoney = null;
		if (extras != null) {
			CharSequence c = extras.getCharSequence("goodsubid");
			goodsubid = c == null ? null : c.toString();
			c = extras.getCharSequence("costmoney");
			costmoney = c == null ? null : c.toString();
		}
		Intent data = new Intent();
		if (takePayNext()) {
			data.putExtra("result", RESULT_PAID);
		} else {
			data.putExtra("result", RESULT_NOT_PAID);
			data.putExtra("errorstr", "not paid");
		}
		Log.i(TAG, "pay goodsubid=" + goodsubid + " costmoney=" + costmoney
				+ " -> result " + data.getIntExtra("result", RESULT_NOT_PAID));
		setResult(RESULT_OK, data);
		finish();
	}
}
