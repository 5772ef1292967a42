/*
 * Walks an SMS payment through four step tabs, hosted either by SMSPayMainTab, reached from the
 * pay list's SMS button, or by SMSPayListActivity built on its own. payList sets the SIM, opens
 * the list for a 600 order, initialises NineYouSDK with it and logs in a new user. payBySms then
 * checks each step's screen, sends the SMS through Robolectric's SmsManager shadow, and fires the
 * SMS's sent intent with the result under test. Step 4 shows success or failure, and the game
 * receives state 1 or 0. The helpers are static and package-visible, and result also builds
 * PayListTest's expected game messages.
 */
package com.torlevel.androidtools.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.torlevel.androidtools.NineYouSDK;
import com.torlevel.androidtools.TestSupport;
import com.torlevel.androidtools.login.service.LoginService;
import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.bean.SMSStatusBean;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** SMS payment from the pay list (job 21) and SMSPayListActivity's step tabs (job 27). */
@RunWith(RobolectricTestRunner.class)
public class SmsPayTest {
	static final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by each payList call; step 1 must show this name.
	 */
	static String user;

	/** The pay list as a game opens it for a 6 yuan order, the SDK initialised and a fresh user logged in. */
	static PayListActivity payList() throws Exception {
		TestSupport.ensureServer();
		TestSupport.phone("460011234567890", "+8613800138000");
		Intent order = new Intent(app, PayListActivity.class).putExtra("server", "s1").putExtra("subject", "gems")
				.putExtra("body", "60 gems").putExtra("price", "600");
		PayListActivity payList = Robolectric.buildActivity(PayListActivity.class, order).setup().get();
		// The SDK is initialised with the list itself before the user logs in.
		NineYouSDK.init(payList);
		user = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		TestSupport.post("reg/username", "username", user, "password", "secret1");
		assertEquals("00", LoginService.login(user, "secret1").getState());
		return payList;
	}

	/** The message that brings a payment result to Unity, through the game's PayNotify. */
	static String result(String state, String subject, String price) {
		// For example, result("1", "gems", "600") gives
		// Device.Call9YouPayResult({"state":"1","subject":"gems","price":"600"}).
		return "Device.Call9YouPayResult({\"state\":\"" + state + "\",\"subject\":\"" + subject + "\",\"price\":\""
				+ price + "\"})";
	}

	static <T extends View> T view(Activity a, String name) {
		return a.findViewById(ResourceUtil.getId(a, name));
	}

	static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	static String string(String name) {
		return app.getString(ResourceUtil.getStringId(app, name));
	}

	/** From the pay list's SMS button to SMSPayMainTab on step 1. */
	private static SMSPayMainTab smsPay() throws Exception {
		PayListActivity payList = payList();
		// The SMS button shows only once the list has its pay types, so the click waits for it.
		TestSupport.until(() -> view(payList, "pay_list_smspay_imageview").isShown());
		view(payList, "pay_list_smspay_imageview").performClick();
		Intent next = shadowOf(payList).getNextStartedActivity();
		return Robolectric.buildActivity(SMSPayMainTab.class, next).setup().get();
	}

	/**
	 * Returns the activity of whichever tab is current, so each step is fetched only after its tab
	 * has become current.
	 */
	private static Activity current(ActivityGroup host) {
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Steps 1 to 3 in the host's tabs as a person goes through them, the radio reporting the given sent result;
	 * returns step 4.
	 */
	private static Activity payBySms(ActivityGroup host, TabHost tabs, int result) throws Exception {
		Activity step1 = current(host);
		assertEquals(SMSStatusBean.getOrderId(), text(step1, "smspay_step1_OrderId"));
		assertEquals(user, text(step1, "smspay_step1_userName"));
		// The price 600 is shown in hundredths, as "6.00元".
		assertEquals("6.00元", text(step1, "smspay_step1_AmountInfo"));
		view(step1, "smspay_step1_btnOK").performClick();
		assertEquals("step2", tabs.getCurrentTabTag());

		Activity step2 = current(host);
		assertEquals(SMSPayStep2.class, step2.getClass());
		// The number is filled in after the step opens, so the test waits for non-empty text.
		TestSupport.until(() -> text(step2, "smspay_step2_number").length() > 0);
		assertEquals("10669588", text(step2, "smspay_step2_number"));
		// The SMS text is "PAY", the order id and the price, separated by spaces.
		assertEquals("PAY " + SMSStatusBean.getOrderId() + " 600", text(step2, "smspay_step2_text"));
		view(step2, "smspay_step2_btnSend").performClick();
		// The SMS the shadow saw last must go to the shown number with the shown text.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10669588", sms.getDestinationAddress());
		assertEquals(text(step2, "smspay_step2_text"), sms.getText());
		assertEquals("step3", tabs.getCurrentTabTag());
		// Sending the SMS's sent intent with a result code reports the SMS as sent or failed. Step
		// 3 reacts to it, and the tab moves to step 4 later, so the test waits.
		sms.getSentIntent().send(app, result, null);
		TestSupport.until(() -> "step4".equals(tabs.getCurrentTabTag()));
		return current(host);
	}

	private static Activity payBySms(int result) throws Exception {
		SMSPayMainTab tab = smsPay();
		Activity step4 = payBySms(tab, view(tab, "smspay_tabhost"), result);
		// The fourth radio button, radio_button3, tracks step 4.
		assertTrue(((RadioButton) view(tab, "radio_button3")).isChecked());
		return step4;
	}

	@Test
	public void smsSentReachesStepFourAsSuccessAndClosesTheTab() throws Exception {
		Activity step4 = payBySms(Activity.RESULT_OK);
		assertEquals(string("sms_pay_step4_success"), text(step4, "smspay_step4_result"));
		assertEquals(asList(result("1", "gems", "600")), TestSupport.unity());
		view(step4, "smspay_step4_btnOK").performClick();
		assertTrue(step4.getParent().isFinishing());
	}

	@Test
	public void smsFailedReachesStepFourAsFailure() throws Exception {
		Activity step4 = payBySms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(string("sms_pay_step4_fail"), text(step4, "smspay_step4_result"));
		assertEquals(asList(result("0", "gems", "600")), TestSupport.unity());
	}

	@Test
	public void withoutNetworkStepOneWarnsAndStays() throws Exception {
		SMSPayMainTab tab = smsPay();
		// The network is removed only after step 1 is shown, so only the OK button's check sees
		// it. The tab then stays on step 1.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		view(current(tab), "smspay_step1_btnOK").performClick();
		assertEquals(string("sms_pay_list_activity_network"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("step1", ((TabHost) view(tab, "smspay_tabhost")).getCurrentTabTag());
		assertTrue(((RadioButton) view(tab, "radio_button0")).isChecked());
	}

	@Test
	public void smsPayListGoesThroughItsFourStepTabsByTheirButtons() throws Exception {
		payList();
		// Built with no intent; it relies on the SDK state and the logged-in user left by payList.
		SMSPayListActivity list = Robolectric.buildActivity(SMSPayListActivity.class).setup().get();
		Activity step4 = payBySms(list, list.tabHost, Activity.RESULT_OK);
		assertEquals(SMSPayStep4.class, step4.getClass());
		// The host has exactly four step tabs.
		assertEquals(4, list.tabHost.getTabWidget().getChildCount());
		view(step4, "smspay_step4_btnOK").performClick();
		assertTrue(list.isFinishing());
	}
}
