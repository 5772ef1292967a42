/*
 * Drives the game's activity under Robolectric through the calls a game makes on it, against the
 * local stub server and a faked SIM. Each test starts a fresh activity in startGame. Background
 * work is awaited with TestSupport.until, which advances the main looper, so every assertion comes
 * after a wait. What reaches Unity is read back as lines of the Unity log, indexed from the first
 * message of the current test; started intents, dialogs, the vibrator and the WeChat log are
 * checked through their shadows.
 */
package com.brinevio.mimingchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.EditText;

import com.torlevel.androidtools.TestSupport;
import com.torlevel.androidtools.device.GPUInfo;
import com.torlevel.androidtools.login.bean.User;
import com.torlevel.androidtools.login.dialog.LoginDialog;
import com.torlevel.androidtools.login.service.LoginService;
import com.torlevel.androidtools.login.util.PreferencesUtil;
import com.torlevel.androidtools.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import mm.purchasesdk.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** What the Unity game calls on its activity (jobs 2 to 11). */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Kept so that a test can deliver a new intent to the same running activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity game;

	@Before
	public void startGame() throws Exception {
		TestSupport.ensureServer();
		// The SIM values go in before setup, because setup runs the activity's creation, which
		// reads them.
		TestSupport.phone("460011234567890", "+8613800138000");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
		// Runs what start-up posted to the main looper, so each test begins with that work done.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void buyReportsFailureThenPayment() {
		// The purchase fake refuses this first order, which produces exactly one failure message.
		game.buyIAB("30000812345601", "p");
		TestSupport.until(() -> TestSupport.unity().size() == 1);
		assertTrue(TestSupport.unity().get(0), TestSupport.unity().get(0).matches("Device.ChinaMMPurchaseFailed\\(.*order not paid\\)"));
		// Makes the fake's next order succeed, so the second buy adds three messages (order id,
		// pay code, and a 32-hex trade id), four in all.
		Purchase.payNextOrder();
		game.buyIAB("30000812345601", "p");
		TestSupport.until(() -> TestSupport.unity().size() == 4);
		List<String> u = TestSupport.unity();
		assertTrue(u.get(1), u.get(1).matches("Device.ChinaMMPurchaseSucceed_orderID\\(MM\\d+-\\d+\\)"));
		assertEquals("Device.ChinaMMPurchaseSucceed_Paycode(30000812345601)", u.get(2));
		assertTrue(u.get(3), u.get(3).matches("Device.ChinaMMPurchaseSucceed_tradeID\\([0-9A-F]{32}\\)"));
	}

	@Test
	public void sharesTextAndImageToWeChat() {
		MainActivity.onLaunchWeChat("come play");
		MainActivity.onLaunchWeChatWithImg();
		// Both shares are posted to the main looper; idling it writes their log lines before the
		// log is read.
		ShadowLooper.idleMainLooper();
		Intent fromWeChat = new Intent("fromWeChat");
		controller.newIntent(fromWeChat);
		// The new intent must replace the activity's intent; the check is by identity, not by
		// equality.
		assertSame(fromWeChat, game.getIntent());
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("WeChat");
		// Three WeChat lines: the first is written at start-up, then one for each share, in call
		// order.
		assertEquals(3, log.size());
		assertTrue(log.get(1).msg, log.get(1).msg.matches("sendReq transaction=text\\d+ scene=0 text=come play"));
		assertTrue(log.get(2).msg, log.get(2).msg.matches("sendReq transaction=img\\d+ scene=0 image 200x200 thumb [1-9]\\d* bytes"));
	}

	@Test
	public void loginAndRegistrationReachUnity() {
		// A random name keeps the registration from clashing with accounts left on the same server
		// by earlier tests.
		String name = "g" + UUID.randomUUID().toString().substring(0, 8);
		TestSupport.post("reg/username", "username", name, "password", "secret1");
		User user = LoginService.login(name, "secret1").getUser();
		new PreferencesUtil(game).saveAccounts(user); // a saved account: no quick start
		MainActivity.onlogin_9You();
		ShadowLooper.idleMainLooper();
		LoginDialog dialog = MainActivity.loginDialog_9You;
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(ResourceUtil.getId(game, "edit_account"))).setText(name);
		((EditText) dialog.findViewById(ResourceUtil.getId(game, "edit_password"))).setText("secret1");
		// Sends the typed name and password; the login then appends three messages: id, name and
		// user key.
		dialog.findViewById(ResourceUtil.getId(game, "btn_login")).performClick();
		TestSupport.until(() -> TestSupport.unity().size() == 3);
		assertEquals(Arrays.asList("Device.Call9YouLoginSucceed_ID(" + user.getId() + ")",
				"Device.Call9YouLoginSucceed_Name(" + name + ")"), TestSupport.unity().subList(0, 2));
		assertTrue(TestSupport.unity().get(2).matches("Device.Call9YouLoginSucceed_UserKey\\(\\w+\\)"));

		user = LoginService.login(name, "secret1").getUser(); // as a registration returns it
		// The user extra is reported at once, since no wait follows, and adds the same three
		// messages at indexes 3 to 5.
		game.onActivityResult(52194, 52194, new Intent().putExtra("user", user));
		assertEquals(Arrays.asList("Device.Call9YouLoginSucceed_ID(" + user.getId() + ")",
				"Device.Call9YouLoginSucceed_Name(" + name + ")",
				"Device.Call9YouLoginSucceed_UserKey(" + user.getUserKey() + ")"), TestSupport.unity().subList(3, 6));
	}

	@Test
	public void readsContactsAndOwnNumber() {
		// These lists and the flag are static, so they are reset to keep loads from earlier tests
		// out.
		MainActivity.PhoneNumberList = new ArrayList<String>();
		MainActivity.PhoneNameList = new ArrayList<String>();
		MainActivity.phoneNumberLoadCompleted = false;
		MainActivity.initPhoneList(false, 0); // no contacts provider yet: nothing read
		assertEquals(0, MainActivity.getPhoneNumberCount());
		assertFalse(MainActivity.isPhoneListInited());
		// Registers the fake under the contacts authority, so the second load finds rows.
		Robolectric.buildContentProvider(Phones.class).create("com.android.contacts");
		MainActivity.initPhoneList(false, 0);
		assertTrue(MainActivity.isPhoneListInited());
		// Two, not three: the contact without a number is left out, so index 1 is the third row of
		// the fake.
		assertEquals(2, MainActivity.getPhoneNumberCount());
		assertEquals("13900139000", MainActivity.getPhoneNumber(1));
		assertEquals("Han Meimei", MainActivity.getPhoneName(1));

		TestSupport.phone("460011234567890", "+821012345678");
		// The +82 prefix is dropped and a 0 put in its place: +821012345678 becomes 01012345678; a
		// null number gives an empty string.
		assertEquals("01012345678", MainActivity.getMyPhoneNumber());
		TestSupport.phone("460011234567890", null);
		assertEquals("", MainActivity.getMyPhoneNumber());
	}

	@Test
	public void opensActivitiesVibratesAndMessages() {
		MainActivity.init9YouLogin();
		// The login setup is expected to start the GPU info activity before anything else.
		assertEquals(GPUInfo.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MainActivity.sendSMS("join me"));
		Intent sms = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("join me", sms.getStringExtra("sms_body"));
		MainActivity.vibrate(300);
		// The vibrator shadow records the length of the last vibration in milliseconds.
		assertEquals(300, shadowOf(game.getSystemService(Vibrator.class)).getMilliseconds());
		MainActivity.onGCMMessage(2, "Gift", "Come back");
		game.sendMessage("Shop", "Refresh", "all");
		// The push message reaches Unity as JSON on Device, while sendMessage is passed through as
		// Object.Method(argument).
		assertEquals(Arrays.asList("Device.onGCMMessage({\"type\":2,\"title\":\"Gift\",\"msg\":\"Come back\"})",
				"Shop.Refresh(all)"), TestSupport.unity());
		game.alert("No network");
		assertEquals("No network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The phone's contacts: Li Lei and Han Meimei have numbers, Nobody has none. */
	public static class Phones extends ContentProvider {
		/**
		 * Columns: contact id, name, has-number flag, number; the middle row has flag 0 and an
		 * empty number.
		 */
		static final String[][] ROWS = {{"1", "Li Lei", "1", "13800138000"}, {"2", "Nobody", "0", ""},
				{"3", "Han Meimei", "1", "13900139000"}};

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
			// The contacts URI returns every contact; any other URI is treated as the phone lookup
			// and filtered by args[0] as the contact id, so it expects selection args.
			boolean contacts = uri.equals(Contacts.CONTENT_URI);
			MatrixCursor c = new MatrixCursor(contacts ? new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER}
					: new String[] {Phone.NUMBER, Phone.DISPLAY_NAME});
			for (String[] r : ROWS) {
				if (contacts) {
					c.addRow(new Object[] {r[0], r[1], r[2]});
				} else if (r[0].equals(args[0])) {
					c.addRow(new Object[] {r[3], r[1]});
				}
			}
			return c;
		}

		/**
		 * The fake is read-only: the other operations change nothing and return null or 0.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
