// Stand-in for the China Mobile MM billing SDK: the callback interface through
// which Purchase reports the results of init and order.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onInitFinish(int code);

	@SuppressWarnings("rawtypes")
	void onBillingFinish(int code, HashMap info);

	@SuppressWarnings("rawtypes")
	void onQueryFinish(int code, HashMap info);

	void onUnsubscribeFinish(int code);
}
