/*
 * Drives PayListActivity under Robolectric against the test server that TestSupport runs, checking
 * which pay buttons it shows, how its two panels switch and what each button starts. Before every
 * test, logIn sets the SIM through sim, which also initialises NineYouSDK, and then registers and
 * logs in a fresh user. The helper list waits for the list's loading dialog to close, so the
 * server's pay types have arrived before buttons are read or clicked. The helper open clicks one
 * button and builds the activity that the click started. Orders are read back from the server with
 * order, and the messages sent to the game are read with TestSupport.unity.
 */
package com.torlevel.androidtools.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.linktech.linksmspayment.LinkSMSMainActivity;
import com.torlevel.androidtools.NineYouSDK;
import com.torlevel.androidtools.TestSupport;
import com.torlevel.androidtools.login.service.LoginService;
import com.torlevel.androidtools.mobilemarket.MobileMarketAndroidService;
import com.torlevel.androidtools.unicom.UnicomAndroidService;
import com.torlevel.androidtools.util.Constants;
import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.bean.SMSStatusBean;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.PurchaseCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The pay list as a game opens it, and the payments it leads to (jobs 19, 20, 22, 23 and 24). */
@RunWith(RobolectricTestRunner.class)
public class PayListTest {
	/**
	 * Suffixes of the pay button ids "pay_list_<name>_imageview". The helper shown walks this
	 * array in order, so expected lists in assertions must follow the same order.
	 */
	private static final String[] BUTTONS = {"alipay", "smspay", "bankcard", "visa", "9youcard", "9youcoin",
			"prepaidcard", "unicom", "ydmm", "sp_sms_web"};
	/**
	 * The Robolectric application, used for system services, started services and string lookup.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by logIn. order queries the server's orders under this name, and the web payment test
	 * expects it as the uid parameter.
	 */
	private String user;

	@Before
	public void logIn() throws Exception {
		// The server must be up before the registration post and the login below.
		TestSupport.ensureServer();
		// Every test starts with this IMSI, under which the list shows the unicom button, until a
		// test switches the SIM.
		sim("460011234567890");
		// Ten hex characters of a random UUID with a "p" prefix give an 11-character name that is
		// new on each run, for example "p3f9a0c1b2d".
		user = "p" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		TestSupport.post("reg/username", "username", user, "password", "secret1");
		// Login must report state "00" here, or every test in the class fails at setup.
		assertEquals("00", LoginService.login(user, "secret1").getState());
	}

	@Test
	public void listShowsTheServersTypesAndSwitchesPanels() throws Exception {
		// The server is restarted to offer only these three pay types. The finally block restarts
		// it without arguments, even when an assertion fails.
		TestSupport.startServer("zfb", "china_unicom", "china_mobile");
		try {
			PayListActivity list = list("60钻石", "600");
			assertEquals(asList("alipay", "prepaidcard", "unicom", "ydmm"), shown(list));
			// Switching the IMSI and reinitialising the SDK drops the unicom button from a newly
			// built list, while the other three buttons stay.
			sim("460001234567890");
			assertEquals(asList("alipay", "prepaidcard", "ydmm"), shown(list("60钻石", "600")));

			// The record radio hides the pay_method panel and shows pay_lookup; panels returns the
			// two visibilities in that order.
			view(list, "rd_pay_record").performClick();
			assertEquals(asList(View.GONE, View.VISIBLE), panels(list));
			// started consumes the next started intent, so each click is checked against its own
			// intent.
			view(list, "btn_pay_lookup").performClick();
			assertEquals(PayLookupActivity.class.getName(), started(list).getClassName());
			view(list, "btn_pay_surplus").performClick();
			assertEquals(PaySurplusActivity.class.getName(), started(list).getClassName());
			view(list, "rd_pay_method").performClick();
			assertEquals(asList(View.VISIBLE, View.GONE), panels(list));
		} finally {
			TestSupport.startServer();
		}
	}

	@Test
	public void withNoNetworkTheDialogsConfirmClosesTheList() {
		// With no active network, the list shows an alert on creation instead of loading its pay
		// types.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PayListActivity list = Robolectric.buildActivity(PayListActivity.class, intent("60钻石", "600")).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str("pay_list_activity_message_content"), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The list may finish after the click returns, so the test waits instead of asserting at
		// once.
		TestSupport.until(list::isFinishing);
	}

	@Test
	public void webPaymentsLoadASignedPayPageThatAboutBlankCloses() throws Exception {
		// Each case gives the button suffix, the pay_type the page address must carry, and the
		// simple class name of the activity the button starts.
		String[][] cases = {{"alipay", "zfb", "AlipayActivity"}, {"bankcard", "bank", "BankCardPayment"},
				{"visa", "zfb_c", "VisaPayment"}, {"9youcard", "9u_card", "NineYouCardPayment"},
				{"9youcoin", "9u_coin", "NineYouCoinPayment"}};
		for (String[] c : cases) {
			Activity pay = open("60钻石", "600", c[0]);
			assertEquals(c[2], pay.getClass().getSimpleName());
			WebView web = web(pay);
			String url = shadowOf(web).getLastLoadedUrl();
			assertTrue(url, url.startsWith(Constants.HTTP_PAY + "?"));
			Map<String, String> q = new HashMap<String, String>();
			// Pairs are split on "&". The key is the text before the first "=", and the value is
			// everything after it, URL-decoded, so an "=" inside a value is kept.
			for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
				q.put(kv.split("=")[0], URLDecoder.decode(kv.split("=", 2)[1], "UTF-8"));
			}
			// order_id must equal the id that SMSStatusBean holds after the click, uid the
			// logged-in user, and server, subject and price the extras from intent.
			assertEquals(asList(c[1], SMSStatusBean.getOrderId(), user, "s1", "60钻石", "600"), asList(q.get("pay_type"),
					q.get("order_id"), q.get("uid"), q.get("server"), q.get("subject"), q.get("price")));
			// The page served for the signed address must contain a link to about:blank, the
			// address that closes the pay screen.
			assertTrue(c[0], fetch(url).contains("<a href=\"about:blank\">"));
			// The first character after "?s=" or "&s=" is replaced by "x", so "&s=abc" becomes
			// "&s=xbc", and the server must answer 403 for the altered signature.
			assertEquals(c[0], "403", fetch(url.replaceFirst("([?&]s=).", "$1x")));
			// Calling the client directly stands for the page following its about:blank link.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "about:blank");
			assertTrue(pay.isFinishing());
		}
	}

	@Test
	public void mmRecordsTheOrderAndPaysOnlyWhenMmDoes() throws Exception {
		PayListActivity first = list("60钻石", "600");
		List<Runnable> record = new ArrayList<Runnable>();
		// AsyncTask work is collected here instead of run, so the wait dialog can be seen while
		// the order record is still pending.
		ShadowPausedAsyncTask.overrideExecutor(record::add);
		view(first, "pay_list_ydmm_imageview").performClick();
		TestSupport.until(() -> record.size() == 1); // the order is recorded off the main thread, under the wait dialog
		// The default executor is restored so that later tasks, including the purchase that
		// follows the record, run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The held record task runs on the test thread. After it, the list finishes with the
		// purchase unpaid.
		record.get(0).run();
		TestSupport.until(first::isFinishing);
		String unpaid = SMSStatusBean.getOrderId();
		// The unpaid order is stored on the server with status 0, and no service is started for
		// it.
		assertEquals("china_mobile 0", order(unpaid));
		assertNull(shadowOf(app).getNextStartedService());

		// After payNextOrder, the next purchase counts as paid. The game receives ORDER_NOT_PAID
		// for the first order and state 1 for this one.
		Purchase.payNextOrder();
		String paid = mm("300钻石", "3000");
		assertEquals(asList(SmsPayTest.result(PurchaseCode.ORDER_NOT_PAID + "", "60钻石", "600"),
				SmsPayTest.result("1", "300钻石", "3000")), TestSupport.unity());
		// Only the paid purchase starts MobileMarketAndroidService. Running that service with the
		// started intent moves the order to status 1 on the server, while the unpaid order stays
		// at 0.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MobileMarketAndroidService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MobileMarketAndroidService.class, service).create().startCommand(0, 1);
		TestSupport.until(() -> "china_mobile 1".equals(order(paid)));
		assertEquals("china_mobile 0", order(unpaid));

		// Neither pair matches MM goods: the first changes the subject, the second changes the
		// price from the 600 that works above. Both get the pay_list_activity_mm toast, and the
		// list stays open.
		for (String[] goods : new String[][] {{"未知", "600"}, {"60钻石", "700"}}) {
			PayListActivity list = list(goods[0], goods[1]);
			view(list, "pay_list_ydmm_imageview").performClick();
			TestSupport.until(() -> str("pay_list_activity_mm").equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(list.isFinishing());
			// The toast is reset so that the next iteration waits for its own toast rather than
			// finding this one.
			ShadowToast.reset();
		}
	}

	@Test
	public void unicomStartsTheSdkWithTheGoodsAndTellsTheGameItsResult() throws Exception {
		Activity unicom = open("300钻石", "3000", "unicom");
		// The order is recorded as unpaid with the unicom type before the SDK screen answers.
		assertEquals("china_unicom 0", order(SMSStatusBean.getOrderId()));
		ShadowActivity.IntentForResult sdk = shadowOf(unicom).peekNextStartedActivityForResult();
		assertEquals(LinkSMSMainActivity.class.getName(), sdk.intent.getComponent().getClassName());
		// The goods id comes from the subject, and the price 3000 arrives as costmoney 30, a
		// hundredth of it.
		assertEquals("YOUR_UNICOM_GOODS_2 30", sdk.intent.getStringExtra("goodsubid") + " "
				+ sdk.intent.getStringExtra("costmoney"));
		// Without payNext the SDK screen answers with a failure: the fail toast shows, the screen
		// closes and no service starts.
		answerSdk(unicom);
		assertEquals(str("unicon_activity_pay_fail"), ShadowToast.getTextOfLatestToast());
		assertTrue(unicom.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());

		// With payNext the answer is a success. That starts UnicomAndroidService, and the game
		// receives state 0 for the first order and 1 for this one.
		LinkSMSMainActivity.payNext();
		unicom = open("60钻石", "600", "unicom");
		answerSdk(unicom);
		assertEquals(str("unicon_activity_pay_success"), ShadowToast.getTextOfLatestToast());
		assertEquals(UnicomAndroidService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(asList(SmsPayTest.result("0", "300钻石", "3000"), SmsPayTest.result("1", "60钻石", "600")),
				TestSupport.unity());

		// A subject with no unicom goods gets the notsupport toast, and the screen closes.
		unicom = open("未知", "600", "unicom");
		assertEquals(str("unicon_activity_notsupport"), ShadowToast.getTextOfLatestToast());
		assertTrue(unicom.isFinishing());
	}

	@Test
	public void spWebLoadsItsMmarketAddressAndPrepaidOnlyTells() throws Exception {
		// Each price maps to its own apco value in the loaded address. The surrounding "&" make
		// the check match whole parameter values, and aptrid must carry the order id.
		for (String[] c : new String[][] {{"200", "18166"}, {"500", "18168"}, {"1000", "18170"}, {"3000", "18172"}}) {
			String url = shadowOf(web(open("60钻石", c[0], "sp_sms_web"))).getLastLoadedUrl();
			assertTrue(url, url.startsWith("http://wabp.mmarket.com/www/pay.action?") && url.contains("&apco=" + c[1] + "&")
					&& url.contains("&aptrid=" + SMSStatusBean.getOrderId() + "&"));
		}
		PayListActivity list = list("60钻石", "600");
		// The prepaid button is shown, but a click only shows a tip toast and keeps the list open.
		// PrepaidCardPayActivity, built on its own, shows the prepaid_card_tips text.
		assertTrue(view(list, "pay_list_prepaidcard_imageview").isShown());
		view(list, "pay_list_prepaidcard_imageview").performClick();
		assertEquals(str("pay_list_activity_tips"), ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		Activity prepaid = Robolectric.buildActivity(PrepaidCardPayActivity.class).setup().get();
		assertTrue(TestSupport.texts(prepaid.getWindow().getDecorView()).contains(str("prepaid_card_tips")));
	}

	/**
	 * Sets the IMSI and number through TestSupport, then initialises NineYouSDK again with a blank
	 * activity so the SDK reads the new SIM.
	 */
	private void sim(String imsi) {
		TestSupport.phone(imsi, "+8613800138000");
		NineYouSDK.init(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/**
	 * The extras a game passes; server is always "s1" and body is fixed, so only subject and price
	 * vary between tests.
	 */
	private static Intent intent(String subject, String price) {
		return new Intent(RuntimeEnvironment.getApplication(), PayListActivity.class).putExtra("server", "s1").putExtra("subject", subject)
				.putExtra("body", "钻石").putExtra("price", price);
	}

	/** The list as a game starts it, once it has the server's pay types. */
	static PayListActivity list(String subject, String price) {
		PayListActivity list = Robolectric.buildActivity(PayListActivity.class, intent(subject, price)).setup().get();
		TestSupport.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return list;
	}

	/** Clicks a pay button in a new list and runs the screen it opens. */
	static Activity open(String subject, String price, String button) throws Exception {
		PayListActivity list = list(subject, price);
		// Visibility is asserted first because performClick runs the listener even on a hidden
		// view.
		assertEquals(View.VISIBLE, view(list, "pay_list_" + button + "_imageview").getVisibility());
		view(list, "pay_list_" + button + "_imageview").performClick();
		assertTrue(list.isFinishing());
		// The activity named in the started intent is built by reflection with that same intent,
		// so its extras reach it.
		Intent next = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
				next).setup().get();
	}

	/** Pays with MM from a new list until the list closes; the order's id. */
	static String mm(String subject, String price) {
		PayListActivity list = list(subject, price);
		view(list, "pay_list_ydmm_imageview").performClick();
		TestSupport.until(list::isFinishing);
		return SMSStatusBean.getOrderId();
	}

	/**
	 * Keeps only the buttons that are VISIBLE, in BUTTONS order.
	 */
	private List<String> shown(Activity list) {
		List<String> shown = new ArrayList<String>();
		for (String b : BUTTONS) {
			if (view(list, "pay_list_" + b + "_imageview").getVisibility() == View.VISIBLE) {
				shown.add(b);
			}
		}
		return shown;
	}

	/** The Unicom SDK's screen runs and its answer returns to the Unicom screen. */
	private static void answerSdk(Activity unicom) {
		// The same intent is passed back to receiveResult so the result is matched to the unicom
		// screen's request.
		Intent sdk = shadowOf(unicom).getNextStartedActivityForResult().intent;
		Activity answer = Robolectric.buildActivity(LinkSMSMainActivity.class, sdk).setup().get();
		shadowOf(unicom).receiveResult(sdk, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
	}

	private List<Integer> panels(Activity list) {
		return asList(view(list, "pay_method").getVisibility(), view(list, "pay_lookup").getVisibility());
	}

	private static android.content.ComponentName started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent();
	}

	/**
	 * Resolves the id by resource name at run time through ResourceUtil.
	 */
	private static View view(Activity a, String name) {
		return a.findViewById(ResourceUtil.getId(a, name));
	}

	static WebView web(Activity pay) {
		// The pay screens' content view must have the WebView as its first child; otherwise the
		// cast fails.
		return (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
	}

	private String str(String name) {
		return app.getString(ResourceUtil.getStringId(app, name));
	}

	/** The pay page as the WebView would get it: its HTML, or the status when not 200. */
	static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A status other than 200 comes back as its number in text, such as "403". Otherwise the
		// body is returned, decoded as UTF-8.
		return c.getResponseCode() != 200 ? "" + c.getResponseCode() : new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** The user's order on the server, as "pay_type order_status" (null when not there). */
	private String order(String id) {
		try {
			// Only page 0 of the user's orders for game 10001 on channel 1 is read, so an order
			// beyond that page reads as null.
			JSONArray orders = new JSONObject(TestSupport.post("pay/orders", "game", "10001", "channel", "1", "uid", user,
					"page", 0)).optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				if (o.getString("order_id").equals(id)) {
					return o.getString("pay_type") + " " + o.getString("order_status");
				}
			}
			return null;
		} catch (Exception e) {
			// Failures become AssertionError, so lambdas passed to TestSupport.until need no
			// checked exceptions and still fail the test.
			throw new AssertionError(e);
		}
	}
}
