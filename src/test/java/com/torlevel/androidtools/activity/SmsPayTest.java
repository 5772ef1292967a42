package com.torlevel.androidtools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.torlevel.androidtools.config.GlobeConfig;
import com.torlevel.androidtools.login.service.LoginService;
import com.torlevel.androidtools.util.PayNotify;
import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.bean.SMSStatusBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** SMS payment from the pay list (job 21) and SMSPayListActivity's step tabs (job 27). */
@RunWith(RobolectricTestRunner.class)
public class SmsPayTest {
	static final Application app = RuntimeEnvironment.getApplication();
	static String user;

	/** The game's PayNotify, configured by {@link #payList}. */
	public static class Recorder implements PayNotify {
		static final List<String> calls = new ArrayList<String>();
		public void notify(String state, String subject, String price) {
			calls.add(state + " " + subject + " " + price);
		}
	}

	/** The pay list as a game opens it for a 6 yuan order, the SDK initialised and a fresh user logged in. */
	static PayListActivity payList() throws Exception {
		TestSupport.ensureServer();
		TestSupport.phone("460011234567890", "+8613800138000");
		Intent order = new Intent(app, PayListActivity.class).putExtra("server", "s1").putExtra("subject", "gems")
				.putExtra("body", "60 gems").putExtra("price", "600");
		PayListActivity payList = Robolectric.buildActivity(PayListActivity.class, order).setup().get();
		NineYouSDK.init(payList);
		user = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		TestSupport.post("reg/username", "username", user, "password", "secret1");
		assertEquals("00", LoginService.login(user, "secret1").getState());
		Recorder.calls.clear();
		ReflectionHelpers.setField(GlobeConfig.getInstance(app).getGlobe().getConstants(), "notify",
				Recorder.class.getName());
		return payList;
	}

	@After
	public void noNotify() {
		ReflectionHelpers.setField(GlobeConfig.getInstance(app).getGlobe().getConstants(), "notify", "");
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
		TestSupport.until(() -> view(payList, "pay_list_smspay_imageview").isShown());
		view(payList, "pay_list_smspay_imageview").performClick();
		Intent next = shadowOf(payList).getNextStartedActivity();
		return Robolectric.buildActivity(SMSPayMainTab.class, next).setup().get();
	}

	private static Activity current(SMSPayMainTab tab) {
		return tab.getLocalActivityManager().getCurrentActivity();
	}

	private static String currentTag(SMSPayMainTab tab) {
		return ((TabHost) view(tab, "smspay_tabhost")).getCurrentTabTag();
	}

	/** Steps 1 to 3 as a person goes through them, the radio reporting the given sent result; returns step 4. */
	private static Activity payBySms(int result) throws Exception {
		SMSPayMainTab tab = smsPay();
		Activity step1 = current(tab);
		assertEquals(SMSStatusBean.getOrderId(), text(step1, "smspay_step1_OrderId"));
		assertEquals(user, text(step1, "smspay_step1_userName"));
		assertEquals("6.00元", text(step1, "smspay_step1_AmountInfo"));
		view(step1, "smspay_step1_btnOK").performClick();
		assertTrue(((RadioButton) view(tab, "radio_button1")).isChecked());
		assertEquals("step2", currentTag(tab));

		Activity step2 = current(tab);
		TestSupport.until(() -> text(step2, "smspay_step2_number").length() > 0);
		assertEquals("10669588", text(step2, "smspay_step2_number"));
		assertEquals("PAY " + SMSStatusBean.getOrderId() + " 600", text(step2, "smspay_step2_text"));
		view(step2, "smspay_step2_btnSend").performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10669588", sms.getDestinationAddress());
		assertEquals(text(step2, "smspay_step2_text"), sms.getText());
		assertEquals("step3", currentTag(tab));
		sms.getSentIntent().send(app, result, null);
		TestSupport.until(() -> "step4".equals(currentTag(tab)));
		return current(tab);
	}

	@Test
	public void smsSentReachesStepFourAsSuccessAndClosesTheTab() throws Exception {
		Activity step4 = payBySms(Activity.RESULT_OK);
		assertEquals(string("sms_pay_step4_success"), text(step4, "smspay_step4_result"));
		assertEquals("[1 gems 600]", Recorder.calls.toString());
		view(step4, "smspay_step4_btnOK").performClick();
		assertTrue(step4.getParent().isFinishing());
	}

	@Test
	public void smsFailedReachesStepFourAsFailure() throws Exception {
		Activity step4 = payBySms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(string("sms_pay_step4_fail"), text(step4, "smspay_step4_result"));
		assertEquals("[0 gems 600]", Recorder.calls.toString());
	}

	@Test
	public void withoutNetworkStepOneWarnsAndStays() throws Exception {
		SMSPayMainTab tab = smsPay();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		view(current(tab), "smspay_step1_btnOK").performClick();
		assertEquals(string("sms_pay_list_activity_network"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("step1", currentTag(tab));
		assertTrue(((RadioButton) view(tab, "radio_button0")).isChecked());
	}

	@Test
	public void smsPayListBuildsFourStepTabsAndRebuildsThemOnEachStep() throws Exception {
		payList();
		SMSPayListActivity list = Robolectric.buildActivity(SMSPayListActivity.class).setup().get();
		Runnable[] doStep = {() -> {}, list::doStep2, list::doStep3, list::doStep4};
		Class<?>[] steps = {SMSPayStep1.class, SMSPayStep2.class, SMSPayStep3.class, SMSPayStep4.class};
		for (int i = 0; i < 4; i++) {
			doStep[i].run();
			assertEquals(4, list.tabHost.getTabWidget().getChildCount());
			assertEquals("step" + (i + 1), list.tabHost.getCurrentTabTag());
			assertEquals(steps[i], list.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}
}
