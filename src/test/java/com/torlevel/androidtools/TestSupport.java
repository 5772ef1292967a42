package com.torlevel.androidtools;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlevel.androidtools.util.AndroidUtil;
import com.torlevel.androidtools.util.Constants;
import com.sun.net.httpserver.HttpServer;
import com.torlevel.stubserver.StubServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Shared by the tests: the stub server on the SDK's address, the phone, and waiting for background work. */
public final class TestSupport {
	/**
	 * Only one of these listens on the port at a time; startServer stops both before binding.
	 */
	private static StubServer server;
	private static HttpServer broken;
	/** What the stub server wrote to its log (the SMS codes among it). */
	public static final List<String> serverLog = new ArrayList<String>();

	static {
		// Installed once per class load, so the log gathers lines from every test and is never
		// cleared.
		Logger.getLogger("StubServer").addHandler(new Handler() {
			public void publish(LogRecord r) {
				// Server threads publish while a test reads, hence the lock.
				synchronized (serverLog) {
					serverLog.add(r.getMessage());
				}
			}
			public void flush() {}
			public void close() {}
		});
	}

	private TestSupport() {}

	/** (Re)starts the stub server on the SDK's address, offering the given pay types (none: all nine). */
	public static void startServer(String... payTypes) throws Exception {
		if (server != null) {
			server.stop();
		}
		if (broken != null) {
			broken.stop(0);
			broken = null;
		}
		server = StubServer.start(StubServer.DEFAULT_PORT, payTypes);
	}

	/** Stops the stub server: until startServer, every request is answered with the body, as by a broken server. */
	public static void answerAll(String body) throws IOException {
		// A server must be running: a second answerAll before startServer throws on the null
		// server.
		server.stop();
		server = null;
		// The same port as the stub server, so the SDK's requests reach this one.
		broken = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.DEFAULT_PORT), 0);
		broken.createContext("/", ex -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		broken.start();
	}

	public static void ensureServer() throws Exception {
		// A test that calls answerAll must call startServer when done, or later tests meet the
		// broken answer.
		if (server == null) {
			startServer();
		}
	}

	/** A phone with a SIM of the given operator (IMSI prefix) and number. */
	public static void phone(String imsi, String number) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
		shadowOf(tm).setLine1Number(number);
	}

	/**
	 * Runs the main looper, its clock going on 100 ms a turn, until the condition holds: AsyncTasks, timers and the
	 * stand-ins' answers arrive there.
	 */
	public static void until(BooleanSupplier condition) {
		// Ten seconds of wall-clock time; a condition already true returns at once, with no looper
		// turn.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The fake clock moves 100 ms so delayed posts fire; the sleep gives background
			// threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Posts a form to the stub server, as the SDK does. */
	public static String post(String path, Object... keysAndValues) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Keys must be Strings and the count even; an odd count throws. Insertion order is kept,
		// and a repeated key keeps its first position but its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return AndroidUtil.sendPost(Constants.SERVER + path, AndroidUtil.generateParam(params), 10000);
	}

	/** The messages that reached Unity, as the Unity stand-in logs them. */
	public static List<String> unity() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The texts a person sees in a view tree. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// An invisible or gone view hides its whole subtree; texts come depth-first in child
		// order.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are skipped; buttons and edit fields are TextViews and count.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
