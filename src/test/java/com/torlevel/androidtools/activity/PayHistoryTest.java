/*
 * Checks the pay history and reissue screens opened from the pay list, with orders recorded
 * straight to the stub server and with payments made through the purchase fake and the web pay
 * page. The helpers open a screen by first choosing the record tab and then its button, and build
 * the started activity from the intent the pay list emitted. Rows are read from the adapter inside
 * the list's header/footer wrapper, so the counts leave out the "more" footer. A server failure is
 * simulated by swapping the stub for one that answers every request with fixed text; a finally
 * block restores the stub.
 */
package com.torlevel.androidtools.activity;

import static com.torlevel.androidtools.activity.SmsPayTest.string;
import static com.torlevel.androidtools.activity.SmsPayTest.text;
import static com.torlevel.androidtools.activity.SmsPayTest.view;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlevel.androidtools.TestSupport;
import com.torlevel.androidtools.mobilemarket.MobileMarketAndroidService;
import com.torlevel.androidtools.mobilemarket.MobileMarketService;
import com.torlevel.androidtools.util.Constants;
import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.androidtools.util.OrderUtil;
import com.torlevel.bean.BaseDevice;
import com.torlevel.bean.Order;
import com.torlevel.bean.SMSStatusBean;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pay history (job 25) and reissue (job 26), opened from the pay list, with orders the payment code records. */
@RunWith(RobolectricTestRunner.class)
public class PayHistoryTest {

	/** Records n orders of the pay list's order as the payments do, each with a fresh id; oldest first. */
	private static List<String> record(int n) {
		// Each order needs its own id in SMSStatusBean before recordOrderInfo, which records the
		// bean's current order; "0" is its success answer.
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			SMSStatusBean.setOrderId(OrderUtil.getOrderId_20());
			assertEquals("0", MobileMarketService.recordOrderInfo());
			ids.add(SMSStatusBean.getOrderId());
		}
		return ids;
	}

	private static <T extends Activity> ActivityController<T> start(PayListActivity payList, String button,
			Class<T> type) {
		// The record tab has to be selected before its button is clicked.
		view(payList, "rd_pay_record").performClick();
		view(payList, button).performClick();
		// The activity is built from the intent the pay list actually started, so its extras carry
		// over.
		return Robolectric.buildActivity(type, shadowOf(payList).getNextStartedActivity()).setup();
	}

	private static <T extends Activity> T open(PayListActivity payList, String button, Class<T> type) {
		return start(payList, button, type).get();
	}

	private static ListAdapter rows(ListView list) {
		// The list's adapter wraps the real rows with header and footer views; unwrapping leaves
		// only the orders.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String id(ListView list, int row) {
		return ((Order) rows(list).getItem(row)).getOrder_id();
	}

	/** Whether the list has been told of a change since this call (a ListView whose rows go unannounced throws). */
	private static boolean[] watch(ListView list) {
		// A one-element array lets the anonymous observer set a flag that the caller still holds.
		boolean[] told = {false};
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				told[0] = true;
			}
		});
		return told;
	}

	private static String message() {
		// String.valueOf turns a null message into the text "null" rather than throwing, so a
		// missing message fails the equality check.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void historyShowsPagesMoreRefreshAndAnEmptyListOnError() throws Exception {
		PayListActivity payList = SmsPayTest.payList();
		List<String> ids = record(12);
		PayLookupActivity lookup = open(payList, "btn_pay_lookup", PayLookupActivity.class);
		ListView list = view(lookup, "list_pay_lookup");
		TestSupport.until(() -> rows(list).getCount() == 10);
		// Newest first, ten to a page: row 0 is the twelfth order recorded and row 9 the third
		// (ids index 2).
		assertEquals(ids.get(11), id(list, 0));
		assertEquals(ids.get(2), id(list, 9));

		// The last position of the outer adapter is the "more" footer.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The second page adds the remaining two orders, so the oldest (index 0) lands at row 11.
		TestSupport.until(() -> rows(list).getCount() == 12);
		assertEquals(ids.get(0), id(list, 11));

		view(lookup, "btn_refresh").performClick();
		// Refresh reloads only the first page, back to ten rows.
		TestSupport.until(() -> rows(list).getCount() == 10);
		assertEquals(ids.get(11), id(list, 0));

		// A refused request: the list is emptied and told so.
		boolean[] told = watch(list);
		// Clearing the logged-in user is what makes the server refuse the next refresh.
		BaseDevice.getInstance().setUser(null);
		view(lookup, "btn_refresh").performClick();
		TestSupport.until(() -> rows(list).getCount() == 0);
		assertTrue(told[0]);
		assertEquals(string("pay_lookup_activity_message_content"), message());
	}

	@Test
	public void anAnswerThatIsNotJsonEmptiesReissueAndShowsTheErrorDialogs() throws Exception {
		PayListActivity payList = SmsPayTest.payList();
		// Marks the recorded order paid on the server, so reissue has exactly one row to show.
		PayListTest.fetch(Constants.SERVER + "pay/paid?order_id=" + record(1).get(0));
		ActivityController<PaySurplusActivity> surplus = start(payList, "btn_pay_surplus", PaySurplusActivity.class);
		ListView list = view(surplus.get(), "list_pay_surplus");
		TestSupport.until(() -> rows(list).getCount() == 1);
		boolean[] told = watch(list);
		// From here on every request gets this HTML, which is not JSON.
		TestSupport.answerAll("<html>502 Bad Gateway</html>");
		try {
			// Cycling the lifecycle makes the screen load again on resume, this time from the
			// broken server.
			surplus.pause().stop().restart().resume();
			TestSupport.until(() -> rows(list).getCount() == 0);
			assertTrue(told[0]);
			assertEquals(string("pay_surplus_activity_message_content"), message());
			open(payList, "btn_pay_lookup", PayLookupActivity.class);
			String error = string("pay_lookup_activity_message_content");
			// The history screen shows its own error message for the same answer.
			TestSupport.until(() -> error.equals(message()));
		} finally {
			// Restores the stub server, so later tests in the same JVM get real answers.
			TestSupport.startServer();
		}
	}

	@Test
	public void historyOfAUserWithoutOrdersSaysNone() throws Exception {
		PayLookupActivity lookup = open(SmsPayTest.payList(), "btn_pay_lookup", PayLookupActivity.class);
		// Waits on the label because the load runs in the background.
		TestSupport.until(() -> view(lookup, "tx_pay_lookup_none").isShown());
		assertEquals(0, rows(view(lookup, "list_pay_lookup")).getCount());
	}

	@Test
	public void reissueHandsTheGameWebPaidOrdersOnceAndClientPaidOnesNever() throws Exception {
		PayListActivity payList = SmsPayTest.payList();
		// The message the game gets for a paid order of this subject and price; each hand-over
		// below must equal it.
		String paid = SmsPayTest.result("1", "60钻石", "600");

		// MM, paid through the pay list: the game has it at once, and the server hears of it.
		Purchase.payNextOrder();
		String mm = PayListTest.mm("60钻石", "600");
		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The report to the server runs in a started service; creating and starting that service
		// by hand delivers it to the stub, which logs it as "paid" plus the id.
		Robolectric.buildService(MobileMarketAndroidService.class, report).create().startCommand(0, 1);
		TestSupport.until(() -> TestSupport.serverLog.contains("paid " + mm));
		// Only one message so far: the MM payment, handed to the game at once.
		assertEquals(asList(paid), TestSupport.unity());

		// Alipay, paid on the pay page by its 支付 link; 关闭 closes the pay screen.
		Activity alipay = PayListTest.open("60钻石", "600", "alipay");
		// Opening the alipay pay type sets a new current order, read back here as the web order's
		// id.
		String web = SMSStatusBean.getOrderId();
		WebView page = PayListTest.web(alipay);
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\">支付</a>")
				.matcher(PayListTest.fetch(shadowOf(page).getLastLoadedUrl()));
		assertTrue(link.find());
		// The 支付 link in the page's HTML is resolved against the page's URL to give an absolute
		// address.
		String pay = new URL(new URL(shadowOf(page).getLastLoadedUrl()), link.group(1)).toString();
		// Handing the link to the WebViewClient must load it in the same WebView.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, pay);
		assertEquals(pay, shadowOf(page).getLastLoadedUrl());
		String answer = PayListTest.fetch(pay);
		assertTrue(answer, answer.contains("已支付") && answer.contains("<a href=\"about:blank\">关闭</a>"));
		// about:blank is the close link; the client finishes the pay activity when it sees it.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "about:blank");
		assertTrue(alipay.isFinishing());

		ListView history = view(open(payList, "btn_pay_lookup", PayLookupActivity.class), "list_pay_lookup");
		TestSupport.until(() -> rows(history).getCount() == 2);
		// History lists both orders, newest first: the web order, then the MM one.
		assertEquals(asList(web, mm), asList(id(history, 0), id(history, 1)));
		View row = rows(history).getView(0, null, history);
		assertEquals(string("pay_lookup_activity_success"),
				((TextView) row.findViewById(ResourceUtil.getId(row.getContext(), "tx_order_status"))).getText().toString());

		// Reissue brings the web order, and not the MM one, to the game.
		ActivityController<PaySurplusActivity> surplus = start(payList, "btn_pay_surplus", PaySurplusActivity.class);
		ListView list = view(surplus.get(), "list_pay_surplus");
		TestSupport.until(() -> rows(list).getCount() == 1);
		// Reissue lists only the web-paid order; the one the client paid through MM is not offered
		// again.
		assertEquals(web, id(list, 0));
		assertEquals(string("pay_surplus_activity_receive"), text(surplus.get(), "tx_pay_surplus_header"));
		// Opening reissue hands the web order to the game, giving a second message identical to
		// the first.
		assertEquals(asList(paid, paid), TestSupport.unity());

		// Back on the screen with nothing left: no rows, and nothing more for the game.
		surplus.pause().stop().restart().resume();
		String none = string("pay_surplus_activity_production_none");
		TestSupport.until(() -> none.equals(text(surplus.get(), "tx_pay_surplus_header")));
		assertEquals(0, rows(list).getCount());
		// Still two messages: the web order is not handed to the game a second time.
		assertEquals(2, TestSupport.unity().size());
	}
}
