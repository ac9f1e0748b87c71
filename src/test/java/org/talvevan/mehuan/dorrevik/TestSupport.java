package org.talvevan.mehuan.dorrevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import org.cocos2dx.beauty.mehuan;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests and the start share: the stand-in server, the device's GLES and the main looper. */
public final class TestSupport {
	/**
	 * One server per JVM, shared by every caller and never stopped here.
	 */
	private static StandInServer server;

	/** Starts the stand-in server once and points the JVM's HTTP proxy at it. */
	public static void useStandInServer() throws IOException {
		if (server == null)
			server = new StandInServer(0, new File("stubs/plugin"));
		useProxyPort(server.port());
	}

	public static void useProxyPort(int port) {
		// These properties are JVM-wide, so they stay set for later tests in the same run. They
		// apply only to plain http URLs.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static void setGlEsVersion(int version) {
		ConfigurationInfo info = new ConfigurationInfo();
		// The major version goes in the high 16 bits and the minor in the low: 0x20000 is 2.0 and
		// 0x30001 is 3.1.
		info.reqGlEsVersion = version;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
	}

	/** Starts the game activity on a GLES 2.0 device, with the agreement given or not yet. */
	public static ActivityController<mehuan> startGame(boolean agreed) {
		setGlEsVersion(0x20000);
		// commit() writes synchronously, so the value is stored before the activity reads it
		// during setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE).edit()
				.putBoolean("userAgreementResult", agreed).commit();
		ActivityController<mehuan> game = Robolectric.buildActivity(mehuan.class).setup();
		// Runs tasks posted during setup, so anything they show exists when the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	public static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time. A condition that already holds returns before any
		// idling.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Each round moves the looper clock 50 ms, so delayed tasks come due. The 10 ms sleep
			// gives other threads time to run. Ten seconds of wall time can therefore cover up to
			// about 50 s of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	public static AlertDialog latestDialog() {
		// Idles first so a dialog posted to the main thread has been shown.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs what the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean logged(String tag, String text) {
		// Matches a substring of any message logged under the tag.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
	}
}
