package com.brinevio.mimingchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.torlevel.androidtools.TestSupport;
import com.torlevel.androidtools.login.dialog.LoginDialog;
import com.torlevel.bean.BaseDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start (README): the game's activity starts as the Unity game starts it, then the game shows the
 * SDK's login. It prints what the player sees and what reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void startsAndShowsTheLogin() throws Exception {
		TestSupport.ensureServer();
		TestSupport.phone("460011234567890", "+8613800138000");
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// get(0) throws if startup logged nothing under the tag, so these lines also require
		// WeChat and MM to have been set up.
		System.out.println("WeChat: " + ShadowLog.getLogsForTag("WeChat").get(0).msg);
		System.out.println("MM: " + ShadowLog.getLogsForTag("MMPurchase").get(0).msg);
		assertEquals("10001", BaseDevice.getInstance().getClientId());
		// The provider name follows from the IMSI passed to phone above.
		assertEquals("中国联通", BaseDevice.getInstance().getProvidersName());

		MainActivity.onlogin_9You();
		ShadowLooper.idleMainLooper();
		assertTrue(MainActivity.loginDialog_9You.isShowing());
		System.out.println("Screen (login): " + TestSupport.texts(MainActivity.loginDialog_9You.getWindow().getDecorView()));
		// With no saved account the login dialog registers a quick-start account and logs it in.
		Dialog quickStart = ShadowDialog.getLatestDialog();
		System.out.println("Screen (quick start): " + TestSupport.texts(quickStart.getWindow().getDecorView()));
		// Its login sends three messages: id, name and user key.
		TestSupport.until(() -> TestSupport.unity().size() == 3);
		System.out.println("Unity: " + TestSupport.unity());
		assertTrue(TestSupport.unity().get(0).startsWith("Device.Call9YouLoginSucceed_ID("));
	}
}
