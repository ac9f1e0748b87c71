/*
 * Robolectric tests of the game activity's start, agreement dialog, web overlay, storage
 * permission flow, log-off and crash reporting. Each test starts the game through
 * TestSupport.startGame. With false its flag gives a first start that shows the agreement dialog,
 * and with true a later start that shows none. Dialogs are driven with click, and native calls are
 * checked with logged. Static fields of GameActivity and BaseSdk carry state between calls, so
 * tests that set needContinueLogin or externalReportPath clear them again.
 */
package com.talvevan.publiclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.talvevan.mehuan.dorrevik.TestSupport.click;
import static org.talvevan.mehuan.dorrevik.TestSupport.latestDialog;
import static org.talvevan.mehuan.dorrevik.TestSupport.logged;
import static org.talvevan.mehuan.dorrevik.TestSupport.startGame;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cocos2dx.beauty.mehuan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.talvevan.mehuan.dorrevik.TestSupport;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * Adds an external storage directory and sets the all-files-access app-op for this app to
	 * allowed or ignored. The storage tests use it to switch the answer of
	 * GameActivity.checkSDCardAccess.
	 */
	private static void storageGranted(Activity game, boolean granted) {
		ShadowEnvironment.addExternalDir("sdcard");
		shadowOf(game.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
				Process.myUid(), game.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
	}

	@Test
	public void firstStartAsksForAgreementAndAgreeingInitialisesTheSdk() {
		mehuan game = startGame(false).get();
		// Starting the game installs the crash handler, asks for sensor landscape and sets the
		// window full screen.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		AlertDialog dialog = latestDialog();
		assertEquals("个人信息保护指引", shadowOf(dialog).getTitle());

		// Clearing the instance first shows that agreeing creates the SDK adapter, and that the
		// earlier start did not.
		BaseSdk.instance = null;
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE).getBoolean("userAgreementResult", false));
		assertNotNull(BaseSdk.instance);
	}

	@Test
	public void agreementLinkOpensInTheBrowser() {
		mehuan game = startGame(false).get();
		TextView text = (TextView) shadowOf(latestDialog()).getView();
		Spannable spannable = (Spannable) text.getText();
		URLSpan link = spannable.getSpans(0, spannable.length(), URLSpan.class)[0];
		// One character past the span's start and one pixel below the line's top put the touch
		// inside the link. Adding the padding gives view coordinates that WebLinkMethod, with no
		// scroll, turns back into the same offset.
		int offset = spannable.getSpanStart(link) + 1;
		Layout layout = text.getLayout();
		float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
		float y = layout.getLineTop(layout.getLineForOffset(offset)) + text.getTotalPaddingTop() + 1;

		text.getMovementMethod().onTouchEvent(text, spannable, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(link.getURL(), browser.getDataString());
	}

	@Test
	public void refusingTheAgreementKillsTheProcess() {
		startGame(false);
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		// Refusing ends the whole process, not only the activity.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void laterStartSkipsTheAgreement() {
		startGame(true);
		assertNull(latestDialog());
		assertNotNull(BaseSdk.instance);
	}

	@Test
	public void deviceWithoutGles2Finishes() {
		// An OpenGL ES version below 2.0 (major version in the high 16 bits), so the activity
		// finishes during setup.
		TestSupport.setGlEsVersion(0x10000);
		assertTrue(Robolectric.buildActivity(mehuan.class).setup().get().isFinishing());
	}

	@Test
	public void webPageOverlayWalksBackThenCloses() {
		mehuan game = startGame(true).get();
		// The content view's first child holds the overlay. Opening a URL adds a second child, a
		// row whose child 1 is the WebView and whose child 0 closes it.
		ViewGroup webLayout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		GameActivity.openUrl("http://pay.gamestudio.example/shop.html");
		// The overlay appears only after the main looper runs its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, webLayout.getChildCount());
		LinearLayout top = (LinearLayout) webLayout.getChildAt(1);
		WebView web = (WebView) top.getChildAt(1);
		assertEquals("http://pay.gamestudio.example/shop.html", shadowOf(web).getLastLoadedUrl());

		shadowOf(web).setCanGoBack(true);
		// Back steps through the page history and is consumed while the page can go back. On the
		// first page it removes the overlay without a dialog, leaving the layout empty.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, webLayout.getChildCount());
		assertNull(latestDialog());

		GameActivity.openUrl("http://pay.gamestudio.example/shop.html");
		shadowOf(Looper.getMainLooper()).idle();
		((LinearLayout) webLayout.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(0, webLayout.getChildCount());

		// Phone URLs go to an outside app through a view intent, not to the overlay.
		GameActivity.openPhoneUrl("http://www.gamestudio.example/");
		assertEquals("http://www.gamestudio.example/", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void grantedStorageDownloadsTheApk() {
		mehuan game = startGame(true).get();
		storageGranted(game, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With all-files access granted and media mounted, the check passes and the APK download
		// starts at once.
		assertTrue(GameActivity.checkSDCardAccess());
		GameActivity.obtainSDCardGrant();
		assertTrue(logged("NativeGame", "nativeDownloadAPK"));
	}

	@Test
	public void storageIsAskedForBeforeTheApkDownload() {
		mehuan game = startGame(true).get();
		storageGranted(game, false);
		assertFalse(GameActivity.checkSDCardAccess());
		GameActivity.obtainSDCardGrant();
		AlertDialog dialog = latestDialog();
		assertEquals("权限申请", shadowOf(dialog).getTitle());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Confirming the dialog opens a settings screen for a result, and the download waits for
		// that result, starting once access is granted.
		Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
		assertFalse(logged("NativeGame", "nativeDownloadAPK"));

		storageGranted(game, true);
		shadowOf(game).receiveResult(settings, Activity.RESULT_OK, null);
		assertTrue(logged("NativeGame", "nativeDownloadAPK"));
	}

	@Test
	public void permissionPromptSetsUpCrashDumpsAndContinuesAPendingLogin() {
		mehuan game = startGame(true).get();
		storageGranted(game, false);
		BaseSdk.instance = null;
		// With no adapter, login only marks a login as pending.
		BaseSdk.login();
		game.alertUserPermission();
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;

		// Even a cancelled settings screen sets the crash report directory under the files
		// directory, hands it to the engine and continues the pending login.
		shadowOf(game).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(new File(game.getFilesDir(), "crashDump"), GameActivity.externalReportPath);
		assertTrue(GameActivity.externalReportPath.isDirectory());
		assertTrue(logged("NativeGame", "initExternalReportPath " + GameActivity.externalReportPath));
		assertTrue(logged("NativeGame", "nativeContinueLogin"));
		// Cleared so that the pending login does not carry over to other tests.
		BaseSdk.needContinueLogin = false;
	}

	@Test
	public void confirmedLogOffLogsThePlayerOut() {
		mehuan game = startGame(true).get();
		// Log-off opens LogOffActivity for a result, with the contract page in its url extra.
		GameActivity.openLogOffWeb();
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		LogOffActivity logOff = Robolectric.buildActivity(LogOffActivity.class, intent).setup().get();
		assertEquals("http://www.gamestudio.example/deleteAccountContract.html",
				shadowOf((WebView) logOff.findViewById(R.id.logoff_web_view)).getLastLoadedUrl());
		logOff.findViewById(R.id.logoff_sure_btn).performClick();
		assertTrue(logOff.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(logOff).getResultCode());

		// Feeding the OK result back to the game opens a login dialog again.
		shadowOf(game).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("登录", shadowOf(latestDialog()).getTitle());
	}

	@Test
	public void uncaughtExceptionIsReported() throws Exception {
		startGame(true);
		GameActivity.externalReportPath = Files.createTempDirectory("crashDump").toFile();
		// The handler is called directly, as a crash on a thread named render would call it. The
		// single report holds the thread name and the stack trace.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("render"), new IllegalStateException("boom"));
		File[] reports = GameActivity.externalReportPath.listFiles();
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		assertTrue(report.contains("render"));
		assertTrue(report.contains("IllegalStateException: boom"));
		// Reset so that later tests write no reports.
		GameActivity.externalReportPath = null;
	}

	@Test
	public void deviceFactsForTheEngine() {
		startGame(true);
		assertEquals(1, GameActivity.checkNet());
		assertEquals("1.0.0", GameActivity.getVersion());
		assertEquals(35, GameActivity.getAndroidSDKVersion());
	}
}
