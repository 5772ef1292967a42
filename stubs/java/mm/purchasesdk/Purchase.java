// Stand-in for the China Mobile MM billing SDK: no payment can be made here, so
// every order answers ORDER_NOT_PAID, except the one order that follows a
// test's call to payNextOrder(), which answers ORDER_OK with generated ids.
// Answers reach the listener on the main thread.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Purchase {
	private static final String TAG = "MMPurchase";

	private static Purchase instance;
	private static boolean payNext = false;
	private static final AtomicLong orderSeq = new AtomicLong();

	private String appId;
	private String appKey;

	private Purchase() {
	}

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** Test hook: the next valid order is answered as paid (code 102). */
	public static synchronized void payNextOrder() {
		payNext = true;
	}

	private static synchronized boolean takePayNext() {
		boolean paid = payNext;
		payNext = false;
		return paid;
	}

	public static String getReason(int code) {
		return PurchaseCode.getDescription(code);
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/**
	 * Init here never fails and ignores the context and app key.
	 */
	public void init(Context context, final OnPurchaseListener listener) {
		Log.i(TAG, "init appId=" + appId);
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onInitFinish(PurchaseCode.INIT_OK);
				}
			}
		});
	}

	public void order(Context context, String paycode, OnPurchaseListener listener) {
		order(context, paycode, 1, listener);
	}

	public void order(Context context, String paycode, int count, final OnPurchaseListener listener) {
		final int code;
		final HashMap<String, String> info;
		if (takePayNext()) {
			code = PurchaseCode.ORDER_OK;
			info = new HashMap<String, String>();
			info.put("OrderId", newOrderId());
			info.put("Paycode", paycode);
			info.put("TradeID", newTradeId());
		} else {
			code = PurchaseCode.ORDER_NOT_PAID;
			info = null;
		}
		Log.i(TAG, "order paycode=" + paycode + " count=" + count + " -> " + code + " " + getReason(code));
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onBillingFinish(code, info);
				}
			}
		});
	}

	private static String newOrderId() {
		return "MM" + System.currentTimeMillis() + "-" + orderSeq.incrementAndGet();
	}

	private static String newTradeId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
