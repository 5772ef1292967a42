/*
 * Exercises the login dialog that MainActivity's first button opens: field checks, refusals shown
 * in the wait dialog, remembered accounts and their drop-down, the quick start that registers a
 * random account, and the forgot dialog's links. The quick-start tests hold the registration task
 * in registration through ShadowPausedAsyncTask.overrideExecutor. Each test can then run it before
 * or after the countdown, or after the quick-start dialog is closed. The helper v finds a view by
 * resource name inside a dialog, an activity or a view.
 */
package com.torlevel.androidtools.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlevel.androidtools.TestSupport;
import com.torlevel.androidtools.config.Globe;
import com.torlevel.androidtools.config.GlobeConfig;
import com.torlevel.androidtools.login.activity.MainActivity;
import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.login.dialog.LoginDialog;
import com.torlevel.androidtools.login.util.PreferencesUtil;
import com.torlevel.androidtools.util.ResourceUtil;
import com.torlevel.bean.BaseDevice;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Activity activity;
	/**
	 * The login dialog of the latest quickStart, read after a cancelled quick start.
	 */
	private LoginDialog login;
	/**
	 * Set by the success listener that quickStart registers; it stays null while nobody has logged
	 * in.
	 */
	private User loggedIn;
	/**
	 * AsyncTask work captured while the executor is overridden, run by hand later.
	 */
	private final List<Runnable> registration = new ArrayList<Runnable>();

	@Before
	public void setUp() throws Exception {
		TestSupport.ensureServer();
		TestSupport.phone("460001234567890", "+8613800138000");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static <T extends View> T v(Object in, String name) {
		// A dialog or activity is searched from its window's decor view. Any other object must be
		// a View, or the cast fails.
		View root = in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView()
				: in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		return root.findViewById(ResourceUtil.getId(root.getContext(), name));
	}

	static String text(Object in, String name) {
		return ((TextView) v(in, name)).getText().toString();
	}

	static void type(Object in, String name, String text) {
		((EditText) v(in, name)).setText(text);
	}

	/** Clicks, waits for the refusal in the progress dialog, confirms it and returns its text. */
	static String refusal(Object in, String button) {
		v(in, button).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		// The dialog shows btn_failed once the refusal arrives. The message is read from the same
		// dialog after the confirm click.
		TestSupport.until(() -> v(wait, "btn_failed").isShown());
		v(wait, "btn_failed").performClick();
		return text(wait, "text_content");
	}

	static String newName() {
		// A number from 100000 to 999999 after "t", for example "t123456".
		return "t" + (100000 + new Random().nextInt(900000));
	}

	static void saveAccount(Context context, String name, String password) {
		// The User is built through Gson from JSON holding only the name and password.
		new PreferencesUtil(context).saveAccounts(new Gson().fromJson(
				"{\"username\":\"" + name + "\",\"password\":\"" + password + "\"}", User.class));
	}

	@Test
	public void launcherLogsInAfterARefusalAndRemembersTheAccount() {
		// Values loaded by GlobeConfig; the forgot test expects the same unicom tel in its dial
		// intent.
		Globe globe = GlobeConfig.getInstance(activity).getGlobe();
		assertEquals("com.brinevio.mimingchina.UnityPayNotify", globe.getConstants().getNotify());
		assertEquals("600", globe.getChina_mobile().getGoods_list().get(0).getPrice());
		assertEquals(2, globe.getChina_unicom().getGoods_list().size());
		assertEquals("02155500100", globe.getChina_unicom().getTel());

		String name = newName();
		TestSupport.post("reg/username", "username", name, "password", "secret1");
		// A saved account keeps the dialog from starting the quick start, which it does when none
		// is saved. The account field is cleared next.
		saveAccount(activity, newName(), "other12");
		((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)
				.performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof LoginDialog && login.isShowing());

		EditText account = v(login, "edit_account");
		account.setText("");
		v(login, "btn_login").performClick();
		// An empty name shows an error on the field itself, without a request.
		assertEquals("请输入用户名", account.getError().toString());

		account.setText(name);
		type(login, "edit_password", "wrong12");
		assertEquals("用户名或密码错误", refusal(login, "btn_login"));
		// A refused login leaves the dialog open for another try.
		assertTrue(login.isShowing());

		type(login, "edit_password", "secret1");
		((CheckBox) v(login, "check_remember")).setChecked(true);
		v(login, "btn_login").performClick();
		// Success shows a toast with the user's toString, so the test waits for any toast and then
		// checks its text.
		TestSupport.until(() -> ShadowToast.getTextOfLatestToast() != null);
		User user = BaseDevice.getInstance().getUser();
		assertEquals(name, user.getUsername());
		assertEquals(user.toString(), ShadowToast.getTextOfLatestToast());

		// A new dialog fills in both name and password, because check_remember was checked at
		// login.
		LoginDialog again = new LoginDialog(activity);
		again.show();
		assertEquals(name, text(again, "edit_account"));
		assertEquals("secret1", text(again, "edit_password"));
	}

	@Test
	public void dropDownChoosesAndDeletesSavedAccounts() {
		saveAccount(activity, "alpha01", "pass01");
		saveAccount(activity, "bravo02", "pass02");
		LoginDialog login = new LoginDialog(activity);
		login.show();
		View more = v(login, "button_account_more");
		more.performClick();
		// The main looper is idled so that the account popup is shown before its list is read.
		ShadowLooper.idleMainLooper();
		ListView list = v(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				"list_accounts");
		// Accounts are listed in the order they were saved.
		assertEquals(2, list.getChildCount());
		assertEquals("alpha01", text(list.getChildAt(0), "text_account"));

		v(list.getChildAt(0), "text_account").performClick();
		assertEquals("alpha01", text(login, "edit_account"));
		assertEquals("pass01", text(login, "edit_password"));

		// The popup is reopened, and the same ListView is queried after each delete.
		more.performClick();
		ShadowLooper.idleMainLooper();
		v(list.getChildAt(0), "btn_account_delete").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getChildCount());
		assertEquals("bravo02", text(list.getChildAt(0), "text_account"));
		v(list.getChildAt(0), "btn_account_delete").performClick();
		// Deleting the last account empties the stored list and hides the drop-down button.
		assertEquals(0, new PreferencesUtil(activity).getAccounts().size());
		assertEquals(View.GONE, more.getVisibility());
	}

	/**
	 * Shows the login dialog with no saved account: the quick start's registration is held in {@link #registration}.
	 * Returns the quick-start dialog.
	 */
	private Dialog quickStart() {
		login = new LoginDialog(activity);
		login.setOnLoginSuccessListener(u -> loggedIn = u);
		// The override covers only show, so just the registration that show starts is held. Tasks
		// started after restoring run normally.
		ShadowPausedAsyncTask.overrideExecutor(registration::add);
		login.show();
		ShadowPausedAsyncTask.overrideExecutor(null);
		Dialog auto = ShadowDialog.getLatestDialog();
		// The quick-start dialog is a separate dialog, shown above the login dialog.
		assertTrue(auto != login && auto.isShowing());
		return auto;
	}

	/** The quick start on a slow server: its registration is held until its countdown has ended. */
	private Dialog quickStartAfterCountdown() {
		Dialog auto = quickStart();
		// Four seconds of main-looper time end the countdown while the registration is still held.
		// The text then switches to dologin_dialog_auto2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, registration.size());
		assertEquals(activity.getString(ResourceUtil.getStringId(activity, "dologin_dialog_auto2")),
				text(auto, "textView"));
		return auto;
	}

	/** Someone else takes the name that the quick start tries first (its dialog logs it); returns that name. */
	private static String takeQuickStartName() {
		// Takes the newest entry logged under the empty tag.
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("");
		String name = log.get(log.size() - 1).msg;
		TestSupport.post("reg/username", "username", name, "password", "other12");
		return name;
	}

	@Test
	public void quickStartOnASlowServerLogsInARandomAccountAndCloses() {
		Dialog auto = quickStartAfterCountdown();
		registration.get(0).run();
		TestSupport.until(() -> loggedIn != null);
		// A quick-start name is "mm" and nine digits, for example "mm123456789". It is also saved
		// as the first account.
		assertTrue(loggedIn.getUsername().matches("mm\\d{9}"));
		assertEquals(loggedIn.getUsername(), new PreferencesUtil(activity).getAccounts().get(0).getUsername());
		assertFalse(auto.isShowing());
	}

	@Test
	public void quickStartRetriesATakenNameAndLogsInTheNameItRegistered() {
		quickStart();
		String taken = takeQuickStartName();
		registration.get(0).run();
		TestSupport.until(() -> loggedIn != null);
		// After the first name is refused as taken, the dialog registers another name and logs
		// that one in.
		assertNotEquals(taken, loggedIn.getUsername());
	}

	@Test
	public void quickStartClosedBeforeARefusalTriesNoOtherName() {
		Dialog auto = quickStartAfterCountdown();
		v(auto, "btn_forgot_close").performClick();
		takeQuickStartName();
		// Any retry that running the held task would start is captured here. The size staying at 1
		// after two idle seconds shows that none was started.
		ShadowPausedAsyncTask.overrideExecutor(registration::add);
		registration.get(0).run();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals(1, registration.size());
	}

	@Test
	public void quickStartCancelledAfterTheCountdownLogsNobodyIn() {
		Dialog auto = quickStartAfterCountdown();
		v(auto, "btn_forgot_close").performClick();
		assertFalse(auto.isShowing());
		// Running the held registration after the cancel fills in no name, logs nobody in and
		// saves no account.
		registration.get(0).run();
		ShadowLooper.idleMainLooper();
		assertEquals("", text(login, "edit_account"));
		assertNull(loggedIn);
		assertTrue(new PreferencesUtil(activity).getAccounts().isEmpty());
	}

	@Test
	public void forgotDialogOpensTheResetPageAndDials() {
		saveAccount(activity, "alpha01", "pass01");
		LoginDialog login = new LoginDialog(activity);
		login.show();
		v(login, "text_forgot").performClick();
		Dialog forgot = ShadowDialog.getLatestDialog();
		// The reset link opens an ACTION_VIEW intent on dialog_forgot_url_full, and the phone link
		// opens ACTION_DIAL with the unicom tel from the config.
		v(forgot, "text_forgot_url").performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(activity.getString(ResourceUtil.getStringId(activity, "dialog_forgot_url_full")),
				view.getDataString());
		v(forgot, "text_forgot_phone").performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02155500100", dial.getDataString());
	}
}
