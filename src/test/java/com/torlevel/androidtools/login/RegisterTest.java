package com.torlevel.androidtools.login;

import static com.torlevel.androidtools.login.LoginTest.newName;
import static com.torlevel.androidtools.login.LoginTest.refusal;
import static com.torlevel.androidtools.login.LoginTest.saveAccount;
import static com.torlevel.androidtools.login.LoginTest.text;
import static com.torlevel.androidtools.login.LoginTest.type;
import static com.torlevel.androidtools.login.LoginTest.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import com.torlevel.androidtools.TestSupport;
import com.torlevel.androidtools.login.activity.AgreementActivity;
import com.torlevel.androidtools.login.activity.RegisterActivity;
import com.torlevel.androidtools.login.activity.SMSVerifyActivity;
import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.login.dialog.LoginDialog;
import com.torlevel.androidtools.login.util.PreferencesUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.ensureServer();
	}

	private static User result(Activity a) {
		TestSupport.until(a::isFinishing);
		assertEquals(52194, shadowOf(a).getResultCode());
		return (User) shadowOf(a).getResultIntent().getSerializableExtra("user");
	}

	private static ActivityController<RegisterActivity> register(int tab) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		saveAccount(host, "alpha01", "pass01");
		LoginDialog login = new LoginDialog(host);
		login.show();
		v(login, "btn_register").performClick();
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(52194, started.requestCode);
		ActivityController<RegisterActivity> reg = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup();
		((TabHost) reg.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
		ShadowLooper.idleMainLooper();
		return reg;
	}

	@Test
	public void byNameRefusesATakenNameThenReturnsTheUser() {
		RegisterActivity reg = register(0).get();
		v(reg, "text_protocol").performClick();
		Intent agreement = shadowOf(reg).getNextStartedActivity();
		WebView web = v(Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get(), "web_agreement");
		assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());

		type(reg, "edit_username", "ab1");
		type(reg, "edit_password", "secret1");
		v(reg, "btn_register").performClick();
		assertEquals("6-12位字母和数字，首位不能为数字", ((EditText) v(reg, "edit_username")).getError().toString());

		String taken = newName();
		TestSupport.post("reg/username", "username", taken, "password", "other12");
		type(reg, "edit_username", taken);
		assertEquals("该用户名已被注册", refusal(reg, "btn_register"));

		String name = newName();
		type(reg, "edit_username", name);
		v(reg, "btn_register").performClick();
		assertEquals(name, result(reg).getUsername());
		assertEquals("secret1", new PreferencesUtil(reg).getAccounts().get(1).getPassword());
	}

	private static String newNumber() {
		return "139" + (10000000 + new Random().nextInt(90000000));
	}

	/** The last code the server's log shows for the number; null when none. */
	private static String code(String number) {
		String sent = "vcode " + number + " ";
		return TestSupport.serverLog.stream().filter(l -> l.startsWith(sent)).reduce((a, b) -> b)
				.map(l -> l.substring(sent.length())).orElse(null);
	}

	@Test
	public void byATypedCellphoneSendsACodeAndChecksIt() {
		TestSupport.phone("460001234567890", "");
		RegisterActivity reg = register(1).get();
		String number = newNumber();
		type(reg, "edit_cellphone", number);
		type(reg, "edit_password", "secret1");
		v(reg, "btn_register").performClick();
		TestSupport.until(() -> shadowOf(reg).peekNextStartedActivityForResult() != null);
		Intent sms = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(SMSVerifyActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals(number, sms.getStringExtra("cellphone"));
		assertEquals("secret1", sms.getStringExtra("password"));

		SMSVerifyActivity verify = Robolectric.buildActivity(SMSVerifyActivity.class, sms).setup().get();
		String code = code(number);
		assertNotNull(code);
		type(verify, "edit_sms_verify_sms", code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", refusal(verify, "btn_sms_verify_submit"));
		type(verify, "edit_sms_verify_sms", code);
		v(verify, "btn_sms_verify_submit").performClick();
		assertEquals(number, result(verify).getUsername());
	}

	@Test
	public void resendSendsACodeAndCountsDown() {
		String number = newNumber();
		Intent sms = new Intent(RuntimeEnvironment.getApplication(), SMSVerifyActivity.class)
				.putExtra("cellphone", number).putExtra("password", "secret1");
		SMSVerifyActivity verify = Robolectric.buildActivity(SMSVerifyActivity.class, sms).setup().get();
		v(verify, "btn_sms_verify_resend").performClick();
		TestSupport.until(() -> code(number) != null);
		TestSupport.until(() -> text(verify, "btn_sms_verify_resend").startsWith("(5"));
		assertFalse(v(verify, "btn_sms_verify_resend").isEnabled());
	}

	@Test
	public void byThePhonesOwnNumberRegistersDirectly() {
		String number = newNumber();
		TestSupport.phone("460001234567890", "+86" + number);
		RegisterActivity reg = register(1).get();
		assertEquals(number, text(reg, "text_current_cellphone"));
		type(reg, "edit_password", "secret1");
		v(reg, "btn_register").performClick();
		assertEquals(number, result(reg).getUsername());
	}

	/** Fills the tab's form (the cellphone tab registers the phone's own number) and taps register. */
	private static ActivityController<RegisterActivity> submit(int tab) {
		TestSupport.phone("460001234567890", "+86" + newNumber());
		ActivityController<RegisterActivity> reg = register(tab);
		if (tab == 0) {
			type(reg.get(), "edit_username", newName());
		}
		type(reg.get(), "edit_password", "secret1");
		v(reg.get(), "btn_register").performClick();
		return reg;
	}

	@Test
	public void leavingTheScreenWhileRegisteringOrBeforeTheWelcomeClosesCrashesNothing() {
		for (int tab = 0; tab < 2; tab++) {
			List<Runnable> held = new ArrayList<Runnable>();
			ShadowPausedAsyncTask.overrideExecutor(held::add);
			ActivityController<RegisterActivity> reg = submit(tab);
			ShadowPausedAsyncTask.overrideExecutor(null);
			reg.pause().stop().destroy();
			held.get(0).run(); // the registration ends after the screen has gone
			ShadowLooper.idleMainLooper();
		}
		ActivityController<RegisterActivity> reg = submit(0);
		TestSupport.until(() -> v(ShadowDialog.getLatestDialog(), "ic_true").isShown());
		reg.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(reg.get().isFinishing());
	}
}
